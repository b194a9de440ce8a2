/*
 * Maps the version-1 Workdays table, whose single string column holds the weekday flags that
 * UpgradeTaskV2 converts to a Boolean array.
 */
package pl.com.tt.apdc.vacationmanager.upgrade.ao.v2.db.entity;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

@Preload
@Table("Workdays")
public interface WorkdaysEntityV1 extends Entity {

    String ID_COLUMN = "ID";
    String WORKDAYS_COLUMN = "WORKDAYS";

    String getWorkdays();

    void setWorkdays(String workdays);
}
