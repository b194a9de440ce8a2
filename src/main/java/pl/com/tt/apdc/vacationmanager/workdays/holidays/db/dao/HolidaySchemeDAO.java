/*
 * Creates, renames, lists and deletes holiday schemes through Active Objects. HolidayDataDAO uses
 * getById to resolve the scheme that each holiday row points at.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.db.dao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.inject.Named;

import net.java.ao.DBParam;

import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.entity.HolidaySchemeEntity;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidaySchemeBean;

@Named
public class HolidaySchemeDAO {

    private final ActiveObjects activeObjects;

    @Inject
    public HolidaySchemeDAO(@ComponentImport ActiveObjects activeObjects) {
        this.activeObjects = activeObjects;
    }

    public HolidaySchemeEntity create(HolidaySchemeBean bean) {
        return activeObjects.create(HolidaySchemeEntity.class,
                new DBParam(HolidaySchemeEntity.NAME_COLUMN, bean.getName()));
    }

    /**
     * Only the name is copied from the bean, and null comes back when the id matches no scheme.
     */
    public HolidaySchemeEntity update(HolidaySchemeBean bean) {
        HolidaySchemeEntity entity = getById(bean.getId());
        if (entity == null) {
            return null;
        }
        entity.setName(bean.getName());
        entity.save();
        return entity;
    }

    public HolidaySchemeEntity[] getAll() {
        return activeObjects.find(HolidaySchemeEntity.class);
    }

    public HolidaySchemeEntity getById(Integer id) {
        return activeObjects.get(HolidaySchemeEntity.class, id);
    }

    /**
     * Deletes only the scheme row itself. Holiday rows and users that still reference it are not
     * touched here.
     */
    public boolean delete(Integer id) {
        HolidaySchemeEntity entity = getById(id);
        if (entity == null) {
            return false;
        }
        activeObjects.delete(entity);
        return true;
    }

    /**
     * Loads every scheme and passes the whole array to a single delete call.
     */
    public void deleteAll() {
        activeObjects.delete(activeObjects.find(HolidaySchemeEntity.class));
    }
}
