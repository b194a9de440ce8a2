/*
 * Holds an issue type scheme's name and description together with an ordered list of issue type id
 * strings, built through chained setters and addIssueTypeIdToList.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions;

import java.util.LinkedList;
import java.util.List;

public class IssueTypeDefinition {
    private String issueTypeSchemeName;
    private String issueTypeSchemeDescription;
    private List<String> issueTypeIds;

    public IssueTypeDefinition(String issueTypeSchemeName, String issueTypeSchemeDescription) {
        this.issueTypeSchemeName = issueTypeSchemeName;
        this.issueTypeSchemeDescription = issueTypeSchemeDescription;
        this.issueTypeIds = new LinkedList<>();
    }

    public String getIssueTypeSchemeName() {
        return issueTypeSchemeName;
    }
    public IssueTypeDefinition setIssueTypeSchemeName(String issueTypeSchemeName) {
        this.issueTypeSchemeName = issueTypeSchemeName;
        return this;
    }

    public String getIssueTypeSchemeDescription() {
        return issueTypeSchemeDescription;
    }
    public IssueTypeDefinition setIssueTypeSchemeDescription(String issueTypeSchemeDescription) {
        this.issueTypeSchemeDescription = issueTypeSchemeDescription;
        return this;
    }

    /**
     * Returns the live list, or a new empty list that is not stored if the field was set to null.
     */
    public List<String> getIssueTypeIds() {
        if (issueTypeIds == null) {
            return new LinkedList<>();
        }
        return issueTypeIds;
    }
    public IssueTypeDefinition setIssueTypeIds(List<String> issueTypeIds) {
        this.issueTypeIds = issueTypeIds;
        return this;
    }
    /**
     * Appends to the field directly, so after setIssueTypeIds(null) this throws
     * NullPointerException; duplicate ids are kept in order.
     */
    public IssueTypeDefinition addIssueTypeIdToList(String issueTypeId) {
        this.issueTypeIds.add(issueTypeId);
        return this;
    }
}
