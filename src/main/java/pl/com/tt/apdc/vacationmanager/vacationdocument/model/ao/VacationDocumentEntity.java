/*
 * Active Objects table of vacation documents. Each row points to a Jira issue by id and copies its
 * reporter and supervisor ids, start and end dates and whole-day count. It also references the
 * user vacation instance it belongs to. The column constants feed DBParam at creation and the raw
 * SQL in the DAO queries.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.model.ao;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationInstanceEntity;

@Preload
@Table("Vacation_Document")
public interface VacationDocumentEntity extends Entity {

    public static final String ISSUE_ID_COLUMN = "ISSUE_ID";
    public static final String REPORTER_ID_COLUMN = "REPORTER_ID";
    public static final String SUPERVISOR_ID_COLUMN = "SUPERVISOR_ID";
    public static final String START_DATE_COLUMN = "START_DATE";
    public static final String END_DATE_COLUMN = "END_DATE";
    public static final String CALCULATED_DAYS_COLUMN = "CALCULATED_DAYS";
    public static final String USER_VACATION_INSTANCE_ID_COLUMN = "USER_VACATION_INSTANCE_ID";

    /**
     * Must be supplied when the row is inserted, which is why the DAO passes it as a DBParam to
     * create().
     */
    @NotNull
    Long getIssueId();
    void setIssueId(Long id);

    Long getReporterId();
    void setReporterId(Long id);

    Long getSupervisorId();
    void setSupervisorId(Long id);

    Date getStartDate();
    void setStartDate(Date date);

    Date getEndDate();
    void setEndDate(Date date);

    Integer getCalculatedDays();
    void setCalculatedDays(Integer days);

    /**
     * Stored in USER_VACATION_INSTANCE_ID, the column the DAO joins on to find documents of an
     * instance.
     */
    UserVacationInstanceEntity getUserVacationInstance();
    void setUserVacationInstance(UserVacationInstanceEntity userVacationInstance);
}
