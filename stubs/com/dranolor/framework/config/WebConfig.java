package com.dranolor.framework.config;

import javax.servlet.Filter;
import javax.servlet.ServletContext;

import org.springframework.web.context.request.RequestContextListener;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;
import org.springframework.web.filter.CharacterEncodingFilter;
import org.springframework.web.filter.CorsFilter;
import org.springframework.web.filter.FormContentFilter;
import org.springframework.web.filter.HiddenHttpMethodFilter;

/**
 * Stand-in for the maker's framework class of this name. The filters and listener that Spring has
 * are registered for real; session, single sign-out, security and the request thread-local filter
 * are sign-in machinery, not rebuilt here, and register nothing.
 */
public class WebConfig {

    private static void addFilter(ServletContext servletContext, String name, Filter filter) {
        servletContext.addFilter(name, filter).addMappingForUrlPatterns(null, false, "/*");
    }

    public static void registerSpringSessionRepositoryFilter(ServletContext servletContext) {
    }

    public static void registerRequestContextListener(ServletContext servletContext) {
        servletContext.addListener(new RequestContextListener());
    }

    public static void registerSingleSignOutHttpSessionListener(ServletContext servletContext) {
    }

    public static void registerResponseCorsFilter(ServletContext servletContext) {
        UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
        source.registerCorsConfiguration("/**", new CorsConfiguration().applyPermitDefaultValues());
        addFilter(servletContext, "responseCorsFilter", new CorsFilter(source));
    }

    public static void registerCharacterEncodingFilter(ServletContext servletContext) {
        addFilter(servletContext, "characterEncodingFilter", new CharacterEncodingFilter("UTF-8", true));
    }

    public static void registerHttpPutFormContentFilter(ServletContext servletContext) {
        addFilter(servletContext, "httpPutFormContentFilter", new FormContentFilter());
    }

    public static void registerHiddenHttpMethodFilter(ServletContext servletContext) {
        addFilter(servletContext, "hiddenHttpMethodFilter", new HiddenHttpMethodFilter());
    }

    public static void registerRequestThreadLocalFilter(ServletContext servletContext) {
    }

    public static void registerSpringSecurityFilter(ServletContext servletContext) {
    }
}
