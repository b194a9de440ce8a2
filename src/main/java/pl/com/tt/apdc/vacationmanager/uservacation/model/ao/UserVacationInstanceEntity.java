/*
 * Maps one period of a vacation definition to table User_Vacation_Inst: its start and end dates,
 * its entitled, carried-over and used day counts, and the owning definition. Vacation documents
 * point back to it through their getUserVacationInstance link.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.model.ao;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

import pl.com.tt.apdc.vacationmanager.vacationdocument.model.ao.VacationDocumentEntity;

@Preload
@Table("User_Vacation_Inst")
public interface UserVacationInstanceEntity extends Entity {
    public static final String PERIOD_START_DATE_COLUMN = "PERIOD_START_DATE";
    public static final String PERIOD_END_DATE_COLUMN = "PERIOD_END_DATE";
    public static final String ENTITLED_DAYS_COLUMN = "ENTITLED_DAYS";
    public static final String CARRY_OVER_DAYS_COLUMN = "CARRY_OVER_DAYS";
    public static final String USED_DAYS_COLUMN = "USED_DAYS";
    /**
     * Foreign key behind getUserVacationDefinition; the DAO joins on it to reach the definition's
     * user key, id and kind.
     */
    public static final String USER_VACATION_DEFINITION_ID_COLUMN = "USER_VACATION_DEFINITION_ID";

    public UserVacationDefinitionEntity getUserVacationDefinition();
    public void setUserVacationDefinition(UserVacationDefinitionEntity userVacationDefinition);

    @NotNull
    public Date getPeriodStartDate();
    public void setPeriodStartDate(Date periodStartDate);

    public Date getPeriodEndDate();
    public void setPeriodEndDate(Date periodEndDate);

    public Integer getEntitledDays();
    public void setEntitledDays(Integer entitledDays);

    public Integer getCarryOverDays();
    public void setCarryOverDays(Integer carryOverDays);

    /**
     * Also non-nullable, so a new instance needs an explicit count such as 0.
     */
    @NotNull
    public Integer getUsedDays();
    public void setUsedDays(Integer usedDays);

    @OneToMany(reverse="getUserVacationInstance")
    public VacationDocumentEntity[] getVacationDocumentEntities();
}
