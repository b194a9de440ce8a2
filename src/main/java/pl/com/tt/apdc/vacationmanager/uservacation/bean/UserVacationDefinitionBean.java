/*
 * Carries one user vacation definition as the JAXB root element UserVacationDefinitionBean. It can
 * be filled field by field, through the all-values constructor, or from a
 * UserVacationDefinitionModel. Field binding means JAXB reads and writes the fields directly, in
 * propOrder order.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.bean;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;

@XmlRootElement(name = "UserVacationDefinitionBean")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "id",
        "userKey",
        "startDate",
        "validThrough",
        "dayLimit"
})
public class UserVacationDefinitionBean {

    private Integer id;
    private String userKey;
    private Date startDate;
    private Date validThrough;
    // Boxed, so a missing limit stays null and is left out of the XML rather than written as 0.
    private Integer dayLimit;

    // JAXB needs a no-argument constructor to create the object when unmarshalling; every field
    // stays null until it is set.
    public UserVacationDefinitionBean(){

    }

    public UserVacationDefinitionBean(Integer id, String userKey, Date startDate, Date validThrough, Integer dayLimit) {
        this.id = id;
        this.userKey = userKey;
        this.startDate = startDate;
        this.validThrough = validThrough;
        this.dayLimit = dayLimit;
    }

    // Copies the model's id, user key, dates and day limit. The model's vacation kind has no field
    // here and is dropped. A null model throws NullPointerException on the first getter.
    public UserVacationDefinitionBean(UserVacationDefinitionModel model){
        this.id = model.getId();
        this.userKey = model.getUserKey();
        this.startDate = model.getStartDate();
        this.validThrough = model.getValidThrough();
        this.dayLimit = model.getDayLimit();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getValidThrough() {
        return validThrough;
    }

    public void setValidThrough(Date validThrough) {
        this.validThrough = validThrough;
    }

    public Integer getDayLimit() {
        return dayLimit;
    }

    public void setDayLimit(Integer dayLimit) {
        this.dayLimit = dayLimit;
    }

}
