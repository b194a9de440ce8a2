/*
 * A holiday scheme as HolidaySchemeDAO stores it.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean;

import lombok.Data;
import lombok.NoArgsConstructor;

import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;

@Data
@NoArgsConstructor
public class HolidaySchemeBean {

    private Integer id;
    private String name;

    /**
     * Takes only the id and name, so later changes to the model don't reach the bean. The model
     * must not be null.
     */
    public HolidaySchemeBean(HolidaySchemeModel model) {
        this.id = model.getId();
        this.name = model.getName();
    }
}
