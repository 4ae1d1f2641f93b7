// Stand-in for the host platform, which is not in this repository: starts the modules that META-INF/services/bps.core.module.Module
// names once the context is up (autowired, logged, onStart) and closes them at shutdown (onClose).
package bps.core.application;

import bps.core.module.Module;
import bps.module.admin.model.Right;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
public class ModuleManager {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final List<Module> modules = new ArrayList<>();

    @EventListener
    public void start(ContextRefreshedEvent event) {
        for (Module module : ServiceLoader.load(Module.class)) {
            event.getApplicationContext().getAutowireCapableBeanFactory().autowireBean(module);
            logger.info("module " + module.getId() + " version " + module.getVersion() + " rights "
                    + module.getRights().stream().map(Right::getName).collect(Collectors.joining(", ")));
            module.onStart();
            modules.add(module);
        }
    }

    @PreDestroy
    public void close() {
        for (Module module : modules) {
            module.onClose();
            logger.info("module " + module.getId() + " closed");
        }
    }

    public List<Module> getModules() {
        return modules;
    }

    /** The packages of the modules that META-INF/services names, without starting them. */
    public static List<String> modulePackages() {
        return ServiceLoader.load(Module.class).stream().map(module -> module.type().getPackageName()).collect(Collectors.toList());
    }
}
