/*
 * Describes a field screen scheme and an issue type screen scheme for one issue type, with the
 * screens that go into them, and carries back what was created. Screens are declared through a
 * fluent chain. addScreenDescription builds a ScreenDescription that is not yet stored, and its
 * setters and addIssueOperation fill it in. Its add() then appends it to screenDescriptionList and
 * hands back the owning ScreenDefinition, so the next screen can be chained.
 * ScreenDescriptionResult is an inner holder for the created schemes and screens. Nothing here
 * checks names for duplicates or null.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions;

import com.atlassian.jira.issue.fields.screen.FieldScreen;
import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenScheme;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.operation.ScreenableIssueOperation;

import java.util.LinkedList;
import java.util.List;

public class ScreenDefinition {

    private String fieldScreenSchemeName;
    private String fieldScreenSchemeDescription;
    private String issueTypeScreenSchemeName;
    private String issueTypeScreenSchemeDescription;
    private IssueType issueType;
    private List<ScreenDescription> screenDescriptionList;
    /**
     * Always points at this instance; ScreenDescription.add() returns it so a chain can move from
     * a screen back to its definition.
     */
    private ScreenDefinition screenDefinition;

    public ScreenDefinition(String fieldScreenSchemeName, String fieldScreenSchemeDescription,
                            String issueTypeScreenSchemeName, String issueTypeScreenSchemeDescription, IssueType issueType) {
        this.fieldScreenSchemeName = fieldScreenSchemeName;
        this.fieldScreenSchemeDescription = fieldScreenSchemeDescription;
        this.issueTypeScreenSchemeName = issueTypeScreenSchemeName;
        this.issueTypeScreenSchemeDescription = issueTypeScreenSchemeDescription;
        this.issueType = issueType;
        // Starts empty and grows only through ScreenDescription.add(); getScreenDescriptionList
        // hands out this same list object.
        this.screenDescriptionList = new LinkedList<>();
        this.screenDefinition = this;
    }

    public String getFieldScreenSchemeName() {
        return fieldScreenSchemeName;
    }

    public ScreenDefinition setFieldScreenSchemeName(String fieldScreenSchemeName) {
        this.fieldScreenSchemeName = fieldScreenSchemeName;
        return this;
    }

    public String getFieldScreenSchemeDescription() {
        return fieldScreenSchemeDescription;
    }

    public ScreenDefinition setFieldScreenSchemeDescription(String fieldScreenSchemeDescription) {
        this.fieldScreenSchemeDescription = fieldScreenSchemeDescription;
        return this;
    }

    public String getIssueTypeScreenSchemeName() {
        return issueTypeScreenSchemeName;
    }

    public ScreenDefinition setIssueTypeScreenSchemeName(String issueTypeScreenSchemeName) {
        this.issueTypeScreenSchemeName = issueTypeScreenSchemeName;
        return this;
    }

    public String getIssueTypeScreenSchemeDescription() {
        return issueTypeScreenSchemeDescription;
    }

    public ScreenDefinition setIssueTypeScreenSchemeDescription(String issueTypeScreenSchemeDescription) {
        this.issueTypeScreenSchemeDescription = issueTypeScreenSchemeDescription;
        return this;
    }

    public IssueType getIssueType() {
        return issueType;
    }

    public ScreenDefinition setIssueType(IssueType issueType) {
        this.issueType = issueType;
        return this;
    }

    public List<ScreenDescription> getScreenDescriptionList() {
        return screenDescriptionList;
    }

    /**
     * Only constructs the description; it reaches screenDescriptionList when add() is called on
     * it, so a chain that ends before add() declares no screen. This form leaves tab name and
     * field names null but gives an empty, writable operation list.
     */
    public ScreenDescription addScreenDescription(String fieldScreenName, String fieldScreenDescription) {
        return new ScreenDescription(fieldScreenName, fieldScreenDescription);
    }

    /**
     * Stores the given lists as passed; addIssueOperation on the result needs issueOperationList
     * to be non-null here.
     */
    public ScreenDescription addScreenDescription(String fieldScreenName, String fieldScreenDescription, String fieldTabName,
                                                  List<String> fieldNamesList, List<ScreenableIssueOperation> issueOperationList) {
        return new ScreenDescription(fieldScreenName, fieldScreenDescription, fieldTabName, fieldNamesList, issueOperationList);
    }


    /**
     * Non-static inner class, so each instance is bound to the ScreenDefinition that created it,
     * and add() writes into that definition's list.
     */
    public class ScreenDescription {
        private String fieldScreenName;
        private String fieldScreenDescription;
        private List<String> fieldNamesList;
        private String tabName;
        private List<ScreenableIssueOperation> issueOperationList;

        public ScreenDescription(String fieldScreenName, String fieldScreenDescription,
                                 String tabName, List<String> fieldNamesList, List<ScreenableIssueOperation> issueOperationList) {
            this.fieldScreenName = fieldScreenName;
            this.fieldScreenDescription = fieldScreenDescription;
            this.tabName = tabName;
            this.fieldNamesList = fieldNamesList;
            this.issueOperationList = issueOperationList;
        }

        /**
         * Delegates with nulls, then replaces the null operation list with an empty one so
         * addIssueOperation can append straight away; tab name and field names stay null until
         * set.
         */
        public ScreenDescription(String fieldScreenName, String fieldScreenDescription) {
            this(fieldScreenName, fieldScreenDescription, null, null, null);
            this.issueOperationList = new LinkedList<>();
        }

        public String getFieldScreenName() {
            return fieldScreenName;
        }

        public ScreenDescription setFieldScreenName(String fieldScreenName) {
            this.fieldScreenName = fieldScreenName;
            return this;
        }

        public String getFieldScreenDescription() {
            return fieldScreenDescription;
        }

        public ScreenDescription setFieldScreenDescription(String fieldScreenDescription) {
            this.fieldScreenDescription = fieldScreenDescription;
            return this;
        }

        public String getTabName() {
            return tabName;
        }

        public ScreenDescription setTabName(String tabName) {
            this.tabName = tabName;
            return this;
        }

        public List<String> getFieldNamesList() {
            return fieldNamesList;
        }

        public ScreenDescription setFieldNamesList(List<String> fieldNamesList) {
            this.fieldNamesList = fieldNamesList;
            return this;
        }

        public List<ScreenableIssueOperation> getIssueOperationList() {
            return issueOperationList;
        }

        public ScreenDescription setIssueOperationList(List<ScreenableIssueOperation> issueOperationList) {
            this.issueOperationList = issueOperationList;
            return this;
        }

        /**
         * Appends to whatever list the description holds, so it throws NullPointerException when
         * that list is null, as after the five-argument constructor given null.
         */
        public ScreenDescription addIssueOperation(ScreenableIssueOperation screenableIssueOperation) {
            this.issueOperationList.add(screenableIssueOperation);
            return this;
        }

        /**
         * Calling add() twice on the same description puts it in the list twice; the return value
         * is the outer definition, not this description.
         */
        public ScreenDefinition add() {
            screenDescriptionList.add(this);
            return screenDefinition;
        }
    }


    /**
     * Filled in after the schemes and screens exist. createdScreens starts as an empty list so
     * addFieldScreens works without setCreatedScreens, while setCreatedScreens replaces that list
     * entirely.
     */
    public class ScreenDescriptionResult {
        private IssueTypeScreenScheme issueTypeScreenScheme;
        private FieldScreenScheme fieldScreenScheme;
        private List<FieldScreen> createdScreens = new LinkedList<>();

        public IssueTypeScreenScheme getIssueTypeScreenScheme() {
            return issueTypeScreenScheme;
        }

        public void setIssueTypeScreenScheme(IssueTypeScreenScheme issueTypeScreenScheme) {
            this.issueTypeScreenScheme = issueTypeScreenScheme;
        }

        public FieldScreenScheme getFieldScreenScheme() {
            return fieldScreenScheme;
        }

        public void setFieldScreenScheme(FieldScreenScheme fieldScreenScheme) {
            this.fieldScreenScheme = fieldScreenScheme;
        }

        public List<FieldScreen> getCreatedScreens() {
            return createdScreens;
        }

        public void setCreatedScreens(List<FieldScreen> createdScreens) {
            this.createdScreens = createdScreens;
        }

        public void addFieldScreens(FieldScreen fieldScreen){
            createdScreens.add(fieldScreen);
        }
    }
}
