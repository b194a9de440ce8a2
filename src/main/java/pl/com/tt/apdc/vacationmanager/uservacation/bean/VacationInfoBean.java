/*
 * Flat JAXB payload with root element VacationInfo, describing one vacation request: the issue and
 * vacation kind, the chosen range, a validation text, the reporter, the entitlement period and
 * several day counts. Nothing here computes or checks a value. Whoever builds the bean sets every
 * field, and the class only carries the values to XML in propOrder sequence.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field-bound JAXB type. Every bound field is listed in propOrder; JAXB rejects a context where a
 * bound field is missing from a non-empty propOrder.
 */
@XmlRootElement(name = "VacationInfo")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "issueId",
        "vacationKindId",
        "selectedStartDate",
        "selectedEndDate",
        "validation",
        "reporter",
        "periodStart",
        "periodEnd",
        "entitledDays",
        "leftoverDays",
        "usedDays",
        "reservedDays",
        "usedByThisIssueDays",
        "selectedDays"
})
public class VacationInfoBean {

    private Long issueId;

    private Integer vacationKindId;

    // These dates travel as ready-made strings, as do selectedEndDate, periodStart and periodEnd.
    // The text format is whatever the caller wrote, and JAXB does no date conversion on these four
    // fields.
    private String selectedStartDate;

    private String selectedEndDate;

    // Free text; this class gives it no structure and does not derive it from the counts below.
    private String validation;

    private String reporter;

    private String periodStart;

    private String periodEnd;

    // Day counts are boxed Integers, so an unset count stays null and its element is omitted
    // rather than written as 0. The class does not keep the counts consistent with one another;
    // for example, leftoverDays is not recomputed when usedDays or reservedDays changes.
    private Integer entitledDays;

    private Integer leftoverDays;

    private Integer usedDays;

    private Integer reservedDays;

    private Integer usedByThisIssueDays;

    // Set independently of selectedStartDate and selectedEndDate; nothing here counts the days
    // between them.
    private Integer selectedDays;

    // These accessors serve Java callers only. Field access means JAXB bypasses them, so any logic
    // added here would not run during marshalling or unmarshalling.
    public Long getIssueId() {
        return issueId;
    }

    public void setIssueId(Long issueId) {
        this.issueId = issueId;
    }

    public Integer getVacationKindId() {
        return vacationKindId;
    }

    public void setVacationKindId(Integer vacationKindId) {
        this.vacationKindId = vacationKindId;
    }

    public String getSelectedStartDate() {
        return selectedStartDate;
    }

    public void setSelectedStartDate(String selectedStartDate) {
        this.selectedStartDate = selectedStartDate;
    }

    public String getSelectedEndDate() {
        return selectedEndDate;
    }

    public void setSelectedEndDate(String selectedEndDate) {
        this.selectedEndDate = selectedEndDate;
    }

    public String getValidation() {
        return validation;
    }

    public void setValidation(String validation) {
        this.validation = validation;
    }

    public String getReporter() {
        return reporter;
    }

    public void setReporter(String reporter) {
        this.reporter = reporter;
    }

    public String getPeriodStart() {
        return periodStart;
    }

    public void setPeriodStart(String periodStart) {
        this.periodStart = periodStart;
    }

    public String getPeriodEnd() {
        return periodEnd;
    }

    public void setPeriodEnd(String periodEnd) {
        this.periodEnd = periodEnd;
    }

    public Integer getEntitledDays() {
        return entitledDays;
    }

    public void setEntitledDays(Integer entitledDays) {
        this.entitledDays = entitledDays;
    }

    public Integer getLeftoverDays() {
        return leftoverDays;
    }

    public void setLeftoverDays(Integer leftoverDays) {
        this.leftoverDays = leftoverDays;
    }

    public Integer getUsedDays() {
        return usedDays;
    }

    public void setUsedDays(Integer usedDays) {
        this.usedDays = usedDays;
    }

    public Integer getReservedDays() {
        return reservedDays;
    }

    public void setReservedDays(Integer reservedDays) {
        this.reservedDays = reservedDays;
    }

    public Integer getUsedByThisIssueDays() {
        return usedByThisIssueDays;
    }

    public void setUsedByThisIssueDays(Integer usedByThisIssueDays) {
        this.usedByThisIssueDays = usedByThisIssueDays;
    }

    public Integer getSelectedDays() {
        return selectedDays;
    }

    public void setSelectedDays(Integer selectedDays) {
        this.selectedDays = selectedDays;
    }
}
