package pl.com.tt.apdc.vacationmanager.workflow.postfunction;

import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.workflow.function.issue.AbstractJiraFunctionProvider;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.WorkflowException;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;

/**
 * Workflow function provider that is restoring vacation days used in Vacation Application.
 */
public class PostVacationDaysRestore extends AbstractJiraFunctionProvider {
    private final ConfigurationService configurationService;
    private final UserVacationService userVacationService;

    @Autowired
    public PostVacationDaysRestore(ConfigurationService configurationService,
        UserVacationService userVacationService
    ) {
        this.configurationService = configurationService;
        this.userVacationService = userVacationService;
    }

    @Override
    public void execute(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
        MutableIssue issue = getIssue(transientVars);
        ApplicationUser user = issue.getReporter();

        // The used-days field holds a Double, whose fraction counts as the next whole day, as when
        // the document was stored; a null value (days never calculated) ends in a
        // NullPointerException, not a WorkflowException.
        Integer daysToRestore =
            (int) Math.ceil((Double) configurationService.getConfiguration().getField(VmField.USED_VACATION_DAYS).getValue(issue));

        // A false result aborts the transition with a WorkflowException, so the status change does
        // not happen when days cannot be given back.
        if (!userVacationService.cancelVacation(issue, daysToRestore)) {
            throw new WorkflowException("Cannot restore days for user " + user);
        }
    }
}
