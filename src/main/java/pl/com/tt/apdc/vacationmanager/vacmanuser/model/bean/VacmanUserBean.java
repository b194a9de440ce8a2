/*
 * Flat, id-only form of a vacation user for JAXB serialization, with element order fixed by
 * propOrder; it is built from either a model or an entity and can be read back into a model by
 * VacmanUserModel.builder.
 */
package pl.com.tt.apdc.vacationmanager.vacmanuser.model.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;
import lombok.NoArgsConstructor;

import pl.com.tt.apdc.vacationmanager.vacmanuser.db.entity.VacmanUserEntity;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;

@XmlRootElement(name = "VacmanUser")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "id",
        "userId",
        "holidaySchemeId",
        "workweekSchemeId"
})
@Data
@NoArgsConstructor
public class VacmanUserBean {

    private Integer id;
    private Long userId;
    private Integer holidaySchemeId;
    private Integer workweekSchemeId;

    // A null user or scheme leaves the matching id null rather than throwing.
    public VacmanUserBean(VacmanUserModel model) {
        this.id = model.getId();
        if(model.getUser()!=null) {
            this.userId = model.getUser().getId();
        }
        if(model.getHolidayScheme()!=null) {
            this.holidaySchemeId = model.getHolidayScheme().getId();
        }
        if(model.getWorkweekScheme()!=null) {
            this.workweekSchemeId = model.getWorkweekScheme().getId();
        }

    }

    // The user id is copied as stored; scheme ids come from the related entities' IDs, left null
    // when a relation is absent.
    public VacmanUserBean(VacmanUserEntity entity) {
        this.id = entity.getID();
        this.userId = entity.getUserId();
        if(entity.getHolidayScheme()!=null) {
            this.holidaySchemeId = entity.getHolidayScheme().getID();
        }
        if(entity.getWorkweekScheme()!=null) {
            this.workweekSchemeId = entity.getWorkweekScheme().getID();
        }

    }

}
