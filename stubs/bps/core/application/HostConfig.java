// Stand-in for the host platform, which is not in this repository: the host's Spring configuration: MVC with JSP views, messages,
// JPA (Hibernate) on H2 with the schema made from the entities, transactions, uploads.
package bps.core.application;

import bps.module.admin.model.BPSFile;
import bps.module.admin.model.BPSFileContent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Properties;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.h2.jdbcx.JdbcConnectionPool;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.format.FormatterRegistry;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.support.SharedEntityManagerBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.support.StandardServletMultipartResolver;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.ViewResolverRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@EnableWebMvc
@EnableTransactionManagement
@ComponentScan({ "bps.core", "bps.module.admin" })
public class HostConfig implements WebMvcConfigurer {

    @Bean
    public DataSource dataSource() {
        return JdbcConnectionPool.create(System.getProperty("bps.db.url", "jdbc:h2:file:./data/famerp"), "sa", "");
    }

    @Bean
    public LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
        LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
        factory.setDataSource(dataSource);
        factory.setPackagesToScan("bps");
        factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
        Properties properties = new Properties();
        properties.setProperty("hibernate.hbm2ddl.auto", "update");
        factory.setJpaProperties(properties);
        return factory;
    }

    @Bean
    public SharedEntityManagerBean entityManager(EntityManagerFactory entityManagerFactory) {
        SharedEntityManagerBean bean = new SharedEntityManagerBean();
        bean.setEntityManagerFactory(entityManagerFactory);
        return bean;
    }

    @Bean
    public JpaTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
        return new JpaTransactionManager(entityManagerFactory);
    }

    /** The host's messages, then each module's, at messages.properties beside its module class. */
    @Bean
    public MessageSource messageSource() {
        ReloadableResourceBundleMessageSource source = new ReloadableResourceBundleMessageSource();
        source.setDefaultEncoding("UTF-8");
        source.setFallbackToSystemLocale(false);
        source.addBasenames("classpath:bps/core/messages");
        ModuleManager.modulePackages().forEach(module -> source.addBasenames("classpath:" + module.replace('.', '/') + "/messages"));
        return source;
    }

    @Bean
    public StandardServletMultipartResolver multipartResolver() {
        return new StandardServletMultipartResolver();
    }

    @Override
    public void configureViewResolvers(ViewResolverRegistry registry) {
        registry.jsp("/WEB-INF/views/", ".jsp");
    }

    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> resolvers) {
        resolvers.add(new TableArgumentResolver());
    }

    /** An uploaded file becomes a BPSFile; an empty upload (no file chosen) becomes null. */
    @Override
    public void addFormatters(FormatterRegistry registry) {
        registry.addConverter(MultipartFile.class, BPSFile.class, upload -> {
            if (upload.isEmpty())
                return null;
            BPSFile file = new BPSFile();
            BPSFileContent content = new BPSFileContent();
            try {
                content.setBytes(upload.getBytes());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            file.setContent(content);
            file.setName(upload.getOriginalFilename());
            file.setMimeType(upload.getContentType());
            file.setSize(upload.getSize());
            return file;
        });
    }
}
