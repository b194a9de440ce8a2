/*
 * Statistics of one vacation kind over a date range: the request names the kind and the range,
 * the answer adds the kind and each user's instances in that range.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import pl.com.tt.apdc.vacationmanager.meta.bean.VacationKindBean;

/**
 * JAXB works on the fields directly, and the elements follow propOrder. The request part (id and
 * dates) comes first, then the kind and the per-user instances that the answer adds.
 */
@XmlRootElement(name = "VacationKindStatisticsBean")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "vacationKindId",
        "startDate",
        "endDate",
        "vacationKind",
        "userInstances"
})
public class VacationKindStatisticsBean {

    // The id of the requested vacation kind. The matching VacationKindBean is set separately
    // through setVacationKind.
    private Integer vacationKindId;
    // Together with endDate, marks the range of the request. Each is a java.util.Date and may stay
    // null, since nothing here checks it.
    private Date startDate;
    private Date endDate;
    private VacationKindBean vacationKind;
    // Starts as an empty list and has no setter, so addUserInstance is how entries are added.
    // getUserInstances returns this same mutable list.
    private List<UserInstancesBean> userInstances = new ArrayList<>();

    // JAXB needs a no-argument constructor to unmarshal.
    public VacationKindStatisticsBean() {

    }

    public Integer getVacationKindId() {
        return vacationKindId;
    }

    public void setVacationKindId(Integer vacationKindId) {
        this.vacationKindId = vacationKindId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public VacationKindBean getVacationKind() {
        return vacationKind;
    }

    public void setVacationKind(VacationKindBean vacationKind) {
        this.vacationKind = vacationKind;
    }

    public List<UserInstancesBean> getUserInstances() {
        return userInstances;
    }

    // Appends in call order with no check for duplicates, so adding the same user twice gives two
    // entries.
    public void addUserInstance(UserInstancesBean userInstance) {
        this.userInstances.add(userInstance);
    }
}
