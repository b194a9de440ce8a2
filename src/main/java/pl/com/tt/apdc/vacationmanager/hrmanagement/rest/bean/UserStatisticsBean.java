/*
 * Statistics of one user over a date range: the request names the user and the range, the answer
 * adds the user, the free days and the user's instances of every vacation kind in that range.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean;

import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserBean;

@XmlRootElement(name = "UserStatisticsBean")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "userKey",
        "startDate",
        "endDate",
        "user",
        "freeDays",
        "vacationKindInstances"
})
public class UserStatisticsBean {

    private String userKey;
    private Date startDate;
    private Date endDate;
    private UserBean user;
    private List<Date> freeDays;
    private List<VacationKindStatisticsBean> vacationKindInstances;

    // JAXB needs a no-argument constructor to unmarshal.
    public UserStatisticsBean() {

    }

    public String getUserKey() {
        return userKey;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public List<Date> getFreeDays() {
        return freeDays;
    }

    public void setFreeDays(List<Date> freeDays) {
        this.freeDays = freeDays;
    }

    public List<VacationKindStatisticsBean> getVacationKindInstances() {
        return vacationKindInstances;
    }

    public void setVacationKindInstances(List<VacationKindStatisticsBean> vacationKindInstances) {
        this.vacationKindInstances = vacationKindInstances;
    }
}
