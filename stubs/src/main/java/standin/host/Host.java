/*
 * Part of the stand-in for the host (Jira): the booted host, made by Launcher.boot. It holds the
 * plugin's descriptor, the Spring context with the host services and the plugin's components, and
 * the plugin's ActiveObjects; serve() puts the plugin on the web at http://127.0.0.1:2990/jira.
 */
package standin.host;

import org.eclipse.jetty.server.Server;
import org.springframework.context.ConfigurableApplicationContext;

public class Host implements AutoCloseable {

    private final PluginDescriptor descriptor;
    private final ConfigurableApplicationContext context;
    private final HostActiveObjects activeObjects;
    private Server server;

    Host(PluginDescriptor descriptor, ConfigurableApplicationContext context, HostActiveObjects activeObjects) {
        this.descriptor = descriptor;
        this.context = context;
        this.activeObjects = activeObjects;
    }

    /** The host service or plugin component of this type. */
    public <T> T getBean(Class<T> type) {
        return context.getBean(type);
    }

    /**
     * A new instance of a plugin module class (action, REST resource, workflow module, custom field
     * type, web condition, upgrade task), its constructor and @Autowired members filled from the
     * context.
     */
    public <T> T create(Class<T> type) {
        return context.getAutowireCapableBeanFactory().createBean(type);
    }

    public PluginDescriptor getDescriptor() {
        return descriptor;
    }

    public HostActiveObjects getActiveObjects() {
        return activeObjects;
    }

    /** Serves the plugin at http://127.0.0.1:2990/jira until close. */
    public synchronized void serve() throws Exception {
        if (server == null) {
            server = HostServer.start(this);
        }
    }

    /** Waits until the web server stops. */
    public void join() throws InterruptedException {
        server.join();
    }

    /** Stops the web server, the context and the database. */
    @Override
    public synchronized void close() {
        try {
            if (server != null) {
                server.stop();
                server = null;
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot stop the web server", e);
        } finally {
            context.close();
            activeObjects.stop();
        }
    }
}
