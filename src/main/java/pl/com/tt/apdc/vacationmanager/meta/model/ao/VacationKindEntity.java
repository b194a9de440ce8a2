/*
 * Persistent row in the Vacation_Kind table. It holds a kind's name, linked issue type, one-time
 * or recurring type, and its limit and carry-over flags. It also reaches its optional period
 * definition and the user vacation definitions that reference it.
 */
package pl.com.tt.apdc.vacationmanager.meta.model.ao;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.OneToOne;
import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationDefinitionEntity;

@Preload
@Table("Vacation_Kind")
public interface VacationKindEntity extends Entity {

    /**
     * Column names passed as DBParam keys on creation and used in query where clauses.
     */
    String ID_COLUMN = "ID";
    String NAME_COLUMN = "NAME";
    String ISSUE_TYPE_ID_COLUMN = "ISSUE_TYPE_ID";
    String VACATION_KIND_TYPE_COLUMN = "VACATION_KIND_TYPE";
    String VALID_THROUGH_COLUMN = "VALID_THROUGH";
    String HAS_DAY_LIMIT_COLUMN = "HAS_DAY_LIMIT";
    String DEFAULT_DAY_LIMIT_COLUMN = "DEFAULT_DAY_LIMIT";
    String CARRY_OVER_COLUMN = "CARRY_OVER";


    @NotNull
    String getName();

    void setName(String name);

    String getIssueTypeId();

    void setIssueTypeId(String issueTypeId);

    VacationKindType getVacationKindType();

    void setVacationKindType(VacationKindType vacationKindType);

    Boolean getValidThrough();

    void setValidThrough(Boolean validThrough);

    Boolean getHasDayLimit();

    void setHasDayLimit(Boolean hasDayLimit);

    Integer getDefaultDayLimit();

    void setDefaultDayLimit(Integer defaultDayLimit);

    Boolean getCarryOver();

    void setCarryOver(Boolean carryOver);

    /**
     * Resolved from the period definition row whose vacation kind reference points here, so it
     * stays null until such a row exists.
     */
    @OneToOne
    PeriodDefinitionEntity getPeriodDefinition();

    @OneToMany(reverse = "getVacationKind")
    UserVacationDefinitionEntity[] getUserVacationDefinitionEntities();
}
