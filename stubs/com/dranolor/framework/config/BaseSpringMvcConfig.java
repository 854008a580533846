package com.dranolor.framework.config;

/**
 * Stand-in for the maker's framework class of this name. The dispatcher falls back to Spring MVC's
 * default handler mapping and adapter, which map and run the @Controller beans of its context.
 */
public class BaseSpringMvcConfig {
}
