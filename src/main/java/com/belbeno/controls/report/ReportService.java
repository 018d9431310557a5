/*
 * Builds the product's reports: two PDF reports rendered through ReportGenerator templates, and a
 * paged CSV export of asset data streamed into an HTTP response. The step-by-step PDF combines
 * localized guidance text, read from JSON resource bundles, with the assets reached through that
 * guidance's attached configurations. The executive PDF gathers threat grades, selected filters,
 * guidances, security-control coverage and steps to the next grade into one map. The CSV path
 * fetches pages of asset summaries, turns each page into CSV with localized headers and finding
 * names, and flushes it to the response before fetching the next page. Each successful generation
 * ends by recording a usage statistic through writeStatistic.
 */
package com.belbeno.controls.report;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belbeno.asset.service.AssetServiceException;
import com.belbeno.controls.dto.Filter;
import com.belbeno.controls.dto.FilterSet;
import com.belbeno.controls.dto.Grade;
import com.belbeno.controls.dto.Guidance;
import com.belbeno.controls.dto.GuidanceWithAssets;
import com.belbeno.controls.dto.JSONResourceBundleControl;
import com.belbeno.controls.dto.Section;
import com.belbeno.controls.dto.SecurityControlCoverage;
import com.belbeno.controls.dto.Threat;
import com.belbeno.controls.report.dto.FilterCategoryReportItem;
import com.belbeno.controls.report.dto.FilterNameReportItem;
import com.belbeno.controls.report.generator.ReportGenerator;
import com.belbeno.controls.report.generator.ReportGeneratorException;
import com.belbeno.coveragecalc.spi.results.IResults;
import com.belbeno.statistics.ProductStatisticKey;
import com.belbeno.statistics.ProductStatisticValue;
import com.belbeno.statistics.ReportGenerationStatistic;
import com.belbeno.threat.model.Asset;
import com.belbeno.threat.model.ConfigurationStates;
import com.belbeno.threat.model.IAssetSummary;
import com.belbeno.threat.model.IConfiguration;
import com.belbeno.threat.model.IConfigurationFinding;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.service.AssessmentService;
import com.belbeno.threat.service.CalculatorService;
import com.belbeno.threat.service.ConfigurationService;
import com.belbeno.threat.service.GuidanceService;
import com.belbeno.threat.service.IAssetSummaryService;
import com.belbeno.threat.service.IAssetThreatService;
import com.belbeno.threat.service.ICoverageSummaryService;
import com.belbeno.threat.service.IGuidanceResults;
import com.belbeno.threat.service.IUserPreferenceService;
import com.belbeno.threat.service.SecurityControlService;
import com.belbeno.threat.service.ThreatFacet;
import com.belbeno.threat.service.ThreatService;
import com.belbeno.threat.service.statistics.IProductStatisticsService;
import com.belbeno.threat.service.util.SecurityControlCoverageDataMapper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.csv.CSVPrinter;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Spring creates this as a bean; its only instance fields are injected services, so all per-report
 * data lives in method locals.
 */
@Service
public class ReportService implements IReportService
{
    /**
     * The default page size of a unit of data to retrieve.
     */
    private static final int CSV_PAGE_SIZE = 100;

    /**
     * Generates a report for the specific guidance with the specific parameters.
     *
     * @param guidanceName The name of the the guidance to filter the results on.
     * @param threatName The name of the threat to filter the results on.
     * @param threatVectorName The name of the threat vector to filter the results on.
     * @param configurationName The name of the configuration to filter the results on.
     * @param securityControlName The name of the security control to filter the results on.
     * @param locale The locale we want the content created for.
     */
    @Override
    public InputStream generateStepByStepReport(
            String guidanceName,
            String threatName,
            String threatVectorName,
            String configurationName,
            String securityControlName,
            Locale locale)
        throws ReportGeneratorException
    {
        ms_logger.info("Generating report: guidance:{} threat:{} tv:{} config:{} secCtrl:{}",
            guidanceName, threatName, threatVectorName, configurationName, securityControlName);

        // Get the information about the affected assets, if we can, but log the error if we cannot
        List<Asset> assets = null;
        Map<String, Double> impGrades = null;
        try
        {
            // Results are looked up by the first non-blank facet in the order configuration,
            // security control, threat vector, threat; when all four are blank the result is null
            // and no assets are gathered.
            IGuidanceResults results = getGuidanceResults(threatName, threatVectorName, configurationName,
                securityControlName, guidanceName);
            // With no matching results the improvement grades become an empty map, so the later
            // lookup by guidance name yields null and getGuidance receives -1.0.
            impGrades = (results != null) ? results.getImprovementGrades() : new HashMap<String, Double>();
            if (results != null )
            {
                Collection<IConfiguration> configurations;
                // Configurations use a different precedence than getGuidanceResults: threat vector
                // first, then threat, then security control, and otherwise the configuration name,
                // even if that name is blank.
                if (threatVectorName != null && StringUtils.hasText(threatVectorName))
                {
                    configurations = m_configurationService
                            .getConfigurations(ThreatFacet.THREAT_VECTOR, threatVectorName);
                } else if (threatName != null && StringUtils.hasText(threatName))
                {
                    configurations = m_configurationService.getConfigurations(ThreatFacet.THREAT, threatName);
                } else if (securityControlName != null && StringUtils.hasText(securityControlName))
                {
                    configurations = m_configurationService
                            .getConfigurations(ThreatFacet.SECURITY_CONTROL, securityControlName);
                } else
                {
                    configurations = m_configurationService
                            .getConfigurations(ThreatFacet.CONFIGURATION, configurationName);
                }

                // Keeps only configurations attached to this guidance, so assets come only from
                // configurations the guidance addresses; this mutates the collection returned by
                // the configuration service.
                configurations.retainAll(m_guidanceService.findAttachedSecurityConfigurations(guidanceName));
                // A set drops assets reached through several configurations, so each asset is
                // listed once in the report.
                Collection<UUID> assetIDs = new HashSet<>();
                for (IConfiguration configuration : configurations) {
                    assetIDs.addAll(m_guidanceService.getAssetsByFacet(ThreatFacet.CONFIGURATION,
                            configuration.getName()));
                }

                // Requesting a page as large as the ID count fetches every matching asset in one
                // call; the empty check matters because PageRequest rejects a page size below one.
                if (!assetIDs.isEmpty()) {
                    Page<? extends Asset> assetPage = m_assetService.findByThreat(
                            IThreat.Type.getThreatType(threatName), assetIDs, new PageRequest(0, assetIDs.size()));
                    List<? extends Asset> assetObjects = assetPage.getContent();
                    //make a duplicate list
                    assets = new ArrayList<>();
                    assets.addAll(assetObjects);

                    //list with empty hostnames at the top
                    Collections.sort(assets, new Comparator<Asset>() {
                        @Override
                        public int compare(final Asset o1, final Asset o2) {
                            // Null hostnames sort before all others and the rest compare
                            // lexically, so hostnames null, "db", null, "app" end up ordered null,
                            // null, "app", "db".
                            if (o1.getHostname() == null) {
                                return (o2.getHostname() == null) ? 0 : -1;
                            }
                            if (o2.getHostname() == null) {
                                return 1;
                            }

                            return o1.getHostname().compareTo(o2.getHostname());
                        }
                    });
                }
            }
        } catch (AssetServiceException e)
        {
            // Asset lookup failures are logged and swallowed so the PDF is still produced, with
            // assets left null.
            ms_logger.error("Problem retrieving guidance or affected assets: ", e);
        }

        Double targetSum = 0.0d;
        GuidanceWithAssets localizedGuidance = null;
        try
        {
            // Overall results are computed for the threat type with null as the first argument,
            // and their score is the base that the guidance's improvement grade is added to.
            IResults results = m_calculatorService.calculateOverallResults(null,
                IThreat.Type.getThreatType(threatName));
            // When no grade is found, -1.0 is passed, which getGuidance treats as "no
            // improvement", making the improvement grade equal the overall score.
            Double impGrade = impGrades.get(guidanceName);

            // Get the strings that live in the resource bundles for a Guidance, so we can use them
            localizedGuidance = getGuidance("guidance." + guidanceName, locale,
                (impGrade != null) ? impGrade : -1.0d, results.getScore(), targetSum);
        } catch (IOException e)
        {
            // On a parse or mapping failure localizedGuidance stays null, and the generator is
            // still called with a single-element list holding that null.
            ms_logger.error("Guidance JSON parsing/mapping errors: " + guidanceName, e);
        }

        // Safely set the assets on the guidance object
        if (localizedGuidance != null)
        {
            localizedGuidance.setAssets(assets);
        }

        // Setup to generate the Step By Step report, and issue the generation
        ReportGenerator reportGenerator = new ReportGenerator.Builder("guidance-master")
            .withSubReports(
                "guidance-sections",
                "contentBlock",
                "guidance-assets",
                "guidance-references"
            )
            .withImages(
                "rapid7-logo",
                "dsd",
                "nist",
                "csc",
                "sort-arrow"
            )
            .build();

        // Return the generated report to the caller
        try
        {
            // The file produced by generateReport is opened here; the caller owns the returned
            // stream and must close it to release the file handle.
            InputStream inputStream = new BufferedInputStream(new FileInputStream(reportGenerator
                .generateReport(Arrays.asList(localizedGuidance))));
            // The statistic is recorded only after the file has been opened, so failed generations
            // are not counted; writeStatistic swallows its own errors and cannot fail the report.
            writeStatistic(ReportType.DEPLOYMENT_COVERAGE, ReportFormat.PDF);
            return inputStream;
        } catch (IOException e)
        {
            ms_logger.error("Problem writing report file to output stream: ", e);
            // The IOException is wrapped so callers deal with a single checked exception type for
            // generation failures.
            throw new ReportGeneratorException("Could not generate report, check logs for further information", e);
        }
    }

    /**
     * Generates the next steps report with the specific parameters for the specified threat.
     *
     * @param threatType The threat type we want the next steps report for.
     * @param locale The locale we want the content created for.
     */
    @Override
    public InputStream generateNextStepsReport(
            IThreat.Type threatType,
            Locale locale)
        throws ReportGeneratorException
    {
        // Every piece of template data goes into this one map, which is passed whole to the
        // generator; each branch below puts the same keys so the data shape stays fixed whichever
        // path is taken.
        Map<String, Object> mapReportData = new HashMap<>();

        // Set the report title
        mapReportData.put("reportTitle", "Executive Report");

        // Set threat information into report map
        Threat threatToReport = m_threatService.getThreat(threatType, locale);
        if (threatToReport != null)
        {
            mapReportData.put("grade", threatToReport.getGrade());
            mapReportData.put("lastGrade", threatToReport.getLastGrade());
            mapReportData.put("currentGradeEnumeration", threatToReport.getCurrentGradeEnumeration());
            mapReportData.put("title", threatToReport.getTitle());
            mapReportData.put("vectors", threatToReport.getVectors());

        } else
        {
            // With no threat, placeholder values keep every key present: grades of -1, a POOR
            // enumeration, an empty title and no vectors.
            mapReportData.put("grade", -1);
            mapReportData.put("lastGrade", -1);
            mapReportData.put("currentGradeEnumeration", Grade.POOR.name());
            mapReportData.put("title", "");
            mapReportData.put("vectors", Collections.EMPTY_LIST);
        }

        FilterSet filters = m_userPrefs.getFilters();
        if (filters != null)
        {
            // Each category is added only if at least one of its filters is selected, and the
            // "filters" key is left out entirely when no category has any selection.
            List<FilterCategoryReportItem> appliedFilters = new ArrayList<>();
            FilterCategoryReportItem filterList;

            // Categories are appended in a fixed order (sites, asset groups, criticality, owners,
            // locations, custom tags), which is the order they have in appliedFilters.
            filterList = buildCategoryReportItem("Sites", filters.getSiteFilter());
            if (filterList != null)
            {
                appliedFilters.add(filterList);
            }

            filterList = buildCategoryReportItem("Asset Groups", filters.getAssetGroupTagFilter());
            if (filterList != null)
            {
                appliedFilters.add(filterList);
            }

            filterList = buildCategoryReportItem("Criticality", filters.getCriticalityTagFilter());
            if (filterList != null)
            {
                appliedFilters.add(filterList);
            }

            filterList = buildCategoryReportItem("Owners", filters.getOwnerTagFilter());
            if (filterList != null)
            {
                appliedFilters.add(filterList);
            }

            filterList = buildCategoryReportItem("Locations", filters.getLocationTagFilter());
            if (filterList != null)
            {
                appliedFilters.add(filterList);
            }

            filterList = buildCategoryReportItem("Custom Tags", filters.getCustomTagFilter());
            if (filterList != null)
            {
                appliedFilters.add(filterList);
            }

            // If we have valid applied filters...add to map
            if (!appliedFilters.isEmpty()) {
                mapReportData.put("filters", appliedFilters);
            }

            //TODO: what is the proper way to report sites?
            ms_logger.info("num site filters: " + filters.getSiteFilter().size());
            ms_logger.info("select all sites?:" + filters.isSelectAllSiteIDs());

        }

        // Add the asset (persisted) count to the report data map
        mapReportData.put("totalAssets", m_assetSummaryService.getAssetCountByThreatType(threatType));

        // Add the list of applicable guidances
        Collection<Guidance> guidances = m_guidanceService.getGuidances(threatType, null, null, null, null, locale);
        // An empty set stands in for a null result so the report always receives a collection
        // under "guidances".
        if (guidances != null)
        {
            mapReportData.put("guidances", guidances);
        } else
        {
            mapReportData.put("guidances", Collections.EMPTY_SET);
        }

        // Maps the threat's security controls to coverage objects carrying localized text plus
        // assessment and coverage figures.
        Set<SecurityControlCoverage> securityControls = SecurityControlCoverageDataMapper.mapSecurityControls(
            m_securityControlService.findForThreat(threatType),
            m_assessmentService, m_coverageSummaryService, locale);

        for (SecurityControlCoverage control : securityControls)
        {
            // A percentage of -1 marks controls with no assessed assets, keeping "not assessed"
            // distinct from a real 0% coverage.
            if ( control.getTotalAssetsAssessed() == 0)
            {
               control.setActualPercentage(-1);
            }
            List<SecurityControlCoverage> subControls = control.getSubSecurityControlCoverageList();

            // Only one level of sub-controls is adjusted; any deeper nesting keeps whatever
            // percentage the mapper set.
            if (subControls != null && !subControls.isEmpty())
            {
                for (SecurityControlCoverage subControl : subControls)
                {
                    if (subControl.getTotalAssetsAssessed() == 0)
                    {
                        subControl.setActualPercentage(-1);
                    }
                }
            }
        }

        // Add the list of Security Controls along with coverage information
        if (securityControls != null)
        {
            mapReportData.put("securityControls", securityControls);
        } else
        {
            mapReportData.put("securityControls", Collections.EMPTY_SET);
        }

        // Determine steps to next grade information and put into the report data map
        Map<String, Integer> stepsToNext = m_guidanceService.getStepsToNext(threatType, null, null, null, locale);
        // The service map's entries are copied straight in, so its keys become report fields, and
        // its "nextGrade" is converted to a Grade name with Grade.getGradeForScore; the else
        // branch sets stepsToNext and nextGrade to 0 so those keys exist either way.
        if (stepsToNext != null && !stepsToNext.isEmpty())
        {
            mapReportData.putAll(stepsToNext);

            // Set next grade enumeration
            mapReportData.put("nextGradeEnumeration",
                Grade.getGradeForScore((Integer) mapReportData.get("nextGrade")).name());

        } else
        {
            mapReportData.put("stepsToNext", 0);
            mapReportData.put("nextGrade", 0);
            mapReportData.put("nextGradeEnumeration", Grade.POOR.name());
        }

        // Get the report generator setup
        ReportGenerator reportGenerator = new ReportGenerator.Builder("executive-master")
            .withSubReports(
                "executive-vectors",
                "executive-status",
                "executive-statusDetails",
                "executive-steps",
                "filter-items",
                "filter-applied"
            )
            .withImages(
                "rapid7-logo",
                "big-arrow",
                "big-arrow-down",
                "small-arrow",
                "small-arrow-down",
                "expand-icon"
            )
            .build();

        // Generate the report file and return it to the caller
        try
        {
            // Same ownership rule as the step-by-step report: the caller must close the stream
            // over the generated file.
            InputStream inputStream = new BufferedInputStream(
                new FileInputStream(reportGenerator.generateReport(Arrays.asList(mapReportData)))
            );
            writeStatistic(ReportType.EXECUTIVE, ReportFormat.PDF);
            return inputStream;
        } catch (IOException e)
        {
            ms_logger.error("Problem writing report file to output stream: ", e);
            throw new ReportGeneratorException("Could not generate report, check logs for further information", e);
        }
    }

    /**
     * Turns the selected filters of one category into a named report item, returning null when
     * none are selected so callers can drop empty categories; for example three site filters with
     * two selected give a "Sites" item listing those two names in their original order.
     */
    private FilterCategoryReportItem buildCategoryReportItem(String category, Collection<Filter> items)
    {
        List<FilterNameReportItem> itemList = new ArrayList<>();
        // items must not be null; the selected names keep the collection's iteration order.
        for (Filter item : items)
        {
            if (item.isSelected())
            {
                FilterNameReportItem reportItem = new FilterNameReportItem();
                reportItem.setName(item.getName());

                itemList.add(reportItem);
            }
        }

        if (!itemList.isEmpty())
        {
            FilterCategoryReportItem retval = new FilterCategoryReportItem();
            retval.setName(category);
            retval.setFilterItems(itemList);
            return retval;

        }

        return null;
    }

    /**
     * This method takes an IAssetRetriever, which is an object that can retrieve a
     * Page with assets within it based on the desired threatType. Will then generate
     * a CSV format for all asset data, and provide it through the response stream.
     *
     * @param retriever The object that will return Pages with asset data within them.
     * @param threatType Type of threatType scanner to filter the assetPages on.
     * @param response Response which we will write the CSV output to.
     */
    @Override
    public void generateCsv(
            IAssetRetriever retriever,
            IThreat.Type threatType,
            HttpServletResponse response,
            Locale locale)
        throws AssetServiceException
    {
        // Pages are fetched one at a time, so at most CSV_PAGE_SIZE summaries are held per step,
        // and each page is written and flushed before the next is requested.
        int pageNumber = 0;

        // Get the initial set
        PageRequest page = new PageRequest(pageNumber, CSV_PAGE_SIZE);
        // An AssetServiceException from any page fetch is not caught in this method and propagates
        // to the caller; only IOException from writing is handled below.
        Page<? extends IAssetSummary> assetPage = retriever.getPages(threatType, page);

        try
        {
            // Write the initial set to response out
            pipeToResponseAsCsv(assetPage, response, locale);

            // Get, generate and output until we no longer have data
            while (pageNumber < assetPage.getTotalPages())
            {
                // Trace for 250 assets: totalPages is 3, page 0 is written first, then pages 1 and
                // 2; on the next pass pageNumber reaches 3, hasNext is false so nothing is
                // fetched, and the loop then ends.
                pageNumber++;
                if (assetPage.hasNext())
                {
                    page = new PageRequest(pageNumber, CSV_PAGE_SIZE);
                    assetPage = retriever.getPages(threatType, page);

                    pipeToResponseAsCsv(assetPage, response, locale);
                }
            }
        } catch (IOException e)
        {
            ms_logger.error("IOException returning data in csv format");
            // Earlier pages may already have been flushed, which commits the response, so this
            // status only takes effect if nothing was sent yet; the statistic is not recorded on
            // this path.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }

        writeStatistic(ReportType.ASSET_DATA, ReportFormat.CSV);
    }

    /**
     * Attempts to write product statistics relating to various types of report generation
     *
     * @param type The type of report that was generated
     * @param format The format of the report generated
     */
    private void writeStatistic(ReportType type, ReportFormat format)
    {
        // Any exception, including one from looking up the current user, is logged and dropped so
        // recording usage never breaks the report itself.
        try {
            // Records who generated which report and in which format, using the type's display
            // name and the format's enum constant name, such as "Executive" and "PDF".
            m_statisticsService.writeStatistic(ProductStatisticKey.GENERATED_REPORT,
                    new ProductStatisticValue(new ReportGenerationStatistic(m_userPrefs.getUser().getUserId(),
                            type.getFormattedName(), format.toString())));
        } catch (Exception e) {
            ms_logger.error("Unable to generate {} report statistic", type.getFormattedName());
        }
    }

    private IGuidanceResults getGuidanceResults(
            String threatName,
            String threatVectorName,
            String configurationName,
            String securityControlName,
            String guidanceName)
    {
        // Priority filtering is requested only when no guidance name is given; the configuration
        // branch always passes false regardless.
        boolean filterWithPriority = !StringUtils.hasText(guidanceName);
        IGuidanceResults results = null;
        // Only the first non-blank facet is used; for example a configuration name and a threat
        // name together query by configuration alone.
        if (StringUtils.hasText(configurationName))
        {
            results = m_guidanceService.retrieveGuidance(ThreatFacet.CONFIGURATION, configurationName, false);
        } else if (StringUtils.hasText(securityControlName))
        {
            results = m_guidanceService.retrieveGuidance(
                ThreatFacet.SECURITY_CONTROL, securityControlName, filterWithPriority);
        } else if (StringUtils.hasText(threatVectorName))
        {
            results = m_guidanceService.retrieveGuidance(
                ThreatFacet.THREAT_VECTOR, threatVectorName, filterWithPriority);
        } else if (StringUtils.hasText(threatName))
        {
            results = m_guidanceService.retrieveGuidance(
                ThreatFacet.THREAT, threatName, filterWithPriority);
        }
        return results;
    }

    private GuidanceWithAssets getGuidance(
            String name,
            Locale locale,
            double improvementScore,
            double overallScore,
            double targetSum)
        throws IOException
    {
        // The guidance JSON lives in a bundle named after the guidance, under a key equal to that
        // same name, loaded through JSONResourceBundleControl; a missing bundle raises
        // MissingResourceException, which is unchecked and is not caught in this class.
        ObjectMapper mapper = new ObjectMapper();
        ResourceBundle rb = ResourceBundle.getBundle(name, locale, new JSONResourceBundleControl());
        GuidanceWithAssets guidance = mapper.readValue(rb.getString(name), GuidanceWithAssets.class);

        // Null text fields and lists are replaced with empty values so the report gets empty
        // content instead of nulls; the sections loop below relies on getSections no longer being
        // null.
        if (guidance.getName() == null)
        {
            guidance.setName("");
        }
        if (guidance.getDomain() == null)
        {
            guidance.setDomain("");
        }
        if (guidance.getTitle() == null)
        {
            guidance.setTitle("");
        }
        if (guidance.getDsdRef() == null)
        {
            guidance.setDsdRef("");
        }
        if (guidance.getNistRef() == null)
        {
            guidance.setNistRef("");
        }
        if (guidance.getSansRef() == null)
        {
            guidance.setSansRef("");
        }
        if (guidance.getSections() == null)
        {
            guidance.setSections(Collections.EMPTY_LIST);
        }
        if (guidance.getReferences() == null)
        {
            guidance.setReferences(Collections.EMPTY_LIST);
        }
        // We need to modify the HTML so that it displays correctly in the report
        for (Section section : guidance.getSections())
        {
            // Each section's HTML is reparsed and restyled: links get a fixed colour, links inside
            // h4 a fixed height, and a line break goes before every h4; doc.html() then serialises
            // the whole document, which Jsoup wraps in html, head and body elements.
            Document doc = Jsoup.parse(section.getHtmlContent());
            doc.select("a[href]").attr("style", "color:#0d98d0;");
            doc.select("h4 a").attr("style", "height:16;");
            doc.select("h4").before("<br>");
            section.setHtmlContent(doc.html());
        }

        // Example: a delta of 5.0 and an overall score of 60.0 give an improvement grade of 65.0;
        // a delta of -1.0 (no grade known) leaves it at 60.0 while the delta itself is stored as
        // -1.0.
        guidance.setImprovementDelta(improvementScore);
        guidance.setImprovementGrade((improvementScore >= 0) ? improvementScore + overallScore : overallScore);
        // The step-by-step report passes a targetSum of 0.0, so there the target grade equals the
        // improvement grade.
        double targetGrade = guidance.getImprovementGrade() + targetSum;
        guidance.setTargetGrade(targetGrade);
        return guidance;
    }

    /**
     * Writes one page of summaries as CSV in two passes: the first collects the configuration
     * names found on Asset instances into columns, the second writes one row per summary; every
     * row has six fixed cells plus one per finding name, so non-Asset summaries are padded with
     * blanks.
     */
    private CSVPrinter convertToCsv(Page<? extends IAssetSummary> page, OutputStream stream, Locale locale) {
        Iterator<? extends IAssetSummary> it = page.iterator();

        // Figure out which columns of configuration findings output we will get
        // this loop just determines set of finding names
        Set<String> allFindingNamesSet = new HashSet<String>();
        while (it.hasNext()) {
            IAssetSummary assetSummary = it.next();
            if (!(assetSummary instanceof Asset)) {
                continue; // only deal for now with assets with configurations
            }
            Asset asset = (Asset) assetSummary;

            Map<String, Set<IConfigurationFinding>> status = asset.getCountermeasureStatus();
            for (Map.Entry<String, Set<IConfigurationFinding>> stateEntry : status.entrySet()) {
                Set<IConfigurationFinding> findings = stateEntry.getValue();
                for (IConfigurationFinding finding : findings) {
                    allFindingNamesSet.add(finding.getConfigurationName());
                }
            }
        }
        List<String> allFindingNames = new ArrayList<String>(allFindingNamesSet);
        // Sorting fixes the finding column order so the header and every row use the same
        // positions; the names are gathered from this page's assets only.
        Collections.sort(allFindingNames);

        // Output is UTF-8 encoded, matching the character encoding pipeToResponseAsCsv sets on the
        // response.
        CSVPrinter csvPrinter = new CSVPrinter(new OutputStreamWriter(stream, StandardCharsets.UTF_8));
        if (page.isFirst())  { // Only do the header if it's the first Page
            String[] headers = new String[] { "hostname", "ipAddress", "name", "operatingSystem", "risk", "Last Scanned" };
            for (String word : headers) {
                // Header words and finding names are localized one at a time, each falling back to
                // the raw word when no translation is found.
                csvPrinter.print(getHeaderWordForLocale(word, locale));
            }
            for (String findingName : allFindingNames) {
                csvPrinter.print(getFindingForLocale(findingName, locale));
            }
            csvPrinter.println();
        }

        it = page.iterator();
        while (it.hasNext()) {
            IAssetSummary assetSummary = it.next();
            csvPrinter.print((assetSummary.getHostname() != null) ? assetSummary.getHostname() : "");
            csvPrinter.print((assetSummary.getIpAddress() != null) ? assetSummary.getIpAddress() : "");
            csvPrinter.print((assetSummary.getName() != null) ? assetSummary.getName() : "");
            csvPrinter.print((assetSummary.getOs() != null) ? assetSummary.getOs() : "");

            // Summaries that are not Asset have no risk, scan time or findings, so two blanks plus
            // one blank per finding column keep the row aligned with the header.
            if (!(assetSummary instanceof Asset)) {
                // skip over the columns with nothing
                csvPrinter.print("");
                csvPrinter.print("");
                for (int i = 0; i < allFindingNames.size(); i++) {
                    csvPrinter.print("");
                }
                // end the line
                csvPrinter.println();
                continue;
            }
            Asset asset = (Asset) assetSummary;

            csvPrinter.print((asset.getRisk() != null) ? asset.getRisk() : "");

            String dateString = "";
            if (assetSummary.getTimeStamp() != null) {
                // The timestamp is formatted in the JVM's default time zone with its abbreviation
                // appended; a missing timestamp leaves the cell empty.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                dateString = dateFormat.format(assetSummary.getTimeStamp());
            }
            csvPrinter.print(dateString);

            // Make a map out of finding names -> finding objects
            Map<String, Set<IConfigurationFinding>> status = asset.getCountermeasureStatus();
            Map<String, IConfigurationFinding> findingsForThisAsset =
                new HashMap<String, IConfigurationFinding>();
            // Flattens findings across all states into a name-to-finding map; if one configuration
            // name appears under several states, the one seen last overwrites earlier ones.
            for (String state : status.keySet()) {
                Set<IConfigurationFinding> findings = status.get(state);
                for (IConfigurationFinding finding : findings) {
                    findingsForThisAsset.put(finding.getConfigurationName(), finding);
                }
            }

            for (String findingName : allFindingNames) {
                String state;
                // Configurations with no finding for this asset are written as UNKNOWN, and every
                // state string is trimmed before printing.
                if (findingsForThisAsset.containsKey(findingName)) {
                    state = findingsForThisAsset.get(findingName).getState().toString();
                } else {
                    state = ConfigurationStates.UNKNOWN.toString();
                }
                state = state.trim();
                csvPrinter.print(state);
            }
            csvPrinter.println();
        }
        return csvPrinter;
    }

    private String getFindingForLocale(String findingName, Locale locale) {
        // Each finding has its own bundle, named "configuration." plus the finding name with a key
        // of the same name, from which the shared control extracts the localized label.
        String fullName = "configuration."+findingName;
        try {
            ResourceBundle rb = ResourceBundle.getBundle(fullName, locale, ms_control);
            String localeSpecificInfo = rb.getString(fullName);
            return ms_control.getConfigurationValue(localeSpecificInfo, findingName);
        } catch (MissingResourceException e) {
            ms_logger.warn("Cannot find a locale-specific name for " + findingName);
            return findingName; // Fallback to what we had
        } catch (IOException e) {
            ms_logger.error("Could not read the json file");
            return findingName; // Fallback to what we had
        }
    }

    private String getHeaderWordForLocale(String headerWord, Locale locale) {
        // All six header words share one bundle, report.csv, and the control picks the entry for
        // the given word; a missing bundle falls back to the raw word without logging.
        String fullName = "report.csv";
        try {
            ResourceBundle rb = ResourceBundle.getBundle(fullName, locale, ms_control);
            String localeSpecificHeaders = rb.getString(fullName);
            return ms_control.getHeaderValue(localeSpecificHeaders, headerWord);
        } catch (MissingResourceException e) {
            return headerWord; // Fallback to what we had
        } catch (IOException e) {
            ms_logger.error("Could not read the json file");
            return headerWord; // Fallback to what we had
        }
    }

    private void pipeToResponseAsCsv(Page<? extends IAssetSummary> assetPage, HttpServletResponse response, Locale locale) throws IOException {
        // The page is rendered into an in-memory buffer whose bytes are then copied to the
        // response output stream.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        convertToCsv(assetPage, stream, locale);

        // Setup headers for writing to RESPONSE
        response.setCharacterEncoding("UTF-8");
        // Headers are set for every page, but once flushBuffer has committed the response after
        // the first page, the servlet container ignores later header changes.
        response.setContentType("text/csv");
        response.setHeader("Content-Disposition","attachment; filename=\"r7-ci-assets.csv\"");
        stream.writeTo(response.getOutputStream());
        // Flushing after each page sends it to the client right away and commits the response, so
        // later errors can no longer change the status code.
        response.flushBuffer();
    }

    private static final Logger ms_logger = LoggerFactory.getLogger(ReportService.class);
    /**
     * One shared control serves both as the ResourceBundle loading strategy for the JSON bundles
     * and as the parser that pulls single values out of their contents.
     */
    private static final JSONResourceBundleControl ms_control = new JSONResourceBundleControl();

    /**
     * Collaborators are injected by Spring into these fields after construction, so they stay null
     * if the class is created outside the container.
     */
    @Autowired
    private CalculatorService m_calculatorService;
    @Autowired
    private GuidanceService m_guidanceService;
    @Autowired
    private IAssetThreatService m_assetService;
    @Autowired
    private ThreatService m_threatService;
    @Autowired
    private IAssetSummaryService m_assetSummaryService;
    @Autowired
    private SecurityControlService m_securityControlService;
    @Autowired
    private AssessmentService m_assessmentService;
    @Autowired
    private ICoverageSummaryService m_coverageSummaryService;
    @Autowired
    private ConfigurationService m_configurationService;
    @Autowired
    private IUserPreferenceService m_userPrefs;
    @Autowired
    private IProductStatisticsService m_statisticsService;
}
