/*
 * Declares the ActiveObjects table for workweek schemes: a name, the day flags kept as one string,
 * and the users whose getWorkweekScheme reference points at this row.
 */
package pl.com.tt.apdc.vacationmanager.workdays.workweek.db.entity;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

import pl.com.tt.apdc.vacationmanager.vacmanuser.db.entity.VacmanUserEntity;

/**
 * Makes the columns load together with each fetched row.
 */
@Preload
@Table("Workweek_Scheme")
public interface WorkweekSchemeEntity extends Entity {
    String ID_COLUMN = "ID";
    String NAME_COLUMN = "NAME";
    String WORKWEEK_DAYS_COLUMN = "WORKWEEK_DAYS";

    String getName();
    void setName(String name);

    String getWorkweekDays();
    void setWorkweekDays(String workweekDays);

    @OneToMany(reverse = "getWorkweekScheme")
    VacmanUserEntity[] getVacmanUserEntities();
}
