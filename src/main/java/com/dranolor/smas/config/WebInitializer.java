package com.dranolor.smas.config;

import com.dranolor.framework.config.SystemSpringMvcConfig;
import com.dranolor.framework.config.WebConfig;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;

import org.springframework.web.WebApplicationInitializer;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * 在 web 容器启动时被调用，配置系统的filter servlet 和 listener
 */
public class WebInitializer implements WebApplicationInitializer {
    /**
     * The root context is set up first, then the two dispatchers. Filters and listeners are
     * registered after them.
     */
    @Override
    public void onStartup(ServletContext servletContext) throws ServletException {
        // Load Spring web application configuration
        //除context filter servlet然后就是和模块相关的注册过程
        initializeSpringConfig(servletContext);
        // Create and register the DispatcherServlet
        initializeSystemSpringMvcConfig(servletContext);
        initializeSpringMvcConfig(servletContext);

        //单点登陆
        WebConfig.registerSpringSessionRepositoryFilter(servletContext);
        WebConfig.registerRequestContextListener(servletContext);
        //退出监听器
        WebConfig.registerSingleSignOutHttpSessionListener(servletContext);
        //跨域过滤器
        WebConfig.registerResponseCorsFilter(servletContext);
        WebConfig.registerCharacterEncodingFilter(servletContext);
        //新增加对put delete方法支持过滤器
        WebConfig.registerHttpPutFormContentFilter(servletContext);
        WebConfig.registerHiddenHttpMethodFilter(servletContext);
        WebConfig.registerRequestThreadLocalFilter(servletContext);
        //springmvc security
        WebConfig.registerSpringSecurityFilter(servletContext);
    }

    private void initializeSpringConfig(ServletContext servletContext) {
        // Create the 'root' Spring application context
        AnnotationConfigWebApplicationContext springContext = new AnnotationConfigWebApplicationContext();
        // Only ServiceConfig is registered here. Redis, session persistence and the static system
        // beans come through its scan and imports.
        springContext.register(ServiceConfig.class);
        // Manage the lifecycle of the root application context
        servletContext.addListener(new ContextLoaderListener(springContext));
    }

    /**
     * 系统的 servlet应该和子模块的是分开的
     * @param servletContext 容器上下文
     */
    private void initializeSystemSpringMvcConfig(ServletContext servletContext) {
        // Each dispatcher gets its own child context. Root beans reach it through the context held
        // by the ContextLoaderListener.
        AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
        // 这个配置内容完全是系统化的
        context.register(SystemSpringMvcConfig.class);
        // The path to map our dispatcher servlet
        ServletRegistration.Dynamic dispatcher = servletContext.addServlet("system", new DispatcherServlet(context));
        dispatcher.addMapping("/system/*");
        // Both dispatchers load at startup with the same order, so neither waits for a first
        // request.
        dispatcher.setLoadOnStartup(1);
        // Async must be enabled on the servlet for async request handling to work.
        dispatcher.setAsyncSupported(true);
    }

    /**
     * 对子模块进行约束
     * @param servletContext  容器上下文
     */
    private void initializeSpringMvcConfig(ServletContext servletContext) {
        // Module controllers only, through NormalSpringMvcConfig's controller-only scan.
        AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
        context.register(NormalSpringMvcConfig.class);
        // The path to map our dispatcher servlet
        ServletRegistration.Dynamic dispatcher = servletContext.addServlet("service", new DispatcherServlet(context));
        dispatcher.addMapping("/service/*");
        dispatcher.setLoadOnStartup(1);
        dispatcher.setAsyncSupported(true);
    }
}
