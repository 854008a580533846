package com.dranolor.smas.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;

/**
 * redis的配置
 */
@ImportResource("classpath:applicationContext.xml")
@Configuration
public class RedisConfig {
}
