/*
 * Drives the asset endpoints through MockMvc, and AssetController directly, against four assets in
 * the test data file. Each asset's UUID repeats one digit from 1 to 4, and digit 5 is unknown. The
 * page helper turns a digit string into expected UUIDs and checks both the total and the order of
 * one page, so each case states filter, sort and slice together. expect checks status codes only.
 * The one test that disables a control is marked DirtiesContext so the change does not reach the
 * other tests.
 */
package com.belbeno.controls.api;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.equalTo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.belbeno.controls.Application;
import com.belbeno.controls.api.config.ApiEndpointConfiguration;
import com.belbeno.threat.model.Asset;
import com.belbeno.threat.model.IConfigurationFinding;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.service.SecurityControlService;
import com.belbeno.threat.web.AssetController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringExtension;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.config.annotation.DelegatingWebMvcConfiguration;

/**
 * Same context and data file as ApiEndpointTest, so the asset digits used here refer to the same
 * records.
 */
@ExtendWith(SpringExtension.class)
@WebAppConfiguration
@ContextConfiguration(classes = {Application.class, ApiEndpointConfiguration.class, DelegatingWebMvcConfiguration.class})
@TestPropertySource(properties = {"controls.data=src/test/resources/test-data.json", "controls.user=tester",
        "console.sites=1:Main,2:Branch"})
class AssetEndpointTest {
    @Autowired private WebApplicationContext m_context;
    @Autowired private AssetController m_assets;
    @Autowired private SecurityControlService m_controls;
    private MockMvc m_mvc;

    // A fresh MockMvc is built per test over the shared context.
    @BeforeEach void setUp() { m_mvc = MockMvcBuilders.webAppContextSetup(m_context).build(); }

    /** Asks for a page and checks its total and its assets in order, each named by its UUID's digit. */
    private ResultActions page(final String url, final int total, final String digits) throws Exception {
        // Each digit becomes one expected UUID in order. An empty string expects an empty
        // resources array.
        List<String> uuids = new ArrayList<>();
        for (char digit : digits.toCharArray()) {
            uuids.add(id(digit));
        }
        // totalAvailable is the filtered count before paging, while resources holds only this
        // page, in order.
        return m_mvc.perform(get(url)).andExpect(status().isOk()).andExpect(jsonPath("$.totalAvailable").value(total))
                .andExpect(jsonPath("$.resources[*].uuid").value(uuids));
    }

    private static String id(final char digit) {
        // Formats a UUID pattern filled with zeros, then swaps every zero for the digit, so '3'
        // puts 3 in every hex position.
        return String.format("%08d-%04d-%04d-%04d-%012d", 0, 0, 0, 0, 0).replace('0', digit);
    }

    private void expect(final int status, final String... urls) throws Exception {
        for (String url : urls) {
            // Only the status is checked here, not the body.
            m_mvc.perform(get(url)).andExpect(status().is(status));
        }
    }

    @Test void listsAssetsByRiskWithPageLinksAtBothEdges() throws Exception {
        // With three per page sorted by risk descending, page 1 holds 3, 1, 2 and asset 4 falls to
        // page 2. Link page numbers start at 1, the first page has no previous link, and next
        // equals last here.
        page("/api/assets?sort=riskScore,desc&per_page=3", 4, "312")
                .andExpect(jsonPath("$.firstUrl").value("http://localhost/api/assets?sort=riskScore,desc&per_page=3&page=1"))
                .andExpect(jsonPath("$.nextUrl").value("http://localhost/api/assets?sort=riskScore,desc&per_page=3&page=2"))
                .andExpect(jsonPath("$.previousUrl").doesNotExist())
                .andExpect(jsonPath("$.lastUrl").value("http://localhost/api/assets?sort=riskScore,desc&per_page=3&page=2"));
        // The second page without a sort keeps data order, so asset 4 closes it. The links keep
        // the /1.0 prefix and offer no next page.
        page("/api/1.0/assets?per_page=3&page=2", 4, "4")
                .andExpect(jsonPath("$.previousUrl").value("http://localhost/api/1.0/assets?per_page=3&page=1"))
                .andExpect(jsonPath("$.nextUrl").doesNotExist());
    }

    @Test void sortsNullsFirstEitherWayAndRejectsUnsortableProperties() throws Exception {
        // Asset 2 leads both ascending and descending because nulls come first in either
        // direction, while the other three reverse.
        page("/api/assets?sort=hostname", 4, "2134");
        page("/api/assets?sort=hostname,desc", 4, "2431");
        // owner sorts first, and name descending only breaks the ties it leaves.
        page("/api/assets?sort=owner&sort=name,desc", 4, "3241");
        // An unknown property, and properties whose type is not Comparable, fail in the
        // controller's sort and surface as 400, also on the threat's asset list.
        expect(400, "/api/assets?sort=nosuch", "/api/assets?sort=countermeasureStatus", "/api/assets?sort=class",
                "/api/threats/malware/assets?sort=nosuch");
    }

    @Test void searchesNameHostIpAndOsIgnoringCase() throws Exception {
        // TEST matches three assets ignoring case, and windows matches assets 2 and 3 through one
        // of the searched fields. A missing query is 400.
        page("/api/assets/search?query=TEST", 3, "134");
        page("/api/1.0/assets/search?query=windows", 2, "23");
        expect(400, "/api/assets/search");
    }

    @Test void findsAssetAndItsFindingsByUuid() throws Exception {
        m_mvc.perform(get("/api/assets/" + id('3'))).andExpect(status().isOk())
                .andExpect(jsonPath("$.name").value("charlie"));
        // Findings are grouped by control, listed here as anti-malware then multi-factor-auth, and
        // each finding carries its name, state and reason.
        m_mvc.perform(get("/api/1.0/assets/" + id('3') + "/findings")).andExpect(status().isOk())
                .andExpect(jsonPath("$[*].name", contains("anti-malware", "multi-factor-auth")))
                .andExpect(jsonPath("$[0].findings[0].name").value("av-installed"))
                .andExpect(jsonPath("$[0].findings[0].state").value("MISCONFIGURED"))
                .andExpect(jsonPath("$[0].findings[0].reason").value("Not installed"))
                .andExpect(jsonPath("$[1].findings[0].state").value("UNKNOWN"));
        // An unknown UUID, an unparsable one, and the findings of an unknown asset all give 404.
        expect(404, "/api/assets/" + id('5'), "/api/assets/nope", "/api/assets/" + id('5') + "/findings");
    }

    @Test void countsThreatAssetsPerRiskLevel() throws Exception {
        // Phishing has 3 assets, one each at HIGH, MEDIUM and UNKNOWN. LOW still appears with 0
        // because every level is seeded.
        m_mvc.perform(get("/api/assets/count?threatName=phishing")).andExpect(status().isOk())
                .andExpect(jsonPath("$.total").value(3))
                .andExpect(jsonPath("$.riskCounts", equalTo(Map.of("UNKNOWN", 1, "LOW", 0, "MEDIUM", 1, "HIGH", 1))));
        expect(404, "/api/assets/count?threatName=nosuch");
        // Without threatName the request is 400, while an unknown name is 404.
        expect(400, "/api/assets/count");
    }

    @Test void listsAssetsWithAFindingOfTheThreat() throws Exception {
        // Assets 1, 2 and 3 have a finding for a phishing configuration, and asset 4 has none.
        page("/api/threats/phishing/assets", 3, "123");
        expect(404, "/api/threats/nosuch/assets");
    }

    /** Covered by one enabled control suffices; no finding counts as not configured. */
    @Test void listsAssessedAssetsNoEnabledControlOfTheVectorCovers() throws Exception {
        // For endpoint-execution, assets 2 and 3 are assessed and covered by no enabled control.
        // For email-delivery only asset 1 is.
        page("/api/threat_vectors/endpoint-execution/undefended_assets", 2, "23");
        page("/api/threat_vectors/email-delivery/undefended_assets", 1, "1");
        expect(404, "/api/threat_vectors/nosuch/undefended_assets");
    }

    @Test @DirtiesContext void disabledControlCoversNothing() throws Exception {
        // This changes a control in the shared context, which is why the test dirties it.
        // Afterwards asset 2 joins asset 1, so mail-filtering was its only cover.
        m_controls.findByName("mail-filtering").setEnabled(false);
        page("/api/threat_vectors/email-delivery/undefended_assets", 2, "12");
    }

    @Test void listsThreatAssetsTheControlDoesNotCover() throws Exception {
        page("/api/security_controls/application-whitelisting/uncovered_assets?threatName=malware", 1, "2");
        page("/api/security_controls/multi-factor-auth/uncovered_assets?threatName=phishing", 1, "3");
        // An unknown threat still answers 200 with total 0, since no asset has a finding for its
        // configurations. An unknown control is 404.
        page("/api/security_controls/anti-malware/uncovered_assets?threatName=nosuch", 0, "");
        expect(404, "/api/security_controls/nosuch/uncovered_assets?threatName=malware");
        expect(400, "/api/security_controls/anti-malware/uncovered_assets");
    }

    @Test void listsThreatAssetsWithTheConfigurationMisconfigured() throws Exception {
        // dmarc-policy is MISCONFIGURED only on asset 1. mfa-enforced is misconfigured on none,
        // and an unknown threat gives 0.
        page("/api/configurations/dmarc-policy/misconfigured_assets?threatName=phishing", 1, "1");
        page("/api/configurations/mfa-enforced/misconfigured_assets?threatName=phishing", 0, "");
        page("/api/configurations/dmarc-policy/misconfigured_assets?threatName=nosuch", 0, "");
        expect(404, "/api/configurations/nosuch/misconfigured_assets?threatName=phishing");
    }

    @Test void pagesDistinctAssetsTheGuidanceApplies() throws Exception {
        // The total of 2 counts each asset once, and page 2 of one per page holds asset 3.
        page("/api/guidance/maintain-anti-malware/applicable_assets?per_page=1&page=2", 2, "3");
        expect(404, "/api/guidance/nosuch/applicable_assets");
    }

    @Test void reportsThreatAssetsWithFindingsByState() throws Exception {
        // All four assets have a finding for a malware configuration.
        assertEquals(4, m_assets.getAssetCountByThreatType(IThreat.Type.MALWARE));
        // Of the two requested assets only asset 1 has a phishing finding, so the total is 1.
        Page<Asset> page = m_assets.findByThreat(IThreat.Type.PHISHING,
                List.of(UUID.fromString(id('1')), UUID.fromString(id('4'))), new PageRequest(0, 10));
        assertEquals(1, page.getTotalElements());
        Map<String, Set<String>> states = new TreeMap<>();
        // Each finding's state must match the key it is grouped under. Names go into sorted sets
        // so the comparison ignores order.
        page.getContent().get(0).getCountermeasureStatus().forEach((state, findings) -> {
            for (IConfigurationFinding finding : findings) {
                assertEquals(state, finding.getState().name());
                states.computeIfAbsent(state, key -> new TreeSet<>()).add(finding.getConfigurationName());
            }
        });
        assertEquals(Map.of("CONFIGURED", Set.of("mfa-enforced", "spf-record"), "MISCONFIGURED", Set.of("dmarc-policy")),
                states);
    }
}
