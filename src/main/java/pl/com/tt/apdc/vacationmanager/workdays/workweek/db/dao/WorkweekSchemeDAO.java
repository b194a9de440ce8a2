/*
 * Persists workweek schemes through ActiveObjects, writing a bean's name and day flags into the
 * NAME and WORKWEEK_DAYS columns, with the flags stored as the string that CollectionUtils builds
 * from the array. Update and delete look the row up by ID first, so an unknown ID yields null or
 * false and nothing is written.
 */
package pl.com.tt.apdc.vacationmanager.workdays.workweek.db.dao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.inject.Named;

import net.java.ao.DBParam;

import pl.com.tt.apdc.vacationmanager.utils.CollectionUtils;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.db.entity.WorkweekSchemeEntity;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.bean.WorkweekSchemeBean;

@Named
public class WorkweekSchemeDAO {
    private final ActiveObjects activeObjects;

    @Inject
    public WorkweekSchemeDAO(@ComponentImport ActiveObjects activeObjects) {
        this.activeObjects = activeObjects;
    }

    public WorkweekSchemeEntity create(WorkweekSchemeBean bean) {
        // Both columns are passed as DBParams, so they are set in the insert itself and the
        // returned entity already carries its generated ID.
        return activeObjects.create(WorkweekSchemeEntity.class,
                new DBParam(WorkweekSchemeEntity.NAME_COLUMN, bean.getName()),
                new DBParam(WorkweekSchemeEntity.WORKWEEK_DAYS_COLUMN, CollectionUtils.booleanArrayToString(bean.getWorkweekDays())));
    }

    public WorkweekSchemeEntity update(WorkweekSchemeBean bean) {
        WorkweekSchemeEntity entity = getById(bean.getId());
        if(entity == null) {
            return null;
        }
        entity.setName(bean.getName());
        entity.setWorkweekDays(CollectionUtils.booleanArrayToString(bean.getWorkweekDays()));
        // The setters above only change the entity object; save() is what writes both columns back
        // to the table.
        entity.save();
        return entity;
    }

    public WorkweekSchemeEntity[] getAll() {
        // A find with no criteria returns every row, or an empty array when the table is empty.
        return activeObjects.find(WorkweekSchemeEntity.class);
    }

    public WorkweekSchemeEntity getById(Integer id) {
        return activeObjects.get(WorkweekSchemeEntity.class, id);
    }

    public boolean delete(Integer id) {
        WorkweekSchemeEntity entity = getById(id);
        if (entity == null) {
            return false;
        }
        activeObjects.delete(entity);
        return true;
    }

    public void deleteAll() {
        activeObjects.delete(activeObjects.find(WorkweekSchemeEntity.class));
    }
}
