/*
 * Serializable XML form of a vacation kind, bound by JAXB as the root element VacationKind. The
 * copying constructor takes a VacationKindModel and flattens its fields, turning its period
 * definition into a nested PeriodDefinitionBean. The no-argument constructor and the setters let
 * JAXB fill an instance when reading XML. The model's description has no field here and is not
 * copied.
 */
package pl.com.tt.apdc.vacationmanager.meta.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;

@XmlRootElement(name = "VacationKind")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
	    "id",
	    "name",
	    "issueTypeId",
	    "vacationKindType",
	    "validThrough",
	    "hasDayLimit",
	    "carryOver",
	    "defaultDayLimit",
	    "periodDefinition"

	})
public class VacationKindBean {
	private Integer id;
    private String name;
    private String issueTypeId;
    private VacationKindType vacationKindType;
    // These three flags are primitives, so an element missing from incoming XML leaves them false,
    // while the Integer and object fields stay null.
    private boolean validThrough;
    private boolean hasDayLimit;
    private boolean carryOver;
    private Integer defaultDayLimit;
    private PeriodDefinitionBean periodDefinition;

	
	// JAXB needs a no-argument constructor to bind the type.
	public VacationKindBean() {
	}

	// Copies each value from the model, which must not be null. The three flags come from boolean
	// getters, so they are always set.
	public VacationKindBean(VacationKindModel vacationKind) {

		this.id = vacationKind.getId();
		this.name = vacationKind.getName();
		this.issueTypeId = vacationKind.getIssueTypeId();
		this.vacationKindType = vacationKind.getVacationKindType();
		this.validThrough = vacationKind.isValidThrough();
		this.hasDayLimit = vacationKind.isHasDayLimit();
		this.carryOver = vacationKind.isCarryOver();
		this.defaultDayLimit = vacationKind.getDefaultDayLimit();
		// The nested bean is made only when the model has a period definition. Otherwise the field
		// stays null and JAXB writes no periodDefinition element.
		if (vacationKind.getPeriodDefinition() != null)
			this.periodDefinition = new PeriodDefinitionBean(vacationKind.getPeriodDefinition());	
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIssueTypeId() {
		return issueTypeId;
	}

	public void setIssueTypeId(String issueTypeId) {
		this.issueTypeId = issueTypeId;
	}

	public VacationKindType getVacationKindType() {
		return vacationKindType;
	}

	public void setVacationKindType(VacationKindType vacationKindType) {
		this.vacationKindType = vacationKindType;
	}

	public boolean isValidThrough() {
		return validThrough;
	}

	public void setValidThrough(boolean validThrough) {
		this.validThrough = validThrough;
	}

	public boolean isHasDayLimit() {
		return hasDayLimit;
	}

	public void setHasDayLimit(boolean hasDayLimit) {
		this.hasDayLimit = hasDayLimit;
	}

	public boolean isCarryOver() {
		return carryOver;
	}

	public void setCarryOver(boolean carryOver) {
		this.carryOver = carryOver;
	}

	public Integer getDefaultDayLimit() {
		return defaultDayLimit;
	}

	public void setDefaultDayLimit(Integer defaultDayLimit) {
		this.defaultDayLimit = defaultDayLimit;
	}

	public PeriodDefinitionBean getPeriodDefinition() {
		return periodDefinition;
	}

	public void setPeriodDefinition(PeriodDefinitionBean periodDefinition) {
		this.periodDefinition = periodDefinition;
	}

	
	

}
