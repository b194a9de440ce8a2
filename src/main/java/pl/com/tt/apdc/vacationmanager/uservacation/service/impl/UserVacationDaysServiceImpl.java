/*
 * Computes a user's vacation day figures for a vacation kind and date range. The four getAll
 * methods fetch the matching vacation instances from UserVacationInstanceService and each sums one
 * numeric property, while getVacationDaysCount delegates to WorkdaysService.
 * getReservedDaysBetween instead runs a Jira JQL search over the configured project for the user's
 * requests that are neither approved nor closed and overlap the range, then totals their used-days
 * custom field, rounding up. Apart from the injected services it keeps no state between calls.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service.impl;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.query.Query;
import com.atlassian.query.QueryImpl;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.exception.VacmanException;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDaysService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.workdays.service.WorkdaysService;

@Component
public class UserVacationDaysServiceImpl implements UserVacationDaysService {

    private final UserVacationInstanceService userVacationInstanceService;
    private final ConfigurationService configurationService;
    private final SearchService searchService;
    private final WorkdaysService workdaysService;

    @Autowired
    public UserVacationDaysServiceImpl(UserVacationInstanceService userVacationInstanceService, ConfigurationService configurationService,
                                       @ComponentImport SearchService searchService, WorkdaysService workdaysService) {
        this.userVacationInstanceService = userVacationInstanceService;
        this.configurationService = configurationService;
        this.searchService = searchService;
        this.workdaysService = workdaysService;
    }


    @Override
    public int getAllAvailableDays(ApplicationUser user, VacationKindModel vacationKind, LocalDate start, LocalDate end) {

        // Instances whose available-days value is null are skipped rather than counted, so no
        // instances, or only null values, give 0.
        return userVacationInstanceService.getInstances(user, vacationKind, start, end)
                .stream()
                .filter(inst -> inst.getAvailableDays() != null)
                .mapToInt(inst -> inst.getAvailableDays())
                .sum();
    }

    @Override
    public int getAllEntitledDays(ApplicationUser user, VacationKindModel vacationKind, LocalDate start, LocalDate end) {

        // Same pattern as getAllAvailableDays, summing entitled days; for example, instances
        // holding 20, null and 6 give 26.
        return userVacationInstanceService.getInstances(user, vacationKind, start, end)
                .stream()
                .filter(inst -> inst.getEntitledDays() != null)
                .mapToInt(inst -> inst.getEntitledDays())
                .sum();
    }

    @Override
    public int getAllCarryOverDays(ApplicationUser user, VacationKindModel vacationKind, LocalDate start, LocalDate end) {

        return userVacationInstanceService.getInstances(user, vacationKind, start, end)
                .stream()
                .filter(inst -> inst.getCarryOverDays() != null)
                .mapToInt(inst -> inst.getCarryOverDays())
                .sum();
    }

    @Override
    public int getAllUsedDays(ApplicationUser user, VacationKindModel vacationKind, LocalDate start, LocalDate end) {

        return userVacationInstanceService.getInstances(user, vacationKind, start, end)
                .stream()
                .filter(inst -> inst.getUsedDays() != null)
                .mapToInt(inst -> inst.getUsedDays())
                .sum();
    }


    @Override
    public int getVacationDaysCount(ApplicationUser user, VacationKindModel vacationKind, LocalDate start, LocalDate end) {
        // The vacation kind takes no part here; the count comes only from the user's workdays
        // between start and end as WorkdaysService computes them.
        return workdaysService.getWorkdaysCount(user, start, end);
    }

    @Override
    public long getReservedDaysBetween(ApplicationUser user, String issueTypeName, LocalDate startDate, LocalDate endDate, Long issueIdToExclude) throws VacmanException {

        // Any failure inside, from the configuration lookup, JQL parsing, the search or the Double
        // cast, is rethrown wrapped in a VacmanException.
        try {
            ConfigurationModel config = configurationService.getConfiguration();

            SearchRequest sr = new SearchRequest(new QueryImpl());
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            String query;
            // User key and issue type name sit inside single quotes and are escaped. The two date
            // clauses select issues whose range overlaps [startDate, endDate]: an issue from day
            // 10 to 12 matches a query from day 12 to 20, because 10 <= 20 and 12 >= 12.
            query = "reporter = '" + escapeJql(user.getKey()) + "' AND issuetype = '" + escapeJql(issueTypeName) + "' AND project = " + config.getProjectKey()
                    + " AND status not in (" + config.getDocumentStatusesApprovedIdsString() + "," + config.getDocumentStatusesClosedIdsString() + ")"
                    + " AND cf[" + config.getFieldId(VmField.START_DATE) + "] <= " + endDate.format(formatter)
                    + " AND cf[" + config.getFieldId(VmField.END_DATE) + "] >= " + startDate.format(formatter);
            // A null id excludes nothing; otherwise that single issue is left out of the total.
            if (issueIdToExclude != null) {
                query += " AND id != " + issueIdToExclude;
            }
            // The query is parsed as this user, and its parsed form replaces the empty QueryImpl
            // the SearchRequest was created with.
            SearchService.ParseResult parsedQuery = searchService.parseQuery(user, query);
            sr.setQuery(parsedQuery.getQuery());
            // The unlimited pager returns all matching issues in one page, so none are missed from
            // the sum.
            PagerFilter filter = PagerFilter.getUnlimitedFilter();
            Query filterQuery = sr.getQuery();
            SearchResults results = searchService.search(user, filterQuery, filter);
            double allDays = 0;
            for (Issue issue : results.getIssues()) {
                Object value = issue.getCustomFieldValue(config.getField(VmField.USED_VACATION_DAYS));
                // An empty used-days field counts as zero.
                if (value == null) {
                    value = 0d;
                }
                // The cast assumes the field holds a Double. Fractions are summed as they are, and
                // a fractional total counts as the next whole day, so 2.5 days reserve 3.
                allDays += (Double) value;
            }

            return (long) Math.ceil(allDays);
        } catch (Exception ex) {
            throw new VacmanException(ex);
        }
    }

    // Escapes characters that would otherwise end a single-quoted JQL string
    private static String escapeJql(String value) {
        // A null value passes through unchanged, and string concatenation in
        // getReservedDaysBetween would then write it as the text null.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so a'b becomes a\'b and the backslash
        // added for the quote is not doubled again.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
}
