/*
 * Part of the stand-in for the host (Jira): permission schemes (name, grants) and
 * which scheme each project uses.
 */
package standin.host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.permission.PermissionGrantInput;
import com.atlassian.jira.permission.PermissionScheme;
import com.atlassian.jira.permission.PermissionSchemeInput;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.permission.PermissionSchemeService;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.user.ApplicationUser;

/**
 * Keeps permission schemes in memory under ids counted up from 10000, each with its name and an
 * unmodifiable copy of its grants, and maps each project id to at most one scheme id. Lookups by
 * name or id build a new Scheme record that carries no description or entities.
 */
@Component
public class HostPermissionSchemeManager implements PermissionSchemeManager, PermissionSchemeService {

    private static final String SCHEME_TYPE = "PermissionScheme";

    private final Map<Long, StoredPermissionScheme> schemes = new LinkedHashMap<>();
    private final Map<Long, Long> schemeIdsByProjectId = new HashMap<>();
    private long nextId = 10000;

    /** Stores the scheme under a new id; a logged-in user is needed. */
    @Override
    public synchronized ServiceOutcome<PermissionScheme> createPermissionScheme(ApplicationUser user, PermissionSchemeInput input) {
        if (user == null) {
            return new HostServiceOutcome<>(null, new HostErrorCollection().addErrorMessage("You must be logged in to create a permission scheme."));
        }
        StoredPermissionScheme scheme = new StoredPermissionScheme(nextId++, input.getName(), input.getPermissions());
        schemes.put(scheme.getId(), scheme);
        return HostServiceOutcome.ok(scheme);
    }

    @Override
    public synchronized Scheme getSchemeObject(String name) {
        return schemes.values().stream().filter(s -> s.getName().equals(name)).findFirst().map(this::toScheme).orElse(null);
    }

    @Override
    public synchronized Scheme getSchemeObject(Long id) {
        StoredPermissionScheme scheme = schemes.get(id);
        return scheme == null ? null : toScheme(scheme);
    }

    /** The project uses this scheme from now on, in place of any earlier one. */
    @Override
    public synchronized void addSchemeToProject(Project project, Scheme scheme) {
        schemeIdsByProjectId.put(project.getId(), scheme.getId());
    }

    @Override
    public synchronized void removeSchemesFromProject(Project project) {
        schemeIdsByProjectId.remove(project.getId());
    }

    /** The permission scheme the project uses, or null. */
    public synchronized StoredPermissionScheme getSchemeForProject(Project project) {
        Long id = schemeIdsByProjectId.get(project.getId());
        return id == null ? null : schemes.get(id);
    }

    private Scheme toScheme(StoredPermissionScheme scheme) {
        return new Scheme(scheme.getId(), SCHEME_TYPE, scheme.getName(), null, null);
    }

    /** A stored permission scheme with its grants. */
    public static class StoredPermissionScheme implements PermissionScheme {

        private final Long id;
        private final String name;
        private final List<PermissionGrantInput> grants;

        StoredPermissionScheme(Long id, String name, List<PermissionGrantInput> grants) {
            this.id = id;
            this.name = name;
            this.grants = Collections.unmodifiableList(new ArrayList<>(grants));
        }

        @Override
        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<PermissionGrantInput> getGrants() {
            return grants;
        }
    }
}
