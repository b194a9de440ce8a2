/*
 * Part of the stand-in for the host (Jira): issue security schemes, their levels and the entities
 * (who may see issues of a level), and which scheme each project uses. A scheme is kept as a
 * record (id, name, description, defaultlevel) plus its entities.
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
    private final Map<Long, List<SchemeEntity>> entitiesBySchemeId = new HashMap<>();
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
        scheme.set("description", description);
        schemes.put((Long) scheme.get("id"), scheme);
        entitiesBySchemeId.put((Long) scheme.get("id"), new ArrayList<>());
        return toScheme(scheme);
    }

    @Override
    public synchronized Scheme getSchemeObject(String name) {
        for (GenericValue scheme : schemes.values()) {
            if (scheme.get("name").equals(name)) {
                return toScheme(scheme);
            }
        }
        return null;
    }

    /** The scheme with this id, in the old Scheme form, or null. */
    public synchronized Scheme getSchemeObject(Long id) {
        GenericValue scheme = schemes.get(id);
        return scheme == null ? null : toScheme(scheme);
    }

    /** The stored record itself; changes to it are kept by updateScheme. */
    @Override
    public synchronized GenericValue getScheme(Long id) {
        return schemes.get(id);
    }

    @Override
    public synchronized GenericValue createSchemeEntity(GenericValue scheme, SchemeEntity schemeEntity) {
        entitiesBySchemeId.get((Long) scheme.get("id")).add(schemeEntity);
        GenericValue entity = new GenericValue();
        entity.set("scheme", scheme.get("id"));
        entity.set("type", schemeEntity.getType());
        entity.set("parameter", schemeEntity.getParameter());
        entity.set("security", schemeEntity.getEntityTypeId());
        return entity;
    }

    @Override
    public synchronized void updateScheme(GenericValue scheme) {
        schemes.put((Long) scheme.get("id"), scheme);
    }

    /** The id of the scheme's default level, or null. */
    public synchronized Long getDefaultLevelId(Long schemeId) {
        return (Long) schemes.get(schemeId).get("defaultlevel");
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
        for (IssueSecurityLevel level : getIssueSecurityLevels(schemeId)) {
            if (((Level) level).name.equals(name)) {
                return level;
            }
        }
        return null;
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
        return new CreateValidationResult(valid, schemeId, name, description);
    }

    @Override
    public synchronized ServiceOutcome<IssueSecurityLevel> create(ApplicationUser user, CreateValidationResult result) {
        Level level = new Level(nextId++, result.getSchemeId(), result.getName(), result.getDescription());
        levels.put(level.getId(), level);
        return HostServiceOutcome.ok(level);
    }

    private Scheme toScheme(GenericValue scheme) {
        Long id = (Long) scheme.get("id");
        return new Scheme(id, SCHEME_TYPE, (String) scheme.get("name"), (String) scheme.get("description"), entitiesBySchemeId.get(id));
    }

    /** A security level of a scheme. */
    public static class Level implements IssueSecurityLevel {

        private final Long id;
        private final Long schemeId;
        private final String name;
        private final String description;

        Level(Long id, Long schemeId, String name, String description) {
            this.id = id;
            this.schemeId = schemeId;
            this.name = name;
            this.description = description;
        }

        @Override
        public Long getId() {
            return id;
        }

        public Long getSchemeId() {
            return schemeId;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public String toString() {
            return name + " (" + id + ")";
        }
    }
}
