/*
 * Part of the stand-in for the host (Jira): notification schemes, known by name, and which scheme
 * each project uses.
 */
package standin.host;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

import com.atlassian.jira.notification.NotificationSchemeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;

@Component
public class HostNotificationSchemeManager implements NotificationSchemeManager {

    private static final String SCHEME_TYPE = "NotificationScheme";

    private final Map<Long, Scheme> schemes = new LinkedHashMap<>();
    private final Map<Long, Long> schemeIdsByProjectId = new HashMap<>();
    private long nextId = 10000;

    @Override
    public synchronized Scheme createSchemeObject(String name, String description) {
        Scheme scheme = new Scheme(nextId++, SCHEME_TYPE, name, description, null);
        schemes.put(scheme.getId(), scheme);
        return scheme;
    }

    /** Stores the scheme under a new id (the given id is not kept). */
    @Override
    public synchronized Scheme createSchemeAndEntities(Scheme scheme) {
        Scheme stored = new Scheme(nextId++, SCHEME_TYPE, scheme.getName(), null, null);
        schemes.put(stored.getId(), stored);
        return stored;
    }

    @Override
    public synchronized Scheme getSchemeObject(String name) {
        return schemes.values().stream().filter(s -> s.getName().equals(name)).findFirst().orElse(null);
    }

    /** The project uses this scheme from now on, in place of any earlier one. */
    @Override
    public synchronized void addSchemeToProject(Project project, Scheme scheme) {
        schemeIdsByProjectId.put(project.getId(), scheme.getId());
    }

    /** The notification scheme the project uses, or null. */
    public synchronized Scheme getSchemeForProject(Project project) {
        Long id = schemeIdsByProjectId.get(project.getId());
        return id == null ? null : schemes.get(id);
    }
}
