/*
 * Part of the stand-in for the host (Jira): starts the host with the plugin. boot reads the
 * plugin's atlassian-plugin.xml, builds the Spring context (the host services of this package and
 * the plugin's @Component/@Named classes, the ActiveObjects bridge as bean "ActiveObjects"),
 * brings the plugin's entities up to date and calls onStart of its LifecycleAware components;
 * tests boot it on an in-memory database. main boots on the file database under target/ and
 * serves http://127.0.0.1:2990/jira.
 */
package standin.host;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.FullyQualifiedAnnotationBeanNameGenerator;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.sal.api.lifecycle.LifecycleAware;

import net.java.ao.RawEntity;

public class Launcher {

    private static final Logger log = LoggerFactory.getLogger(Launcher.class);

    /** The package of the host services. */
    public static final String HOST_PACKAGE = "standin.host";
    /** The plugin's package, scanned for its components. */
    public static final String PLUGIN_PACKAGE = "pl.com.tt.apdc.vacationmanager";
    /** The file database of the started host; its data stays across restarts. */
    public static final String DATABASE_FILE = "target/standin-host/db/jira";

    public static void main(String[] args) throws Exception {
        Host host = boot(false);
        Runtime.getRuntime().addShutdownHook(new Thread(host::close, "standin-shutdown"));
        host.serve();
        log.info("{} serves http://{}:{}{}/", host.getDescriptor().getName(), HostServer.ADDRESS, HostServer.PORT,
                HostServer.CONTEXT_PATH);
        host.join();
    }

    /**
     * Boots the host with the plugin: on a fresh in-memory database (for tests) or on the file
     * database under target/.
     */
    public static Host boot(boolean inMemoryDb) {
        return boot(inMemoryDb
                ? "jdbc:hsqldb:mem:standin-" + UUID.randomUUID()
                : "jdbc:hsqldb:file:" + DATABASE_FILE + ";hsqldb.write_delay=false");
    }

    /**
     * Boots the host with the plugin on the database at this JDBC url; once the plugin's entities
     * are up to date, its LifecycleAware components do their start work.
     */
    public static Host boot(String url) {
        PluginDescriptor descriptor = PluginDescriptor.load();
        HostActiveObjects activeObjects = new HostActiveObjects(url, descriptor.getKey());

        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.setBeanNameGenerator(FullyQualifiedAnnotationBeanNameGenerator.INSTANCE);
        context.registerBean("ActiveObjects", ActiveObjects.class, () -> activeObjects);
        context.scan(HOST_PACKAGE, PLUGIN_PACKAGE);
        ComponentAccessor.setComponentLookup(type -> context.getBean(type));
        try {
            context.refresh();

            List<Class<? extends RawEntity<?>>> entities = new ArrayList<>();
            for (String name : descriptor.getEntityClasses()) {
                entities.add(entityClass(name));
            }
            List<ActiveObjectsUpgradeTask> upgradeTasks = new ArrayList<>();
            for (String name : descriptor.getUpgradeTaskClasses()) {
                upgradeTasks.add((ActiveObjectsUpgradeTask) context.getAutowireCapableBeanFactory()
                        .createBean(pluginClass(name)));
            }
            activeObjects.start(descriptor.getKey(), entities, upgradeTasks);
            context.getBeansOfType(LifecycleAware.class).values().forEach(LifecycleAware::onStart);
        } catch (RuntimeException e) {
            context.close();
            activeObjects.stop();
            throw e;
        }
        return new Host(descriptor, context, activeObjects);
    }

    /** A class the descriptor names, from the plugin's class loader. */
    static Class<?> pluginClass(String name) {
        try {
            return Class.forName(name, true, Launcher.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("The descriptor names a missing class: " + name, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends RawEntity<?>> entityClass(String name) {
        return (Class<? extends RawEntity<?>>) pluginClass(name);
    }
}
