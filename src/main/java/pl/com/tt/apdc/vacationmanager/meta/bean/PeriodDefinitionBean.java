/*
 * JSON form of a vacation kind's period definition, nested in VacationKindBean.
 */
package pl.com.tt.apdc.vacationmanager.meta.bean;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDefinitionModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.PeriodDefinitionValueType;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

/**
 * JAXB reads and writes the fields directly. The property order puts type first, then value, then
 * startDate.
 */
@XmlRootElement(name = "PeriodDefinition")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"type", "value", "startDate"})
public class PeriodDefinitionBean {

    private PeriodDefinitionValueType type;
    private Integer value;
    private Date startDate;

    // JAXB needs this empty constructor to read the bean back from a request body.
    public PeriodDefinitionBean() {
    }

    // Builds the bean from a stored definition. The model must not be null. Type and value are
    // copied as they are. The start date is turned into a Date at midnight in the server's default
    // zone, and stays null when the model has none.
    public PeriodDefinitionBean(PeriodDefinitionModel model) {
        this.type = model.getType();
        this.value = model.getValue();
        this.startDate = DateConverter.toDate(model.getStartDate());
    }

    public PeriodDefinitionValueType getType() {
        return type;
    }

    public void setType(PeriodDefinitionValueType type) {
        this.type = type;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
}
