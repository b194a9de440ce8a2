/*
 * JAXB bean used by the bulk scheme endpoints as both request and response; field access maps the
 * two fields directly, in the order userNames then schemeId.
 */
package pl.com.tt.apdc.vacationmanager.vacmanuser.rest.bean;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "UsersSchemeBean")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "userNames",
        "schemeId"
})
public class UsersSchemeBean {

    // On the way back the endpoints replace this with only the names actually updated.
    private List<String> userNames;

    private Integer schemeId;

    public List<String> getUserNames() {
        return userNames;
    }

    public Integer getSchemeId() {
        return schemeId;
    }

    public void setUserNames(List<String> userNames) {
        this.userNames = userNames;
    }

    public void setSchemeId(Integer schemeId) {
        this.schemeId = schemeId;
    }
}
