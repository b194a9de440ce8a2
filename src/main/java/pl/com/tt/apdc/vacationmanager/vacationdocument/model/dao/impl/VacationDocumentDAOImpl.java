/*
 * Stores and finds vacation document rows through Active Objects. create resolves the instance row
 * via UserVacationInstanceDAO, inserts the row with values read from the issue's configured custom
 * fields, then links and saves the instance. Lookups by instance and by issue join to the instance
 * table. Lookup by reporter and dates selects ranges that overlap. Delete methods remove rows by
 * id, by entity, or all at once.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.model.dao.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Date;

import net.java.ao.DBParam;
import net.java.ao.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationInstanceEntity;
import pl.com.tt.apdc.vacationmanager.uservacation.model.dao.UserVacationInstanceDAO;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.ao.VacationDocumentEntity;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.dao.VacationDocumentDAO;

@Component
public class VacationDocumentDAOImpl implements VacationDocumentDAO {
    private static final Logger log = LoggerFactory.getLogger(VacationDocumentDAOImpl.class);

    private final ActiveObjects activeObjects;
    private final UserVacationInstanceDAO userVacationInstanceDAO;
    private final ConfigurationService configurationService;

    @Autowired
    public VacationDocumentDAOImpl(@ComponentImport ActiveObjects activeObjects, UserVacationInstanceDAO userVacationInstanceDAO, ConfigurationService configurationService) {
        this.activeObjects = activeObjects;
        this.userVacationInstanceDAO = userVacationInstanceDAO;
        this.configurationService = configurationService;
    }

    /**
     * Returns null, without writing anything, when the model is null, its id has no stored
     * instance, or a needed issue value is missing.
     */
    @Override
    public VacationDocumentEntity create(UserVacationInstanceModel userVacationInstance, Issue issue) {
        if (userVacationInstance == null) {
            return null;
        }
        // The model only carries the id; the entity itself is needed so the new row can reference
        // it.
        final UserVacationInstanceEntity instance = userVacationInstanceDAO.getById(userVacationInstance.getId());
        if (instance == null) {
            return null;
        }
        VacationDocumentEntity vacationDocumentEntity = null;
        ConfigurationModel config = configurationService.getConfiguration();
        // An absent reporter, supervisor or used-days value makes the chained calls throw here,
        // before the insert runs, so no partial row is left.
        try {
            // All required columns are passed to create() so the row is inserted in one step. The
            // casts expect the custom fields to hold a user, Dates and a Double, whose fraction
            // counts as the next whole day.
            vacationDocumentEntity = activeObjects.create(VacationDocumentEntity.class,
                    new DBParam(VacationDocumentEntity.ISSUE_ID_COLUMN, issue.getId()),
                    new DBParam(VacationDocumentEntity.REPORTER_ID_COLUMN, issue.getReporter().getId()),
                    new DBParam(VacationDocumentEntity.SUPERVISOR_ID_COLUMN, ((ApplicationUser) issue.getCustomFieldValue(config.getField(VmField.SUPERVISOR))).getId()),
                    new DBParam(VacationDocumentEntity.START_DATE_COLUMN, (Date) issue.getCustomFieldValue(config.getField(VmField.START_DATE))),
                    new DBParam(VacationDocumentEntity.END_DATE_COLUMN, (Date) issue.getCustomFieldValue(config.getField(VmField.END_DATE))),
                    new DBParam(VacationDocumentEntity.CALCULATED_DAYS_COLUMN, (int) Math.ceil((Double) issue.getCustomFieldValue(config.getField(VmField.USED_VACATION_DAYS)))));
        } catch (NullPointerException npe) {
            log.error("NullPointerException creating new VacationDocumentModel object", npe);
            return null;
        }
        // The instance link is set after insertion and only reaches the database with the
        // following save().
        vacationDocumentEntity.setUserVacationInstance(instance);
        vacationDocumentEntity.save();
        return vacationDocumentEntity;
    }

    @Override
    public VacationDocumentEntity[] getAll() {
        // Loads every document row at once, with no filter or limit.
        return activeObjects.find(VacationDocumentEntity.class);
    }

    @Override
    public VacationDocumentEntity get(Integer id) {
        return activeObjects.get(VacationDocumentEntity.class, id);
    }

    /**
     * The join requires a stored instance row, so documents whose instance link is empty are not
     * returned.
     */
    @Override
    public VacationDocumentEntity[] getByInstanceId(Integer userVacationInstanceId) {
        return activeObjects.find(VacationDocumentEntity.class,
                Query.select()
                .alias(UserVacationInstanceEntity.class, "INST")
                .alias(VacationDocumentEntity.class, "DOC")
                .join(UserVacationInstanceEntity.class, "DOC.USER_VACATION_INSTANCE_ID = INST.ID" )
                .where("INST.ID = ?", userVacationInstanceId));
    }

    @Override
    public VacationDocumentEntity getByIssueId(long issueId) {
        // Same join as getByInstanceId, filtered on the issue column instead.
        VacationDocumentEntity[] entities = activeObjects.find(VacationDocumentEntity.class,
                Query.select()
                        .alias(UserVacationInstanceEntity.class, "INST")
                        .alias(VacationDocumentEntity.class, "DOC")
                        .join(UserVacationInstanceEntity.class, "DOC.USER_VACATION_INSTANCE_ID = INST.ID")
                        .where("DOC.ISSUE_ID = ?", issueId));

        // If more than one row refers to the issue, the first one in result order is returned.
        if(entities.length > 0)
            return entities[0];
        return null;
    }

    @Override
    public void deleteAll() {
        // Loads every row and then deletes them in one call; with no rows the array is empty.
        final VacationDocumentEntity[] entities = activeObjects.find(VacationDocumentEntity.class);
        activeObjects.delete(entities);
    }

    @Override
    public boolean delete(Integer id) {
        // The lookup lets the method report false, rather than fail, when the id is unknown.
        final VacationDocumentEntity entity = get(id);
        if (entity != null) {
            activeObjects.delete(entity);
            return true;
        }
        return false;
    }

    @Override
    public void delete(VacationDocumentEntity vacationDocument) {
        activeObjects.delete(vacationDocument);
    }

    /**
     * Both bounds are inclusive. For example, a document from day 5 to 10 matches a query from 8
     * to 12 (5 ≤ 12 and 10 ≥ 8). It also matches a query starting on day 10. A query from 11 to 12
     * misses it, since 10 ≥ 11 fails. The endDate argument comes before startDate because the
     * placeholders run in that order.
     */
    @Override
    public VacationDocumentEntity[] getByReporterAndDate(long reporterId, Date startDate, Date endDate) {
        // documents of the reporter whose date range overlaps the given one
        return activeObjects.find(VacationDocumentEntity.class,
                Query.select()
                        .where("REPORTER_ID = ? AND START_DATE <= ? AND END_DATE >= ?",
                                reporterId, endDate, startDate));
    }
}
