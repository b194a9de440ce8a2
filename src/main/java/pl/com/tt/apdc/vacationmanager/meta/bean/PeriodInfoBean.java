/*
 * Holds period information for XML exchange through JAXB, bound as the root element PeriodInfo. It
 * carries a period definition (type, value, start date), a check date with a count, a single start
 * and end date, and four lists of dates split into future and past starts and ends. There is no
 * logic: setters store the given object and getters return that same reference, so the lists are
 * shared with the caller rather than copied.
 */
package pl.com.tt.apdc.vacationmanager.meta.bean;

import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import pl.com.tt.apdc.vacationmanager.meta.model.ao.PeriodDefinitionValueType;

/**
 * With field access, JAXB binds the private fields directly rather than the accessors. Each
 * propOrder entry must name an existing field, so renaming a field without updating this list
 * makes the JAXB context fail to build.
 */
@XmlRootElement(name = "PeriodInfo") 
@XmlAccessorType(XmlAccessType.FIELD) 
@XmlType(name = "", propOrder = { "periodType", "periodValue", "periodStartDate",   
            "checkDate", "checkDatesCount", "startDate", "endDate", "futureStartDates", "futureEndDates",
            "pastStartDates", "pastEndDates" })
public class PeriodInfoBean {
	
	private PeriodDefinitionValueType periodType;
    private Integer periodValue;
    private Date periodStartDate;
    private Date checkDate;
    private Integer checkDatesCount;

    private Date startDate;
    private Date endDate;

    // The four date lists are independent of each other. Nothing here keeps the start and end
    // lists the same length or paired by index, so callers that read them as pairs must fill them
    // together.
    private List<Date> futureStartDates;
    private List<Date> futureEndDates;
    private List<Date> pastStartDates;
    private List<Date> pastEndDates;

    
	public PeriodDefinitionValueType getPeriodType() {
		return periodType;
	}

	public void setPeriodType(PeriodDefinitionValueType periodType) {
		this.periodType = periodType;
	}

	public Integer getPeriodValue() {
		return periodValue;
	}

	public void setPeriodValue(Integer periodValue) {
		this.periodValue = periodValue;
	}

	public Date getPeriodStartDate() {
		return periodStartDate;
	}

	public void setPeriodStartDate(Date periodStartDate) {
		this.periodStartDate = periodStartDate;
	}

	public Date getCheckDate() {
		return checkDate;
	}

	public void setCheckDate(Date checkDate) {
		this.checkDate = checkDate;
	}

	public Integer getCheckDatesCount() {
		return checkDatesCount;
	}

	public void setCheckDatesCount(Integer checkDatesCount) {
		this.checkDatesCount = checkDatesCount;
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

	public List<Date> getFutureStartDates() {
		return futureStartDates;
	}

	public void setFutureStartDates(List<Date> futureStartDates) {
		this.futureStartDates = futureStartDates;
	}

	public List<Date> getFutureEndDates() {
		return futureEndDates;
	}

	public void setFutureEndDates(List<Date> futureEndDates) {
		this.futureEndDates = futureEndDates;
	}

	public List<Date> getPastStartDates() {
		return pastStartDates;
	}

	public void setPastStartDates(List<Date> pastStartDates) {
		this.pastStartDates = pastStartDates;
	}

	public List<Date> getPastEndDates() {
		return pastEndDates;
	}

	public void setPastEndDates(List<Date> pastEndDates) {
		this.pastEndDates = pastEndDates;
	}

}
