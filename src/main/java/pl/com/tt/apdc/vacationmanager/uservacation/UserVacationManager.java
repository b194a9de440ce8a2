/*
 * Creates, advances and deletes a user's vacation definitions and the per-period instances that
 * hold entitled, carried-over and used days. addVacationDefinitionToUser stores a definition and
 * its first instance. For recurring kinds it then calls updateRecurringVacation, which appends
 * next-period instances through createNextPeriodInstance until one starts at or after now.
 * updateCarryOverDays walks a definition's instances in the order the service returns them and
 * passes leftover days from each instance to the next. updateAllRecurringVacations repeats this
 * for every recurring definition and records the run time in the configuration.
 */
package pl.com.tt.apdc.vacationmanager.uservacation;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationManagerService;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDefinitionModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

@Component
public class UserVacationManager {

    private final UserVacationDefinitionService userVacationDefinitionService;
    private final UserVacationInstanceService userVacationInstanceService;
    private final ConfigurationService configurationService;
    private final ConfigurationManagerService configurationManagerService;

    @Autowired
    public UserVacationManager(UserVacationDefinitionService userVacationDefinitionService, UserVacationInstanceService userVacationInstanceService,
            ConfigurationService configurationService, ConfigurationManagerService configurationManagerService) {
        this.userVacationDefinitionService = userVacationDefinitionService;
        this.userVacationInstanceService = userVacationInstanceService;
        this.configurationService = configurationService;
        this.configurationManagerService = configurationManagerService;
    }

    public void addVacationDefinitionToUser(UserVacationDefinitionModel userVacationDefinitionModel) {
        UserVacationDefinitionModel createdUserVacationDefinitionModel = this.userVacationDefinitionService.create(userVacationDefinitionModel);
        // The first instance starts at the definition's start date and is entitled to the created
        // definition's day limit, with no carry-over and no days used.
        UserVacationInstanceModel.UserVacationInstanceModelBuilder builder = new UserVacationInstanceModel.UserVacationInstanceModelBuilder()
                .setPeriodStartDate(userVacationDefinitionModel.getStartDate())
                .setPeriodEndDate(userVacationDefinitionModel.getValidThrough())
                .setEntitledDays(createdUserVacationDefinitionModel.getDayLimit())
                .setCarryOverDays(0)
                .setUsedDays(0)
                .setUserVacationDefinitionModel(createdUserVacationDefinitionModel);
        // A definition with no validThrough still gets an instance end, set to a fixed far-future
        // date.
        if (userVacationDefinitionModel.getValidThrough() == null) {
            builder.setPeriodEndDate(DateConverter.toDate(LocalDate.of(3000, 1, 1)));
        }
        // For recurring kinds this replaces either end chosen above with the end of the period
        // that contains the start date, so validThrough is ignored.
        if (userVacationDefinitionModel.getVacationKindModel().getVacationKindType() == VacationKindType.RECURRING) {
            LocalDate startDate = DateConverter.toLocalDate(userVacationDefinitionModel.getStartDate());
            PeriodDefinitionModel period = userVacationDefinitionModel.getVacationKindModel().getPeriodDefinition();
            builder.setPeriodEndDate(DateConverter.toDate(period.getPeriodEndDate(startDate)));
        }
        UserVacationInstanceModel model = builder.build();
        userVacationInstanceService.create(model);

        // create instances for recurring vacation
        if (userVacationDefinitionModel.getVacationKindModel().getVacationKindType() == VacationKindType.RECURRING) {
            // Runs after the first instance is stored, so the latest-instance lookup inside finds
            // it.
            updateRecurringVacation(createdUserVacationDefinitionModel);
        }
    }

    /**
     * The first instance keeps its own carry-over, because carryOver starts from that same value.
     * For example, take A (started, entitled 20, carry 0, used 5), B (started, entitled 20, used
     * 8) and C (future). A stays at 0 and carryOver becomes 15. B is set to 15 and carryOver
     * becomes 27. C is reset to 0.
     */
    public void updateCarryOverDays(UserVacationDefinitionModel userVacationDefinitionModel) {
        // if userVacation isn't recurring or has no carry over - do nothing
        if (userVacationDefinitionModel.getVacationKindModel().getVacationKindType() != VacationKindType.RECURRING
                || !userVacationDefinitionModel.getVacationKindModel().isCarryOver()) {
            return;
        }
        List<UserVacationInstanceModel> instances = userVacationInstanceService.getByDefinition(userVacationDefinitionModel);
        Date now = new Date();
        Integer carryOver = 0;
        if (instances.size() > 0) {
            carryOver = instances.get(0).getCarryOverDays();
        }
        for (UserVacationInstanceModel instance : instances) {
            // in past
            if (instance.getPeriodStartDate().before(now)) {
                if (instance.getCarryOverDays() != carryOver) {
                    instance = userVacationInstanceService.updateCarryOverDays(instance, carryOver);
                }
            } else {
                if (instance.getCarryOverDays() != 0) {
                    instance = userVacationInstanceService.updateCarryOverDays(instance, 0);
                }
            }
            // Reads the instance returned by the update, so the next instance gets the leftover
            // computed from the new carry-over value.
            carryOver = (instance.getEntitledDays() + instance.getCarryOverDays() - instance.getUsedDays());
        }

    }

    /**
     * Deletion is refused when any instance has used days. A definition with no instances can
     * always be deleted.
     */
    public boolean canDeleteVacationDefinition(UserVacationDefinitionModel definition) {
        List<UserVacationInstanceModel> instances = userVacationInstanceService.getByDefinition(definition);
        for (UserVacationInstanceModel ins : instances) {
            if (ins.getUsedDays() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * All instances are deleted before the definition they refer to.
     */
    public boolean deleteVacationDefinition(UserVacationDefinitionModel definition) {
        if (!canDeleteVacationDefinition(definition)) {
            return false;
        }
        List<UserVacationInstanceModel> instances = userVacationInstanceService.getByDefinition(definition);
        for (UserVacationInstanceModel ins : instances) {
            userVacationInstanceService.delete(ins);
        }
        userVacationDefinitionService.delete(definition);
        return true;
    }

    /**
     * Updates all recurring vacation instances
     */
    public void updateAllRecurringVacations() {
        // Starts from the newest instance of each recurring definition and creates later periods
        // until one starts at or after now.
        List<UserVacationInstanceModel> latestInstances = userVacationInstanceService.getLatestForEveryRecurringDefinition();
        Date now = new Date();

        for (UserVacationInstanceModel instance : latestInstances) {
            UserVacationInstanceModel current = instance;
            while (current.getPeriodStartDate().before(now)) {
                current = createNextPeriodInstance(current);
                // Carry-over is recomputed after each new period, because the new instance changes
                // the chain that updateCarryOverDays walks.
                updateCarryOverDays(instance.getUserVacationDefinitionModel());
            }
            updateCarryOverDays(instance.getUserVacationDefinitionModel());
        }

        ConfigurationModel configurationModel = configurationService.getConfiguration();
        // The last fire time is stored only when the configuration reports isDone.
        if (configurationModel.isDone()) {
            ConfigurationBean updatedConfig = new ConfigurationBean(configurationModel);
            updatedConfig.setJobLastFireTime(now);
            configurationManagerService.put(updatedConfig);
        }
    }

    /**
     * Make sure recurring vacation definition is up to date
     */
    public void updateRecurringVacation(UserVacationDefinitionModel definition) {
        if (definition.getVacationKindModel().getVacationKindType() != VacationKindType.RECURRING) {
            return;
        }
        // If the latest instance already starts in the future, the loop creates nothing.
        UserVacationInstanceModel latestInstance = userVacationInstanceService.getLatestForDefinition(definition);
        Date now = new Date();
        UserVacationInstanceModel current = latestInstance;
        while (current.getPeriodStartDate().before(now)) {
            current = createNextPeriodInstance(current);
        }
    }

    /**
     * The new period is entitled to the definition's current day limit.
     */
    private UserVacationInstanceModel createNextPeriodInstance(UserVacationInstanceModel userVacationInstanceModel) {
        return createNextPeriodInstanceWithDefinedEntitledDays(userVacationInstanceModel, userVacationInstanceModel.getUserVacationDefinitionModel().getDayLimit());
    }

    public UserVacationInstanceModel createNextPeriodInstanceWithDefinedEntitledDays(UserVacationInstanceModel userVacationInstanceModel, Integer entitledDays) {
        PeriodDefinitionModel periodDefinitionModel = userVacationInstanceModel.getUserVacationDefinitionModel().getVacationKindModel().getPeriodDefinition();
        // The next period is the one containing the day after the current period's end. The period
        // definition gives that period's start and end.
        LocalDate nextPeriodDate = DateConverter.toLocalDate(userVacationInstanceModel.getPeriodEndDate()).plusDays(1);
        Date nextPeriodStart = DateConverter.toDate(periodDefinitionModel.getPeriodStartDate(nextPeriodDate));
        Date nextPeriodEnd = DateConverter.toDate(periodDefinitionModel.getPeriodEndDate(nextPeriodDate));
        Date now = new Date();

        Integer carryOverDays = 0;
        // Days carry over only when the kind allows it and the next period has already started, so
        // future periods start at 0, as updateCarryOverDays also requires. For example, entitled
        // 20, carry 3 and used 10 give 13.
        if (userVacationInstanceModel.getUserVacationDefinitionModel().getVacationKindModel().isCarryOver() && nextPeriodStart.before(now)) {
            carryOverDays = userVacationInstanceModel.getEntitledDays() + userVacationInstanceModel.getCarryOverDays()
                    - userVacationInstanceModel.getUsedDays();
        }

        UserVacationInstanceModel model = new UserVacationInstanceModel.UserVacationInstanceModelBuilder()
                .setPeriodStartDate(nextPeriodStart)
                .setPeriodEndDate(nextPeriodEnd)
                .setEntitledDays(entitledDays)
                .setCarryOverDays(carryOverDays)
                .setUsedDays(0)
                .setUserVacationDefinitionModel(userVacationInstanceModel.getUserVacationDefinitionModel())
                .build();

        // Returns the stored instance, which the calling loops continue from.
        return userVacationInstanceService.create(model);
    }

}
