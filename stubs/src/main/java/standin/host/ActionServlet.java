/*
 * Part of the stand-in for the host (Jira): runs the plugin's webwork actions at
 * /secure/<alias>[!<command>].jspa. The action comes from the Spring context, gets the request
 * parameters through webwork's BeanUtil and the ActionContext (request, session, parameters), its
 * command, and runs execute(). A redirect the action asked for answers 302; "none" or no result
 * answers an empty 200; any other result renders the descriptor's velocity view for it with
 * $action, $i18n, $req and $baseurl.
 */
package standin.host;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.web.action.JiraWebActionSupport;

import webwork.action.Action;
import webwork.action.ActionContext;
import webwork.action.ActionSupport;
import webwork.action.SingleValueMap;
import webwork.action.factory.ParameterMap;
import webwork.action.factory.SessionMap;
import webwork.util.BeanUtil;

public class ActionServlet extends HttpServlet {

    private static final Logger log = LoggerFactory.getLogger(ActionServlet.class);
    private static final String SUFFIX = ".jspa";

    private final transient Host host;
    private final transient VelocityEngine velocity;

    ActionServlet(Host host) {
        this.host = host;
        this.velocity = velocityEngine();
    }

    /** Velocity reading the templates from the classpath. */
    public static VelocityEngine velocityEngine() {
        Properties properties = new Properties();
        properties.setProperty("resource.loader", "class");
        properties.setProperty("class.resource.loader.class",
                "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
        properties.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.CommonsLogLogChute");
        properties.setProperty("input.encoding", "UTF-8");
        properties.setProperty("output.encoding", "UTF-8");
        VelocityEngine engine = new VelocityEngine();
        engine.init(properties);
        return engine;
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String name = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
        if (!name.endsWith(SUFFIX)) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        name = name.substring(0, name.length() - SUFFIX.length());
        int bang = name.indexOf('!');
        String alias = bang < 0 ? name : name.substring(0, bang);
        String command = bang < 0 ? null : name.substring(bang + 1);
        PluginDescriptor.Action descriptor = host.getDescriptor().getAction(alias);
        if (descriptor == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "No action " + alias);
            return;
        }

        ActionContext.setContext(new ActionContext());
        try {
            ActionContext.setName(alias);
            ActionContext.setRequest(request);
            ActionContext.setResponse(response);
            ActionContext.setServletContext(getServletContext());
            ActionContext.setSession(new SessionMap(request.getSession()));
            ParameterMap parameters = new ParameterMap(request);
            ActionContext.setParameters(parameters);
            ActionContext.setSingleValueParameters(new SingleValueMap(parameters));
            ActionContext.setLocale(request.getLocale());

            Action action = (Action) host.create(Launcher.pluginClass(descriptor.className));
            BeanUtil.setProperties(request.getParameterMap(), action);
            if (command != null && action instanceof ActionSupport) {
                ((ActionSupport) action).setCommand(command);
            }
            // Runs execute() without any XSRF token check, while Jira checks the token first for
            // command methods marked @RequiresXsrfCheck and refuses the request when the token is
            // missing.
            String result = action.execute();

            String redirect = action instanceof JiraWebActionSupport
                    ? ((JiraWebActionSupport) action).getRedirectUrl() : null;
            if (redirect != null) {
                response.sendRedirect(resolve(request, redirect));
                return;
            }
            String view = result == null ? null : descriptor.views.get(result);
            if (view != null) {
                render(view, action, request, response);
            } else if (result != null && !Action.NONE.equals(result)) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                        "No view for result " + result + " of action " + alias);
            }
        } catch (Exception e) {
            log.error("Action " + alias + " failed", e);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e));
        } finally {
            ActionContext.setContext(new ActionContext());
        }
    }

    /** A redirect url: "/..." lies under the context, a bare name under /secure/. */
    private static String resolve(HttpServletRequest request, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        if (url.startsWith("/")) {
            return request.getContextPath() + url;
        }
        return request.getContextPath() + "/secure/" + url;
    }

    private void render(String view, Object action, HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        VelocityContext context = new VelocityContext();
        context.put("action", action);
        context.put("i18n", host.getBean(I18nHelper.class));
        context.put("req", request);
        context.put("baseurl", request.getContextPath());
        Template template = velocity.getTemplate(view.startsWith("/") ? view.substring(1) : view, "UTF-8");
        StringWriter out = new StringWriter();
        template.merge(context, out);
        response.setContentType("text/html;charset=UTF-8");
        response.getOutputStream().write(out.toString().getBytes(StandardCharsets.UTF_8));
    }
}
