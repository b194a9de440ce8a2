/*
 * The vacation rules over a user's instances: booking a request's days on the instance of its
 * period, giving them back on cancel, checking a requested period, and removing a vacation kind
 * with everything stored for it. The employee holds a recurring 12-month definition of 26 days
 * from the first of last year, so instances for last year, this year and (made ahead) next year;
 * requests are issues of the configured project.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

import pl.com.tt.apdc.vacationmanager.HostFixture;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.meta.model.InitVacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.PeriodDefinitionValueType;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;

import standin.host.HostIssue;

/**
 * Runs UserVacationService and the instance and definition services against a configured host,
 * checking used days, documents and validation messages after each call.
 */
public class UserVacationServiceTest {

    private HostFixture fixture;
    private VacationKindModel kind;
    private ApplicationUser employee;
    private UserVacationService service;
    private UserVacationInstanceService instances;
    /**
     * The instances from setUp sorted by start: index 0 is last year's, index 1 this year's; next
     * year's is not kept.
     */
    private UserVacationInstanceModel lastYear;
    private UserVacationInstanceModel thisYear;
    /** A working week (Monday to Friday) in March of this year. */
    private final LocalDate monday = LocalDate.now().withMonth(3).withDayOfMonth(1)
            .with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY));
    /**
     * Monday to Friday, which request() counts as five working days.
     */
    private final LocalDate friday = monday.plusDays(4);
    /** The same in March of last year. */
    private final LocalDate lastYearsMonday = LocalDate.now().minusYears(1).withMonth(3).withDayOfMonth(1)
            .with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY));

    @Before
    public void setUp() throws Exception {
        fixture = new HostFixture();
        fixture.configure();
        kind = fixture.getBean(VacationKindService.class).getAll().get(0);
        employee = fixture.login("employee");
        service = fixture.getBean(UserVacationService.class);
        instances = fixture.getBean(UserVacationInstanceService.class);
        // Starting on 1 January of last year, the grant yields three instances (last, this and
        // next year), which the count check confirms.
        List<UserVacationInstanceModel> created = define(kind, LocalDate.now().withDayOfYear(1).minusYears(1));
        assertEquals(3, created.size());
        lastYear = created.get(0);
        thisYear = created.get(1);
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    @Test
    public void daysAreBookedOnTheInstanceOfTheRequestsPeriod() {
        // A March week of last year lies in last year's period, so its five days must land on that
        // instance and leave this year's at 0.
        HostIssue issue = request(kind, lastYearsMonday, lastYearsMonday.plusDays(4));
        assertTrue(service.useDays(employee, issue, kind, lastYearsMonday, lastYearsMonday.plusDays(4)));

        assertEquals(Integer.valueOf(5), instances.getById(lastYear.getId()).getUsedDays());
        assertEquals(Integer.valueOf(0), instances.getById(thisYear.getId()).getUsedDays());
        assertEquals(lastYear.getId(), instances.getForIssue(issue).getId());

        // Three days before this year's start, so the seven-day request (for example 29 December
        // to 4 January) spans two instances and is refused.
        LocalDate acrossTheYears = DateConverter.toLocalDate(thisYear.getPeriodStartDate()).minusDays(3);
        assertFalse(service.useDays(employee, request(kind, acrossTheYears, acrossTheYears.plusDays(6)), kind,
                acrossTheYears, acrossTheYears.plusDays(6)));
    }

    @Test
    public void bookingIsRefusedWhenTooFewDaysAreLeft() {
        // Twenty-two of 26 days used leaves 4; Monday to Friday needs 5, so the booking is refused
        // without touching the count or making a document.
        instances.useDays(thisYear, 22);
        HostIssue tooLong = request(kind, monday, friday);
        assertFalse(service.useDays(employee, tooLong, kind, monday, friday));
        assertEquals(Integer.valueOf(22), instances.getById(thisYear.getId()).getUsedDays());
        assertNull(fixture.getBean(VacationDocumentService.class).getByIssueId(tooLong.getId()));

        // Monday to Thursday needs exactly the 4 days left, which brings used days to 26.
        assertTrue(service.useDays(employee, request(kind, monday, friday.minusDays(1)), kind, monday,
                friday.minusDays(1)));
        assertEquals(Integer.valueOf(26), instances.getById(thisYear.getId()).getUsedDays());
    }

    /** Without a supervisor the request's document can't be made, so the approval is refused. */
    @Test
    public void aRefusedApprovalLeavesTheBalanceUnchanged() {
        HostIssue noSupervisor = request(kind, monday, friday);
        // Clears the request's supervisor field in the issue.
        noSupervisor.setCustomFieldValue(fixture.getBean(ConfigurationService.class).getConfiguration().getField(VmField.SUPERVISOR), null);

        assertFalse(service.useDays(employee, noSupervisor, kind, monday, friday));
        assertEquals(Integer.valueOf(0), instances.getById(thisYear.getId()).getUsedDays());
    }

    @Test
    public void cancelGivesTheDayCountBackAndDropsTheDocument() {
        HostIssue issue = request(kind, monday, friday);
        assertTrue(service.useDays(employee, issue, kind, monday, friday));

        // Cancelling takes 3 of the 5 booked days back, so 2 stay used.
        assertTrue(service.cancelVacation(issue, 3));
        assertEquals(Integer.valueOf(2), instances.getById(thisYear.getId()).getUsedDays());
        assertNull(fixture.getBean(VacationDocumentService.class).getByIssueId(issue.getId()));

        // With the document already gone, a second cancel is refused and gives back nothing.
        assertFalse(service.cancelVacation(issue, 3));
        assertEquals(Integer.valueOf(2), instances.getById(thisYear.getId()).getUsedDays());
    }

    /** Another user's instance of the same date is not the employee's; an unknown definition is none. */
    @Test
    public void lookupsFindOnlyWhatIsAsked() {
        // The supervisor gets an instance covering the same dates, so the lookup must filter by
        // user key and not only by date.
        fixture.grant(fixture.login("supervisor"), kind, LocalDate.now().withDayOfYear(1), 20);

        assertEquals(Collections.singletonList(thisYear.getId()),
                instances.getInstancesForDateAndUserKey(DateConverter.toDate(monday), employee.getKey()).stream()
                        .map(UserVacationInstanceModel::getId).collect(Collectors.toList()));
        // No definition has id 9999, so the lookup answers null.
        assertNull(fixture.getBean(UserVacationDefinitionService.class).getById(Integer.valueOf(9999)));
    }

    /** The next instance takes the period after the last one and belongs to the same definition. */
    @Test
    public void nextPeriodInstanceFollowsTheLastOne() {
        // Grants the same kind again and takes index 2 of the sorted instances, the last of the
        // three (next year's).
        UserVacationInstanceModel nextYear = define(kind, LocalDate.now().withDayOfYear(1).minusYears(1)).get(2);

        UserVacationInstanceModel next = instances.createNextPeriodInstance(nextYear);

        // The new period starts the day after the last one ends: if next year ends on 31 December
        // 2027, it runs from 1 January 2028 to 31 December 2028.
        LocalDate start = DateConverter.toLocalDate(nextYear.getPeriodEndDate()).plusDays(1);
        assertEquals(start, DateConverter.toLocalDate(next.getPeriodStartDate()));
        assertEquals(start.plusYears(1).minusDays(1), DateConverter.toLocalDate(next.getPeriodEndDate()));
        assertEquals(nextYear.getUserVacationDefinitionModel().getId(), next.getUserVacationDefinitionModel().getId());
    }

    /** Open requests count as reserved, except the request being checked itself. */
    @Test
    public void periodCheckNamesWhatIsWrong() {
        I18nHelper i18n = fixture.getBean(I18nHelper.class);
        // A missing start date is checked before anything else.
        assertEquals(i18n.getText("vacationmanager.vacation.validator.invalid.start.date"),
                service.validateVacationPeriod(employee, kind, null, null, friday));
        assertEquals(i18n.getText("vacationmanager.vacation.validator.start.after.end"),
                service.validateVacationPeriod(employee, kind, null, friday, monday));
        // No instance covers a week two years back, since the definition starts last year.
        assertEquals(i18n.getText("vacationmanager.vacation.validator.no.instance"),
                service.validateVacationPeriod(employee, kind, null, monday.minusYears(2), friday.minusYears(2)));

        // With 22 used, 4 days are left; the open three-day request next week reserves 3, leaving
        // 1.
        instances.useDays(thisYear, 22);
        LocalDate nextMonday = monday.plusWeeks(1);
        HostIssue open = request(kind, nextMonday, nextMonday.plusDays(2));
        // Monday to Friday needs 5 days against the 1 left, and the message is given both numbers.
        assertEquals(i18n.getText("vacationmanager.vacation.validator.not.enough.days", "5", "1"),
                service.validateVacationPeriod(employee, kind, null, monday, friday));
        // Checking the open request itself leaves its own 3 days out of the reserved count, so 4
        // are free and the check passes.
        assertNull(service.validateVacationPeriod(employee, kind, open, nextMonday, nextMonday.plusDays(2)));
    }

    @Test
    public void deletingAKindRemovesItsDefinitionsInstancesAndDocumentsOnly() {
        // A second recurring kind with 12-month periods, so the kind deleted below is not the only
        // one.
        InitVacationKindModel init = new InitVacationKindModel();
        init.setIssueTypeName("Sick leave");
        init.setIssueTypeDescription("");
        init.setKindType("recurring");
        init.setCarryOver("false");
        init.setValidThrough("false");
        init.setHasDayLimit("true");
        init.setDefaultDayLimit("10");
        init.setPeriodType(PeriodDefinitionValueType.MONTHS);
        init.setPeriodValue("12");
        init.setPeriodStartDate(LocalDate.now().withDayOfYear(1));
        VacationKindService kinds = fixture.getBean(VacationKindService.class);
        VacationKindModel other = kinds.createAndAddToScreen(init);
        // The employee also gets a definition of the new kind, so some rows must survive the
        // delete.
        define(other, LocalDate.now().withDayOfYear(1));
        HostIssue gone = request(kind, monday, friday);
        // A week later than the other request, so the two requests do not overlap.
        HostIssue kept = request(other, monday.plusWeeks(1), friday.plusWeeks(1));
        assertTrue(service.useDays(employee, gone, kind, monday, friday));
        assertTrue(service.useDays(employee, kept, other, monday.plusWeeks(1), friday.plusWeeks(1)));

        // Deletes the first kind together with everything stored for it; the asserts that follow
        // check rows of both kinds.
        kinds.deleteCascade(kind);

        assertEquals(Collections.singletonList(other.getId()),
                kinds.getAll().stream().map(VacationKindModel::getId).collect(Collectors.toList()));
        // Each remaining definition, and each instance below, must belong to the kind that was
        // kept.
        for (UserVacationDefinitionModel definition : fixture.getBean(UserVacationDefinitionService.class).getAll()) {
            assertEquals(other.getId(), definition.getVacationKindModel().getId());
        }
        for (UserVacationInstanceModel instance : instances.getAll()) {
            assertEquals(other.getId(), instance.getUserVacationDefinitionModel().getVacationKindModel().getId());
        }
        VacationDocumentService documents = fixture.getBean(VacationDocumentService.class);
        assertNull(documents.getByIssueId(gone.getId()));
        assertNotNull(documents.getByIssueId(kept.getId()));
    }

    /** Gives the employee a definition of the kind from the date; returns its instances by start. */
    private List<UserVacationInstanceModel> define(VacationKindModel vacationKind, LocalDate start) {
        // Grants 26 days whatever the kind's own default limit, then picks the employee's first
        // definition of that kind.
        fixture.grant(employee, vacationKind, start, 26);
        UserVacationDefinitionModel definition = fixture.getBean(UserVacationDefinitionService.class)
                .getByUserKeyAndVacationKind(employee.getKey(), vacationKind.getId()).get(0);
        // Sorted by period start, so callers can pick last, this and next year by index.
        return instances.getInstances(definition.getId()).stream()
                .sorted(Comparator.comparing(UserVacationInstanceModel::getPeriodStartDate))
                .collect(Collectors.toList());
    }

    /** An open request of the employee and kind, with the working days between its dates as used days. */
    private HostIssue request(VacationKindModel vacationKind, LocalDate start, LocalDate end) {
        // The request's day count is what the days service counts for the employee and kind
        // between the dates.
        return fixture.request(employee, vacationKind, start, end,
                fixture.getBean(UserVacationDaysService.class).getVacationDaysCount(employee, vacationKind, start, end));
    }
}
