/*
 * Builds the screen setup for the wizard's project in one call to createFromBuilder. It first
 * creates the field screen scheme, then each described screen with its single tab and fields,
 * adding a scheme item for every issue operation the screen lists. Last, it creates an issue type
 * screen scheme that points at that field screen scheme. The service keeps no state between calls.
 * Attaching the result to a project is a separate later call to assignSchemeToProject, made with
 * the issue type screen scheme from the returned result.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service;

import com.atlassian.jira.issue.fields.screen.FieldScreen;
import com.atlassian.jira.issue.fields.screen.FieldScreenManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeManager;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenScheme;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeManager;
import com.atlassian.jira.issue.operation.ScreenableIssueOperation;
import com.atlassian.jira.project.Project;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.ScreenDefinition;

/**
 * Screen service: creates the screens of a ScreenDefinition (one tab each, holding the listed
 * fields in order), a field screen scheme mapping each screen's issue operations to it and an
 * issue type screen scheme using that scheme for the definition's issue type and as default.
 */
@Component
public class ScreenService {

    private static final Logger log = LoggerFactory.getLogger(ScreenService.class);

    private final FieldScreenManager fieldScreenManager;
    private final FieldScreenSchemeManager fieldScreenSchemeManager;
    private final IssueTypeScreenSchemeManager issueTypeScreenSchemeManager;

    @Autowired
    public ScreenService(@ComponentImport FieldScreenManager fieldScreenManager,
                         @ComponentImport FieldScreenSchemeManager fieldScreenSchemeManager,
                         @ComponentImport IssueTypeScreenSchemeManager issueTypeScreenSchemeManager) {
        this.fieldScreenManager = fieldScreenManager;
        this.fieldScreenSchemeManager = fieldScreenSchemeManager;
        this.issueTypeScreenSchemeManager = issueTypeScreenSchemeManager;
    }

    /**
     * The created screens are returned in the order of the definition's descriptions.
     */
    public ScreenDefinition.ScreenDescriptionResult createFromBuilder(ScreenDefinition screenDefinition) {
        // The result is an inner-class instance tied to this definition.
        ScreenDefinition.ScreenDescriptionResult result = screenDefinition.new ScreenDescriptionResult();

        // Created before the loop, because each screen's operations are added to it as the screen
        // is made.
        FieldScreenScheme fieldScreenScheme = fieldScreenSchemeManager.createFieldScreenScheme(
                screenDefinition.getFieldScreenSchemeName(), screenDefinition.getFieldScreenSchemeDescription());

        for (ScreenDefinition.ScreenDescription description : screenDefinition.getScreenDescriptionList()) {
            // A description with no field names gets a screen with an empty tab instead of
            // failing.
            List<String> fieldIds = description.getFieldNamesList() != null
                    ? description.getFieldNamesList() : Collections.<String>emptyList();
            FieldScreen fieldScreen = fieldScreenManager.createFieldScreen(description.getFieldScreenName(),
                    description.getFieldScreenDescription(), description.getTabName(), fieldIds);
            // A screen with no operations is still created and returned, but the scheme has no
            // item pointing to it.
            if (description.getIssueOperationList() != null) {
                for (ScreenableIssueOperation operation : description.getIssueOperationList()) {
                    // An operation listed under two descriptions is added once per screen that
                    // lists it.
                    fieldScreenSchemeManager.addFieldScreenSchemeItem(fieldScreenScheme, operation, fieldScreen);
                }
            }
            log.info("Created screen '{}'", description.getFieldScreenName());
            result.addFieldScreens(fieldScreen);
        }

        IssueTypeScreenScheme issueTypeScreenScheme = issueTypeScreenSchemeManager.createIssueTypeScreenScheme(
                screenDefinition.getIssueTypeScreenSchemeName(), screenDefinition.getIssueTypeScreenSchemeDescription());
        // The null issue type makes the field screen scheme the default for every issue type. When
        // the definition has an issue type, the next call adds the same scheme for that type as
        // well.
        issueTypeScreenSchemeManager.addEntity(issueTypeScreenScheme, null, fieldScreenScheme);
        if (screenDefinition.getIssueType() != null) {
            issueTypeScreenSchemeManager.addEntity(issueTypeScreenScheme, screenDefinition.getIssueType().getId(), fieldScreenScheme);
        }

        result.setFieldScreenScheme(fieldScreenScheme);
        result.setIssueTypeScreenScheme(issueTypeScreenScheme);
        return result;
    }

    public void assignSchemeToProject(Project project, IssueTypeScreenScheme issueTypeScreenScheme) {
        issueTypeScreenSchemeManager.addSchemeAssociation(project, issueTypeScreenScheme);
    }
}
