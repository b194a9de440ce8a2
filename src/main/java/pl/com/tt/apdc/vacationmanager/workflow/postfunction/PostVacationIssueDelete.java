package pl.com.tt.apdc.vacationmanager.workflow.postfunction;

import com.atlassian.jira.exception.RemoveException;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.workflow.function.issue.AbstractJiraFunctionProvider;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.WorkflowException;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Workflow post function that deletes the issue being transitioned.
 * Deletion runs in a separate thread, which retries a few times and deletes the issue
 * only while its status is still the one seen when the post function was executed.
 */
@Component
public class PostVacationIssueDelete extends AbstractJiraFunctionProvider {
    private static final Logger log = LoggerFactory.getLogger(PostVacationIssueDelete.class);

    private final IssueManager issueManager;

    @Autowired
    public PostVacationIssueDelete(@ComponentImport IssueManager issueManager) {
        this.issueManager = issueManager;
    }

    @Override
    public void execute(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
        // get issue from transient vars
        Issue issue = getIssue(transientVars);
        // The status is captured now so the background thread deletes the issue only if no later
        // transition has moved it elsewhere.
        Status status = issue.getStatus();

        // Deletion runs on its own thread, after the transition has had time to finish, since
        // deleting the issue inside its own transition would break it; any failure is only logged,
        // never sent back to the workflow.
        new Thread() {
            @Override
            public void run() {
                // Five tries 500 ms apart give up about 2.5 s after the post function returns,
                // logging a failure if the status never matched or every delete threw.
                for (int i = 0; i < 5; i++) { // try deleting 5 times, every 500 ms
                    try {
                        sleep(500);
                    } catch (InterruptedException ie) {
                        // An interrupt only cuts the wait short; the attempt still goes ahead.
                        log.info("Cannot sleep in deletion thread", ie);
                    }
                    try {
                        // The issue is read again, since the object of this transition does not
                        // follow later transitions.
                        if (issueManager.getIssueObject(issue.getId()).getStatus().equals(status)) {
                            // No event is fired for this deletion, so listeners and notifications
                            // are not triggered.
                            issueManager.deleteIssueNoEvent(issue);
                            return;
                        }
                    } catch (RemoveException re) {
                        log.error("Cannot delete issue '{}'", issue, re);
                    }
                }
                log.error("Issue '{}' deletion failed", issue);
            }
        }.start();
    }
}
