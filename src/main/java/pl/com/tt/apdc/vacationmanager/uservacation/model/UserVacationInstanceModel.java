/*
 * Read-only view of one period of a user's vacation: the period dates, the entitled, carried-over
 * and used days, and the definition the period belongs to. A model comes from a stored
 * UserVacationInstanceEntity or from the builder. To get a changed copy, call getBuilder, set a
 * new value on the builder, then call build; the original stays untouched. getAvailableDays is the
 * only value derived here.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.model;

import com.atlassian.jira.config.IssueTypeManager;

import java.util.Date;

import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationInstanceEntity;

public class UserVacationInstanceModel {
    private Integer id;
    private Date periodStartDate;
    private Date periodEndDate;
    private Integer entitledDays;
    /**
     * Added to entitledDays in getAvailableDays.
     */
    private Integer carryOverDays;
    private Integer usedDays;
    private UserVacationDefinitionModel userVacationDefinitionModel;

    /**
     * Reads the builder's values through its getters, except the id. The dates and the definition
     * model are assigned, not copied, so the new model shares those objects with the builder.
     */
    public UserVacationInstanceModel(UserVacationInstanceModelBuilder builder) {
        this.id = builder.id;
        this.periodStartDate = builder.getPeriodStartDate();
        this.periodEndDate = builder.getPeriodEndDate();
        this.entitledDays = builder.getEntitledDays();
        this.carryOverDays = builder.getCarryOverDays();
        this.usedDays = builder.getUsedDays();
        this.userVacationDefinitionModel = builder.getUserVacationDefinitionModel();
    }

    /**
     * Each call builds a new definition model, and with it a vacation kind model, from the linked
     * entity. Without a linked definition, the field stays null.
     */
    public UserVacationInstanceModel(UserVacationInstanceEntity entity, IssueTypeManager issueTypeManager) {
        this.id = entity.getID();
        this.periodStartDate = entity.getPeriodStartDate();
        this.periodEndDate = entity.getPeriodEndDate();
        this.entitledDays = entity.getEntitledDays();
        this.carryOverDays = entity.getCarryOverDays();
        this.usedDays = entity.getUsedDays();
        if (entity.getUserVacationDefinition() != null) {
            this.userVacationDefinitionModel = new UserVacationDefinitionModel(entity.getUserVacationDefinition(), issueTypeManager);
        }
    }

    public Integer getId() {
        return id;
    }

    public Date getPeriodStartDate() {
        return periodStartDate;
    }

    public Date getPeriodEndDate() {
        return periodEndDate;
    }

    public Integer getEntitledDays() {
        return entitledDays;
    }

    public Integer getCarryOverDays() {
        return carryOverDays;
    }

    public Integer getUsedDays() {
        return usedDays;
    }

    public UserVacationDefinitionModel getUserVacationDefinitionModel() {
        return userVacationDefinitionModel;
    }

    /**
     * Available days are entitled plus carry-over minus used: 26 entitled, 4 carried over and 10
     * used give 20. The result is not clamped, so used days above the sum give a negative number.
     * Any null count throws NullPointerException when it is unboxed.
     */
    public Integer getAvailableDays(){
        return this.entitledDays + this.carryOverDays - this.usedDays;
    }

    /**
     * Returns a builder prefilled with every field of this model. For example,
     * getBuilder().setUsedDays(12).build() gives a copy that differs only in used days. The result
     * is the same as with the builder's copy constructor.
     */
    public UserVacationInstanceModelBuilder getBuilder() {
        return new UserVacationInstanceModelBuilder()
                .setId(this.id)
                .setPeriodStartDate(this.periodStartDate)
                .setPeriodEndDate(this.periodEndDate)
                .setEntitledDays(this.entitledDays)
                .setCarryOverDays(this.carryOverDays)
                .setUsedDays(this.usedDays)
                .setUserVacationDefinitionModel(this.userVacationDefinitionModel);
    }

    public static class UserVacationInstanceModelBuilder {
        private Integer id;
        private Date periodStartDate;
        private Date periodEndDate;
        private Integer entitledDays;
        private Integer carryOverDays;
        private Integer usedDays;
        private UserVacationDefinitionModel userVacationDefinitionModel;

        /**
         * Starts with every field null; build does not check any of them.
         */
        public UserVacationInstanceModelBuilder() {

        }

        /**
         * Reads the model's private fields directly, which the nested class is allowed to do. The
         * referenced objects are shared, not copied.
         */
        public UserVacationInstanceModelBuilder(UserVacationInstanceModel instance) {
            this.id = instance.id;
            this.periodStartDate = instance.periodStartDate;
            this.periodEndDate = instance.periodEndDate;
            this.entitledDays = instance.entitledDays;
            this.carryOverDays = instance.carryOverDays;
            this.usedDays = instance.usedDays;
            this.userVacationDefinitionModel = instance.userVacationDefinitionModel;
        }

        public Integer getId() {
            return id;
        }

        public UserVacationInstanceModelBuilder setId(Integer id) {
            this.id = id;
            return this;
        }

        public Date getPeriodStartDate() {
            return periodStartDate;
        }

        public UserVacationInstanceModelBuilder setPeriodStartDate(Date periodStartDate) {
            this.periodStartDate = periodStartDate;
            return this;
        }

        public Date getPeriodEndDate() {
            return periodEndDate;
        }

        public UserVacationInstanceModelBuilder setPeriodEndDate(Date periodEndDate) {
            this.periodEndDate = periodEndDate;
            return this;
        }

        public Integer getEntitledDays() {
            return entitledDays;
        }

        public UserVacationInstanceModelBuilder setEntitledDays(Integer entitledDays) {
            this.entitledDays = entitledDays;
            return this;
        }

        public Integer getCarryOverDays() {
            return carryOverDays;
        }

        public UserVacationInstanceModelBuilder setCarryOverDays(Integer carryOverDays) {
            this.carryOverDays = carryOverDays;
            return this;
        }

        public Integer getUsedDays() {
            return usedDays;
        }

        public UserVacationInstanceModelBuilder setUsedDays(Integer usedDays) {
            this.usedDays = usedDays;
            return this;
        }

        public UserVacationDefinitionModel getUserVacationDefinitionModel() {
            return userVacationDefinitionModel;
        }

        public UserVacationInstanceModelBuilder setUserVacationDefinitionModel(UserVacationDefinitionModel userVacationDefinitionModel) {
            this.userVacationDefinitionModel = userVacationDefinitionModel;
            return this;
        }

        /**
         * Each call creates a new model; the builder keeps its values and can be reused.
         */
        public UserVacationInstanceModel build() {
            return new UserVacationInstanceModel(this);
        }
    }

}
