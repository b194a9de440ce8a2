/*
 * Carries one configuration record as a mutable bean that JAXB can turn into XML and back. It can
 * be built three ways: empty through the no-argument constructor, from a ConfigurationModel, or as
 * a copy of another bean. Lombok supplies the accessors, equals, hashCode and toString over every
 * field. Both copying constructors put the maps and lists into fresh containers, so adding or
 * removing entries on the new bean leaves the source unchanged.
 */
package pl.com.tt.apdc.vacationmanager.configuration.model.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmScheme;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

/**
 * JAXB reads the fields directly, not the getters, and writes them in the propOrder sequence. That
 * list names each of the seventeen fields, so a field added to or removed from the class must also
 * be added to or removed from propOrder.
 */
@XmlRootElement(name = "ConfigurationBean")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"id", "done", "projectId", "groups", "fields", "schemes", "automaticSummary", "automaticSummaryText", "canHrManageUsers", "canHrManageSupervisors",
        "documentStatusesApprovedIds", "documentStatusesClosedIds",  "jobTime", "jobLastFireTime", "showUserPickerWarning", "defaultHolidaySchemeId", "defaultWorkweekSchemeId"})

@NoArgsConstructor
@EqualsAndHashCode
@ToString
@Data
public class ConfigurationBean {

    private Integer id;
    private Boolean done;
    private Long projectId;
    // These initial empty collections only survive on the no-argument path that JAXB uses. Both
    // other constructors replace them with new HashMap or ArrayList instances.
    private Map<VmGroup, String> groups = new HashMap<>();
    private Map<VmField, Long> fields = new HashMap<>();
    private Map<VmScheme, Long> schemes = new HashMap<>();
    private List<String> documentStatusesApprovedIds = new LinkedList<>();
    private List<String> documentStatusesClosedIds = new LinkedList<>();
    private Integer jobTime;
    private Date jobLastFireTime;
    private Boolean showUserPickerWarning;
    private Boolean automaticSummary;
    private String automaticSummaryText;
    private Boolean canHrManageUsers;
    private Boolean canHrManageSupervisors;
    private Integer defaultHolidaySchemeId;
    private Integer defaultWorkweekSchemeId;

    // Unlike the copy constructor below, this path has no null guards. If the model returns a null
    // map or list, the HashMap or ArrayList copy constructor throws NullPointerException.
    public ConfigurationBean(ConfigurationModel model) {
        this.id = model.getId();
        this.done = model.getDone();
        this.projectId = model.getProjectId();
        this.groups = new HashMap<>(model.getGroups());
        this.fields = new HashMap<>(model.getFields());
        this.schemes = new HashMap<>(model.getSchemes());
        this.documentStatusesApprovedIds = new ArrayList<>(model.getDocumentStatusesApprovedIds());
        this.documentStatusesClosedIds = new ArrayList<>(model.getDocumentStatusesClosedIds());
        this.jobTime = model.getJobTime();
        // The model's last fire time goes through DateConverter.toDate because this field is a
        // java.util.Date, which is the type this bean exposes and serializes.
        this.jobLastFireTime = DateConverter.toDate(model.getJobLastFireTime());
        this.showUserPickerWarning = model.getShowUserPickerWarning();
        this.automaticSummary = model.getAutomaticSummary();
        this.automaticSummaryText = model.getAutomaticSummaryText();
        this.canHrManageUsers = model.getCanHrManageUsers();
        this.canHrManageSupervisors = model.getCanHrManageSupervisors();
        this.defaultHolidaySchemeId = model.getDefaultHolidaySchemeId();
        this.defaultWorkweekSchemeId = model.getDefaultWorkweekSchemeId();
    }

    // Null collections on the source become empty ones here, so the copy always ends up with
    // non-null maps and lists. Only the containers are new. Their keys, values and elements are
    // the same references as in the source.
    public ConfigurationBean(ConfigurationBean bean) {
        this.id = bean.getId();
        this.done = bean.getDone();
        this.projectId = bean.getProjectId();
        this.groups = bean.getGroups() != null ? new HashMap<>(bean.getGroups()) : new HashMap<>();
        this.fields = bean.getFields() != null ? new HashMap<>(bean.getFields()) : new HashMap<>();
        this.schemes = bean.getSchemes() != null ? new HashMap<>(bean.getSchemes()) : new HashMap<>();
        this.documentStatusesApprovedIds = bean.getDocumentStatusesApprovedIds() != null ? new ArrayList<>(bean.getDocumentStatusesApprovedIds()) : new ArrayList<>();
        this.documentStatusesClosedIds = bean.getDocumentStatusesClosedIds() != null ? new ArrayList<>(bean.getDocumentStatusesClosedIds()) : new ArrayList<>();
        this.jobTime = bean.getJobTime();
        // Only the reference is copied here, so both beans share one mutable Date. Calling setTime
        // on one bean's date changes the other's as well.
        this.jobLastFireTime = bean.getJobLastFireTime();
        this.showUserPickerWarning = bean.getShowUserPickerWarning();
        this.automaticSummary = bean.getAutomaticSummary();
        this.automaticSummaryText = bean.getAutomaticSummaryText();
        this.canHrManageUsers = bean.getCanHrManageUsers();
        this.canHrManageSupervisors = bean.getCanHrManageSupervisors();
        this.defaultHolidaySchemeId = bean.getDefaultHolidaySchemeId();
        this.defaultWorkweekSchemeId = bean.getDefaultWorkweekSchemeId();
    }
}
