/*
 * Holds, as plain data, an issue security scheme by name and description, an optional Project, and
 * its ordered security levels, each with the roles it grants. addSecurityLevel builds a level,
 * appends it at once and returns it, so a chain such as addSecurityLevel(n,
 * d).setDefaultLevel().addRole(IssueSecurityRole.USER_REPORTER) sets up that level in place.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions;

import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.List;

public class IssueSecurityDefinition {

    /**
     * Null until setProject is called; the constructor does not set it.
     */
    private Project project;
    private String name;
    private String description;
    private List<IssueSecurityLevelDefinition> levels = new ArrayList<>();

    /**
     * The three GROUP_ constants all carry the name "group", so getName cannot tell them apart;
     * only the constant itself shows which group is meant.
     */
    public enum IssueSecurityRole {
        USER_ASSIGNEE("assignee"),
        USER_REPORTER("reporter"),
        GROUP_HR("group"),
        GROUP_SUPERVISIORS("group"),
        GROUP_USERS("group");

        private final String name;

        IssueSecurityRole(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public IssueSecurityDefinition(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public Project getProject() {
        return this.project;
    }
    public IssueSecurityDefinition setProject(Project project) {
        this.project = project;
        return this;
    }

    public String getName() {
        return this.name;
    }
    public IssueSecurityDefinition setName(String name) {
        this.name = name;
        return this;
    }

    public String getDescription() {
        return this.description;
    }
    public IssueSecurityDefinition setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Unlike the custom field builders, this needs no add() step: the level is already listed when
     * it is returned, and levels stay in the order of the calls.
     */
    public IssueSecurityLevelDefinition addSecurityLevel (String name, String description) {
        IssueSecurityLevelDefinition levelDef = new IssueSecurityLevelDefinition(name, description);
        levels.add(levelDef);
        return levelDef;
    }

    public List<IssueSecurityLevelDefinition> getLevels() {
        return this.levels;
    }

    public class IssueSecurityLevelDefinition {

        private String name;
        private String description;
        private boolean defaultLevel;
        private List<IssueSecurityRole> roles = new ArrayList<>();

        public IssueSecurityLevelDefinition(String name, String description) {
            this.name = name;
            this.description = description;
        }

        public String getName() {
            return this.name;
        }
        public IssueSecurityLevelDefinition setName(String name) {
            this.name = name;
            return this;
        }

        public String getDescription() {
            return this.description;
        }
        public IssueSecurityLevelDefinition setDescription(String description) {
            this.description = description;
            return this;
        }

        public boolean isDefaultLevel() {
            return this.defaultLevel;
        }
        /**
         * Only ever sets the flag to true; nothing here clears it or stops several levels from
         * being marked default.
         */
        public IssueSecurityLevelDefinition setDefaultLevel() {
            this.defaultLevel = true;
            return this;
        }

        /**
         * Roles keep insertion order, and duplicates are kept.
         */
        public IssueSecurityLevelDefinition addRole(IssueSecurityRole role) {
            this.roles.add(role);
            return this;
        }

        public List<IssueSecurityRole> getRoles() {
            return this.roles;
        }
    }
}
