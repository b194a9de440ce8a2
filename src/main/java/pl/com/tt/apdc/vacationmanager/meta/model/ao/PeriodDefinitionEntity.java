/*
 * Persistent row in the Period_Definition table that defines a period length. The length is a
 * number of units of a value type, counted from a start date, and the row is linked to one
 * vacation kind.
 */
package pl.com.tt.apdc.vacationmanager.meta.model.ao;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Preload
@Table("Period_Definition")
public interface PeriodDefinitionEntity extends Entity {
    /**
     * Column names used as DBParam keys when a period row is created.
     */
    String TYPE_COLUMN = "TYPE";
    String VALUE_COLUMN = "VALUE";
    String START_DATE_COLUMN = "START_DATE";

    VacationKindEntity getVacationKind();
    void setVacationKind(VacationKindEntity vacationKind);

    @NotNull
    Integer getValue();

    void setValue(Integer value);

    @NotNull
    PeriodDefinitionValueType getType();
    void setType(PeriodDefinitionValueType type);

    @NotNull
    Date getStartDate();

    void setStartDate(Date startDate);
}
