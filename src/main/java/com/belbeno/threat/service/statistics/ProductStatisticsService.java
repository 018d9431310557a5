/*
 * Records each statistic as one info-level SLF4J log line, formatting key and value through their
 * toString; nothing is stored, so a statistic leaves no trace when info logging is off for this
 * class.
 */
package com.belbeno.threat.service.statistics;

import com.belbeno.statistics.ProductStatisticKey;
import com.belbeno.statistics.ProductStatisticValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Writes product statistics to the log.
 */
@Service
public class ProductStatisticsService implements IProductStatisticsService {

    private static final Logger ms_logger = LoggerFactory.getLogger(ProductStatisticsService.class);

    @Override
    public void writeStatistic(final ProductStatisticKey key, final ProductStatisticValue value) {
        ms_logger.info("Product statistic {}: {}", key, value);
    }
}
