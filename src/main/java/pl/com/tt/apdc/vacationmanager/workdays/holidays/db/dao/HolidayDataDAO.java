/*
 * Persists holiday entries through Active Objects, turning HolidayDataBean values into
 * HolidayDataEntity rows and reading them back by id, by scheme, by exact date or by an inclusive
 * date range. The holiday scheme reference is resolved through HolidaySchemeDAO on create and
 * update, so the scheme must already exist under the bean's scheme id. Queries filter on the
 * column-name constants declared on the entity interface.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.db.dao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;

import javax.inject.Inject;
import javax.inject.Named;

import net.java.ao.DBParam;
import net.java.ao.Query;

import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.entity.HolidayDataEntity;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidayDataBean;

@Named
public class HolidayDataDAO {

    private final ActiveObjects activeObjects;
    private final HolidaySchemeDAO holidaySchemeDAO;

    @Inject
    public HolidayDataDAO(@ComponentImport ActiveObjects activeObjects,
                          HolidaySchemeDAO holidaySchemeDAO) {
        this.activeObjects = activeObjects;
        this.holidaySchemeDAO = holidaySchemeDAO;
    }

    /**
     * The scheme column receives the HolidaySchemeEntity looked up by the bean's scheme id, not
     * the raw integer.
     */
    public HolidayDataEntity create(HolidayDataBean bean) {
        return activeObjects.create(HolidayDataEntity.class,
                new DBParam(HolidayDataEntity.DATE_COLUMN, bean.getDate()),
                new DBParam(HolidayDataEntity.YEARLY_COLUMN, bean.getYearly()),
                new DBParam(HolidayDataEntity.DESCRIPTION_COLUMN, bean.getDescription()),
                new DBParam(HolidayDataEntity.HOLIDAY_SCHEME_ID_COLUMN, holidaySchemeDAO.getById(bean.getHolidaySchemeId())));
    }

    /**
     * Returns null when no row has the bean's id, so callers must tell a missing row from a saved
     * one. All four fields are overwritten from the bean, nulls included, and save() writes them
     * together.
     */
    public HolidayDataEntity update(HolidayDataBean bean) {
        HolidayDataEntity entity = getById(bean.getId());
        if (entity == null) {
            return null;
        }
        entity.setDate(bean.getDate());
        entity.setYearly(bean.getYearly());
        entity.setDescription(bean.getDescription());
        entity.setHolidayScheme(holidaySchemeDAO.getById(bean.getHolidaySchemeId()));
        entity.save();
        return entity;
    }

    public HolidayDataEntity[] getAll() {
        return activeObjects.find(HolidayDataEntity.class);
    }

    public HolidayDataEntity[] getAllForHolidayScheme(Integer holidaySchemeId) {
        return activeObjects.find(HolidayDataEntity.class,
                Query.select().where(HolidayDataEntity.HOLIDAY_SCHEME_ID_COLUMN + " = ?",
                        holidaySchemeId));
    }

    public HolidayDataEntity getById(Integer id) {
        return activeObjects.get(HolidayDataEntity.class, id);
    }

    /**
     * Matches both the scheme and the exact date, and returns null when nothing matches. The query
     * has no ORDER BY, so if several rows share that pair, the one returned is whichever the
     * database lists first.
     */
    public HolidayDataEntity getByDate(Integer holidaySchemeModelId, LocalDate date){
        HolidayDataEntity[] entityList = activeObjects.find(HolidayDataEntity.class,
                Query.select().where( HolidayDataEntity.HOLIDAY_SCHEME_ID_COLUMN+" = ? " +
                        "AND " + HolidayDataEntity.DATE_COLUMN+ " = ? ",holidaySchemeModelId,DateConverter.toDate(date)));
        if(entityList.length > 0){
            return entityList[0];
        }
        return null;
    }

    /**
     * Both bounds are inclusive and results come back sorted by date ascending. For example,
     * 2024-12-24 to 2024-12-26 returns the rows on the 24th, 25th and 26th.
     */
    public HolidayDataEntity[] getByDate(Integer holidaySchemeId, LocalDate startDate, LocalDate endDate){
        return activeObjects.find(HolidayDataEntity.class,
                Query.select().where( HolidayDataEntity.HOLIDAY_SCHEME_ID_COLUMN+" = ? " +
                        "AND " + HolidayDataEntity.DATE_COLUMN+ " >= ? "+
                        "AND " + HolidayDataEntity.DATE_COLUMN+ " <= ?",
                        holidaySchemeId,DateConverter.toDate(startDate),DateConverter.toDate(endDate)).order(HolidayDataEntity.DATE_COLUMN));
    }

    /**
     * Reports false instead of failing when the id is unknown.
     */
    public boolean delete(Integer id) {
        HolidayDataEntity entity = getById(id);
        if (entity == null) {
            return false;
        }
        activeObjects.delete(entity);
        return true;
    }

    public void deleteAll() {
        activeObjects.delete(activeObjects.find(HolidayDataEntity.class));
    }
}
