/*
 * Active Objects mapping for a named holiday scheme. Its two @OneToMany getters list the holiday
 * rows and the users whose getHolidayScheme points at this scheme.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.db.entity;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

import pl.com.tt.apdc.vacationmanager.vacmanuser.db.entity.VacmanUserEntity;

@Preload
@Table("Holiday_Scheme")
public interface HolidaySchemeEntity extends Entity {

    String ID_COLUMN = "ID";
    String NAME_COLUMN = "NAME";


    String getName();

    void setName(String name);

    @OneToMany(reverse = "getHolidayScheme")
    HolidayDataEntity[] getHolidayDataEntities();

    @OneToMany(reverse = "getHolidayScheme")
    VacmanUserEntity[] getVacmanUserEntities();

}
