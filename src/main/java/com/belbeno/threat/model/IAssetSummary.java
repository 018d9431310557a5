package com.belbeno.threat.model;

import java.util.Date;

/**
 * The identifying facts of an asset, as a report lists them.
 */
public interface IAssetSummary {

    String getHostname();

    String getIpAddress();

    String getName();

    String getOs();

    Date getTimeStamp();
}
