/*
 * Workflow validator that blocks a transition when no comment is present in the transition's
 * transient variables, reporting a localized message.
 */
package pl.com.tt.apdc.vacationmanager.workflow.validator;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;
import com.opensymphony.workflow.WorkflowException;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Validator that requires comment to be filled in order to perform the action.
 */
@Scanned
public class CommentValidator implements Validator {
    /**
     * Used only to look up the localized text of the rejection message.
     */
    private final I18nHelper i18nHelper;

    @Autowired
    public CommentValidator(@ComponentImport final I18nHelper i18nHelper) {
        this.i18nHelper = i18nHelper;
    }

    @Override
    public void validate(final Map transientVars, final Map args, final PropertySet ps)
            throws InvalidInputException, WorkflowException {
        // The transition form's comment arrives under the "comment" key, and the cast assumes it
        // is a String when present.
        final String comment = (String) transientVars.get("comment");

        // Only a missing value is rejected, so an empty string passes this check.
        if (comment == null) {
            throw new InvalidInputException(this.i18nHelper.getText("workflow.validator.comment.validator.no.comment.provided"));
        }
    }
}
