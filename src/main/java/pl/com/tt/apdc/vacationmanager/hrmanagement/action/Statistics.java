/*
 * HR-only web action feeding a statistics view with the configured project's issue types, all
 * vacation kinds and the members of the USERS group. For a vacation kind it finds the earliest and
 * latest dates among all its instances. It then walks the kind's period definition across that
 * span to list each period the view should cover. parseDate turns dates into yyyy-MM-dd text for
 * the page.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.action;

import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.core.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.VacationManagementService;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDates;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;

@Scanned
public class Statistics extends ActionSupport {
    private final VacationManagementService vacationManagementService;
    private final UserManagementService userManagementService;

    @Autowired
    public Statistics(UserManagementService userManagementService,
                      VacationManagementService vacationManagementService) {
        this.vacationManagementService = vacationManagementService;
        this.userManagementService = userManagementService;
    }

    @Override
    public boolean hasPermissionsToView() {
        // Only HR group members may open the statistics.
        return isLoggedUserInGroup(VmGroup.HR);
    }

    public Collection<IssueType> getIssueTypes() {
        return getProjectManager().getProjectByCurrentKey(configurationService.getConfiguration().getProjectKey()).getIssueTypes();
    }

    public PeriodDates getMinMaxDatesForVacationKind(VacationKindModel vacationKind) {
        // Instances are fetched for a fixed range from 1970-01-01 to 2100-01-01 and reduced to
        // their earliest and latest dates; instances outside that range are not counted.
        return vacationManagementService.getUserVacationInstanceService().getMinMaxDatesOfInstances(
                vacationManagementService.getUserVacationInstanceService().getInstances(
                        vacationKind, LocalDate.of(1970, 1, 1), LocalDate.of(2100, 1, 1)
                )
        );
    }

    /**
     * Walks period by period from the period holding the earliest instance date, each next period
     * starting the day after the previous one ends. The first period is always added, even when it
     * reaches past the last instance date. A following period is kept while it starts on or before
     * the latest instance date, so the period holding that date is kept too.
     */
    public List<PeriodDates> getValidPeriodsForVacationKind(VacationKindModel vacationKind) {
        List<PeriodDates> periods = new ArrayList<>();
        PeriodDates minMaxDates = this.getMinMaxDatesForVacationKind(vacationKind);
        LocalDate currDate = minMaxDates.getStartDate();
        // Example, assuming the definition yields calendar years and instances span 2022-03-10 to
        // 2023-06-01. 2022 is added. 2023 starts on 2023-01-01, which is not after 2023-06-01, so
        // it is added too. 2024 starts after that date, ending the loop with two periods.
        PeriodDates currPeriod = vacationKind.getPeriodDefinition().getPeriodDates(currDate);
        do {
            periods.add(currPeriod);
            currDate = currPeriod.getEndDate().plusDays(1);
            currPeriod = vacationKind.getPeriodDefinition().getPeriodDates(currDate);
        } while (!currPeriod.getStartDate().isAfter(minMaxDates.getEndDate()));
        return periods;
    }

    public String parseDate(LocalDate date) {
        // Month and day are padded to two digits while the year is not, so 5 March 2024 becomes
        // "2024-03-05".
        return date.getYear() + "-" + String.format("%02d", date.getMonthValue()) + "-" + String.format("%02d", date.getDayOfMonth());
    }

    public List<VacationKindModel> getVacationKinds() {
        return vacationManagementService.getVacationKindService().getAll();
    }

    public List<ApplicationUser> getUsers() {
        return userManagementService.getVacationUsersInGroup(VmGroup.USERS);
    }
}
