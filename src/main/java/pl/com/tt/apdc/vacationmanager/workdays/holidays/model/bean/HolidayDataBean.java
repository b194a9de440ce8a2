/*
 * JSON form of a holiday in the holiday REST calls; also carries the old holidays through the
 * model version 2 upgrade.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;
import lombok.NoArgsConstructor;

import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidayDataModel;

@XmlRootElement(name = "HolidayData")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "id",
        "date",
        "yearly",
        "description",
        "holidaySchemeId"
})
@Data
@NoArgsConstructor
public class HolidayDataBean {

    private Integer id;
    private Date date;
    private Boolean yearly;
    private String description;
    private Integer holidaySchemeId;

    // Copies each field from the model and converts the date with DateConverter.toDate. The model
    // itself must not be null.
    public HolidayDataBean(HolidayDataModel model) {
        this.id = model.getId();
        this.date = DateConverter.toDate(model.getDate());
        this.yearly = model.getYearly();
        this.description = model.getDescription();
        // A holiday without a scheme leaves holidaySchemeId null rather than failing on the
        // missing scheme.
        if (model.getHolidayScheme() != null) {
            this.holidaySchemeId = model.getHolidayScheme().getId();
        }
    }
}
