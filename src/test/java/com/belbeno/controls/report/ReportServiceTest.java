/*
 * Tests report generation (the step-by-step PDF, the executive next-steps PDF and the CSV asset
 * export) and guidance ranking, using the same test data context as the API tests. PDF output is
 * checked by reading it with the com.lowagie PdfReader, extracting the text of every page,
 * removing all whitespace, and then searching for the expected parts in order. CSV output goes to
 * a MockHttpServletResponse and is split into lines. Two tests replace a private collaborator of
 * the report service through ReflectionTestUtils and put the original back in a finally block,
 * because the service bean is shared with every other test in the context.
 */
package com.belbeno.controls.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belbeno.controls.Application;
import com.belbeno.controls.api.config.ApiEndpointConfiguration;
import com.belbeno.controls.dto.Guidance;
import com.belbeno.statistics.ProductStatisticValue;
import com.belbeno.threat.model.Asset;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.service.AssessmentContext;
import com.belbeno.threat.service.AssessmentService;
import com.belbeno.threat.service.GuidanceService;
import com.belbeno.threat.service.IAssetThreatService;
import com.belbeno.threat.service.statistics.IProductStatisticsService;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringExtension;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.servlet.config.annotation.DelegatingWebMvcConfiguration;

@ExtendWith(SpringExtension.class)
@WebAppConfiguration
@ContextConfiguration(classes = {Application.class, ApiEndpointConfiguration.class, DelegatingWebMvcConfiguration.class})
@TestPropertySource(properties = {"controls.data=src/test/resources/test-data.json", "controls.user=tester",
        "console.sites=1:Main,2:Branch"})
class ReportServiceTest {
    @Autowired private IReportService m_reports;
    @Autowired private IAssetThreatService m_assets;
    @Autowired private GuidanceService m_guidance;

    /** Checks that the stream is a PDF and returns its text without whitespace. */
    private static String pdfText(final InputStream in) throws Exception {
        byte[] pdf;
        try (InputStream stream = in) {
            pdf = stream.readAllBytes();
        }
        // Every PDF starts with the ASCII "%PDF" signature, so a non-PDF stream fails here before
        // parsing.
        assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.US_ASCII));
        PdfReader reader = new PdfReader(pdf);
        StringBuilder text = new StringBuilder();
        // PdfReader numbers pages from 1, so the loop runs from 1 to getNumberOfPages inclusive.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append(' ');
        }
        // Extracted text splits words and table cells with varying whitespace; removing all of it
        // makes the comparison independent of layout.
        return text.toString().replaceAll("\\s+", "");
    }

    /** Checks that the text shows each part (spaces aside) in the order given. */
    private static void assertShows(final String text, final String... parts) {
        int from = 0;
        for (String part : parts) {
            // Each search starts where the previous part was found, which enforces the order;
            // spaces are removed to match the stripped text, so "CSC: 8" is searched as "CSC:8".
            from = text.indexOf(part.replace(" ", ""), from);
            assertTrue(from >= 0, part + " after the previous part in " + text);
        }
    }

    /** Runs the CSV report through the retriever and returns its lines. */
    private String[] csv(final IAssetRetriever retriever) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        m_reports.generateCsv(retriever, IThreat.Type.MALWARE, response, Locale.US);
        // The service must set both the CSV media type and UTF-8.
        assertEquals("text/csv;charset=UTF-8", response.getContentType());
        // Splitting on an optional carriage return accepts both CRLF and LF line endings.
        return response.getContentAsString().split("\r?\n");
    }

    @Test
    void stepByStepReportShowsGuidanceWithItsAffectedAssetsNoHostnameFirst() throws Exception {
        String text = pdfText(m_reports.generateStepByStepReport("maintain-anti-malware", "malware", null, null, null,
                Locale.US));
        // score 33.33 + delta 22.22; affected: bravo (no hostname) and charlie.test, not alpha (covered)
        assertShows(text, "Maintain Anti-Malware Protection", "Endpoint", "CSC: 8", "DSD: 4", "NIST: SI-3",
                "Improvement grade: 55.6", "Why it matters", "How to fix", "Affected assets (2)",
                "192.0.2.2 bravo Windows MEDIUM", "charlie.test 192.0.2.3 charlie Windows", "References",
                "NIST SP 800-53 Rev. 5 https://csrc.nist.gov/", "CIS Critical Security Controls");
    }

    @Test
    void executiveReportShowsGradesVectorsFiltersCoverageAndNextSteps() throws Exception {
        // The coverage columns read as assets, configured assets and percentage: 2 of 3 gives
        // 66.7% and 1 of 2 gives 50.0%.
        String text = pdfText(m_reports.generateNextStepsReport(IThreat.Type.MALWARE, Locale.US));
        assertShows(text, "Malware Grade: 33 (POOR) Last grade: 16 Total assets: 4",
                "Code Execution on Endpoints endpoint-execution 50", "Removable Media removable-media 16",
                "Applied filters Sites Main Owners ops", "Application Whitelisting 3 2 66.7%",
                "Application Control Policy Enabled 3 3 100.0%", "AutoRun Disabled 2 1 50.0%",
                "1 steps to reach 50 (FAIR)", "Maintain Anti-Malware Protection 22.2",
                "Deploy Application Whitelisting 11.1");
        // With whitespace removed, "Not assessed" appears as "Notassessed"; with the real
        // assessment, no control may show it.
        assertFalse(text.contains("Notassessed"), text);
    }

    /** With no assessment, no control or configuration has assessed assets: each shows as -1. */
    @Test
    void executiveReportMarksUnassessedControls() throws Exception {
        // The real service is kept so the finally block can restore it. The anonymous subclass
        // makes findMostRecentContext return null, as if no assessment had ever run.
        Object assessments = ReflectionTestUtils.getField(m_reports, "m_assessmentService");
        ReflectionTestUtils.setField(m_reports, "m_assessmentService", new AssessmentService() {
            @Override
            public AssessmentContext findMostRecentContext() {
                return null;
            }
        });
        try {
            String text = pdfText(m_reports.generateNextStepsReport(IThreat.Type.MALWARE, Locale.US));
            // Without an assessment context, both the control and its configuration show zero
            // assets and "Not assessed".
            assertShows(text, "Anti-Malware 0 0 Not assessed Anti-Malware Installed 0 0 Not assessed");
        } finally {
            ReflectionTestUtils.setField(m_reports, "m_assessmentService", assessments);
        }
    }

    @Test
    void csvHasLocalizedHeaderAndOneColumnPerConfigurationFinding() throws Exception {
        // The retriever passes the threat type and the requested page to findByThreat, with null
        // for its second argument.
        String[] lines = csv((type, page) -> m_assets.findByThreat(type, null, page));
        // One header line plus the four assets counted in the executive report gives 5 lines.
        assertEquals(5, lines.length);
        // Six fixed asset columns come first, then one localized column per configuration, in this
        // order.
        assertEquals("Host Name,IP Address,Name,Operating System,Risk,Last Scanned,Application Control Policy Enabled,"
                + "Application Control Policy Enforced,AutoRun Disabled,Anti-Malware Installed,"
                + "Anti-Malware Signatures Current", lines[0]);
        // Last Scanned is matched loosely as any text without a comma; alpha has all five
        // configurations CONFIGURED.
        assertTrue(lines[1].matches("alpha\\.test,192\\.0\\.2\\.1,alpha,Linux,HIGH,[^,]+(,CONFIGURED){5}"), lines[1]);
        // Bravo has no host name, which is written as an empty quoted field.
        assertTrue(lines[2].startsWith("\"\",192.0.2.2,bravo,Windows,MEDIUM,"), lines[2]);
        // charlie has no risk score and only an av-installed finding
        assertTrue(lines[3].matches("charlie\\.test,192\\.0\\.2\\.3,charlie,Windows,,[^,]+,UNKNOWN,UNKNOWN,UNKNOWN,"
                + "MISCONFIGURED,UNKNOWN"), lines[3]);
    }

    /** 150 assets: pages 0 and 1 of 100 are fetched, the header is written once, one statistic is written. */
    @Test
    void csvPagesThroughEveryPageAndWritesStatistic() throws Exception {
        // This is the first malware asset, alpha (see 247), which is repeated to build a large
        // fake result.
        Asset alpha = m_assets.findByThreat(IThreat.Type.MALWARE, null, new PageRequest(0, 1)).getContent().get(0);
        List<Integer> pages = new ArrayList<>();
        List<ProductStatisticValue> statistics = new ArrayList<>();
        Object service = ReflectionTestUtils.getField(m_reports, "m_statisticsService");
        // The cast turns the lambda into an IProductStatisticsService that only records each
        // value, so the test can count what the report writes.
        ReflectionTestUtils.setField(m_reports, "m_statisticsService",
                (IProductStatisticsService) (key, value) -> statistics.add(value));
        String[] lines;
        try {
            lines = csv((type, page) -> {
                pages.add(page.getPageNumber());
                // Page 0 returns 100 copies and any later page 50, with a total of 150, so the
                // service's own paging has to request exactly pages 0 and 1.
                return new PageImpl<>(Collections.nCopies(page.getPageNumber() == 0 ? 100 : 50, alpha), page, 150);
            });
        } finally {
            ReflectionTestUtils.setField(m_reports, "m_statisticsService", service);
        }
        assertEquals(List.of(0, 1), pages);
        // 1 header line plus 100 + 50 asset lines gives 151.
        assertEquals(151, lines.length);
        assertTrue(lines[0].startsWith("Host Name,") && lines[150].startsWith("alpha.test,"));
        // Exactly one statistic is written for the whole report, not one per page.
        assertEquals("[user=tester report=Asset Data format=CSV]", statistics.toString());
    }

    /** Malware 33.33: anti-malware guidance adds 22.22, whitelisting 11.11; the first reaches 50. */
    @Test
    void guidanceIsRankedByImprovementAndCountsStepsToNextGrade() {
        List<String> ranked = new ArrayList<>();
        for (Guidance guidance : m_guidance.getGuidances(IThreat.Type.MALWARE, null, null, null, null, Locale.US)) {
            // Locale.ROOT keeps '.' as the decimal separator, so the expected strings do not
            // depend on the default locale.
            ranked.add(String.format(Locale.ROOT, "%s %.2f %.2f %.2f", guidance.getTitle(),
                    guidance.getImprovementDelta(), guidance.getImprovementGrade(), guidance.getTargetGrade()));
        }
        // Improvement grade is the 33.33 base plus the delta: 33.33 + 22.22 = 55.56 and 33.33 +
        // 11.11 = 44.44. The list is ordered by the larger delta first.
        assertEquals(List.of("Maintain Anti-Malware Protection 22.22 55.56 55.56",
                "Deploy Application Whitelisting 11.11 44.44 66.67"), ranked);
        // The first guidance alone lifts 33.33 to 55.56, which is at least 50, so one step reaches
        // the next grade.
        assertEquals(Map.of("stepsToNext", 1, "nextGrade", 50),
                m_guidance.getStepsToNext(IThreat.Type.MALWARE, null, null, null, Locale.US));
        // device-control is disabled: no guidance can raise it
        assertEquals(Map.of(),
                m_guidance.getStepsToNext(IThreat.Type.MALWARE, null, "device-control", null, Locale.US));
    }
}
