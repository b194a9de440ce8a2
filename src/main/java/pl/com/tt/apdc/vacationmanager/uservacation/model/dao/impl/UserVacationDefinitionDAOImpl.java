/*
 * Persists and queries vacation definitions through ActiveObjects. Creation first inserts the
 * scalar columns, then resolves the vacation kind by name and links it in a second save. Updates
 * copy scalar fields onto the existing row found by id. Kind-based queries join the kind table on
 * the definition's VACATION_KIND_ID column. Results are live entities, and setter changes on them
 * reach the database only after save().
 */
package pl.com.tt.apdc.vacationmanager.uservacation.model.dao.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import net.java.ao.DBParam;
import net.java.ao.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindEntity;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationDefinitionEntity;
import pl.com.tt.apdc.vacationmanager.uservacation.model.dao.UserVacationDefinitionDAO;

@Component
public class UserVacationDefinitionDAOImpl implements UserVacationDefinitionDAO {

    private final ActiveObjects activeObjects;

    @Autowired
    public UserVacationDefinitionDAOImpl(@ComponentImport ActiveObjects activeObjects) {
        this.activeObjects = activeObjects;
    }

    @Override
    public UserVacationDefinitionEntity create(UserVacationDefinitionModel userVacationDefinitionModel) {
        // Without a kind model the method returns null before any row is inserted.
        if (userVacationDefinitionModel.getVacationKindModel() == null) {
            return null;
        }
        // The insert happens here with the user key, both dates and the day limit; the kind link
        // is not part of it.
        UserVacationDefinitionEntity userVacationDefinitionEntity =
                activeObjects.create(UserVacationDefinitionEntity.class,
                        new DBParam(UserVacationDefinitionEntity.USER_KEY_COLUMN,
                                userVacationDefinitionModel.getUserKey()),
                        new DBParam(UserVacationDefinitionEntity.START_DATE_COLUMN,
                                userVacationDefinitionModel.getStartDate()),
                        new DBParam(UserVacationDefinitionEntity.VALID_THROUGH_COLUMN,
                                userVacationDefinitionModel.getValidThrough()),
                        new DBParam(UserVacationDefinitionEntity.DAY_LIMIT_COLUMN,
                                userVacationDefinitionModel.getDayLimit())
                );
        // The kind is matched by NAME, not by id, and the first element of the result is used if
        // several kinds share that name.
        VacationKindEntity[] vacationKindEntity = activeObjects.find(VacationKindEntity.class,
                Query.select().where("NAME = ?",
                        userVacationDefinitionModel.getVacationKindModel().getName()));
        // If no kind has that name, the row already inserted is returned with no kind link.
        if (vacationKindEntity.length > 0) {
            userVacationDefinitionEntity.setVacationKind(vacationKindEntity[0]);
            // The setter changes only the entity object; save() writes VACATION_KIND_ID.
            userVacationDefinitionEntity.save();
        }
        return userVacationDefinitionEntity;
    }

    @Override
    public UserVacationDefinitionEntity getByUserKey(String userKey) {
        // No ordering is set, so when the user has several definitions the one returned is
        // whichever the database lists first; the result is null when none exist.
        UserVacationDefinitionEntity[] entities =
                activeObjects.find(UserVacationDefinitionEntity.class,
                        Query.select().where(UserVacationDefinitionEntity.USER_KEY_COLUMN + " = ? ", userKey));
        if (entities.length > 0) {
            return entities[0];
        }
        return null;
    }

    @Override
    public UserVacationDefinitionEntity[] getAllByUserKey(String userKey) {
        return activeObjects.find(UserVacationDefinitionEntity.class,
                        Query.select().where(UserVacationDefinitionEntity.USER_KEY_COLUMN + " = ? ", userKey));
    }

    @Override
    public UserVacationDefinitionEntity[] getByUserKeyAndVacationKind(String userKey, int vacationKindId) {
        // Joins the kind table on DEF.VACATION_KIND_ID and filters on both the user key and
        // KIND.ID, so definitions without a kind never match.
        return activeObjects.find(UserVacationDefinitionEntity.class,
                Query.select().alias(UserVacationDefinitionEntity.class, "DEF").alias(VacationKindEntity.class, "KIND")
                        .join(VacationKindEntity.class, "KIND.ID = DEF.VACATION_KIND_ID")
                        .where("DEF."+UserVacationDefinitionEntity.USER_KEY_COLUMN + " = ? AND KIND.ID = ?",
                                userKey, vacationKindId));
    }

    @Override
    public UserVacationDefinitionEntity getById(int id) {
        return activeObjects.get(UserVacationDefinitionEntity.class, id);
    }

    @Override
    public UserVacationDefinitionEntity[] getAll() {
        return activeObjects.find(UserVacationDefinitionEntity.class);
    }

    @Override
    public void deleteAll() {
        // Removes every definition row in one call, for all users.
        activeObjects.delete(getAll());
    }

    @Override
    public boolean delete(int id) {
        // A delete happens, and true is returned, only for an id that getById resolves.
        UserVacationDefinitionEntity entity = getById(id);
        if (entity == null) {
            return false;
        }
        activeObjects.delete(entity);
        return true;
    }

    @Override
    public UserVacationDefinitionEntity update(UserVacationDefinitionModel userVacationDefinitionModel) {
        // Looks up the row by the model's id and, if found, overwrites the user key, day limit and
        // both dates; the vacation kind link stays as stored. A missing id returns null and writes
        // nothing.
        UserVacationDefinitionEntity entity = getById(userVacationDefinitionModel.getId());
        if (entity != null) {
            entity.setUserKey(userVacationDefinitionModel.getUserKey());
            entity.setDayLimit(userVacationDefinitionModel.getDayLimit());
            entity.setStartDate(userVacationDefinitionModel.getStartDate());
            entity.setValidThrough(userVacationDefinitionModel.getValidThrough());
            entity.save();
        }
        return entity;
    }

    @Override
    public UserVacationDefinitionEntity[] getByVacationKind(int vacationKindId) {
        // Same join as getByUserKeyAndVacationKind without the user filter, which gives every
        // user's definitions of that kind.
        return activeObjects.find(UserVacationDefinitionEntity.class,
                Query.select().alias(UserVacationDefinitionEntity.class, "DEF").alias(VacationKindEntity.class, "KIND")
                        .join(VacationKindEntity.class, "KIND.ID = DEF.VACATION_KIND_ID")
                        .where("KIND.ID = ?",
                                vacationKindId));
    }
}
