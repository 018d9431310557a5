/*
 * Sets up Spring MVC for the API. It scans only ApiEndpointController-annotated classes, supplies
 * the exception handler bean and adds two argument resolvers that controller methods rely on.
 */
package com.belbeno.controls.api.config;

import com.belbeno.controls.api.EndpointExceptionHandler;
import com.belbeno.controls.api.controller.ApiEndpointController;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.web.PageableHandlerMethodArgumentResolver;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

/**
 * useDefaultFilters=false limits the scan to classes carrying ApiEndpointController. Other
 * components in the package are not picked up.
 */
@Configuration
@ComponentScan(value="com.belbeno.controls.api.controller",
        includeFilters=@ComponentScan.Filter(ApiEndpointController.class), useDefaultFilters=false)
@SuppressWarnings("deprecation")
public class ApiEndpointConfiguration extends WebMvcConfigurerAdapter {

    /**
     * EndpointExceptionHandler sits outside the scanned controller package and is not an
     * ApiEndpointController, so this method is what puts it in the context.
     */
    @Bean
    public EndpointExceptionHandler endpointExceptionHandler() {
        return new EndpointExceptionHandler();
    }

    /**
     * Spring consults custom argument resolvers after its built-in ones.
     */
    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> argumentResolvers) {
        // Added before the pageable resolver, so it is consulted first among the custom resolvers.
        final UriMethodArgumentResolver uriResolver = new UriMethodArgumentResolver();
        argumentResolvers.add(uriResolver);
        final PageableHandlerMethodArgumentResolver pageableResolver = new PageableHandlerMethodArgumentResolver();
        // Clients send "per_page" instead of Spring's default "size" parameter.
        pageableResolver.setSizeParameterName("per_page");
        // Request pages count from 1, so page=3&per_page=10 becomes page index 2 and offset 20.
        pageableResolver.setOneIndexedParameters(true);
        argumentResolvers.add(pageableResolver);
    }

}
