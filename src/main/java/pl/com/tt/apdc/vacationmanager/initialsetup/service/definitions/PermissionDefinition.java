/*
 * Holds a permission scheme's name and description with a list of PermissionGrantInput entries,
 * added one at a time through addPermissionGrant or set as a whole.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions;

import com.atlassian.jira.permission.PermissionGrantInput;

import java.util.LinkedList;
import java.util.List;

public class PermissionDefinition {
    private String schemeName;
    private String schemeDescription;
    /**
     * Stays null after construction until the first grant is added or a list is set.
     */
    List<PermissionGrantInput> permissionGrantList;

    public PermissionDefinition(String schemeName, String schemeDescription) {
        this.schemeName = schemeName;
        this.schemeDescription = schemeDescription;
    }

    public String getSchemeName() {
        return schemeName;
    }
    public PermissionDefinition setSchemeName(String schemeName) {
        this.schemeName = schemeName;
        return this;
    }

    public String getSchemeDescription() {
        return schemeDescription;
    }
    public PermissionDefinition setSchemeDescription(String schemeDescription) {
        this.schemeDescription = schemeDescription;
        return this;
    }

    /**
     * Before any grant is added this returns a new empty list that is not stored, so grants must
     * go through addPermissionGrant or setPermissionGrantList.
     */
    public List<PermissionGrantInput> getPermissionGrantList() {
        if (permissionGrantList == null) {
            return new LinkedList<>();
        }
        return permissionGrantList;
    }
    public PermissionDefinition setPermissionGrantList(List<PermissionGrantInput> permissionGrantList) {
        this.permissionGrantList = permissionGrantList;
        return this;
    }
    /**
     * Creates the list lazily and keeps insertion order; the same grant added twice appears twice.
     */
    public PermissionDefinition addPermissionGrant(PermissionGrantInput permissionGrantInput) {
        if (permissionGrantList == null) {
            permissionGrantList = new LinkedList<>();
        }
        permissionGrantList.add(permissionGrantInput);

        return this;
    }
}
