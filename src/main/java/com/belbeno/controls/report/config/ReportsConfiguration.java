/*
 * Spring configuration that scans the report package and registers only classes annotated with
 * Service, because the default stereotype filters are switched off.
 */
package com.belbeno.controls.report.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Service;

@SuppressWarnings({"all"})
@Configuration
@ComponentScan(value = "com.belbeno.controls.report",
        includeFilters = {@ComponentScan.Filter(value = Service.class)},
        useDefaultFilters = false)
public class ReportsConfiguration {
}
