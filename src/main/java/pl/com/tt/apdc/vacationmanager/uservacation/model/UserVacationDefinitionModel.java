/*
 * Read-only view of a user vacation definition: user key, vacation kind, start date, end date and
 * day limit. A model is made either through its builder or from a stored
 * UserVacationDefinitionEntity, whose vacation kind is converted with the IssueTypeManager. The
 * builder collects values through chained calls, and build passes the builder itself to the
 * constructor, which copies the values.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.model;

import com.atlassian.jira.config.IssueTypeManager;

import java.util.Date;

import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationDefinitionEntity;

public class UserVacationDefinitionModel {
    private Integer id;
    private String userKey;
    /**
     * Stays null when no vacation kind is given, in either constructor.
     */
    private VacationKindModel vacationKindModel;
    private Date startDate;
    private Date validThrough;
    private Integer dayLimit;

    public UserVacationDefinitionModel(UserVacationDefinitionModelBuilder builder) {
        this.id = builder.id;
        this.userKey = builder.userKey;
        this.startDate = builder.startDate;
        this.validThrough = builder.validThrough;
        this.dayLimit = builder.dayLimit;
        // The check only skips assigning null, so the result is the same either way: without a
        // kind, the field stays null.
        if (builder.vacationKindModel != null) {
            vacationKindModel = builder.vacationKindModel;
        }
    }

    public UserVacationDefinitionModel(UserVacationDefinitionEntity entity, IssueTypeManager issueTypeManager) {
        this.id = entity.getID();
        this.userKey = entity.getUserKey();
        this.startDate = entity.getStartDate();
        this.validThrough = entity.getValidThrough();
        this.dayLimit = entity.getDayLimit();
        // A definition without a vacation kind gives a null vacationKindModel instead of a
        // conversion attempt.
        if(entity.getVacationKind()!=null) {
            this.vacationKindModel = new VacationKindModel(entity.getVacationKind(),issueTypeManager);
        }
    }

    public Integer getId() {
        return id;
    }

    public String getUserKey() {
        return userKey;
    }

    public VacationKindModel getVacationKindModel() {
        return vacationKindModel;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getValidThrough() {
        return validThrough;
    }

    public Integer getDayLimit() {
        return dayLimit;
    }

    public static class UserVacationDefinitionModelBuilder{
        private Integer id;
        private String userKey;
        private VacationKindModel vacationKindModel;
        private Date startDate;
        private Date validThrough;
        private Integer dayLimit;

        public  UserVacationDefinitionModelBuilder setId(Integer id) {
            this.id = id;
            return this;
        }

        public UserVacationDefinitionModelBuilder userKey(String userKey) {
            this.userKey = userKey;
            return this;
        }

        public UserVacationDefinitionModelBuilder vacationKindModel(VacationKindModel vacationKindModel) {
            this.vacationKindModel = vacationKindModel;
            return this;
        }

        public UserVacationDefinitionModelBuilder startDate(Date startDate) {
            this.startDate = startDate;
            return this;
        }

        public UserVacationDefinitionModelBuilder validThrough(Date validThrough) {
            this.validThrough = validThrough;
            return this;
        }

        public UserVacationDefinitionModelBuilder dayLimit(Integer dayLimit) {
            this.dayLimit = dayLimit;
            return this;
        }

        /**
         * Each call makes a new model from the current values; the builder is left as it is and
         * can build again.
         */
        public UserVacationDefinitionModel build() {
            return new UserVacationDefinitionModel(this);
        }

        /**
         * Describes the pending builder values and leaves out the id. It calls toString on the
         * start date, day limit, end date and vacation kind, so all four must be set, or a
         * NullPointerException is thrown.
         */
        @Override
        public String toString() {
            return "UserVacationDefinitionModel " + this.userKey + " " + this.startDate.toString() + " " + this.dayLimit.toString() + " " + this.validThrough.toString() + " " + this.vacationKindModel.toString();
        }

    }

}
