/*
 * REST form of one user vacation instance: its period, its day counts and the keys of the
 * requests booked on it. HR sends it back with a changed entitlement (and, for one-time kinds, new
 * dates).
 */
package pl.com.tt.apdc.vacationmanager.uservacation.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.VacationDocumentModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;

/**
 * JAXB writes the fields directly when it reads a request, so only getters are needed. The
 * property order sets the order of the JSON keys.
 */
@XmlRootElement(name = "UserVacationInstanceBean")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "id",
        "startDate",
        "endDate",
        "entitledDays",
        "carryOverDays",
        "usedDays",
        "availableDays",
        "issueKeys"
})
public class UserVacationInstanceBean {

    private Integer id;
    private Date startDate;
    private Date endDate;
    private Integer entitledDays;
    private Integer carryOverDays;
    private Integer usedDays;
    private Integer availableDays;
    // Keys of the issues whose vacation documents point at this instance. The list is empty, not
    // null, when the bean is built from a model with no documents, but it is null after reading a
    // body that leaves it out.
    private List<String> issueKeys;

    // JAXB needs a no-argument constructor to unmarshal.
    public UserVacationInstanceBean() {

    }

    // Copies the period and the four day counts from the model as they are, so availableDays is
    // not recomputed here. It then asks the document service once per bean for the instance's
    // documents, so building many beans makes one lookup each.
    public UserVacationInstanceBean(UserVacationInstanceModel instance, VacationDocumentService vacationDocumentService) {
        this.id = instance.getId();
        this.startDate = instance.getPeriodStartDate();
        this.endDate = instance.getPeriodEndDate();
        this.entitledDays = instance.getEntitledDays();
        this.carryOverDays = instance.getCarryOverDays();
        this.usedDays = instance.getUsedDays();
        this.availableDays = instance.getAvailableDays();
        this.issueKeys = new ArrayList<>();
        // Keys follow the order the document service returns them in. A duplicate document adds
        // its key twice.
        for (VacationDocumentModel document : vacationDocumentService.getByVacationInstance(instance)) {
            this.issueKeys.add(document.getIssue().getKey());
        }
    }

    public Integer getId() {
        return id;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Integer getEntitledDays() {
        return entitledDays;
    }

    public Integer getCarryOverDays() {
        return carryOverDays;
    }

    public Integer getUsedDays() {
        return usedDays;
    }

    public Integer getAvailableDays() {
        return availableDays;
    }

    public List<String> getIssueKeys() {
        return issueKeys;
    }
}
