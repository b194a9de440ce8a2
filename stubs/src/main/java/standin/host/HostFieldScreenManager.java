/*
 * Part of the stand-in for the host (Jira): screens, screen schemes and issue type screen schemes,
 * and which issue type screen scheme each project uses. A screen has one tab holding its fields in
 * order; a screen scheme maps issue operations to screens; an issue type screen scheme maps issue
 * type ids (null: the default entry) to screen schemes.
 */
package standin.host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

import com.atlassian.jira.issue.fields.screen.FieldScreen;
import com.atlassian.jira.issue.fields.screen.FieldScreenManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeManager;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenScheme;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeManager;
import com.atlassian.jira.issue.operation.ScreenableIssueOperation;
import com.atlassian.jira.project.Project;

@Component
public class HostFieldScreenManager implements FieldScreenManager, FieldScreenSchemeManager, IssueTypeScreenSchemeManager {

    private final Map<Long, Screen> screens = new LinkedHashMap<>();
    private final Map<Long, ScreenScheme> screenSchemes = new LinkedHashMap<>();
    private final Map<Long, IssueTypeScreenSchemeImpl> issueTypeScreenSchemes = new LinkedHashMap<>();
    private final Map<Long, Long> issueTypeScreenSchemeIdsByProjectId = new HashMap<>();
    private long nextId = 10000;

    @Override
    public synchronized FieldScreen createFieldScreen(String name, String description, String tabName, List<String> fieldIds) {
        Screen screen = new Screen(nextId++, name, description, tabName, fieldIds);
        screens.put(screen.getId(), screen);
        return screen;
    }

    @Override
    public synchronized FieldScreenScheme createFieldScreenScheme(String name, String description) {
        ScreenScheme scheme = new ScreenScheme(nextId++, name, description);
        screenSchemes.put(scheme.getId(), scheme);
        return scheme;
    }

    @Override
    public synchronized void addFieldScreenSchemeItem(FieldScreenScheme fieldScreenScheme, ScreenableIssueOperation issueOperation, FieldScreen fieldScreen) {
        screenSchemes.get(fieldScreenScheme.getId()).screens.put(issueOperation, screens.get(fieldScreen.getId()));
    }

    @Override
    public synchronized IssueTypeScreenScheme createIssueTypeScreenScheme(String name, String description) {
        IssueTypeScreenSchemeImpl scheme = new IssueTypeScreenSchemeImpl(nextId++, name, description);
        issueTypeScreenSchemes.put(scheme.getId(), scheme);
        return scheme;
    }

    @Override
    public synchronized void addEntity(IssueTypeScreenScheme issueTypeScreenScheme, String issueTypeId, FieldScreenScheme fieldScreenScheme) {
        issueTypeScreenSchemes.get(issueTypeScreenScheme.getId()).screenSchemes.put(issueTypeId, screenSchemes.get(fieldScreenScheme.getId()));
    }

    /** The project uses this scheme from now on, in place of any earlier one. */
    @Override
    public synchronized void addSchemeAssociation(Project project, IssueTypeScreenScheme issueTypeScreenScheme) {
        issueTypeScreenSchemeIdsByProjectId.put(project.getId(), issueTypeScreenScheme.getId());
    }

    /** The screen with this id, or null. */
    public synchronized Screen getFieldScreen(Long id) {
        return screens.get(id);
    }

    /** The issue type screen scheme the project uses, or null. */
    public synchronized IssueTypeScreenSchemeImpl getIssueTypeScreenScheme(Project project) {
        Long id = issueTypeScreenSchemeIdsByProjectId.get(project.getId());
        return id == null ? null : issueTypeScreenSchemes.get(id);
    }

    /**
     * The screen of the operation for the project's issues of this type: the project's issue type
     * screen scheme's entry for the type (else its default entry), then that screen scheme's screen
     * for the operation; null where one is missing.
     */
    public synchronized Screen getFieldScreen(Project project, String issueTypeId, ScreenableIssueOperation issueOperation) {
        IssueTypeScreenSchemeImpl issueTypeScreenScheme = getIssueTypeScreenScheme(project);
        if (issueTypeScreenScheme == null) {
            return null;
        }
        ScreenScheme screenScheme = issueTypeScreenScheme.screenSchemes.containsKey(issueTypeId)
                ? issueTypeScreenScheme.screenSchemes.get(issueTypeId) : issueTypeScreenScheme.screenSchemes.get(null);
        return screenScheme == null ? null : screenScheme.screens.get(issueOperation);
    }

    /** A screen: one tab with its fields in order. */
    public static class Screen implements FieldScreen {

        private final Long id;
        private final String name;
        private final String description;
        private final String tabName;
        private final List<String> fieldIds;

        Screen(Long id, String name, String description, String tabName, List<String> fieldIds) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.tabName = tabName;
            this.fieldIds = Collections.unmodifiableList(new ArrayList<>(fieldIds));
        }

        @Override
        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getTabName() {
            return tabName;
        }

        public List<String> getFieldIds() {
            return fieldIds;
        }

        @Override
        public String toString() {
            return name + " (" + id + ")";
        }
    }

    /** A screen scheme: screens by issue operation. */
    public static class ScreenScheme implements FieldScreenScheme {

        private final Long id;
        private final String name;
        private final String description;
        private final Map<ScreenableIssueOperation, Screen> screens = new LinkedHashMap<>();

        ScreenScheme(Long id, String name, String description) {
            this.id = id;
            this.name = name;
            this.description = description;
        }

        @Override
        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public Map<ScreenableIssueOperation, Screen> getScreens() {
            return Collections.unmodifiableMap(screens);
        }

        @Override
        public String toString() {
            return name + " (" + id + ")";
        }
    }

    /** An issue type screen scheme: screen schemes by issue type id (null: the default entry). */
    public static class IssueTypeScreenSchemeImpl implements IssueTypeScreenScheme {

        private final Long id;
        private final String name;
        private final String description;
        private final Map<String, ScreenScheme> screenSchemes = new LinkedHashMap<>();

        IssueTypeScreenSchemeImpl(Long id, String name, String description) {
            this.id = id;
            this.name = name;
            this.description = description;
        }

        @Override
        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public Map<String, ScreenScheme> getScreenSchemes() {
            return Collections.unmodifiableMap(screenSchemes);
        }

        @Override
        public String toString() {
            return name + " (" + id + ")";
        }
    }
}
