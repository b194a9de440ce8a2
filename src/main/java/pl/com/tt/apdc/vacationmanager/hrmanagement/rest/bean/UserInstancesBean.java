/*
 * REST form of one user's vacation instances within a statistics answer.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationInstanceBean;

/**
 * Field access makes JAXB read and write the two fields directly, and propOrder puts userKey
 * before instances in the output.
 */
@XmlRootElement(name = "UserInstancesBean")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "userKey",
        "instances"
})
public class UserInstancesBean {

    private String userKey;
    // The list starts empty because there is no setter: addInstance is the only way to fill it,
    // and getInstances returns this same list.
    private List<UserVacationInstanceBean> instances = new ArrayList<>();

    // JAXB needs a no-argument constructor to unmarshal.
    public UserInstancesBean() {

    }

    // Used when building an answer. The no-argument constructor leaves userKey null for JAXB to
    // fill.
    public UserInstancesBean(String userKey) {
        this.userKey = userKey;
    }

    public void addInstance(UserVacationInstanceBean instance) {
        this.instances.add(instance);
    }

    public String getUserKey() {
        return userKey;
    }

    public List<UserVacationInstanceBean> getInstances() {
        return instances;
    }
}
