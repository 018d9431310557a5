/*
 * A mutable holder with a getter and a setter per field and no checks or derived values, so any
 * field may be null. Asset wraps one of these and reads the hostname, IP address, name, OS, date
 * and risk score through it.
 */
package com.belbeno.controls.dto;

import com.belbeno.threat.model.ConfigurationCoverageDetails;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * An asset as the data file holds it, with its findings in the most recent assessment.
 */
public class AssetDMO {

    private UUID m_uuid;
    private String m_name;
    private String m_hostname;
    private String m_ipAddress;
    private String m_os;
    /**
     * Boxed so that a missing certainty stays null instead of reading as 0.
     */
    private Double m_osCertainty;
    private String m_owner;
    /**
     * Boxed so that a missing score stays null; Asset.getRisk then returns null instead of mapping
     * a score to a risk level.
     */
    private Double m_riskScore;
    /**
     * Asset exposes this value as its time stamp.
     */
    private Date m_date;
    /**
     * Keyed by control name and then by configuration name, whereas Asset groups its findings by
     * state name.
     */
    private Map<String, Map<String, ConfigurationCoverageDetails>> m_countermeasureStatus;

    public UUID getUuid() {
        return m_uuid;
    }

    public void setUuid(final UUID uuid) {
        m_uuid = uuid;
    }

    public String getName() {
        return m_name;
    }

    public void setName(final String name) {
        m_name = name;
    }

    public String getHostname() {
        return m_hostname;
    }

    public void setHostname(final String hostname) {
        m_hostname = hostname;
    }

    public String getIpAddress() {
        return m_ipAddress;
    }

    public void setIpAddress(final String ipAddress) {
        m_ipAddress = ipAddress;
    }

    public String getOs() {
        return m_os;
    }

    public void setOs(final String os) {
        m_os = os;
    }

    public Double getOsCertainty() {
        return m_osCertainty;
    }

    public void setOsCertainty(final Double osCertainty) {
        m_osCertainty = osCertainty;
    }

    public String getOwner() {
        return m_owner;
    }

    public void setOwner(final String owner) {
        m_owner = owner;
    }

    public Double getRiskScore() {
        return m_riskScore;
    }

    public void setRiskScore(final Double riskScore) {
        m_riskScore = riskScore;
    }

    public Date getDate() {
        return m_date;
    }

    public void setDate(final Date date) {
        m_date = date;
    }

    /**
     * @return security control name to configuration name to its finding
     */
    public Map<String, Map<String, ConfigurationCoverageDetails>> getCountermeasureStatus() {
        return m_countermeasureStatus;
    }

    public void setCountermeasureStatus(final Map<String, Map<String, ConfigurationCoverageDetails>> status) {
        m_countermeasureStatus = status;
    }
}
