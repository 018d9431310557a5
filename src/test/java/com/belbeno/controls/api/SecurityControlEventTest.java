/*
 * Exercises the security-control and event REST endpoints through MockMvc, against a web context
 * loaded with a JSON test data file, the fixed user "tester" and two console sites. Read tests
 * check how controls, configurations, vectors and recorded events are listed and filtered. Write
 * tests send JSON PUTs and then read the threat grade and the SecurityControlChangeEvent list to
 * see what changed. The context is shared between tests, so tests that change a control are marked
 * DirtiesContext; the others rely on the initial state, in which anti-malware is enabled,
 * device-control is disabled and no control event exists.
 */
package com.belbeno.controls.api;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.belbeno.controls.Application;
import com.belbeno.controls.api.config.ApiEndpointConfiguration;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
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
 * DelegatingWebMvcConfiguration registers the MVC infrastructure so MockMvc can dispatch to the
 * API controllers; controls.user is the user that new events carry (checked at 71), and
 * console.sites gives the id:name list that site ids in events resolve against.
 */
@ExtendWith(SpringExtension.class)
@WebAppConfiguration
@ContextConfiguration(classes = {Application.class, ApiEndpointConfiguration.class, DelegatingWebMvcConfiguration.class})
@TestPropertySource(properties = {"controls.data=src/test/resources/test-data.json", "controls.user=tester",
        "console.sites=1:Main,2:Branch"})
class SecurityControlEventTest {

    // The filter value is an event class's simple name and must match its case exactly (see the
    // 400 at 90).
    private static final String CONTROL_EVENTS = "/api/events?filter=SecurityControlChangeEvent";

    @Autowired
    private WebApplicationContext m_context;
    private MockMvc m_mvc;

    @BeforeEach
    void setUp() {
        // The MockMvc is rebuilt for each test, but the context it wraps persists across tests
        // unless a test is marked DirtiesContext.
        m_mvc = MockMvcBuilders.webAppContextSetup(m_context).build();
    }

    private ResultActions putJson(final String path, final String json) throws Exception {
        // The JSON content type is needed for the body to be read as JSON.
        return m_mvc.perform(put(path).contentType(MediaType.APPLICATION_JSON).content(json));
    }

    @Test
    void securityControlsAreListedFoundAndListedByVector() throws Exception {
        // The test data defines six controls; the one at index 2 is device-control, disabled at
        // the start.
        m_mvc.perform(get("/api/security_controls")).andExpect(jsonPath("$", hasSize(6)))
                .andExpect(jsonPath("$[2].name").value("device-control")).andExpect(jsonPath("$[2].enabled").value(false));
        // The versioned /api/1.0 prefix reaches the same endpoint as /api; a control's
        // configurations are listed by name in the order checked here.
        m_mvc.perform(get("/api/1.0/security_controls/anti-malware"))
                .andExpect(jsonPath("$.configurations", contains("av-installed", "av-signatures-current")));
        m_mvc.perform(get("/api/security_controls/nope")).andExpect(status().isNotFound());
        // Only the controls linked to the removable-media vector are listed, device-control first,
        // each with its current enabled flag.
        m_mvc.perform(get("/api/threat_vectors/removable-media/security_controls"))
                .andExpect(jsonPath("$[*].name", contains("device-control", "anti-malware")))
                .andExpect(jsonPath("$[*].enabled", contains(false, true)));
    }

    @Test
    @DirtiesContext
    void disablingControlLowersGradeAndRecordsEvent() throws Exception {
        // The baseline grade with anti-malware enabled; disabling it drops the grade from 33 to
        // 22, which is checked at 70.
        m_mvc.perform(get("/api/threats/malware")).andExpect(jsonPath("$.grade").value(33));
        // the path names the control, whatever name the body carries
        putJson("/api/security_controls/anti-malware", "{\"enabled\":false}").andExpect(status().isOk());
        m_mvc.perform(get("/api/threats/malware")).andExpect(jsonPath("$.grade").value(22));
        // Exactly one control event is recorded, carrying the configured user and one change that
        // names the control and the action "disabled".
        m_mvc.perform(get(CONTROL_EVENTS)).andExpect(jsonPath("$", hasSize(1)))
                .andExpect(jsonPath("$[0].user").value("tester"))
                .andExpect(jsonPath("$[0].payload.changes[0].securityControlName").value("anti-malware"))
                .andExpect(jsonPath("$[0].payload.changes[0].action").value("disabled"));
    }

    @Test
    void eventsAreListedByTimeAndFilteredByClassName() throws Exception {
        // The events come from the data file, not from PUTs, so no SiteChangeEvent or
        // ProductChangeEvent depends on test order.
        m_mvc.perform(get("/api/events"))
                .andExpect(jsonPath("$[*].type", contains("ProductChangeEvent", "SiteChangeEvent")))
                .andExpect(jsonPath("$[0].payload.productVersion").value("1.2"));
        m_mvc.perform(get("/api/1.0/events?filter=SiteChangeEvent")).andExpect(jsonPath("$", hasSize(1)))
                .andExpect(jsonPath("$[0].payload.importAll").value(false))
                .andExpect(jsonPath("$[0].payload.enabledSites[*].name", contains("Main", "Site:9[DELETED]")));
        // "admin" comes from the data file, not from controls.user, which only applies to events
        // created at run time.
        m_mvc.perform(get("/api/events?filter=ProductChangeEvent")).andExpect(jsonPath("$[*].user", contains("admin")));
    }

    @Test
    void unknownFilterIsBadRequest() throws Exception {
        // The only difference from a valid filter is the lower-case first letter, yet the request
        // is rejected with 400 and the message naming the filter.
        m_mvc.perform(get("/api/events?filter=siteChangeEvent")).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.message").value("Unknown event filter 'siteChangeEvent' specified."));
    }

    @Test
    void unknownNamesChangeNothing() throws Exception {
        // A batch with one unknown name fails as a whole: the valid anti-malware change in it is
        // not applied either, as 99 and 100 confirm. That is why this test needs no
        // DirtiesContext.
        putJson("/api/security_controls", "[{\"name\":\"anti-malware\",\"enabled\":false},{\"name\":\"nope\"}]")
                .andExpect(status().isNotFound());
        putJson("/api/security_controls/nope", "{\"name\":\"nope\",\"enabled\":false}").andExpect(status().isNotFound());
        m_mvc.perform(get("/api/security_controls/anti-malware")).andExpect(jsonPath("$.enabled").value(true));
        // A failed PUT records no control event.
        m_mvc.perform(get(CONTROL_EVENTS)).andExpect(jsonPath("$", hasSize(0)));
    }

    @Test
    @DirtiesContext
    void batchRecordsOnlyTheControlsThatChanged() throws Exception {
        // Anti-malware is already enabled and device-control is disabled (see 54), so only
        // device-control actually changes.
        String batch = "[{\"name\":\"anti-malware\",\"enabled\":true},{\"name\":\"device-control\",\"enabled\":true}]";
        putJson("/api/security_controls", batch).andExpect(status().isOk());
        // Repeating the same batch changes nothing, so it must not add a second event.
        putJson("/api/security_controls", batch).andExpect(status().isOk());
        m_mvc.perform(get("/api/security_controls/device-control")).andExpect(jsonPath("$.enabled").value(true));
        // One event in total, listing device-control alone with the action "enabled".
        m_mvc.perform(get(CONTROL_EVENTS)).andExpect(jsonPath("$", hasSize(1)))
                .andExpect(jsonPath("$[0].payload.changes[*].securityControlName", contains("device-control")))
                .andExpect(jsonPath("$[0].payload.changes[*].action", contains("enabled")));
    }
}
