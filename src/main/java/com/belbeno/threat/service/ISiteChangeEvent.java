package com.belbeno.threat.service;

/**
 * The set of scan console sites whose assets are graded was changed.
 */
public interface ISiteChangeEvent extends IEvent {

    @Override
    default Type getType() {
        return Type.SITE_CHANGE;
    }

    String getReason();

    /**
     * @return the comma-separated ids of the enabled sites, null when every site is enabled
     */
    String getEnabledSites();
}
