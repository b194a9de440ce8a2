/*
 * A reporter's vacation days as the request form's REST calls, the vacation days field's view
 * and the document clean-up show them. The employee holds a recurring definition of 26 days from
 * the first of this year; requests are issues of the configured project. The REST calls answer
 * with the licence refusal; behind it the tests call the services the resources call.
 */
package pl.com.tt.apdc.vacationmanager.uservacation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

import pl.com.tt.apdc.vacationmanager.HostFixture;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.customfield.VacationDaysCF;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.HasVacationBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.VacationInfoBean;
import pl.com.tt.apdc.vacationmanager.uservacation.rest.UserVacationRest;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDaysService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.VacationDocumentModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentIntegrityService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentSearchService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;

import standin.host.HostIssue;
import standin.host.IssueStore;

public class VacationDaysTest {

    private HostFixture fixture;
    private ConfigurationModel config;
    /**
     * The fixture's first configured kind, from whose period definition the tests read the period
     * start.
     */
    private VacationKindModel kind;
    private ApplicationUser employee;
    private UserVacationDaysService days;
    /** A working week (Monday to Friday) of this year. */
    private final LocalDate monday = LocalDate.now().withMonth(3).withDayOfMonth(1)
            .with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY));
    /**
     * Four days after the first Monday on or after March 1, so the whole week lies in March of
     * this year, after the grant's start on January 1.
     */
    private final LocalDate friday = monday.plusDays(4);

    @Before
    public void setUp() throws Exception {
        fixture = new HostFixture();
        // configure returns the configuration whose custom fields the tests read and write.
        config = fixture.configure();
        kind = fixture.getBean(VacationKindService.class).getAll().get(0);
        days = fixture.getBean(UserVacationDaysService.class);
        employee = fixture.login("employee");
        // 26 days from January 1 of this year, the same year as the March week and today.
        fixture.grant(employee, kind, LocalDate.now().withDayOfYear(1), 26);
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    @Test
    public void restAnswersWithLicenceRefusal() {
        UserVacationRest rest = fixture.create(UserVacationRest.class);
        VacationInfoBean info = new VacationInfoBean();
        info.setVacationKindId(kind.getId());
        // Only the end date is set; the refusal is the expected answer regardless.
        info.setSelectedEndDate(friday.toString());
        HasVacationBean hasVacation = new HasVacationBean();
        hasVacation.setUserName("employee");

        // Both REST calls must be refused, each with the same status and message.
        assertRefused(rest.getVacationDays(info));
        assertRefused(rest.isOnVacation(hasVacation));
    }

    /** JAXB takes the bean only when its order lists every bound field. */
    @Test
    public void vacationInfoBindsAsXmlType() throws Exception {
        JAXBContext.newInstance(VacationInfoBean.class);
    }

    /** Half days of open requests are summed before the total is rounded up to whole days. */
    @Test
    public void halfDaysOfOpenRequestsAddUp() throws Exception {
        request(monday, monday.plusDays(2), 2.5);
        request(friday, friday, 0.5);

        // Rounded one by one the requests would give 3 + 1 = 4 days; summed first, 2.5 + 0.5 = 3.0
        // gives 3.
        assertEquals(3, days.getReservedDaysBetween(employee, kind.getIssueTypeId(), monday, friday, null));
    }

    /** The services vacation-info calls, for a request overlapping an open one of three days. */
    @Test
    public void vacationInfoCountsOverlappingOpenRequestAsReserved() throws Exception {
        request(monday, monday.plusDays(2), 3.0);
        // Tuesday: the new request overlaps the open one on Tuesday and Wednesday.
        LocalDate start = monday.plusDays(1);
        LocalDate periodStart = kind.getPeriodDefinition().getPeriodStartDate(start);
        LocalDate periodEnd = kind.getPeriodDefinition().getPeriodEndDate(start);

        assertEquals(LocalDate.now().withDayOfYear(1), periodStart);
        // Entitlement, carry-over and used days come from the definition alone; the open request
        // is not counted as used.
        assertEquals(26, days.getAllEntitledDays(employee, kind, start, friday));
        assertEquals(0, days.getAllCarryOverDays(employee, kind, start, friday));
        assertEquals(0, days.getAllUsedDays(employee, kind, start, friday));
        // The whole open request, 3 days, counts as reserved within this year's period.
        assertEquals(3, days.getReservedDaysBetween(employee, kind.getIssueTypeId(), periodStart, periodEnd, null));
        // Tuesday to Friday gives 4 working days.
        assertEquals(4, days.getVacationDaysCount(employee, kind, start, friday));
        // No validation message is expected for the overlapping period.
        assertNull(fixture.getBean(UserVacationService.class).validateVacationPeriod(employee, kind, null, start, friday));
    }

    /** The services is-on-vacation calls: the first approved document covering today. */
    @Test
    public void isOnVacationUntilEndOfApprovedRequest() {
        LocalDate today = LocalDate.now();
        // useDays on a one-day request for today turns it into an approved document.
        assertTrue(fixture.getBean(UserVacationService.class).useDays(employee, request(today, today, 1.0), kind, today, today));

        List<VacationDocumentModel> documents =
                fixture.getBean(VacationDocumentSearchService.class).getApprovedBetween(employee, today, today);
        // Exactly one document, ending today, covers today.
        assertEquals(1, documents.size());
        assertEquals(today, documents.get(0).getEndDate());
        // The hr user has no approved documents, so the search is limited to the given user.
        assertTrue(fixture.getBean(VacationDocumentSearchService.class)
                .getApprovedBetween(fixture.login("hr"), today, today).isEmpty());
    }

    @Test
    public void fieldShowsReportersDaysForRequestsPeriod() {
        request(monday, monday.plusDays(2), 3.0);
        // The issue shown is the second request, Tuesday to Friday, overlapping the open
        // Monday-to-Wednesday one.
        HostIssue issue = request(monday.plusDays(1), friday, 4.0);

        Map<String, Object> params = fieldView(issue);
        assertEquals(LocalDate.now().withDayOfYear(1), params.get("periodStart"));
        assertEquals(26, params.get("entitled"));
        assertEquals(0, params.get("used"));
        // Reserved is 3, not 7: the viewed issue's own 4 days are left out of it and shown as
        // selectedDays.
        assertEquals(3, params.get("reserved"));
        assertEquals(4, params.get("selectedDays"));
        // A Double, taken from the issue's used-days value, unlike the whole-day counts above.
        assertEquals(4.0, params.get("daysUsedByThisIssue"));
        assertNull(params.get("validation"));
    }

    /** Without a start date the field counts no selected days. */
    @Test
    public void fieldWithoutStartDateShowsPeriodOfToday() {
        HostIssue issue = request(monday, friday, 5.0);
        // Clearing the start date leaves the end date and the used days in place.
        issue.setCustomFieldValue(config.getField(VmField.START_DATE), null);

        Map<String, Object> params = fieldView(issue);
        // The key is absent, not zero.
        assertFalse(params.containsKey("selectedDays"));
        // The period start is still January 1, the period of today, which lies in this year.
        assertEquals(LocalDate.now().withDayOfYear(1), params.get("periodStart"));
        assertEquals(26, params.get("entitled"));
    }

    @Test
    public void documentWhoseIssueIsGoneIsRemovedAndItsDaysRestored() {
        UserVacationService userVacationService = fixture.getBean(UserVacationService.class);
        HostIssue gone = request(monday, monday.plusDays(2), 3.0);
        HostIssue kept = request(friday, friday, 1.0);
        // Both requests are approved, so each has a document and draws on the employee's days.
        assertTrue(userVacationService.useDays(employee, gone, kind, monday, monday.plusDays(2)));
        assertTrue(userVacationService.useDays(employee, kept, kind, friday, friday));
        UserVacationInstanceService instances = fixture.getBean(UserVacationInstanceService.class);
        Integer instanceId = instances.getForIssue(kept).getId();
        // Deleted without an event, so the document stays behind for the clean-up below.
        fixture.getBean(IssueStore.class).deleteIssueNoEvent(gone);

        fixture.getBean(VacationDocumentIntegrityService.class).removeAllVacationDocumentsWithoutIssue();
        // Only the kept request's 1 day remains used, so the gone request's 3 days were given
        // back.
        assertEquals(Integer.valueOf(1), instances.getById(instanceId).getUsedDays());
        VacationDocumentService documents = fixture.getBean(VacationDocumentService.class);
        // The gone issue's document is removed while the kept one still points to its issue.
        assertNull(documents.getByIssueId(gone.getId()));
        assertEquals(kept, documents.getByIssueId(kept.getId()).getIssue());
    }

    /** The approved request's document reads an emptied used-days field as no count, a half day as a whole. */
    @Test
    public void documentTakesAnEmptyOrFractionalUsedDaysField() {
        HostIssue issue = request(monday, friday, 5.0);
        assertTrue(fixture.getBean(UserVacationService.class).useDays(employee, issue, kind, monday, friday));
        VacationDocumentService documents = fixture.getBean(VacationDocumentService.class);

        // The document reads the field at call time, so changes made after approval show in
        // getCalculatedDays.
        issue.setCustomFieldValue(field(VmField.USED_VACATION_DAYS), null);
        assertNull(documents.getByIssueId(issue.getId()).getCalculatedDays());
        issue.setCustomFieldValue(field(VmField.USED_VACATION_DAYS), 4.5);
        // 4.5 days is rounded up to 5.
        assertEquals(Integer.valueOf(5), documents.getByIssueId(issue.getId()).getCalculatedDays());
    }

    /** An open request of the employee, with its dates, supervisor and days. */
    private HostIssue request(LocalDate start, LocalDate end, double usedDays) {
        return fixture.request(employee, kind, start, end, usedDays);
    }

    private Map<String, Object> fieldView(HostIssue issue) {
        // The view parameters for the issue, asked for with the chart field and null as the third
        // argument.
        return fixture.create(VacationDaysCF.class).getVelocityParameters(issue, field(VmField.CHART), null);
    }

    private CustomField field(VmField field) {
        return config.getField(field);
    }

    private void assertRefused(Response response) {
        assertEquals(403, response.getStatus());
        // The error map is keyed by the status code and holds the licence message from the host's
        // translations.
        assertEquals(fixture.getBean(I18nHelper.class).getText("vacationmanager.rest.error.invalid.license"),
                ((ErrorContainerBean) response.getEntity()).getErrors().get(403));
    }
}
