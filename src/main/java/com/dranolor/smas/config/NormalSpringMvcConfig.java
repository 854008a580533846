package com.dranolor.smas.config;

import com.dranolor.framework.config.BaseSpringMvcConfig;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.stereotype.Controller;

@Configuration
@ComponentScan(basePackages = "com.dranolor.smas.*",
    includeFilters = @ComponentScan.Filter(value = Controller.class, type = FilterType.ANNOTATION),
    useDefaultFilters = false
)
public class NormalSpringMvcConfig extends BaseSpringMvcConfig {
}
