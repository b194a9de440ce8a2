/*
 * Active Objects mapping of the Vacman_User table, tying one user id to a holiday scheme and a
 * workweek scheme; the string constants name its columns for use in queries.
 */
package pl.com.tt.apdc.vacationmanager.vacmanuser.db.entity;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;
import net.java.ao.schema.Unique;

import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.entity.HolidaySchemeEntity;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.db.entity.WorkweekSchemeEntity;

/**
 * Preload makes Active Objects fetch all columns each time a row is loaded.
 */
@Preload
@Table("Vacman_User")
public interface VacmanUserEntity extends Entity {

    String ID_COLUMN = "ID";

    String USER_ID_COLUMN = "USER_ID";

    String HOLIDAY_SCHEME_ID_COLUMN = "HOLIDAY_SCHEME_ID";
    String WORKWEEK_SCHEME_ID_COLUMN = "WORKWEEK_SCHEME_ID";

    /**
     * Not null and unique, so each user id has at most one row.
     */
    @NotNull
    @Unique
    Long getUserId();

    void setUserId(Long userId);

    @NotNull
    HolidaySchemeEntity getHolidayScheme();

    void setHolidayScheme(HolidaySchemeEntity holidaySchemeEntity);

    @NotNull
    WorkweekSchemeEntity getWorkweekScheme();

    void setWorkweekScheme(WorkweekSchemeEntity workweekSchemeEntity);

}
