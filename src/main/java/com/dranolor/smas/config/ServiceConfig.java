package com.dranolor.smas.config;

import com.dranolor.framework.components.impl.NotificationCenterImpl;
import com.dranolor.framework.components.impl.TextOperationLogWriterImpl;
import com.dranolor.framework.config.H2SessionPersistenceConfig;
import com.dranolor.framework.config.RedisSessionPersistenceConfig;
import com.dranolor.framework.model.adapter.NotificationCenter;
import com.dranolor.framework.model.adapter.OperationLogWriter;
import com.dranolor.framework.staticsystem.config.StaticSystemBeanConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Controller;

/**
 * Root context: scans all of com.dranolor except controllers, which the dispatcher contexts load, so
 * controllers are not created twice. NormalSpringMvcConfig is left out too, since its own scan
 * would load them here. RedisConfig is picked up by this scan.
 */
@Configuration
@ComponentScan(basePackages = {"com.dranolor"},
    excludeFilters = {@ComponentScan.Filter(value = Controller.class, type = FilterType.ANNOTATION),
        @ComponentScan.Filter(value = NormalSpringMvcConfig.class, type = FilterType.ASSIGNABLE_TYPE)})
@Import({
    RedisSessionPersistenceConfig.class
    , H2SessionPersistenceConfig.class
    , StaticSystemBeanConfig.class
})
public class ServiceConfig {

    @Bean
    public NotificationCenter notificationCenter() {
        NotificationCenterImpl notificationCenter = new NotificationCenterImpl();
        // Senders are initialised before the bean is returned, so it is ready when first injected.
        notificationCenter.initMsgSenders();
        return notificationCenter;
    }

    @Bean
	@Lazy(false)
    public OperationLogWriter operationLogWriter() {
		TextOperationLogWriterImpl operationLog = new TextOperationLogWriterImpl();
        operationLog.init();
        return operationLog;
    }
}
