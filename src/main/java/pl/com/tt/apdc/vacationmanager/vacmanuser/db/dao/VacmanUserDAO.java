/*
 * Stores and reads the plugin's per-user records in Active Objects, each linking a Jira user id to
 * a holiday scheme and a workweek scheme. create and update take a bean and turn its scheme ids
 * into scheme entities through the two scheme DAOs before writing. The other methods find records
 * by primary key, user id or scheme id, or delete them.
 */
package pl.com.tt.apdc.vacationmanager.vacmanuser.db.dao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.inject.Named;

import net.java.ao.DBParam;
import net.java.ao.Query;

import pl.com.tt.apdc.vacationmanager.vacmanuser.db.entity.VacmanUserEntity;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.bean.VacmanUserBean;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.dao.HolidaySchemeDAO;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.db.dao.WorkweekSchemeDAO;

@Named
public class VacmanUserDAO {

    private final ActiveObjects activeObjects;
    private final HolidaySchemeDAO holidaySchemeDAO;
    private final WorkweekSchemeDAO workweekSchemeDAO;

    @Inject
    public VacmanUserDAO(@ComponentImport ActiveObjects activeObjects, HolidaySchemeDAO holidaySchemeDAO, WorkweekSchemeDAO workweekSchemeDAO) {
        this.activeObjects = activeObjects;
        this.holidaySchemeDAO = holidaySchemeDAO;
        this.workweekSchemeDAO = workweekSchemeDAO;
    }


    public VacmanUserEntity create(VacmanUserBean bean) {

        // The scheme columns receive the entities loaded by id, which Active Objects stores as
        // references. The user id column gets the bean value as is.
        return activeObjects.create(VacmanUserEntity.class,
                new DBParam("USER_ID", bean.getUserId()),

                new DBParam("HOLIDAY_SCHEME_ID", holidaySchemeDAO.getById(bean.getHolidaySchemeId())),
                new DBParam("WORKWEEK_SCHEME_ID", workweekSchemeDAO.getById(bean.getWorkweekSchemeId()))
        );
    }


    public VacmanUserEntity update(VacmanUserBean bean) {
        final VacmanUserEntity entity = this.get(bean.getId());
        if (entity == null) {
            return null;
        }

        entity.setUserId(bean.getUserId());

        entity.setHolidayScheme(holidaySchemeDAO.getById(bean.getHolidaySchemeId()));
        entity.setWorkweekScheme(workweekSchemeDAO.getById(bean.getWorkweekSchemeId()));
        // Setters change only the in-memory entity, and save() is what writes them, so without it
        // the update would be lost. All three fields are overwritten from the bean, not just the
        // changed ones.
        entity.save();
        return entity;
    }


    public VacmanUserEntity[] getAll() {
        return activeObjects.find(VacmanUserEntity.class);
    }

    public VacmanUserEntity get(Integer id) {
        return activeObjects.get(VacmanUserEntity.class, id);
    }

    public VacmanUserEntity getByUserId(Long userId) {
        VacmanUserEntity[] entityList = activeObjects.find(VacmanUserEntity.class,
                Query.select().where("USER_ID = ?", userId));
        // If several rows share the user id, only the first one found is returned, and no match
        // gives null.
        if (entityList.length > 0) {
            return entityList[0];
        } else {
            return null;
        }
    }

    public VacmanUserEntity[] getByHolidaySchemeId(Integer holidaySchemeId) {
        return activeObjects.find(VacmanUserEntity.class,
                Query.select().where("HOLIDAY_SCHEME_ID = ?", holidaySchemeId));
    }

    public VacmanUserEntity[] getByWorkweekSchemeId(Integer workweekSchemeId) {
        return activeObjects.find(VacmanUserEntity.class,
                Query.select().where("WORKWEEK_SCHEME_ID = ?", workweekSchemeId));
    }

    public boolean delete(Integer id) {
        final VacmanUserEntity entity = this.get(id);
        // An unknown id returns false without touching the database.
        if (entity == null) {
            return false;
        }
        this.activeObjects.delete(entity);
        return true;
    }

    public void deleteAll() {
        // Loads every record and deletes them in one call. An empty table passes an empty array.
        this.activeObjects.delete(this.getAll());
    }

}
