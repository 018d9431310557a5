/*
 * Takes one statistic key with its value to record; where it goes is up to the implementation.
 */
package com.belbeno.threat.service.statistics;

import com.belbeno.statistics.ProductStatisticKey;
import com.belbeno.statistics.ProductStatisticValue;

/**
 * Records product usage statistics.
 */
public interface IProductStatisticsService {

    void writeStatistic(ProductStatisticKey key, ProductStatisticValue value);
}
