/*
 * Lets Spring MVC handler methods declare a java.net.URI parameter and receive the URL the client
 * requested. supportsParameter claims only parameters declared exactly as URI, and resolveArgument
 * rebuilds that URL from the servlet request.
 */
package com.belbeno.controls.api.config;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * Resolves a {@link URI} handler parameter to the full request URL, query string included.
 */
public class UriMethodArgumentResolver implements HandlerMethodArgumentResolver {

    @Override
    public boolean supportsParameter(final MethodParameter parameter) {
        return URI.class.equals(parameter.getParameterType());
    }

    @Override
    public Object resolveArgument(final MethodParameter parameter, final ModelAndViewContainer mavContainer,
            final NativeWebRequest webRequest, final WebDataBinderFactory binderFactory) {
        HttpServletRequest request = webRequest.getNativeRequest(HttpServletRequest.class);
        // getRequestURL returns a new buffer with scheme, host, port and path but no query string,
        // so the query is appended here by hand.
        StringBuffer url = request.getRequestURL();
        if (request.getQueryString() != null) {
            url.append('?').append(request.getQueryString());
        }
        // URI.create throws IllegalArgumentException if the rebuilt text is not a valid URI.
        return URI.create(url.toString());
    }
}
