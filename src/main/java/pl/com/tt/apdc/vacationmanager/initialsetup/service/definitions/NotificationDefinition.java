/*
 * Holds a notification scheme's name and description with a list of SchemeEntity entries, filled
 * through the constructor, setEntityList or addEntity.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions;

import com.atlassian.jira.scheme.SchemeEntity;

import java.util.LinkedList;
import java.util.List;

public class NotificationDefinition {
    private String schemeName;
    private String schemeDescription;
    /**
     * Package-private and stored by reference from the constructor, so it may start out null.
     */
    List<SchemeEntity> entityList;

    public NotificationDefinition(String schemeName, String schemeDescription, List<SchemeEntity> entityList) {
        this.schemeName = schemeName;
        this.schemeDescription = schemeDescription;
        this.entityList = entityList;
    }

    public String getSchemeName() {
        return schemeName;
    }
    public NotificationDefinition setSchemeName(String schemeName) {
        this.schemeName = schemeName;
        return this;
    }

    public String getSchemeDescription() {
        return schemeDescription;
    }
    public NotificationDefinition setSchemeDescription(String schemeDescription) {
        this.schemeDescription = schemeDescription;
        return this;
    }

    /**
     * A null list yields a new empty list that is not kept, so adding to that result changes
     * nothing here.
     */
    public List<SchemeEntity> getEntityList() {
        if (entityList == null) {
            return new LinkedList<>();
        }
        return entityList;
    }
    public NotificationDefinition setEntityList(List<SchemeEntity> entityList) {
        this.entityList = entityList;
        return this;
    }
    /**
     * Creates the list on first use, so this works even when null was passed to the constructor or
     * the setter.
     */
    public NotificationDefinition addEntity(SchemeEntity entity) {
        if (entityList == null) {
            entityList = new LinkedList<>();
        }
        entityList.add(entity);
        return this;
    }
}
