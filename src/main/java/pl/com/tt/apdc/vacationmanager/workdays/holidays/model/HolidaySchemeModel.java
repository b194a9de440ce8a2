/*
 * Value of a holiday scheme: its id and name.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.model;

import lombok.Builder;
import lombok.Value;
import lombok.experimental.NonFinal;

import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.entity.HolidaySchemeEntity;

@Value
@NonFinal
@Builder
public class HolidaySchemeModel {
    Integer id;
    String name;

    /**
     * Written by hand: lombok makes no builder() while the builder(..) overloads below exist.
     */
    public static HolidaySchemeModelBuilder builder() {
        return new HolidaySchemeModelBuilder();
    }

    public static HolidaySchemeModelBuilder builder(HolidaySchemeEntity entity) {
        return builder()
                .id(entity.getID())
                .name(entity.getName());
    }

    public static HolidaySchemeModelBuilder builder(HolidaySchemeModel model) {
        return builder()
                .id(model.getId())
                .name(model.getName());
    }
}
