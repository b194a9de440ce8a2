/*
 * Value object for a workweek scheme with one flag per weekday, built from a bean whose day array
 * is cloned, so later changes to the bean's array do not reach the model.
 */
package pl.com.tt.apdc.vacationmanager.workdays.workweek.model;

import java.time.DayOfWeek;

import lombok.Builder;
import lombok.Value;
import lombok.experimental.NonFinal;

import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.bean.WorkweekSchemeBean;

@Value
@NonFinal
@Builder
public class WorkweekSchemeModel {
    Integer id;
    String name;
    Boolean[] workweekDays;

    public Boolean isWorkweekDay(DayOfWeek dayOfWeek) {
        // The index is the ISO day number minus one: MONDAY (1) reads index 0 and SUNDAY (7) reads
        // index 6, so the array needs seven entries.
        return workweekDays[dayOfWeek.getValue() - 1];
    }

    public static WorkweekSchemeModelBuilder builder(WorkweekSchemeBean bean) {
        return new WorkweekSchemeModelBuilder()
                .id(bean.getId())
                .name(bean.getName())
                .workweekDays(bean.getWorkweekDays() != null ? bean.getWorkweekDays().clone() : null);
    }
}
