/*
 * Active Objects mapping for one holiday: its date, whether it recurs yearly, a description and
 * the scheme it belongs to, loaded eagerly via @Preload.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.db.entity;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Preload
@Table("Holiday_Data_V2")
public interface HolidayDataEntity extends Entity {

    /**
     * Column names that HolidayDataDAO uses to build query strings and DBParam values, so they
     * must match the generated column names.
     */
    String ID_COLUMN = "ID";
    String DATE_COLUMN = "DATE";
    String YEARLY_COLUMN = "YEARLY";
    String DESCRIPTION_COLUMN = "DESCRIPTION";
    String HOLIDAY_SCHEME_ID_COLUMN = "HOLIDAY_SCHEME_ID";

    Date getDate();

    void setDate(Date date);

    Boolean getYearly();

    void setYearly(Boolean yearly);

    String getDescription();

    void setDescription(String description);

    @NotNull
    HolidaySchemeEntity getHolidayScheme();

    void setHolidayScheme(HolidaySchemeEntity holidayScheme);
}
