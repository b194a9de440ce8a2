/*
 * Part of the stand-in for the host (Jira): the web server, Jetty on 127.0.0.1:2990 with the
 * context /jira. Every request first passes HTTP basic auth against the user directory (no
 * credentials: nobody is logged in). Then: /rest/<path>/<version>/* are the plugin's JAX-RS
 * resources through Jersey, /secure/*.jspa its webwork actions, /rest/api/2/* the host's own
 * issue operations, / its web items.
 */
package standin.host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Path;

import org.codehaus.jackson.jaxrs.JacksonJaxbJsonProvider;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;

import com.atlassian.jira.user.ApplicationUser;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.core.spi.component.ComponentContext;
import com.sun.jersey.core.spi.component.ioc.IoCComponentProvider;
import com.sun.jersey.core.spi.component.ioc.IoCComponentProviderFactory;
import com.sun.jersey.core.spi.component.ioc.IoCInstantiatedComponentProvider;
import com.sun.jersey.spi.container.WebApplication;
import com.sun.jersey.spi.container.servlet.ServletContainer;

public class HostServer {

    public static final String ADDRESS = "127.0.0.1";
    public static final int PORT = 2990;
    public static final String CONTEXT_PATH = "/jira";

    /** Starts Jetty with the plugin's REST resources, actions and web items. */
    static Server start(Host host) throws Exception {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost(ADDRESS);
        connector.setPort(PORT);
        server.addConnector(connector);

        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath(CONTEXT_PATH);
        context.addFilter(new FilterHolder(new BasicAuthFilter(host)), "/*", EnumSet.of(DispatcherType.REQUEST));
        // Each rest module is served only under its own version here, while the host's REST
        // framework also answers the same resources under /latest in place of the version.
        for (PluginDescriptor.Rest rest : host.getDescriptor().getRestModules()) {
            context.addServlet(new ServletHolder(new RestServlet(host, rest)),
                    "/rest" + rest.path + "/" + rest.version + "/*");
        }
        context.addServlet(new ServletHolder(new ActionServlet(host)), "/secure/*");
        context.addServlet(new ServletHolder(new IssueRestServlet(host)), "/rest/api/2/*");
        context.addServlet(new ServletHolder(new WebItemServlet(host)), "/");
        server.setHandler(context);
        try {
            server.start();
        } catch (Exception e) {
            server.stop();
            throw e;
        }
        return server;
    }

    /**
     * HTTP basic auth: valid credentials log the user in for the request, wrong ones answer 401,
     * none leave nobody logged in (or answer 401 when the request asks os_authType=basic).
     */
    static class BasicAuthFilter implements Filter {
        private final UserDirectory userDirectory;
        private final HostAuthenticationContext authenticationContext;

        BasicAuthFilter(Host host) {
            userDirectory = host.getBean(UserDirectory.class);
            authenticationContext = host.getBean(HostAuthenticationContext.class);
        }

        @Override
        public void init(FilterConfig filterConfig) {
        }

        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                throws IOException, ServletException {
            String header = ((HttpServletRequest) request).getHeader("Authorization");
            ApplicationUser user = null;
            if (header == null && "basic".equals(request.getParameter("os_authType"))) {
                // os_authType=basic asks the browser for a login, as the host does.
                challenge((HttpServletResponse) response);
                return;
            }
            if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
                String credentials = new String(Base64.getMimeDecoder().decode(header.substring(6).trim()),
                        StandardCharsets.UTF_8);
                int colon = credentials.indexOf(':');
                if (colon >= 0) {
                    user = userDirectory.authenticate(credentials.substring(0, colon), credentials.substring(colon + 1));
                }
                if (user == null) {
                    challenge((HttpServletResponse) response);
                    return;
                }
            }
            // The user is set for this request alone and nothing goes into the HTTP session, so
            // every request has to send its credentials. The host instead keeps a login in the
            // session and also takes form and cookie logins.
            authenticationContext.setLoggedInUser(user);
            try {
                chain.doFilter(request, response);
            } finally {
                authenticationContext.setLoggedInUser(null);
            }
        }

        private static void challenge(HttpServletResponse response) throws IOException {
            response.setHeader("WWW-Authenticate", "Basic realm=\"jira\"");
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
        }

        @Override
        public void destroy() {
        }
    }

    /**
     * Jersey for one <rest> module: the classes with @Path under its packages, each instance made
     * through the Spring context; JSON through Jackson with the JAXB annotations.
     */
    static class RestServlet extends ServletContainer {
        private final transient Host host;
        private final transient Set<Class<?>> resources;

        RestServlet(Host host, PluginDescriptor.Rest rest) {
            this(host, resourceClasses(rest));
        }

        private RestServlet(Host host, Set<Class<?>> resources) {
            super(resourceConfig(resources));
            this.host = host;
            this.resources = resources;
        }

        private static Set<Class<?>> resourceClasses(PluginDescriptor.Rest rest) {
            ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
            scanner.addIncludeFilter(new AnnotationTypeFilter(Path.class));
            Set<Class<?>> resources = new HashSet<>();
            for (String pkg : rest.packages) {
                for (BeanDefinition candidate : scanner.findCandidateComponents(pkg)) {
                    resources.add(Launcher.pluginClass(candidate.getBeanClassName()));
                }
            }
            return resources;
        }

        private static ResourceConfig resourceConfig(Set<Class<?>> resources) {
            DefaultResourceConfig config = new DefaultResourceConfig(new HashSet<>(resources));
            config.getSingletons().add(new JacksonJaxbJsonProvider());
            return config;
        }

        /** Jersey makes the module's resources through the Spring context, everything else itself. */
        @Override
        protected void initiate(ResourceConfig config, WebApplication application) {
            application.initiate(config, new IoCComponentProviderFactory() {
                @Override
                public IoCComponentProvider getComponentProvider(Class<?> type) {
                    if (!resources.contains(type)) {
                        return null;
                    }
                    return new IoCInstantiatedComponentProvider() {
                        @Override
                        public Object getInstance() {
                            return host.create(type);
                        }

                        @Override
                        public Object getInjectableInstance(Object instance) {
                            return instance;
                        }
                    };
                }

                @Override
                public IoCComponentProvider getComponentProvider(ComponentContext componentContext, Class<?> type) {
                    return getComponentProvider(type);
                }
            });
        }
    }
}
