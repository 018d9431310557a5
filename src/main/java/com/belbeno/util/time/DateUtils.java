package com.belbeno.util.time;

import java.util.Date;

/**
 * Date helpers.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * @return the current time
     */
    public static Date now() {
        return new Date();
    }
}
