/*
 * Maps the version-1 Holiday_Data table, one row per holiday with a unique date, a yearly flag and
 * a description. UpgradeTaskV2 reads these rows to copy them into the default holiday scheme.
 */
package pl.com.tt.apdc.vacationmanager.upgrade.ao.v2.db.entity;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Table;
import net.java.ao.schema.Unique;

@Preload
@Table("Holiday_Data")
public interface HolidayDataEntityV1 extends Entity {

    String ID_COLUMN = "ID";
    String DATE_COLUMN = "DATE";
    String YEARLY_COLUMN = "YEARLY";
    String DESCRIPTION_COLUMN = "DESCRIPTION";

    @Unique
    Date getDate();
    void setDate(Date date);

    Boolean getYearly();
    void setYearly(Boolean yearly);

    String getDescription();
    void setDescription(String description);

}
