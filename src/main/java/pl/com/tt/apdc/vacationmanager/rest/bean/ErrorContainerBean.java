/*
 * JSON body of a refused REST call: error messages by code, e.g. {"errors":{"1":"..."}}.
 */
package pl.com.tt.apdc.vacationmanager.rest.bean;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "ErrorContainer")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"errors"})
public class ErrorContainerBean {

    private Map<Integer, String> errors = new LinkedHashMap<>();

    public ErrorContainerBean() {
    }

    /**
     * Returns this bean, so calls can be chained.
     */
    public ErrorContainerBean add(int code, String message) {
        errors.put(code, message);
        return this;
    }

    public Map<Integer, String> getErrors() {
        return errors;
    }
}
