package com.belbeno.controls.api.resource;

import com.belbeno.threat.model.Risk;

import java.util.Date;
import java.util.List;

public class AssetResource extends UuidResource {
	
	private Date    m_discoveredAt;
	
	private String m_name;
	private String m_hostname;
	private String m_ipAddress;
	
	private String m_operatingSystem;
	/**
	 * Stored as given; no range is checked here.
	 */
	private double m_operatingSystemCertainty;
	
	private String m_owner;
	
	/**
	 * @return the discoveredAt
	 */
	public Date getDiscoveredAt() {
		return m_discoveredAt;
	}

	/**
	 * @param date the discoveredAt to set
	 */
	public void setDiscoveredAt(Date date) {
		m_discoveredAt = date;
	}
	
	/**
	 * @return the name of the asset
	 */
    public String getName() {
        return m_name;
    }

    /**
     * @param name sets the name of the asset
     */
    public void setName(String name) {
        m_name = name;
    }

    /**
	 * @return the hostname
	 */
	public String getHostName() {
		return m_hostname;
	}

	/**
	 * @param hostname the hostname to set
	 */
	public void setHostName(String hostname) {
		m_hostname = hostname;
	}

	/**
	 * @return the ipAddress
	 */
	public String getIPAddress() {
		return m_ipAddress;
	}

	/**
	 * @param ipAddress the ipAddress to set
	 */
	public void setIPAddress(String ipAddress) {
		m_ipAddress = ipAddress;
	}

	/**
	 * @return the operatingSystem
	 */
	public String getOperatingSystem() {
		return m_operatingSystem;
	}

	/**
	 * @param operatingSystem the operatingSystem to set
	 */
	public void setOperatingSystem(String operatingSystem) {
		m_operatingSystem = operatingSystem;
	}

	/**
	 * @return the operatingSystemCertainty
	 */
	public double getOperatingSystemCertainty() {
		return m_operatingSystemCertainty;
	}

	/**
	 * @param certainty the operatingSystemCertainty to set
	 */
	public void setOperatingSystemCertainty(double certainty) {
		m_operatingSystemCertainty = certainty;
	}

	public String getOwner() {
		return m_owner;
	}

	public void setOwner(String owner) {
		m_owner = owner;
	}
	
	public double getRiskScore() {
	    return m_riskScore;
	}
	
	public void setRiskScore(double riskScore) {
	        m_riskScore = riskScore;
	}
		
	public String getRiskLevel() {
	        // The level is not stored; it is derived from the current score on each call, so it
	        // always follows setRiskScore.
	        return Risk.getRiskForScore(m_riskScore).name();
	}
	
	
	/**
	 * Static nested class, so an instance holds no link to an enclosing asset.
	 */
	public static class AssetSecurityControlFinding {
		private String m_name;
        private List<AssetConfigurationFinding> m_findings;

        /**
         * @return The security control's name
         */
        public String getName() {
            return m_name;
        }

        /**
         * @param securityControlName Sets the security control's name
         */
        public void setName(final String securityControlName) {
            m_name = securityControlName;
        }

		/**
		 * @return the configuration findings
		 */
		public List<AssetConfigurationFinding> getFindings() {
			return m_findings;
		}

		/**
		 * @param findings sets the configuration findings for the security control
		 */
		public void setConfigurationFindings(List<AssetConfigurationFinding> findings) {
			// Stores the caller's list without copying, so later changes to that list show through
			// getFindings.
			this.m_findings = findings;
		}

	}
	
	/**
	 * State and reason are free strings; no set of allowed values is checked here.
	 */
	public static class AssetConfigurationFinding {
        private String m_name;
        private String m_state;
        private String m_reason;

        /**
         * @return The configuration's name
         */
        public String getName() {
            return m_name;
        }

        /**
         * @param configurationName Sets the configuration's name
         */
        public void setName(final String configurationName) {
            m_name = configurationName;
        }

		/**
		 * @return the state
		 */
		public String getState() {
			return m_state;
		}

		/**
		 * @param state the state to set
		 */
		public void setState(String state) {
			this.m_state = state;
		}

		/**
		 * @return the reason
		 */
		public String getReason() {
			return m_reason;
		}

		/**
		 * @param reason the reason to set
		 */
		public void setReason(String reason) {
			this.m_reason = reason;
		}

    }
	
	
    /**
     * Starts at -1.0 until setRiskScore is called, so getRiskLevel maps -1.0 for an asset whose
     * score was never set.
     */
    private double m_riskScore = -1.0;
}
