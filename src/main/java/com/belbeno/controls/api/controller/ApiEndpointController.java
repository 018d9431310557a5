package com.belbeno.controls.api.controller;

import com.belbeno.controls.api.ApiPolicy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Marks a controller that serves this API under the base and the versioned API paths.
 */
@Controller
@RequestMapping({ApiPolicy.BASE_URL, ApiPolicy.VERSION_URL})
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ApiEndpointController {
}
