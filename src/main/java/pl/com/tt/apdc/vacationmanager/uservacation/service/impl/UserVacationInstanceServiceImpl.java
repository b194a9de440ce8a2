/*
 * Reads, creates, updates and deletes a user's vacation-period instances through
 * UserVacationInstanceDAO, wrapping each returned entity in a UserVacationInstanceModel built with
 * the IssueTypeManager. Day accounting works by rebuilding a model with changed used or carry-over
 * days and passing it to the DAO update. Query methods narrow instances by user, vacation kind,
 * definition or date, and selection methods then pick the latest instance per definition, or the
 * first instance whose period fully contains a requested range, optionally checking its available
 * days against a WorkdaysService count. Cascading deletion and date validation read vacation
 * documents that belong to an instance.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service.impl;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDates;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDefinitionModel;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationInstanceEntity;
import pl.com.tt.apdc.vacationmanager.uservacation.model.dao.UserVacationInstanceDAO;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.VacationDocumentModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.ao.VacationDocumentEntity;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.dao.VacationDocumentDAO;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentSearchService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;
import pl.com.tt.apdc.vacationmanager.workdays.service.WorkdaysService;

@Component
public class UserVacationInstanceServiceImpl implements UserVacationInstanceService {
    private final UserVacationInstanceDAO userVacationInstanceDAO;
    private final VacationDocumentService vacationDocumentService;
    private final UserManager userManager;
    /**
     * Handed to every UserVacationInstanceModel constructor in this class, so each entity-to-model
     * conversion depends on it.
     */
    private final IssueTypeManager issueTypeManager;
    private final VacationDocumentSearchService vacationDocumentSearchService;
    /**
     * Used only by getForIssueId, to find the vacation document linked to a Jira issue.
     */
    private final VacationDocumentDAO vacationDocumentDAO;
    /**
     * Used only by getInstanceBetweenDatesWithSufficientAvailableDays, to count the workdays a
     * requested vacation would consume.
     */
    private final WorkdaysService workdaysService;



    @Autowired
    public UserVacationInstanceServiceImpl(UserVacationInstanceDAO userVacationInstanceDAO, VacationDocumentService vacationDocumentService, @ComponentImport UserManager userManager, @ComponentImport IssueTypeManager issueTypeManager, VacationDocumentSearchService vacationDocumentSearchService, VacationDocumentDAO vacationDocumentDAO, WorkdaysService workdaysService) {
        this.userVacationInstanceDAO = userVacationInstanceDAO;
        this.vacationDocumentService = vacationDocumentService;
        this.userManager = userManager;
        this.issueTypeManager = issueTypeManager;
        this.vacationDocumentSearchService = vacationDocumentSearchService;
        this.vacationDocumentDAO = vacationDocumentDAO;
        this.workdaysService = workdaysService;
    }

    @Override
    public UserVacationInstanceModel create(UserVacationInstanceModel userVacationInstanceModel) {
        return new UserVacationInstanceModel(userVacationInstanceDAO.create(userVacationInstanceModel), issueTypeManager);
    }

    @Override
    public UserVacationInstanceModel createNextPeriodInstance(UserVacationInstanceModel previousUserVacationInstanceModel) {
        // Builds the following period of the same definition, from the day after the previous one
        // ends, carrying its entitled and carry-over days forward and resetting used days to zero.
        final PeriodDefinitionModel periodDefinition = previousUserVacationInstanceModel.getUserVacationDefinitionModel()
                .getVacationKindModel().getPeriodDefinition();
        // The lookup date is the day after the previous period ends, so the period definition
        // resolves the period that immediately follows. For example, a previous period ending on
        // 31 December gives 1 January as the lookup date, and the new start and end dates are
        // whatever the definition computes for the period containing that day.
        final LocalDate nextPeriodDate = DateConverter.toLocalDate(previousUserVacationInstanceModel.getPeriodEndDate()).plusDays(1);
        final UserVacationInstanceModel model = new UserVacationInstanceModel.UserVacationInstanceModelBuilder()
                .setPeriodStartDate(DateConverter.toDate(periodDefinition.getPeriodStartDate(nextPeriodDate)))
                .setPeriodEndDate(DateConverter.toDate(periodDefinition.getPeriodEndDate(nextPeriodDate)))
                .setEntitledDays(previousUserVacationInstanceModel.getEntitledDays())
                .setCarryOverDays(previousUserVacationInstanceModel.getCarryOverDays())
                .setUsedDays(0)
                .setUserVacationDefinitionModel(previousUserVacationInstanceModel.getUserVacationDefinitionModel()).build();

        return new UserVacationInstanceModel(userVacationInstanceDAO.create(model), issueTypeManager);
    }

    @Override
    public UserVacationInstanceModel getById(Integer userVacationInstanceId) {
        return new UserVacationInstanceModel(userVacationInstanceDAO.getById(userVacationInstanceId), issueTypeManager);
    }

    @Override
    public UserVacationInstanceModel getForIssueId(Long issueId) {
        // A Jira issue reaches its instance only through its vacation document, so the document is
        // looked up first.
        VacationDocumentEntity entity = vacationDocumentDAO.getByIssueId(issueId);
        if(entity == null){
            // An issue with no vacation document yields null rather than an exception, and callers
            // must handle that.
            return null;
        }
        UserVacationInstanceEntity instance = entity.getUserVacationInstance();
        return new UserVacationInstanceModel(instance, issueTypeManager);
    }

    @Override
    public UserVacationInstanceModel getForIssue(Issue issue) {
        // Dereferences the issue immediately, so a null issue fails here before any lookup.
        return getForIssueId(issue.getId());
    }

    @Override
    public List<UserVacationInstanceModel> getInstancesForDate(Date date) {
        List<UserVacationInstanceModel> userVacationInstanceModelList = new LinkedList<>();
        for(UserVacationInstanceEntity entity: userVacationInstanceDAO.getByDate(date)){
            userVacationInstanceModelList.add(new UserVacationInstanceModel(entity, issueTypeManager));
        }
        return userVacationInstanceModelList;
    }

    @Override
    public List<UserVacationInstanceModel> getInstancesForDateAndUserKey(Date date, String userKey) {
        List<UserVacationInstanceModel> userVacationInstanceModelList = new LinkedList<>();
        for(UserVacationInstanceEntity entity: userVacationInstanceDAO.getByDateAndUserKey(date, userKey)){
            userVacationInstanceModelList.add(new UserVacationInstanceModel(entity, issueTypeManager));
        }
        return userVacationInstanceModelList;
    }

    @Override
    public List<UserVacationInstanceModel> getAll() {
        List<UserVacationInstanceModel> userVacationInstanceModelList = new LinkedList<>();
        for(UserVacationInstanceEntity entity: userVacationInstanceDAO.getAll()){
            userVacationInstanceModelList.add(new UserVacationInstanceModel(entity, issueTypeManager));
        }
        return userVacationInstanceModelList;
    }
    
    @Override
    public List<UserVacationInstanceModel> getInstances(ApplicationUser user, LocalDate startDate, LocalDate endDate) {
        List<UserVacationInstanceModel> models = new LinkedList<>();

        // Unlike the kind-filtered overload below, the bounds are passed to the DAO exactly as
        // given, without reordering.
        for(UserVacationInstanceEntity entity : userVacationInstanceDAO.get(user.getKey(), startDate, endDate)) {
            final UserVacationInstanceModel model = new UserVacationInstanceModel(entity, issueTypeManager);
            models.add(model);
        }

        return models;
    }

    @Override
    public List<UserVacationInstanceModel> getInstances(ApplicationUser user, VacationKindModel vacationKind, LocalDate startDate, LocalDate endDate) {
        List<UserVacationInstanceModel> models = new LinkedList<>();

        LocalDate start = startDate, end = endDate;
        // Reversed bounds are swapped so the DAO always receives start before or equal to end. For
        // example, a call with a start of the 20th and an end of the 10th queries the 10th to the
        // 20th.
        if(start.isAfter(end)) {
            start = endDate;
            end = startDate;
        }

        for(UserVacationInstanceEntity entity : userVacationInstanceDAO.get(user.getKey(), vacationKind.getId(), start, end)) {
            final UserVacationInstanceModel model = new UserVacationInstanceModel(entity, issueTypeManager);
            models.add(model);
        }

        return models;
    }

    @Override
    public boolean useDays(UserVacationInstanceModel instance, int daysToUse) {
        // Every field is copied from the given instance except used days, which grow by daysToUse.
        // For example, 3 used days plus 5 gives 8. The sum is stored as computed, and the result
        // is true only when the DAO update returns a non-null entity.
        final UserVacationInstanceModel newModel = new UserVacationInstanceModel.UserVacationInstanceModelBuilder()
                .setId(instance.getId())
                .setCarryOverDays(instance.getCarryOverDays())
                .setEntitledDays(instance.getEntitledDays())
                .setPeriodEndDate(instance.getPeriodEndDate())
                .setPeriodStartDate(instance.getPeriodStartDate())
                .setUsedDays(instance.getUsedDays() + daysToUse)
                .setUserVacationDefinitionModel(instance.getUserVacationDefinitionModel())
                .build();
        return userVacationInstanceDAO.update(newModel) != null;
    }

    @Override
    public boolean restoreDays(UserVacationInstanceModel instance, int daysToRestore) {
        // The copy builder carries over the instance's fields, and used days shrink by
        // daysToRestore. For example, 8 used days minus 5 restored gives 3. As in useDays, success
        // means the DAO returned a non-null entity.
        final UserVacationInstanceModel newModel = new UserVacationInstanceModel.UserVacationInstanceModelBuilder(instance).setEntitledDays(instance.getEntitledDays())
                .setUsedDays(instance.getUsedDays() - daysToRestore)
                .build();
        return userVacationInstanceDAO.update(newModel) != null;
    }

    @Override
    public void deleteAll() {
        userVacationInstanceDAO.deleteAll();
    }

    @Override
    public List<UserVacationInstanceModel> get(ApplicationUser user, VacationKindModel vacationKind, LocalDate date) {
        // Passing the same date as both bounds turns the range query into a query for instances
        // that cover one day.
        return getInstances(user, vacationKind, date, date);
    }

    @Override
    public List<UserVacationInstanceModel> getLatestForEveryRecurringDefinition() {
        // Maps each definition id to the instance with the latest period end seen so far. All
        // instances are loaded and filtered in memory.
        HashMap<Integer, UserVacationInstanceModel> map = new HashMap<>();
        List<UserVacationInstanceModel> instances = getAll();
        for(UserVacationInstanceModel instance : instances) {
            // Only recurring vacation kinds take part, and instances of any other kind are
            // skipped.
            if(instance.getUserVacationDefinitionModel().getVacationKindModel().getVacationKindType() != VacationKindType.RECURRING) {
                continue;
            }

            UserVacationInstanceModel latest = map.get(instance.getUserVacationDefinitionModel().getId());

            // The comparison is strict, so when two instances of a definition end on the same
            // date, the one met first in getAll order is kept.
            if (latest == null || instance.getPeriodEndDate().after(latest.getPeriodEndDate())) {
                map.put(instance.getUserVacationDefinitionModel().getId(), instance);
            }
        }
        return new ArrayList<>(map.values());
    }

    @Override
    public UserVacationInstanceModel getLatestForDefinition(UserVacationDefinitionModel definition) {
        // Returns null when the definition has no instances. When several instances share the
        // latest end date, the first one in DAO order wins because the comparison below is strict.
        List<UserVacationInstanceModel> instances = getByDefinition(definition);

        UserVacationInstanceModel latest = null;

        for(UserVacationInstanceModel instance : instances) {
            if(latest == null) {
                latest = instance;
                continue;
            }

            if(instance.getPeriodEndDate().after(latest.getPeriodEndDate())) {
                latest = instance;
            }
        }

        return latest;
    }

    @Override
    public UserVacationInstanceModel getInstanceBetweenDatesWithSufficientAvailableDays(ApplicationUser user, VacationKindModel vacationKind, LocalDate start, LocalDate end) {
        // The workday count for the requested range is computed once, before filtering, and reused
        // for every candidate instance.
        int workdaysOnVacation = workdaysService.getWorkdaysCount(user, start, end);
        // A candidate must start on or before the requested start and end on or after the
        // requested end, so the whole range lies inside one period. When the kind has a day limit,
        // its available days must also cover the workday count. For example, a 5-workday request
        // rejects an instance with 4 available days. The first match in DAO order is returned, or
        // null if none qualifies.
        return getInstances(user, vacationKind, start, end).stream()
                .filter(instance -> start.compareTo(DateConverter.toLocalDate(instance.getPeriodStartDate())) >= 0)
                .filter(instance -> end.compareTo(DateConverter.toLocalDate(instance.getPeriodEndDate())) <= 0)
                .filter(instance -> !vacationKind.isHasDayLimit() || (instance.getAvailableDays() >= workdaysOnVacation))
                .findFirst()
                .orElse(null);

    }
    
    @Override
    public UserVacationInstanceModel getInstanceBetweenDates(ApplicationUser user, VacationKindModel vacationKind, LocalDate start, LocalDate end) {
    	// Uses the same containment filters as the method above but skips the day-availability
    	// check, so it returns the first period that covers the range regardless of remaining
    	// days.
    	return getInstances(user, vacationKind, start, end).stream()
                .filter(instance -> start.compareTo(DateConverter.toLocalDate(instance.getPeriodStartDate())) >= 0)
                .filter(instance -> end.compareTo(DateConverter.toLocalDate(instance.getPeriodEndDate())) <= 0)
                .findFirst()
                .orElse(null);
    	
    }

    @Override
    public UserVacationInstanceModel updateCarryOverDays(UserVacationInstanceModel userVacationInstanceModel, int carryOverDays) {
        // Copies identity, dates, entitled days and used days, replaces only carry-over days, and
        // returns the model built from the DAO's update result.
        final UserVacationInstanceModel updatedModel = new UserVacationInstanceModel.UserVacationInstanceModelBuilder()
                .setId(userVacationInstanceModel.getId())
                .setPeriodStartDate(userVacationInstanceModel.getPeriodStartDate())
                .setPeriodEndDate(userVacationInstanceModel.getPeriodEndDate())
                .setEntitledDays(userVacationInstanceModel.getEntitledDays())
                .setCarryOverDays(carryOverDays)
                .setUsedDays(userVacationInstanceModel.getUsedDays())
                .build();

        return new UserVacationInstanceModel(userVacationInstanceDAO.update(updatedModel), issueTypeManager);
    }

    @Override
    public void update(UserVacationInstanceModel userVacationInstanceModel) {
        new UserVacationInstanceModel(userVacationInstanceDAO.update(userVacationInstanceModel), issueTypeManager);
    }

    
    @Override
    public List<UserVacationInstanceModel> getInstances(Integer definitionId) {
    	List<UserVacationInstanceModel> models = new LinkedList<>();

        for(UserVacationInstanceEntity entity : userVacationInstanceDAO.getByDefinition(definitionId)) {
            final UserVacationInstanceModel model = new UserVacationInstanceModel(entity, issueTypeManager);
            models.add(model);
        }

        return models;
    }

    @Override
    public List<UserVacationInstanceModel> getInstances(Integer definitionId, LocalDate date) {
    	List<UserVacationInstanceModel> models = new LinkedList<>();

        // The DAO method takes the date before the definition id, which is the reverse of this
        // method's parameter order.
        for(UserVacationInstanceEntity entity : userVacationInstanceDAO.getByDefinitionAndDate(date, definitionId)) {
            final UserVacationInstanceModel model = new UserVacationInstanceModel(entity, issueTypeManager);
            models.add(model);
        }

        return models;
    }

    @Override
    public List<UserVacationInstanceModel> getInstances(VacationKindModel vacationKind, LocalDate startDate, LocalDate endDate) {
        List<UserVacationInstanceModel> models = new LinkedList<>();

        LocalDate start = startDate, end = endDate;
        // Reversed bounds are swapped here for the same reason as in the user-and-kind overload,
        // so the DAO receives an ordered range.
        if(start.isAfter(end)) {
            start = endDate;
            end = startDate;
        }

        for(UserVacationInstanceEntity entity : userVacationInstanceDAO.get(vacationKind.getId(), start, end)) {
            final UserVacationInstanceModel model = new UserVacationInstanceModel(entity, issueTypeManager);
            models.add(model);
        }

        return models;
    }

    @Override
    public List<UserVacationInstanceModel> getByDefinition(UserVacationDefinitionModel definition) {
        List<UserVacationInstanceModel> models = new LinkedList<>();

        for(UserVacationInstanceEntity entity : userVacationInstanceDAO.getByDefinition(definition)) {
            final UserVacationInstanceModel model = new UserVacationInstanceModel(entity, issueTypeManager);
            models.add(model);
        }

        return models;
    }

    @Override
    public boolean delete(UserVacationInstanceModel model) {
        return userVacationInstanceDAO.delete(model.getId());
    }

    @Override
    public boolean deleteCascade(UserVacationInstanceModel userVacationInstance) {
        // Documents linked to the instance are deleted before the instance itself. Their
        // individual results are not checked, so the returned value reflects only the instance
        // deletion.
        List<VacationDocumentModel> documents = vacationDocumentService.getByVacationInstance(userVacationInstance);
        for(VacationDocumentModel document : documents){
            vacationDocumentService.delete(document);
        }
        return delete(userVacationInstance);
    }

    @Override
    public boolean isNewDatesValid(UserVacationInstanceModel instanceModel, LocalDate startDate, LocalDate endDate) {
        // Loads the approved documents of the instance's owner, resolved from the definition's
        // user key, that fall between the instance's current period start and end.
        List<VacationDocumentModel> documents = vacationDocumentSearchService.getApprovedBetween(userManager.getUserByKey(instanceModel.getUserVacationDefinitionModel().getUserKey()), DateConverter.toLocalDate(instanceModel.getPeriodStartDate()), DateConverter.toLocalDate(instanceModel.getPeriodEndDate()));
        List<VacationDocumentModel> conflictingDocuments = new LinkedList<>();
        for(VacationDocumentModel document : documents){
            // A document conflicts when the proposed range would no longer cover it, because it
            // starts later or ends earlier than the document. For example, with a document from
            // the 10th to the 14th, a new range from the 12th to the 20th starts after the 10th
            // and makes the method return false.
            if(startDate.isAfter(document.getStartDate()) || endDate.isBefore(document.getEndDate())){
                conflictingDocuments.add(document);
            }
        }
        // The new dates are valid only when no approved document conflicts.
        if(conflictingDocuments.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns period between the earliest day and the latest day in provided Vacation Instances
     * @param instances Vacation Instances
     * @return minimum Start Date and maximum End Date
     */
    @Override
    public PeriodDates getMinMaxDatesOfInstances(List<UserVacationInstanceModel> instances) {
        // An empty list gives a zero-length period on today's date instead of the sentinel values
        // below.
        if(instances.size() <= 0) {
            return new PeriodDates(LocalDate.now(), LocalDate.now());
        }

        // The minimum starts at a far-future sentinel and the maximum at a far-past sentinel, so
        // the first instance replaces both. For example, instances spanning one January to one
        // December and one March to the next February produce the January start and the February
        // end.
        LocalDate minDate = LocalDate.of(2100, 1, 1);
        LocalDate maxDate = LocalDate.of(1970, 1, 1);

        for(UserVacationInstanceModel instance : instances) {
            LocalDate instanceStartDate = DateConverter.toLocalDate(instance.getPeriodStartDate());
            LocalDate instanceEndDate = DateConverter.toLocalDate(instance.getPeriodEndDate());
            if(instanceStartDate.isBefore(minDate)) {
                minDate = instanceStartDate;
            }
            if(instanceEndDate.isAfter(maxDate)) {
                maxDate = instanceEndDate;
            }
        }

        return new PeriodDates(minDate, maxDate);
    }
}
