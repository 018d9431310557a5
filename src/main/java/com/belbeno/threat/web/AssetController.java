/*
 * Serves the asset lists and counts behind the asset endpoints and the two asset service
 * interfaces. Each query builds a predicate over an asset and its findings map (configuration name
 * to coverage details, from the most recent assessment context). It hands the predicate to select,
 * which walks the data store's assets in order and, for each kept asset, sets a countermeasure
 * status grouped by security control. page then sorts the whole result and cuts out the requested
 * slice. Threat, vector, control and configuration filters are built from two tests: assessed (any
 * finding among some configurations) and covered (every one CONFIGURED).
 */
package com.belbeno.threat.web;

import com.belbeno.controls.api.resource.ResourceNotFoundException;
import com.belbeno.controls.api.resource.ResourceResolver;
import com.belbeno.controls.dto.AssetDMO;
import com.belbeno.controls.dto.AssetRiskSummary;
import com.belbeno.threat.model.Asset;
import com.belbeno.threat.model.ConfigurationCoverageDetails;
import com.belbeno.threat.model.ConfigurationStates;
import com.belbeno.threat.model.IConfiguration;
import com.belbeno.threat.model.IConfigurationFinding;
import com.belbeno.threat.model.ISecurityControl;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.model.Risk;
import com.belbeno.threat.service.AssessmentContext;
import com.belbeno.threat.service.AssessmentService;
import com.belbeno.threat.service.ConfigurationService;
import com.belbeno.threat.service.DataStore;
import com.belbeno.threat.service.IAssetSummaryService;
import com.belbeno.threat.service.IAssetThreatService;
import com.belbeno.threat.service.SecurityControlService;
import com.belbeno.threat.service.ThreatFacet;
import com.belbeno.threat.service.ThreatService;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiPredicate;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

/**
 * Lists the assets of the data file by the findings of the most recent assessment, sorted by the
 * pageable's sort (AssetDMO properties, nulls first; an unknown one throws IllegalStateException)
 * and paged. Every asset returned carries its countermeasure status from that assessment.
 */
@Component
public class AssetController implements IAssetSummaryService, IAssetThreatService {

    public Page<AssetDMO> retrieveAll(final Pageable pageable, final Locale locale) {
        // The always-true filter still goes through select, so every asset gets its countermeasure
        // status before being sorted and paged.
        return page(select((asset, findings) -> true), pageable);
    }

    /**
     * @return the assets whose name, hostname, IP address or OS contains the query, ignoring case
     */
    public Page<AssetDMO> searchAll(final String query, final Pageable pageable, final Locale locale) {
        // The query is lowered once with Locale.ROOT and contains lowers each field the same way,
        // so matching ignores case regardless of the default locale. For example TEST matches a
        // hostname test-01. A null query throws NullPointerException here.
        String text = query.toLowerCase(Locale.ROOT);
        return page(select((asset, findings) -> contains(asset.getName(), text) || contains(asset.getHostname(), text)
                || contains(asset.getIpAddress(), text) || contains(asset.getOs(), text)), pageable);
    }

    /**
     * @return the assets with a finding for one of the threat's configurations
     */
    public Page<AssetDMO> byThreat(final String threatName, final Pageable pageable, final Locale locale) {
        // Uses the same selection as getAssetCountByThreatType, so this page's total equals that
        // count for the same threat name.
        return page(findThreatAssets(threatName), pageable);
    }

    /**
     * @param threatName not used
     * @return the assets assessed for the vector that none of its enabled controls covers
     */
    public Page<AssetDMO> byThreatVector(final String threatName, final String threatVectorName,
            final Pageable pageable, final Locale locale) {
        // The vector's configurations only decide whether an asset was assessed for it. An asset
        // with no finding for any of them is left out even when no control covers it.
        Collection<IConfiguration> configurations = m_configurationService.getConfigurations(ThreatFacet.THREAT_VECTOR,
                threatVectorName);
        // noneMatch over an empty control list is true, so then every assessed asset is kept. An
        // enabled control with no configurations counts as covering every asset, because allMatch
        // over an empty stream is true.
        Collection<ISecurityControl> controls = m_securityControlService.findForThreatVector(threatVectorName);
        return page(select((asset, findings) -> assessed(findings, configurations) && controls.stream()
                .noneMatch(control -> control.isEnabled() && covered(findings, control.getConfigurations()))), pageable);
    }

    /**
     * @return the assets of the threat assessed for the control but not covered by it
     */
    public Page<AssetDMO> bySecurityControl(final String securityControlName, final String threatName,
            final Pageable pageable, final Locale locale) {
        Collection<IConfiguration> configurations = m_configurationService.getConfigurations(ThreatFacet.SECURITY_CONTROL,
                securityControlName);
        Collection<IConfiguration> threatConfigurations = threatConfigurations(threatName);
        // An asset is kept when three things hold: it has a finding for one of the control's
        // configurations, not all of those are CONFIGURED (a missing finding counts as not
        // CONFIGURED), and it has a finding for one of the threat's configurations. When the
        // threat has no configuration with a finding, nothing is kept.
        return page(select((asset, findings) -> assessed(findings, configurations) && !covered(findings, configurations)
                && assessed(findings, threatConfigurations)), pageable);
    }

    /**
     * @return the assets of the threat whose finding for the configuration is MISCONFIGURED
     */
    public Page<AssetDMO> byConfiguration(final String configurationName, final String threatName,
            final Pageable pageable, final Locale locale) {
        Collection<IConfiguration> threatConfigurations = threatConfigurations(threatName);
        // An asset without a finding for the configuration is excluded, not treated as
        // misconfigured.
        return page(select((asset, findings) -> findings.get(configurationName) != null
                && findings.get(configurationName).getState() == ConfigurationStates.MISCONFIGURED
                && assessed(findings, threatConfigurations)), pageable);
    }

    /**
     * @return the asset, null when the UUID is unknown or not a UUID
     */
    public AssetDMO byUuid(final String uuid, final Locale locale) {
        UUID id;
        // An unparsable string returns null instead of throwing, so callers can handle it like an
        // unknown UUID.
        try {
            id = UUID.fromString(uuid);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // Goes through select so the match gets its countermeasure status. If a UUID repeats in
        // the data file, the first match in data order wins.
        List<AssetDMO> assets = select((asset, findings) -> asset.getUuid().equals(id));
        return assets.isEmpty() ? null : assets.get(0);
    }

    /**
     * @return the assets with these UUIDs, sorted by the pageable's sort but not paged
     */
    public List<AssetDMO> byUuids(final Collection<UUID> uuids, final Locale locale, final Pageable pageable) {
        // UUIDs absent from the data file simply produce no entry. With a sort that has no orders,
        // the stable sort keeps data file order.
        List<AssetDMO> assets = select((asset, findings) -> uuids.contains(asset.getUuid()));
        sort(assets, pageable.getSort());
        return assets;
    }

    /**
     * @return how many of the threat's assets there are, in all and per risk level (UNKNOWN without
     * a risk score)
     */
    public AssetRiskSummary getAssetsSummary(final String threatName) throws ResourceNotFoundException {
        // The resolved threat is discarded. The call only validates the name, and a
        // ResourceNotFoundException it throws propagates before any counting.
        ResourceResolver.resolveThreat(threatName, m_threatService);
        List<AssetDMO> assets = findThreatAssets(threatName);
        // Every risk level is seeded with zero in enum order, so levels without an asset still
        // appear with 0.
        Map<String, Long> counts = new LinkedHashMap<>();
        for (Risk risk : Risk.values()) {
            counts.put(risk.name(), 0L);
        }
        for (AssetDMO asset : assets) {
            // For example, three assets scored HIGH, MEDIUM and missing give HIGH 1, MEDIUM 1,
            // UNKNOWN 1 and LOW 0.
            Risk risk = (asset.getRiskScore() != null) ? Risk.getRiskForScore(asset.getRiskScore()) : Risk.UNKNOWN;
            counts.merge(risk.name(), 1L, Long::sum);
        }
        // The total is the list size, which equals the sum of all the counts.
        return new AssetRiskSummary(assets.size(), counts);
    }

    @Override
    public long getAssetCountByThreatType(final IThreat.Type threatType) {
        // Builds each asset's countermeasure status through select only to count the list.
        return findThreatAssets(threatType.getName()).size();
    }

    /**
     * Each asset carries its findings for the threat's configurations, grouped by state name.
     */
    @Override
    public Page<Asset> findByThreat(final IThreat.Type threatType, final Collection<UUID> uuids, final Pageable page) {
        // The context is fetched here to regroup findings after paging. select fetches it again on
        // its own.
        AssessmentContext context = m_assessmentService.findMostRecentContext();
        Collection<IConfiguration> configurations = threatConfigurations(threatType.getName());
        // A null uuids collection means no UUID filter. Otherwise only listed assets that have a
        // finding for one of the threat's configurations count toward the total.
        List<AssetDMO> assets = select((asset, findings) -> (uuids == null || uuids.contains(asset.getUuid()))
                && assessed(findings, configurations));
        // The mapping runs after paging, so only the assets on the page are regrouped, while the
        // page keeps the filtered total.
        return page(assets, page).map(asset -> {
            Map<String, ConfigurationCoverageDetails> findings = findings(context, asset);
            Map<String, Set<IConfigurationFinding>> states = new LinkedHashMap<>();
            // Only the threat's configurations are grouped, keyed by state name, for example
            // CONFIGURED to {spf-record, mfa-enforced}. Configurations without a finding are
            // skipped, so a state no finding has gets no key.
            for (IConfiguration configuration : configurations) {
                ConfigurationCoverageDetails finding = findings.get(configuration.getName());
                if (finding != null) {
                    states.computeIfAbsent(finding.getState().name(), state -> new LinkedHashSet<>())
                            .add(new Finding(configuration.getName(), finding.getState()));
                }
            }
            return new Asset(asset, states);
        });
    }

    private List<AssetDMO> findThreatAssets(final String threatName) {
        Collection<IConfiguration> configurations = threatConfigurations(threatName);
        return select((asset, findings) -> assessed(findings, configurations));
    }

    private Collection<IConfiguration> threatConfigurations(final String threatName) {
        return m_configurationService.getConfigurations(ThreatFacet.THREAT, threatName);
    }

    /**
     * @param filter gets each asset of the data file with its findings in the most recent assessment
     * @return the assets kept, in data file order, with their countermeasure status set
     */
    private List<AssetDMO> select(final BiPredicate<AssetDMO, Map<String, ConfigurationCoverageDetails>> filter) {
        // A null context gives every asset an empty findings map, so filters that need a finding
        // keep nothing.
        AssessmentContext context = m_assessmentService.findMostRecentContext();
        List<AssetDMO> assets = new ArrayList<>();
        for (AssetDMO asset : m_store.getAssets()) {
            Map<String, ConfigurationCoverageDetails> findings = findings(context, asset);
            if (filter.test(asset, findings)) {
                Map<String, Map<String, ConfigurationCoverageDetails>> status = new LinkedHashMap<>();
                // The status spans all configurations, not only those the filter tested. It is
                // grouped by control name, then configuration name, both in the order
                // findAllConfigurations yields.
                for (IConfiguration configuration : m_configurationService.findAllConfigurations()) {
                    ConfigurationCoverageDetails finding = findings.get(configuration.getName());
                    if (finding != null) {
                        status.computeIfAbsent(configuration.getSecurityControl().getName(),
                                control -> new LinkedHashMap<>()).put(configuration.getName(), finding);
                    }
                }
                // Set on the AssetDMO instance returned by the store, before it is added to the
                // result.
                asset.setCountermeasureStatus(status);
                assets.add(asset);
            }
        }
        return assets;
    }

    private static Map<String, ConfigurationCoverageDetails> findings(final AssessmentContext context,
            final AssetDMO asset) {
        // Findings are keyed by the UUID's string form. An asset missing from the assessment gets
        // an empty map.
        return (context != null) ? context.getFindings().getOrDefault(asset.getUuid().toString(), Collections.emptyMap())
                : Collections.emptyMap();
    }

    private static boolean assessed(final Map<String, ConfigurationCoverageDetails> findings,
            final Collection<IConfiguration> configurations) {
        // True when at least one configuration has a finding in any state. An empty collection
        // gives false.
        return configurations.stream().anyMatch(configuration -> findings.containsKey(configuration.getName()));
    }

    /**
     * @return true when the finding of every configuration is CONFIGURED
     */
    private static boolean covered(final Map<String, ConfigurationCoverageDetails> findings,
            final Collection<IConfiguration> configurations) {
        // A missing finding fails the check, so an unassessed configuration means not covered. An
        // empty collection gives true.
        return configurations.stream().allMatch(configuration -> findings.get(configuration.getName()) != null
                && findings.get(configuration.getName()).getState() == ConfigurationStates.CONFIGURED);
    }

    private static boolean contains(final String value, final String text) {
        // A null field never matches.
        return value != null && value.toLowerCase(Locale.ROOT).contains(text);
    }

    private static Page<AssetDMO> page(final List<AssetDMO> assets, final Pageable pageable) {
        // The whole list is sorted in place before slicing, so the order is global across pages.
        sort(assets, pageable.getSort());
        // Both ends are clamped to the list size, so an offset past the end yields an empty page
        // with the real total. For example, 4 assets with page size 3 and offset 3 give from 3 and
        // to 4, so one asset.
        int from = Math.min(pageable.getOffset(), assets.size());
        int to = Math.min(from + pageable.getPageSize(), assets.size());
        // The slice is copied, so the page does not hold a view of the sorted list.
        return new PageImpl<>(new ArrayList<>(assets.subList(from, to)), pageable, assets.size());
    }

    /**
     * Sorts by each order's AssetDMO property in turn, nulls first.
     *
     * @throws IllegalStateException for a property AssetDMO lacks or whose values aren't Comparable
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void sort(final List<AssetDMO> assets, final Sort sort) {
        if (sort == null) {
            return;
        }
        // Starts with a comparator that ties everything. With no orders the stable List.sort keeps
        // data order, and each later order only breaks ties left by earlier ones.
        Comparator<AssetDMO> comparator = (first, second) -> 0;
        for (Sort.Order order : sort) {
            PropertyDescriptor property = BeanUtils.getPropertyDescriptor(AssetDMO.class, order.getProperty());
            // The property type itself must be Comparable. Class, from getClass, fails this check,
            // and so do primitive types, since isAssignableFrom is false for them.
            if (property == null || !Comparable.class.isAssignableFrom(property.getPropertyType())) {
                throw new IllegalStateException("Unknown asset property: " + order.getProperty());
            }
            // nullsFirst wraps the chosen direction, so nulls come first both ascending and
            // descending, and only the non-null values are reversed.
            Comparator<Comparable> values = order.isAscending() ? Comparator.naturalOrder() : Comparator.reverseOrder();
            // The getter is invoked reflectively on every comparison.
            comparator = comparator.thenComparing(asset -> (Comparable) ReflectionUtils.invokeMethod(
                    property.getReadMethod(), asset), Comparator.nullsFirst(values));
        }
        assets.sort(comparator);
    }

    /**
     * The state of one configuration on an asset.
     */
    private static final class Finding implements IConfigurationFinding {
        private final String m_configurationName;
        private final ConfigurationStates m_state;

        Finding(final String configurationName, final ConfigurationStates state) {
            m_configurationName = configurationName;
            m_state = state;
        }

        @Override
        public String getConfigurationName() {
            return m_configurationName;
        }

        @Override
        public ConfigurationStates getState() {
            return m_state;
        }
    }

    /**
     * These fields are injected, so they are null until the container builds the bean. The methods
     * only work on the managed instance.
     */
    @Autowired
    private DataStore m_store;
    @Autowired
    private AssessmentService m_assessmentService;
    @Autowired
    private ConfigurationService m_configurationService;
    @Autowired
    private SecurityControlService m_securityControlService;
    @Autowired
    private ThreatService m_threatService;
}
