/*
 * Builds a read-only view of one vacation request from a Jira issue. The issue-only constructor
 * reads the summary, reporter and assignee, and takes supervisor, dates and used days from the
 * custom fields that ConfigurationService maps to each VmField. It then turns the issue status
 * into a VacationDocumentStatus. The entity constructor loads the issue by its stored id, runs the
 * same reads, and adds the row id and the linked vacation instance.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.model;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.user.ApplicationUser;

import java.time.LocalDate;
import java.util.Date;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.ao.VacationDocumentEntity;

public class VacationDocumentModel {
    /**
     * Null when built from an issue alone; only the entity constructor sets it, together with
     * instance.
     */
    private Integer id;
    private UserVacationInstanceModel instance;
    private Issue issue;
    private String summary;
    private ApplicationUser reporter;
    private ApplicationUser assignee;
    private ApplicationUser supervisor;
    private LocalDate startDate;
    private LocalDate endDate;
    private Integer calculatedDays;
    private VacationDocumentStatus status;

    /**
     * OPEN is the fallback for any status id that is in neither configured list.
     */
    public enum VacationDocumentStatus {
        OPEN, APPROVED, CLOSED
    }

    /**
     * The casts expect the configured fields to hold a user, Dates and a Double; a field holding
     * another type throws ClassCastException here.
     */
    public VacationDocumentModel(Issue issue, ConfigurationService configurationService) {
        ConfigurationModel config = configurationService.getConfiguration();
        this.issue = issue;
        this.summary = issue.getSummary();
        this.reporter = issue.getReporter();
        this.assignee = issue.getAssignee();
        this.supervisor = (ApplicationUser) issue.getCustomFieldValue(config.getField(VmField.SUPERVISOR));
        this.startDate = DateConverter.toLocalDate((Date) issue.getCustomFieldValue(config.getField(VmField.START_DATE)));
        this.endDate = DateConverter.toLocalDate((Date) issue.getCustomFieldValue(config.getField(VmField.END_DATE)));
        // The used-days custom field holds a Double; a fraction counts as the next whole day, so
        // 2.5 days become 3. An empty field leaves the count null.
        Double usedDays = (Double) issue.getCustomFieldValue(config.getField(VmField.USED_VACATION_DAYS));
        this.calculatedDays = usedDays == null ? null : (int) Math.ceil(usedDays);
        // Reads the configuration again inside parseStatus, so both reads must see the same status
        // lists.
        this.status = parseStatus(issue.getStatus(), configurationService);
    }

    /**
     * this(...) must come first in Java, so the issue is fetched by the stored issue id before the
     * entity's own id and instance are copied.
     */
    public VacationDocumentModel(VacationDocumentEntity entity, IssueManager issueManager, ConfigurationService configurationService, IssueTypeManager issueTypeManager) {
        this(issueManager.getIssueObject(entity.getIssueId()), configurationService);
        this.id = entity.getID();
        this.instance = new UserVacationInstanceModel(entity.getUserVacationInstance(), issueTypeManager);
    }

    /**
     * The approved list is checked before the closed list. For example, a status id present in
     * both lists gives APPROVED, and an id in neither gives OPEN.
     */
    private VacationDocumentStatus parseStatus(Status status, ConfigurationService configurationService) {
        ConfigurationModel config = configurationService.getConfiguration();
        String statusId = status.getId();
        if(config.getDocumentStatusesApprovedIds().contains(statusId)) {
            return VacationDocumentStatus.APPROVED;
        } else if (config.getDocumentStatusesClosedIds().contains(statusId)) {
            return VacationDocumentStatus.CLOSED;
        }
        return VacationDocumentStatus.OPEN;
    }


    /**
     * Row id of the stored document, or null for a model made directly from an issue.
     */
    public Integer getId() {
        return id;
    }

    public Issue getIssue() {
        return issue;
    }

    public String getSummary() {
        return summary;
    }

    public ApplicationUser getReporter() {
        return reporter;
    }

    public ApplicationUser getAssignee() {
        return assignee;
    }

    public ApplicationUser getSupervisor() {
        return supervisor;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public Integer getCalculatedDays() {
        return calculatedDays;
    }

    public VacationDocumentStatus getStatus() {
        return status;
    }

    /**
     * Null unless the model was built from a stored entity.
     */
    public UserVacationInstanceModel getInstance() {
        return instance;
    }

}
