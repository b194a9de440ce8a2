/*
 * Part of the stand-in for the host (Jira): screens, screen schemes and issue type screen schemes,
 * and which issue type screen scheme each project uses. A screen is known by its name (its tab and
 * fields are not read, so not kept); a screen scheme maps issue operations to screens; an issue
 * type screen scheme maps issue type ids (null: the default entry) to screen schemes.
 */
package standin.host;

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
    /** Each screen scheme's screens by issue operation, by screen scheme id. */
    private final Map<Long, Map<ScreenableIssueOperation, Screen>> screenSchemes = new LinkedHashMap<>();
    /** Each issue type screen scheme's screen scheme ids by issue type id, by its id. */
    private final Map<Long, Map<String, Long>> issueTypeScreenSchemes = new LinkedHashMap<>();
    private final Map<Long, Long> issueTypeScreenSchemeIdsByProjectId = new HashMap<>();
    private long nextId = 10000;

    @Override
    public synchronized FieldScreen createFieldScreen(String name, String description, String tabName, List<String> fieldIds) {
        Screen screen = new Screen(nextId++, name);
        screens.put(screen.getId(), screen);
        return screen;
    }

    @Override
    public synchronized FieldScreenScheme createFieldScreenScheme(String name, String description) {
        Long id = nextId++;
        screenSchemes.put(id, new LinkedHashMap<>());
        return () -> id;
    }

    @Override
    public synchronized void addFieldScreenSchemeItem(FieldScreenScheme fieldScreenScheme, ScreenableIssueOperation issueOperation, FieldScreen fieldScreen) {
        screenSchemes.get(fieldScreenScheme.getId()).put(issueOperation, screens.get(fieldScreen.getId()));
    }

    @Override
    public synchronized IssueTypeScreenScheme createIssueTypeScreenScheme(String name, String description) {
        Long id = nextId++;
        issueTypeScreenSchemes.put(id, new LinkedHashMap<>());
        return () -> id;
    }

    @Override
    public synchronized void addEntity(IssueTypeScreenScheme issueTypeScreenScheme, String issueTypeId, FieldScreenScheme fieldScreenScheme) {
        issueTypeScreenSchemes.get(issueTypeScreenScheme.getId()).put(issueTypeId, fieldScreenScheme.getId());
    }

    /** The project uses this scheme from now on, in place of any earlier one. */
    @Override
    public synchronized void addSchemeAssociation(Project project, IssueTypeScreenScheme issueTypeScreenScheme) {
        issueTypeScreenSchemeIdsByProjectId.put(project.getId(), issueTypeScreenScheme.getId());
    }

    /**
     * The screen of the operation for the project's issues of this type: the project's issue type
     * screen scheme's entry for the type (else its default entry), then that screen scheme's screen
     * for the operation; null where one is missing.
     */
    public synchronized Screen getFieldScreen(Project project, String issueTypeId, ScreenableIssueOperation issueOperation) {
        Long id = issueTypeScreenSchemeIdsByProjectId.get(project.getId());
        if (id == null) {
            return null;
        }
        Map<String, Long> entries = issueTypeScreenSchemes.get(id);
        Long screenSchemeId = entries.containsKey(issueTypeId) ? entries.get(issueTypeId) : entries.get(null);
        return screenSchemeId == null ? null : screenSchemes.get(screenSchemeId).get(issueOperation);
    }

    /** A screen, known by its name. */
    public static class Screen implements FieldScreen {

        private final Long id;
        private final String name;

        Screen(Long id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
