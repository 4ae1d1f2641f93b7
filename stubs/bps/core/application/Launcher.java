// Stand-in for the host platform, which is not in this repository: starts embedded Tomcat 9 on the webapp folder with one
// Spring context (root and DispatcherServlet) holding the host and each module found by ServiceLoader.
// System properties: bps.port (8080; 0 takes a free one), bps.db.url (an H2 file under data/), bps.timer.seconds,
// bps.webapp (src/main/webapp).
package bps.core.application;

import java.io.File;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletRegistration;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.filter.DelegatingFilterProxy;
import org.springframework.web.servlet.DispatcherServlet;

public class Launcher {

    public static Tomcat start() throws LifecycleException {
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
        tomcat.setPort(Integer.getInteger("bps.port", 8080));
        tomcat.getConnector();
        Context context = tomcat.addWebapp("", new File(System.getProperty("bps.webapp", "src/main/webapp")).getAbsolutePath());
        ((StandardJarScanner) context.getJarScanner()).setScanManifest(false);
        context.setContainerSciFilter("org\\.springframework\\..*");
        context.addServletContainerInitializer((classes, servletContext) -> {
            AnnotationConfigWebApplicationContext app = new AnnotationConfigWebApplicationContext();
            servletContext.setRequestCharacterEncoding("UTF-8");
            app.register(HostConfig.class);
            ModuleManager.modulePackages().forEach(app::scan);
            servletContext.addListener(new ContextLoaderListener(app));
            ServletRegistration.Dynamic dispatcher = servletContext.addServlet("dispatcher", new DispatcherServlet(app));
            dispatcher.addMapping("/");
            dispatcher.setLoadOnStartup(1);
            dispatcher.setMultipartConfig(new MultipartConfigElement(""));
            servletContext.addFilter("springSecurityFilterChain", new DelegatingFilterProxy("springSecurityFilterChain", app))
                    .addMappingForUrlPatterns(null, false, "/*");
        }, null);
        tomcat.start();
        return tomcat;
    }

    public static void main(String[] args) throws Exception {
        Tomcat tomcat = start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                tomcat.stop();
                tomcat.destroy();
            } catch (LifecycleException e) {
                e.printStackTrace();
            }
        }));
        System.out.println("FAM ERP host running at http://localhost:" + tomcat.getConnector().getLocalPort() + "/");
        tomcat.getServer().await();
    }
}
