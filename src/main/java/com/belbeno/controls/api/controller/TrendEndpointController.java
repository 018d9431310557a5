/*
 * Serves time series of trend points as JSON for a configuration, a threat or a threat vector,
 * each over an optional date range. Every endpoint resolves the named item and turns the startDate
 * and endDate query parameters into a Date pair through validateDates. It then asks the trend
 * service for the points in that range and wraps each point in a resource. Configurations get
 * coverage trends; threats and threat vectors get grade trends. Either both bounds are given, as
 * epoch milliseconds, or neither is, in which case the range runs from the epoch to the current
 * time.
 */
package com.belbeno.controls.api.controller;

import com.belbeno.controls.api.resource.CoverageTrendPointResource;
import com.belbeno.controls.api.resource.GradeTrendPointResource;
import com.belbeno.controls.api.resource.ResourceNotFoundException;
import com.belbeno.controls.api.resource.ResourceResolver;
import com.belbeno.threat.model.CoverageTrendPoint;
import com.belbeno.threat.model.GradeTrendPoint;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.service.ConfigurationService;
import com.belbeno.threat.service.ThreatService;
import com.belbeno.threat.service.ThreatVectorService;
import com.belbeno.threat.service.TrendService;
import com.belbeno.util.time.DateUtils;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@ApiEndpointController
public class TrendEndpointController {

    @RequestMapping(value = "/configurations/{configuration}/trend",
                    method = RequestMethod.GET,
                    produces = "application/json")
    @ResponseBody
    public List<CoverageTrendPointResource> getTrendByConfiguration(@PathVariable("configuration") String configurationName,
                                                          URI uri,
                                                          Locale locale,
                                                          @RequestParam(required = false) Long startDate,
                                                          @RequestParam(required = false) Long endDate) throws IOException, ResourceNotFoundException {
        // Resolved only as a check on the name; the configuration name string, not the resolved
        // object, is what reaches the trend service.
        ResourceResolver.resolveConfiguration(configurationName, m_configurationService);

        // This endpoint has no early both-or-neither check, so a lone date is refused by
        // validateDates after the name is resolved, with that method's message.
        Date[] dates = validateDates(startDate, endDate);
        List<CoverageTrendPointResource> rval = new ArrayList<>();
        List<CoverageTrendPoint> trendPoints = m_trendService.getCoverageTrends(configurationName, dates[0], dates[1]);
        for (CoverageTrendPoint ctp : trendPoints) {
            rval.add(new CoverageTrendPointResource(ctp));
        }
        return rval;
    }

    @RequestMapping(value = "/threats/{threat}/trend",
                    method = RequestMethod.GET,
                    produces = "application/json")
    @ResponseBody
    public List<GradeTrendPointResource> getTrendByThreat(@PathVariable("threat") String threatName,
                                                   @RequestParam(required = false) Long startDate,
                                                   @RequestParam(required = false) Long endDate,
                                                   URI uri,
                                                   Locale locale) throws IOException, ResourceNotFoundException {

        // The both-or-neither check runs before the threat is resolved, so a lone start or end
        // date is refused with this message even for an unknown threat name.
        if ((startDate == null && endDate != null) || (startDate != null && endDate == null)) {
            throw new IllegalArgumentException("Date missing for trend graph");
        }

        ResourceResolver.resolveThreat(threatName, m_threatService);

        Date[] dates = validateDates(startDate, endDate);
        // The trend service takes the threat type converted from the path name, whereas vector and
        // configuration trends take the raw name.
        List<GradeTrendPoint> trend = m_trendService.getThreatTrends(IThreat.Type.getThreatType(threatName), dates[0], dates[1]);

        // Sized from the trend list since exactly one resource is made per point.
        ArrayList<GradeTrendPointResource> rval = new ArrayList<>(trend.size());
        for (GradeTrendPoint gtp : trend) {
            rval.add(new GradeTrendPointResource(gtp));
        }
        return rval;
    }

    @RequestMapping(value = "/threat_vectors/{threat_vector}/trend",
                    method = RequestMethod.GET,
                    produces = "application/json")
    @ResponseBody
    public List<GradeTrendPointResource> getTrendByThreatVector(@PathVariable("threat_vector") String threatVectorName,
                                                         @RequestParam(required = false) Long startDate,
                                                         @RequestParam(required = false) Long endDate,
                                                         URI uri,
                                                         Locale locale) throws IOException, ResourceNotFoundException {

        // && binds tighter than ||, so this condition holds when exactly one of the two dates is
        // null.
        if (startDate == null && endDate != null || startDate != null && endDate == null) {
            throw new IllegalArgumentException("Date missing for trend graph");
        }

        ResourceResolver.resolveThreatVector(threatVectorName, m_threatVectorService);

        Date[] dates = validateDates(startDate, endDate);
        List<GradeTrendPoint> trend = m_trendService.getThreatVectorTrends(threatVectorName, dates[0], dates[1]);

        ArrayList<GradeTrendPointResource> rval = new ArrayList<>(trend.size());
        for (GradeTrendPoint gtp : trend) {
            rval.add(new GradeTrendPointResource(gtp));
        }
        return rval;
    }

    private Date[] validateDates(Long startDate, Long endDate) {
        // Kept here so every caller, including the configuration endpoint, gets the same rule; the
        // threat and vector endpoints have already refused this case earlier.
        if (startDate == null && endDate != null || startDate != null && endDate == null) {
            throw new IllegalArgumentException("Invalid Parameters to generate trend");
        }

        // Both dates are null at this point, so the default range runs from new Date(0), the
        // epoch, up to DateUtils.now().
        if (startDate == null) {
            return new Date[]{new Date(0), DateUtils.now()};
        }

        // The parameters are epoch milliseconds: startDate=0 and endDate=86400000 give a one-day
        // range starting at the epoch.
        Date sDate = new Date(startDate);
        Date eDate = new Date(endDate);

        // Only a start strictly later than the end fails; equal values pass and give a
        // single-instant range.
        if (sDate.after(eDate)) {
            throw new IllegalArgumentException("Invalid Parameters to generate trend: " +
                                               "endDate = " + eDate + " is before startDate = " + sDate);
        }
        return new Date[]{sDate, eDate};
    }

    private static Logger ms_logger = LoggerFactory.getLogger(TrendEndpointController.class);

    @Autowired
    TrendService m_trendService;

    @Autowired
    private ConfigurationService m_configurationService;

    @Autowired
    private ThreatService m_threatService;

    @Autowired
    private ThreatVectorService m_threatVectorService;
}
