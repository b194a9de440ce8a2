/*
 * A workweek scheme as WorkweekSchemeDAO stores it: its name and one work flag per day, Monday
 * first.
 */
package pl.com.tt.apdc.vacationmanager.workdays.workweek.model.bean;

import lombok.Data;
import lombok.NoArgsConstructor;

import pl.com.tt.apdc.vacationmanager.utils.CollectionUtils;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.db.entity.WorkweekSchemeEntity;

@Data
@NoArgsConstructor
public class WorkweekSchemeBean {

    private Integer id;
    private String name;
    private Boolean[] workweekDays;

    /**
     * A copy with the same id and its own day array.
     */
    public WorkweekSchemeBean(WorkweekSchemeBean bean) {
        this.id = bean.getId();
        this.name = bean.getName();
        this.workweekDays = bean.getWorkweekDays() != null ? bean.getWorkweekDays().clone() : null;
    }

    public WorkweekSchemeBean(WorkweekSchemeEntity entity) {
        this.id = entity.getID();
        this.name = entity.getName();
        this.workweekDays = CollectionUtils.stringToBooleanArray(entity.getWorkweekDays());
    }
}
