/*
 * Part of the stand-in for the host (Jira): issue security schemes, their levels, and which scheme
 * each project uses. A scheme is kept as a record (id, name, and what the plugin sets on it); its
 * entities (who may see issues of a level) are not read, so not kept.
 */
package standin.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.GenericValue;
import org.springframework.stereotype.Component;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.issue.security.IssueSecurityLevel;
import com.atlassian.jira.issue.security.IssueSecurityLevelManager;
import com.atlassian.jira.issue.security.IssueSecurityLevelService;
import com.atlassian.jira.issue.security.IssueSecuritySchemeManager;
import com.atlassian.jira.issue.security.IssueSecuritySchemeService;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.jira.user.ApplicationUser;

@Component
public class HostIssueSecurityManager implements IssueSecuritySchemeManager, IssueSecuritySchemeService,
        IssueSecurityLevelManager, IssueSecurityLevelService {

    private static final String SCHEME_TYPE = "IssueSecurityScheme";

    private final Map<Long, GenericValue> schemes = new LinkedHashMap<>();
    private final Map<Long, Level> levels = new LinkedHashMap<>();
    private final Map<Long, Long> schemeIdsByProjectId = new HashMap<>();
    private long nextId = 10000;

    @Override
    public synchronized Long getSchemeIdFor(Project project) {
        return schemeIdsByProjectId.get(project.getId());
    }

    @Override
    public synchronized Scheme createSchemeObject(String name, String description) {
        GenericValue scheme = new GenericValue();
        scheme.set("id", nextId++);
        scheme.set("name", name);
        schemes.put((Long) scheme.get("id"), scheme);
        return toScheme(scheme);
    }

    @Override
    public synchronized Scheme getSchemeObject(String name) {
        return schemes.values().stream().filter(s -> s.get("name").equals(name)).findFirst().map(this::toScheme).orElse(null);
    }

    /** The stored record itself; changes to it are kept by updateScheme. */
    @Override
    public synchronized GenericValue getScheme(Long id) {
        return schemes.get(id);
    }

    @Override
    public GenericValue createSchemeEntity(GenericValue scheme, SchemeEntity schemeEntity) {
        return new GenericValue();
    }

    @Override
    public synchronized void updateScheme(GenericValue scheme) {
        schemes.put((Long) scheme.get("id"), scheme);
    }

    /** The project uses this scheme from now on; the level mappings are not needed (no issue keeps a level here). */
    @Override
    public synchronized ServiceOutcome<Void> assignSchemeToProject(ApplicationUser user, Long projectId, Long schemeId, Map<Long, Long> oldToNewSecurityLevelMappings) {
        schemeIdsByProjectId.put(projectId, schemeId);
        return HostServiceOutcome.ok(null);
    }

    @Override
    public synchronized List<IssueSecurityLevel> getIssueSecurityLevels(Long schemeId) {
        List<IssueSecurityLevel> result = new ArrayList<>();
        for (Level level : levels.values()) {
            if (level.schemeId.equals(schemeId)) {
                result.add(level);
            }
        }
        return result;
    }

    @Override
    public synchronized IssueSecurityLevel getSecurityLevelByNameAndSchema(String name, Long schemeId) {
        return levels.values().stream().filter(l -> l.schemeId.equals(schemeId) && l.name.equals(name)).findFirst().orElse(null);
    }

    /** Nothing is cached, so there is nothing to clear. */
    @Override
    public void clearUsersLevels() {
    }

    /** Valid for an existing scheme and a non-blank name that the scheme has no level of. */
    @Override
    public synchronized CreateValidationResult validateCreate(ApplicationUser user, Long schemeId, String name, String description) {
        boolean valid = schemes.containsKey(schemeId) && name != null && !name.trim().isEmpty()
                && getSecurityLevelByNameAndSchema(name, schemeId) == null;
        return new CreateValidationResult(valid, schemeId, name);
    }

    @Override
    public synchronized ServiceOutcome<IssueSecurityLevel> create(ApplicationUser user, CreateValidationResult result) {
        Level level = new Level(nextId++, result.getSchemeId(), result.getName());
        levels.put(level.getId(), level);
        return HostServiceOutcome.ok(level);
    }

    private Scheme toScheme(GenericValue scheme) {
        return new Scheme((Long) scheme.get("id"), SCHEME_TYPE, (String) scheme.get("name"), null, null);
    }

    /** A security level of a scheme. */
    public static class Level implements IssueSecurityLevel {

        private final Long id;
        private final Long schemeId;
        private final String name;

        Level(Long id, Long schemeId, String name) {
            this.id = id;
            this.schemeId = schemeId;
            this.name = name;
        }

        @Override
        public Long getId() {
            return id;
        }

        @Override
        public String toString() {
            return name + " (" + id + ")";
        }
    }
}
