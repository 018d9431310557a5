package com.belbeno.controls;

import com.belbeno.controls.api.config.ApiEndpointConfiguration;
import com.belbeno.controls.report.config.ReportsConfiguration;

import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.config.annotation.DelegatingWebMvcConfiguration;

/**
 * The services and the report service; {@link #main} serves the API from an embedded Tomcat on the
 * port of setting "port" (default 8080).
 */
@Configuration
@ComponentScan({"com.belbeno.threat", "com.belbeno.nexpose"})
@Import(ReportsConfiguration.class)
public class Application {

    public static void main(final String[] args) throws Exception {
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(Files.createTempDirectory("controls").toString());
        tomcat.setPort(Integer.getInteger("port", 8080));
        tomcat.getConnector();
        AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
        // Tomcat runs the servlet under its own class loader; the classes are found through this one.
        context.setClassLoader(Application.class.getClassLoader());
        context.register(Application.class, ApiEndpointConfiguration.class, DelegatingWebMvcConfiguration.class);
        Context servletContext = tomcat.addContext("", null);
        Tomcat.addServlet(servletContext, "dispatcher", new DispatcherServlet(context)).setLoadOnStartup(1);
        servletContext.addServletMappingDecoded("/", "dispatcher");
        tomcat.start();
        tomcat.getServer().await();
    }
}
