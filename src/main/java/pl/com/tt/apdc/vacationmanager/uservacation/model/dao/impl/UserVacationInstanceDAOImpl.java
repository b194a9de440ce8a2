/*
 * Persists and queries vacation instances through ActiveObjects, using the definition DAO to
 * attach each new instance to its owning definition. Creation first inserts the period and the day
 * counts, then links the definition by id and saves again. Most lookups join the instance table
 * (aliased INST or UID) to the definition table (DEF or UVD) on USER_VACATION_DEFINITION_ID, so
 * they can filter on the definition's user key, id or vacation kind. Date filters treat a period
 * as the closed interval from PERIOD_START_DATE to PERIOD_END_DATE. Updates copy the scalar fields
 * onto the row found by id and leave the links alone.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.model.dao.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;
import java.util.Date;

import net.java.ao.DBParam;
import net.java.ao.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationDefinitionEntity;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationInstanceEntity;
import pl.com.tt.apdc.vacationmanager.uservacation.model.dao.UserVacationDefinitionDAO;
import pl.com.tt.apdc.vacationmanager.uservacation.model.dao.UserVacationInstanceDAO;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

@Component
public class UserVacationInstanceDAOImpl implements UserVacationInstanceDAO {

    private final ActiveObjects activeObjects;
    /**
     * Used only by create, to resolve the owning definition from the model's id.
     */
    private final UserVacationDefinitionDAO userVacationDefinitionDAO;

    @Autowired
    public UserVacationInstanceDAOImpl(@ComponentImport ActiveObjects activeObjects,
                                       UserVacationDefinitionDAO userVacationDefinitionDAO) {
        this.activeObjects = activeObjects;
        this.userVacationDefinitionDAO = userVacationDefinitionDAO;
    }

    @Override
    public UserVacationInstanceEntity create(UserVacationInstanceModel userVacationInstanceModel) {
        // A model with no definition returns null before anything is inserted.
        if (userVacationInstanceModel.getUserVacationDefinitionModel() == null) {
            return null;
        }
        // The row is inserted here. PERIOD_START_DATE and USED_DAYS are non-nullable, so null
        // values for them in the model make this insert fail.
        UserVacationInstanceEntity userVacationInstanceEntity =
                activeObjects.create(UserVacationInstanceEntity.class,
                        new DBParam(UserVacationInstanceEntity.PERIOD_START_DATE_COLUMN,
                                userVacationInstanceModel.getPeriodStartDate()),
                        new DBParam(UserVacationInstanceEntity.PERIOD_END_DATE_COLUMN,
                                userVacationInstanceModel.getPeriodEndDate()),
                        new DBParam(UserVacationInstanceEntity.ENTITLED_DAYS_COLUMN,
                                userVacationInstanceModel.getEntitledDays()),
                        new DBParam(UserVacationInstanceEntity.CARRY_OVER_DAYS_COLUMN,
                                userVacationInstanceModel.getCarryOverDays()),
                        new DBParam(UserVacationInstanceEntity.USED_DAYS_COLUMN,
                                userVacationInstanceModel.getUsedDays())
                );
        // If no definition has that id, the instance stays unlinked: getAll and getByDate still
        // return it, but lookups by definition or by user never do.
        UserVacationDefinitionEntity definitionEntity = userVacationDefinitionDAO.getById(
                userVacationInstanceModel.getUserVacationDefinitionModel().getId());
        if (definitionEntity != null) {
            userVacationInstanceEntity.setUserVacationDefinition(definitionEntity);
            // save() is what writes the foreign key set just above.
            userVacationInstanceEntity.save();
        }
        return userVacationInstanceEntity;
    }

    @Override
    public UserVacationInstanceEntity[] getAll() {
        // Unfiltered and unordered; deleteAll passes this array straight to delete.
        return activeObjects.find(UserVacationInstanceEntity.class);
    }

    @Override
    public UserVacationInstanceEntity[] getByDate(Date date) {
        // A period matches when it contains the date, both ends inclusive; the date is passed
        // twice because each placeholder takes its own value. Rows with a null end date never
        // match, since a comparison with NULL is not true in SQL.
        return activeObjects.find(UserVacationInstanceEntity.class,
                                  Query.select().where(UserVacationInstanceEntity.PERIOD_START_DATE_COLUMN
                                                        + " <= ? AND "
                                                        + UserVacationInstanceEntity.PERIOD_END_DATE_COLUMN
                                                        + " >= ?",
                                                       date, date));
    }

    @Override
    public UserVacationInstanceEntity[] getByDateAndUserKey(Date date, String userKey) {
        // distinct() keeps each instance once in the joined result. The parameters follow
        // placeholder order: the user key, then the date for the start bound and again for the end
        // bound. For a period from day 10 to day 20, date 20 matches and date 21 does not.
        return activeObjects.find(
                UserVacationInstanceEntity.class,
                Query.select().distinct()
                        .join(UserVacationDefinitionEntity.class, "UID."
                                + UserVacationInstanceEntity.USER_VACATION_DEFINITION_ID_COLUMN
                                + " = UVD." + UserVacationDefinitionEntity.ID_COLUMN)
                        .alias(UserVacationDefinitionEntity.class, "UVD")
                        .alias(UserVacationInstanceEntity.class, "UID")
                        .where("UVD." + UserVacationDefinitionEntity.USER_KEY_COLUMN
                                        + " = ? AND UID." + UserVacationInstanceEntity.PERIOD_START_DATE_COLUMN
                                        + " <= ? AND UID." + UserVacationInstanceEntity.PERIOD_END_DATE_COLUMN
                                        + " >= ?",
                                userKey, date, date));
    }


    @Override
    public UserVacationInstanceEntity[] get(String userKey, LocalDate startDate, LocalDate endDate) {
        // Overlap test: the range end is bound to PERIOD_START_DATE <= ? and the range start to
        // PERIOD_END_DATE >= ?. Swapping them would find only the periods that contain the whole
        // range. Example: a period from day 10 to day 20 matches the range day 15 to day 25 (10 <=
        // 25 and 20 >= 15), but not the range day 21 to day 25 (20 >= 21 fails).
        return activeObjects
                .find(UserVacationInstanceEntity.class,
                        Query.select().alias(UserVacationDefinitionEntity.class, "DEF")
                                .alias(UserVacationInstanceEntity.class, "INST")
                                .join(UserVacationDefinitionEntity.class, "INST."
                                        + UserVacationInstanceEntity.USER_VACATION_DEFINITION_ID_COLUMN
                                        + " = DEF."
                                        + UserVacationDefinitionEntity.ID_COLUMN)
                                .where("DEF." + UserVacationDefinitionEntity.USER_KEY_COLUMN
                                                + " = ? AND INST."
                                                + UserVacationInstanceEntity.PERIOD_START_DATE_COLUMN
                                                + " <= ? AND INST."
                                                + UserVacationInstanceEntity.PERIOD_END_DATE_COLUMN + " >= ?",
                                        userKey,
                                        DateConverter.toDate(endDate),
                                        DateConverter.toDate(startDate)
                                ));
    }

    @Override
    public UserVacationInstanceEntity[] get(String userKey, Integer vacationKindId, LocalDate startDate, LocalDate endDate) {
        // Same overlap test as the user-only overload, also restricted to the definition's
        // vacation kind. The kind column is written as the literal VACATION_KIND_ID because the
        // definition entity has no constant for it.
        return activeObjects
                .find(UserVacationInstanceEntity.class,
                        Query.select().alias(UserVacationDefinitionEntity.class, "DEF")
                                .alias(UserVacationInstanceEntity.class, "INST")
                                .join(UserVacationDefinitionEntity.class, "INST."
                                        + UserVacationInstanceEntity.USER_VACATION_DEFINITION_ID_COLUMN
                                        + " = DEF."
                                        + UserVacationDefinitionEntity.ID_COLUMN)
                                .where("DEF." +UserVacationDefinitionEntity.USER_KEY_COLUMN
                                                + " = ? AND DEF.VACATION_KIND_ID"
                                                + " = ? AND INST."
                                                + UserVacationInstanceEntity.PERIOD_START_DATE_COLUMN
                                                + " <= ? AND INST."
                                                + UserVacationInstanceEntity.PERIOD_END_DATE_COLUMN + " >= ?",
                                        userKey,
                                        vacationKindId,
                                        DateConverter.toDate(endDate),
                                        DateConverter.toDate(startDate)
                                ));
    }

    @Override
    public UserVacationInstanceEntity[] get(Integer vacationKindId, LocalDate startDate, LocalDate endDate) {
        // Overlap test on the kind alone, so the result spans every user with a definition of that
        // kind.
        return activeObjects
                .find(UserVacationInstanceEntity.class,
                        Query.select().alias(UserVacationDefinitionEntity.class, "DEF")
                                .alias(UserVacationInstanceEntity.class, "INST")
                                .join(UserVacationDefinitionEntity.class, "INST."
                                        + UserVacationInstanceEntity.USER_VACATION_DEFINITION_ID_COLUMN
                                        + " = DEF."
                                        + UserVacationDefinitionEntity.ID_COLUMN)
                                .where("DEF.VACATION_KIND_ID"
                                                + " = ? AND INST."
                                                + UserVacationInstanceEntity.PERIOD_START_DATE_COLUMN
                                                + " <= ? AND INST."
                                                + UserVacationInstanceEntity.PERIOD_END_DATE_COLUMN + " >= ?",
                                        vacationKindId,
                                        DateConverter.toDate(endDate),
                                        DateConverter.toDate(startDate)
                                ));
    }

    @Override
    public UserVacationInstanceEntity[] getByDefinitionAndDate(LocalDate date, Integer definitionId) {
        // Containment test like getByDate, limited to one definition; the converted date fills
        // both bounds, so a period that ends on that date still matches.
        return activeObjects
                .find(UserVacationInstanceEntity.class,
                        Query.select().alias(UserVacationDefinitionEntity.class, "DEF")
                                .alias(UserVacationInstanceEntity.class, "INST")
                                .join(UserVacationDefinitionEntity.class, "INST."
                                        + UserVacationInstanceEntity.USER_VACATION_DEFINITION_ID_COLUMN
                                        + " = DEF."
                                        + UserVacationDefinitionEntity.ID_COLUMN)
                                .where("DEF." + UserVacationDefinitionEntity.ID_COLUMN
                                                + " = ? AND INST."
                                                + UserVacationInstanceEntity.PERIOD_START_DATE_COLUMN 
                                                + " <= ? AND INST."
                                                + UserVacationInstanceEntity.PERIOD_END_DATE_COLUMN + " >= ?",
                                        definitionId,
                                        DateConverter.toDate(date),
                                        DateConverter.toDate(date)));
    }

    @Override
    public UserVacationInstanceEntity[] getByDefinition(Integer definitionId) {
        // Filters on the foreign key directly, with no join and no ordering; the model overload,
        // by contrast, sorts by period start.
        return activeObjects.find(UserVacationInstanceEntity.class,
                Query.select().where(UserVacationInstanceEntity.USER_VACATION_DEFINITION_ID_COLUMN
                                + " = ?",
                        definitionId));
    }

    @Override
    public UserVacationInstanceEntity getById(int id) {
        // Plain primary-key lookup; update and delete use a null result from it to detect a
        // missing id.
        return activeObjects.get(UserVacationInstanceEntity.class, id);
    }

    @Override
    public UserVacationInstanceEntity[] get(String userKey) {
        // Every instance across all of the user's definitions, with no date or kind filter and no
        // set order.
        return activeObjects
                .find(UserVacationInstanceEntity.class,
                        Query.select().alias(UserVacationDefinitionEntity.class, "DEF")
                                .alias(UserVacationInstanceEntity.class, "INST")
                                .join(UserVacationDefinitionEntity.class, "INST." + UserVacationInstanceEntity.USER_VACATION_DEFINITION_ID_COLUMN + " = DEF." + UserVacationDefinitionEntity.ID_COLUMN)
                                .where("DEF." + UserVacationDefinitionEntity.USER_KEY_COLUMN + " = ?", userKey));
    }

    @Override
    public UserVacationInstanceEntity update(UserVacationInstanceModel updatedModel) {
        // A missing id returns null and writes nothing.
        UserVacationInstanceEntity entity = getById(updatedModel.getId());
        if (entity == null) {
            return null;
        }
        // Only scalar fields are copied; the definition link and the vacation documents stay as
        // stored. Each setter changes only the entity object, and the single save() below writes
        // all of them together.
        entity.setCarryOverDays(updatedModel.getCarryOverDays());
        entity.setEntitledDays(updatedModel.getEntitledDays());
        entity.setPeriodEndDate(updatedModel.getPeriodEndDate());
        entity.setPeriodStartDate(updatedModel.getPeriodStartDate());
        entity.setUsedDays(updatedModel.getUsedDays());
        entity.save();
        return entity;
    }

    @Override
    public UserVacationInstanceEntity[] getByDefinition(UserVacationDefinitionModel userVacationDefinitionModel) {
        // Only the model's id is read. order() without a direction sorts by period start in
        // ascending order, so the oldest period comes first.
        return activeObjects.find(UserVacationInstanceEntity.class,
                Query.select().where(UserVacationInstanceEntity.USER_VACATION_DEFINITION_ID_COLUMN + " = ?", userVacationDefinitionModel.getId())
                        .order(UserVacationInstanceEntity.PERIOD_START_DATE_COLUMN));
    }

    @Override
    public void deleteAll() {
        // Deletes every instance row, whichever definition it belongs to.
        activeObjects.delete(getAll());
    }

    @Override
    public boolean delete(int id) {
        // Returns false without deleting when getById finds no row.
        UserVacationInstanceEntity entity = getById(id);
        if (entity == null) {
            return false;
        }
        activeObjects.delete(entity);
        return true;
    }
}
