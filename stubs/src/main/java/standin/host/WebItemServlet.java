/*
 * Part of the stand-in for the host (Jira): the start page, /jira/. It lists, as plain links, the
 * plugin's web items whose conditions pass for the current user; each condition is made through the
 * Spring context, given its params by init and asked shouldDisplay(user, new JiraHelper(request)).
 */
package standin.host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.atlassian.jira.plugin.webfragment.conditions.AbstractWebCondition;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

/**
 * Builds and initializes each web item's condition anew for every request to the start page,
 * whereas Jira creates and initializes a web item's condition once, when the plugin module is
 * enabled, and reuses it for later requests.
 */
public class WebItemServlet extends HttpServlet {

    private final transient Host host;

    WebItemServlet(Host host) {
        this.host = host;
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
        if (!path.isEmpty() && !"/".equals(path)) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        ApplicationUser user = host.getBean(JiraAuthenticationContext.class).getLoggedInUser();
        JiraHelper helper = new JiraHelper(request);
        I18nHelper i18n = host.getBean(I18nHelper.class);
        StringBuilder html = new StringBuilder();
        html.append("<html>\n<head><title>").append(host.getDescriptor().getName()).append("</title></head>\n<body>\n");
        html.append("<h1>").append(host.getDescriptor().getName()).append("</h1>\n<ul>\n");
        for (PluginDescriptor.WebItem item : visibleItems(host, user, helper)) {
            String link = item.link.startsWith("/") ? request.getContextPath() + item.link : item.link;
            html.append("<li><a href=\"").append(link).append("\">").append(i18n.getText(item.labelKey))
                    .append("</a></li>\n");
        }
        html.append("</ul>\n</body>\n</html>\n");
        response.setContentType("text/html;charset=UTF-8");
        response.getOutputStream().write(html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The plugin's web items whose conditions pass for this user and request. */
    public static List<PluginDescriptor.WebItem> visibleItems(Host host, ApplicationUser user, JiraHelper helper) {
        List<PluginDescriptor.WebItem> items = new ArrayList<>();
        for (PluginDescriptor.WebItem item : host.getDescriptor().getWebItems()) {
            if (item.condition == null || passes(host, item.condition, user, helper)) {
                items.add(item);
            }
        }
        return items;
    }

    private static boolean passes(Host host, PluginDescriptor.Condition condition, ApplicationUser user,
                                  JiraHelper helper) {
        boolean passes;
        if (condition.className != null) {
            AbstractWebCondition webCondition =
                    (AbstractWebCondition) host.create(Launcher.pluginClass(condition.className));
            webCondition.init(condition.params);
            passes = webCondition.shouldDisplay(user, helper);
        } else {
            passes = !condition.or;
            for (PluginDescriptor.Condition nested : condition.nested) {
                if (passes(host, nested, user, helper) == condition.or) {
                    passes = condition.or;
                    break;
                }
            }
        }
        return passes != condition.invert;
    }
}
