package pl.com.tt.apdc.vacationmanager.workflow.service;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;

/**
 * Service for workflow.
 */
public interface WorkflowService {
    /**
     * Update Description.
     *
     * @param issue data to create Description
     */
    void updateDescription(MutableIssue issue);

    /**
     * Update Calculated Vacation Days.
     *
     * @param issue Vacation Document to calculate vacation days for
     */
    void updateCalculatedVacationDays(Issue issue);

    /**
     * Delete Vacation Document.
     *
     * @param issue Vacation Document for delete
     */
    void deleteIssue(Issue issue);
}
