/*
 * Maps a user's vacation definition to the ActiveObjects table User_Vacation_Def: a user key,
 * start and valid-through dates, a day limit and a link to one vacation kind, with @Preload
 * loading these columns eagerly.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.model.ao;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindEntity;

@Preload
@Table("User_Vacation_Def")
public interface UserVacationDefinitionEntity extends Entity {

    /**
     * The DAOs use these names verbatim in DBParam values and SQL strings, so they must match the
     * columns built from the getters.
     */
    public static final String ID_COLUMN = "ID";
    public static final String USER_KEY_COLUMN = "USER_KEY";
    public static final String START_DATE_COLUMN = "START_DATE";
    public static final String VALID_THROUGH_COLUMN = "VALID_THROUGH";
    public static final String DAY_LIMIT_COLUMN = "DAY_LIMIT";

    public String getUserKey();
    public void setUserKey(String userKey);

    public Date getStartDate();
    public void setStartDate(Date startDate);

    public Date getValidThrough();
    public void setValidThrough(Date validThrough);

    public Integer getDayLimit();
    public void setDayLimit(Integer dayLimit);

    public VacationKindEntity getVacationKind();
    public void setVacationKind(VacationKindEntity vacationKind);

    /**
     * Not a stored column: it is filled from the instances whose getUserVacationDefinition points
     * at this definition.
     */
    @OneToMany(reverse="getUserVacationDefinition")
    public UserVacationInstanceEntity[] getUserVacationInstanceEntities();
}
