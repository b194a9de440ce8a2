/*
 * JSON view of a Jira user in the REST answers.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.bean;

import com.atlassian.jira.user.ApplicationUser;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;
import lombok.NoArgsConstructor;

@XmlRootElement(name = "User")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "id",
        "key",
        "name",
        "displayName"
})
@Data
@NoArgsConstructor
public class UserBean {

    private Long id;
    private String key;
    private String name;
    private String displayName;

    // Copies the four values once, so later changes to the user do not show here. The user must
    // not be null.
    public UserBean(ApplicationUser user) {
        this.id = user.getId();
        this.key = user.getKey();
        this.name = user.getName();
        this.displayName = user.getDisplayName();
    }
}
