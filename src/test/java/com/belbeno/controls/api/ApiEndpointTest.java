/*
 * Runs the API endpoints through MockMvc against the full application context loaded with the test
 * data file. It checks JSON bodies and status codes for the assessment, threat, threat vector,
 * configuration, coverage, trend and guidance endpoints. The last three tests call the grade enum,
 * calculator and guidance service directly. Each test builds a fresh MockMvc over the shared web
 * context in setUp.
 */
package com.belbeno.controls.api;

import static org.hamcrest.Matchers.closeTo;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.nullValue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.belbeno.controls.Application;
import com.belbeno.controls.api.config.ApiEndpointConfiguration;
import com.belbeno.controls.dto.Grade;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.service.CalculatorService;
import com.belbeno.threat.service.GuidanceService;
import com.belbeno.threat.service.SecurityControlService;
import com.belbeno.threat.service.ThreatFacet;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringExtension;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.config.annotation.DelegatingWebMvcConfiguration;

/**
 * The property source points every service at the same test data file, so the expected names,
 * counts and grades below are fixed by that file.
 */
@ExtendWith(SpringExtension.class)
@WebAppConfiguration
@ContextConfiguration(classes = {Application.class, ApiEndpointConfiguration.class, DelegatingWebMvcConfiguration.class})
@TestPropertySource(properties = {"controls.data=src/test/resources/test-data.json", "controls.user=tester",
        "console.sites=1:Main,2:Branch"})
class ApiEndpointTest {

    @Autowired
    private WebApplicationContext m_context;
    @Autowired
    private CalculatorService m_calculatorService;
    @Autowired
    private GuidanceService m_guidanceService;
    @Autowired
    private SecurityControlService m_securityControlService;
    private MockMvc m_mvc;

    @BeforeEach
    void setUp() {
        // Rebuilt before each test over the same context, so no request state carries between
        // tests.
        m_mvc = MockMvcBuilders.webAppContextSetup(m_context).build();
    }

    @Test
    void rootListsAbsoluteTemplatesAndUnknownPathsAreJson404() throws Exception {
        // The request uses an absolute URL with a query string. The templates in the body take
        // scheme, host and versioned path from it but drop the query.
        m_mvc.perform(get("http://host/api/1.0?x=1")).andExpect(status().isOk())
                .andExpect(jsonPath("$.threatsUrl").value("http://host/api/1.0/threats{/threat}"));
        // An unmatched path still answers with a JSON body carrying a message, not a plain servlet
        // error page.
        m_mvc.perform(get("/api/no/such/path")).andExpect(status().isNotFound())
                .andExpect(jsonPath("$.message").value("Not found"));
    }

    @Test
    void assessments() throws Exception {
        // Unversioned and /1.0 paths reach the same endpoints. The ids come back in ascending
        // order, and assessment 3 reports assessing as true.
        m_mvc.perform(get("/api/assessments")).andExpect(jsonPath("$[*].id", contains(1, 2, 3)));
        m_mvc.perform(get("/api/1.0/assessments/3")).andExpect(jsonPath("$.assessing").value(true));
        // An unknown id is 404 with the status text in the body. A non-numeric id at 398 is 400,
        // not 404.
        m_mvc.perform(get("/api/assessments/9")).andExpect(status().isNotFound())
                .andExpect(jsonPath("$.status").value("404 NOT_FOUND"));
        m_mvc.perform(get("/api/assessments/x")).andExpect(status().isBadRequest());
    }

    @Test
    void configurations() throws Exception {
        // Nine configurations, the same count the coverage list at 433 returns.
        m_mvc.perform(get("/api/configurations")).andExpect(jsonPath("$", hasSize(9)));
        m_mvc.perform(get("/api/configurations/spf-record")).andExpect(jsonPath("$.name").value("spf-record"));
        m_mvc.perform(get("/api/configurations/none")).andExpect(status().isNotFound());
        m_mvc.perform(get("/api/security_controls/anti-malware/configurations"))
                .andExpect(jsonPath("$[*].name", contains("av-installed", "av-signatures-current")));
    }

    @Test
    void threatsAreGradedByTheMostRecentAssessment() throws Exception {
        // The grades 33 and 50 map to POOR and FAIR, which matches gradeBoundaries, where FAIR
        // starts at 50.
        m_mvc.perform(get("/api/threats")).andExpect(jsonPath("$[*].grade", contains(33, 50)))
                .andExpect(jsonPath("$[*].gradeLevel", contains("POOR", "FAIR")));
        m_mvc.perform(get("/api/1.0/threats/phishing")).andExpect(jsonPath("$.title").value("Phishing"));
        // An unknown threat name is 400 here, while an unknown threat vector at 425 or
        // configuration at 405 is 404.
        m_mvc.perform(get("/api/threats/unknown")).andExpect(status().isBadRequest());
    }

    @Test
    void threatVectorsAreGraded() throws Exception {
        // Malware has two vectors in this order, and the second, removable-media, grades 16. There
        // are four vectors in all.
        m_mvc.perform(get("/api/threats/malware/threat_vectors"))
                .andExpect(jsonPath("$[*].name", contains("endpoint-execution", "removable-media")))
                .andExpect(jsonPath("$[1].grade").value(16));
        m_mvc.perform(get("/api/threat_vectors")).andExpect(jsonPath("$", hasSize(4)));
        m_mvc.perform(get("/api/threat_vectors/credential-theft")).andExpect(jsonPath("$.grade").value(50));
        m_mvc.perform(get("/api/threat_vectors/none")).andExpect(status().isNotFound());
    }

    @Test
    void coverageCountsAssessedAndFullyConfiguredAssets() throws Exception {
        // av-installed has findings on 3 assets, 2 of them covered. The timestamp is 2000000, the
        // same date used as an end date in trends.
        m_mvc.perform(get("/api/coverage/configurations/av-installed"))
                .andExpect(jsonPath("$.coverage.total").value(3)).andExpect(jsonPath("$.coverage.covered").value(2))
                .andExpect(jsonPath("$.assessmentTimestamp").value(2000000));
        m_mvc.perform(get("/api/coverage/configurations")).andExpect(jsonPath("$", hasSize(9)));
        // An asset with no finding for one of the control's configurations is not covered.
        m_mvc.perform(get("/api/coverage/security_controls/anti-malware"))
                .andExpect(jsonPath("$.coverage.total").value(3)).andExpect(jsonPath("$.coverage.covered").value(1));
        // The third control listed, device-control, is disabled. Its zero score is checked
        // directly at 491.
        m_mvc.perform(get("/api/coverage/security_controls")).andExpect(jsonPath("$[2].name").value("device-control"))
                .andExpect(jsonPath("$[2].enabled").value(false));
        m_mvc.perform(get("/api/coverage/security_controls/multi-factor-auth"))
                .andExpect(jsonPath("$.coverage.percentCovered").value(50.0));
    }

    @Test
    void trends() throws Exception {
        // Three trend points for malware. The first is compared to 50/3 within 1e-9, so trend
        // grades are not rounded.
        m_mvc.perform(get("/api/threats/malware/trend")).andExpect(jsonPath("$", hasSize(3)))
                .andExpect(jsonPath("$[0].grade", closeTo(50 / 3.0, 1e-9)))
                .andExpect(jsonPath("$[2].grade").value(0.0));
        // With the window 1000000 to 2000000, two points fall inside, and the end date is
        // included. Coverage grows from 1 of 2 assets to the 2 of 3 seen at 430.
        m_mvc.perform(get("/api/configurations/av-installed/trend?startDate=1000000&endDate=2000000"))
                .andExpect(jsonPath("$[*].coveredAssets", contains(1, 2)))
                .andExpect(jsonPath("$[*].totalAssets", contains(2, 3)));
        // Only one assessment lies between 1500000 and 2500000.
        m_mvc.perform(get("/api/threat_vectors/email-delivery/trend?startDate=1500000&endDate=2500000"))
                .andExpect(jsonPath("$", hasSize(1))).andExpect(jsonPath("$[0].grade").value(50.0));
        // Each of these windows (only an end date of 5, only a start date of 5, or start after
        // end) is rejected with 400 rather than producing an empty trend.
        m_mvc.perform(get("/api/threats/malware/trend?endDate=5")).andExpect(status().isBadRequest());
        m_mvc.perform(get("/api/configurations/av-installed/trend?startDate=5")).andExpect(status().isBadRequest());
        m_mvc.perform(get("/api/threat_vectors/email-delivery/trend?startDate=6&endDate=5"))
                .andExpect(status().isBadRequest());
    }

    @Test
    void guidanceIsRankedByImprovement() throws Exception {
        // The list is ranked by improvement delta, 22.222 before 11.111, and these values are
        // rounded to three decimals.
        m_mvc.perform(get("/api/threats/malware/prioritized_guidance"))
                .andExpect(jsonPath("$[*].name", contains("maintain-anti-malware", "deploy-application-whitelisting")))
                .andExpect(jsonPath("$[*].improvementDelta", contains(22.222, 11.111)))
                .andExpect(jsonPath("$[*].targetGrade", contains(55.556, 66.667)))
                .andExpect(jsonPath("$[0].sections[1].title").value("How to fix"));
        // Unprioritized guidance for phishing comes back with a null assessment timestamp.
        m_mvc.perform(get("/api/threats/phishing/guidance"))
                .andExpect(jsonPath("$[*].name", contains("authenticate-email", "enforce-mfa")))
                .andExpect(jsonPath("$[0].assessmentTimestamp", nullValue()));
        m_mvc.perform(get("/api/threat_vectors/credential-theft/prioritized_guidance"))
                .andExpect(jsonPath("$[0].improvementGrade").value(100.0));
        m_mvc.perform(get("/api/security_controls/sender-authentication/prioritized_guidance"))
                .andExpect(jsonPath("$[0].improvementDelta").value(100.0));
        // A configuration's delta is its member score's change (50 -> 100), so its grade stays at 100.
        m_mvc.perform(get("/api/configurations/av-signatures-current/prioritized_guidance"))
                .andExpect(jsonPath("$[0].improvementDelta").value(50.0))
                .andExpect(jsonPath("$[0].improvementGrade").value(100.0));
        // Unlike the prioritized lists, this grade is compared unrounded: 50 + 50/3 ≈ 66.667
        // within 1e-9.
        m_mvc.perform(get("/api/guidance/enforce-mfa")).andExpect(jsonPath("$.cscReference").value("Critical Control 6"))
                .andExpect(jsonPath("$.improvementGrade", closeTo(50 + 50 / 3.0, 1e-9)));
        // An unknown guidance name is 404.
        m_mvc.perform(get("/api/guidance/none")).andExpect(status().isNotFound());
    }

    @Test
    void gradeBoundaries() {
        // Each edge is checked on both sides: 49 POOR, 50 to 69 FAIR, 70 to 89 GOOD, 90 EXCELLENT.
        assertEquals(List.of(Grade.POOR, Grade.FAIR, Grade.FAIR, Grade.GOOD, Grade.GOOD, Grade.EXCELLENT),
                List.of(Grade.getGradeForScore(49), Grade.getGradeForScore(50), Grade.getGradeForScore(69),
                        Grade.getGradeForScore(70), Grade.getGradeForScore(89), Grade.getGradeForScore(90)));
    }

    @Test
    void disabledControlsAndMissingAssessmentsScoreZero() {
        // With a null assessment, the disabled device-control group scores 0.0. Calculating
        // phishing's controls with no findings also gives 0.0.
        assertEquals(0.0, m_calculatorService.calculateOverallResults(null, IThreat.Type.MALWARE)
                .getGroupScore("device-control").getScore());
        assertEquals(0.0, m_calculatorService.calculate(null,
                m_securityControlService.findForThreat(IThreat.Type.PHISHING), Collections.emptySet()).getScore());
    }

    @Test
    void unfilteredGuidanceKeepsGuidanceThatAddsNothing() {
        // Fixing device-control adds nothing while it is disabled, but anti-malware gains.
        assertTrue(m_guidanceService.retrieveGuidance(ThreatFacet.SECURITY_CONTROL, "device-control", true)
                .getGuidance().isEmpty());
        // The true call drops guidance that adds nothing. With false, maintain-anti-malware is
        // still listed, with an improvement grade of 0.0 for device-control.
        assertEquals(0.0, m_guidanceService.retrieveGuidance(ThreatFacet.SECURITY_CONTROL, "device-control", false)
                .getImprovementGrades().get("maintain-anti-malware"));
    }
}
