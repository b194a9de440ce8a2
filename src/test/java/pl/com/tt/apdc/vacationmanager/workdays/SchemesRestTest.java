/*
 * HR's REST calls on holiday calendars and on the users' holiday and workweek schemes. Every call
 * answers with the licence refusal; behind it the tests use the models and services the resources
 * use, and the free days a user's schemes give.
 */
package pl.com.tt.apdc.vacationmanager.workdays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.atlassian.jira.user.ApplicationUser;

import pl.com.tt.apdc.vacationmanager.HostFixture;
import pl.com.tt.apdc.vacationmanager.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.rest.exception.BadRequestRestException;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.rest.VacmanUserRest;
import pl.com.tt.apdc.vacationmanager.vacmanuser.rest.bean.UsersSchemeBean;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidayDataModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidayDataBean;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.rest.HolidayManagementRest;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.rest.HolidayManagementRestValidation;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidayDataManagerService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidayDataService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeManagerService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeService;
import pl.com.tt.apdc.vacationmanager.workdays.service.WorkdaysService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.bean.WorkweekSchemeBean;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.service.WorkweekSchemeManagerService;

import standin.host.UserDirectory;

/**
 * Runs HR's holiday and workweek scheme resources, their validation and the services behind them,
 * then checks the free days and working-day counts the schemes give users.
 */
public class SchemesRestTest {

    /** A week of this year, Monday to Sunday, with the holidays below on its Wednesday. */
    private final LocalDate monday = LocalDate.now().withMonth(3).withDayOfMonth(1)
            .with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY));
    /**
     * The Wednesday of the first full week from 1 March of this year, the date the holidays below
     * use.
     */
    private final LocalDate wednesday = monday.plusDays(2);

    private HostFixture fixture;
    private HolidaySchemeModel scheme;

    @Before
    public void setUp() throws Exception {
        fixture = new HostFixture();
        fixture.configure();
        fixture.login("hr");
        // HR is logged in and every test works on a fresh holiday scheme.
        scheme = fixture.getBean(HolidaySchemeManagerService.class).create(HolidaySchemeModel.builder().name("Office abroad").build());
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    @Test
    public void everyCallAnswersWithTheLicenceRefusal() {
        UsersSchemeBean users = new UsersSchemeBean();
        users.setUserNames(Arrays.asList("employee", "supervisor"));
        users.setSchemeId(scheme.getId());
        VacmanUserRest vacmanUsers = fixture.create(VacmanUserRest.class);
        HolidayManagementRest holidays = fixture.create(HolidayManagementRest.class);
        HolidayDataBean holiday = holiday(wednesday, false, "Office move");
        // The five REST calls each answer 403, with the licence message stored under the key 403.
        for (Response response : Arrays.asList(vacmanUsers.assignHolidayScheme(users), vacmanUsers.assignWorkweekScheme(users),
                holidays.putHoliday(holiday), holidays.putHolidays(Collections.singletonList(holiday)), holidays.deleteHoliday(1))) {
            assertEquals(403, response.getStatus());
            assertEquals("The Vacation Manager licence is not valid.", ((ErrorContainerBean) response.getEntity()).getErrors().get(403));
        }
    }

    @Test
    public void holidaysOfASchemeAreStoredYearlyOrDatedAndDeleted() {
        // The same week holds a yearly holiday on Wednesday and a dated one on Thursday.
        HolidayDataModel yearly = put(holiday(wednesday, true, "Founding day"));
        HolidayDataModel dated = put(holiday(wednesday.plusDays(1), false, "Office move"));

        HolidayDataService stored = fixture.getBean(HolidayDataService.class);
        // A yearly holiday is stored on its day in 1970 and a dated one on its real date, so after
        // sorting the yearly one comes first.
        assertEquals(Arrays.asList(wednesday.withYear(1970), wednesday.plusDays(1)),
                stored.getAll(scheme).stream().map(HolidayDataModel::getDate).sorted().collect(Collectors.toList()));

        // Deleting the dated holiday leaves only the yearly one in the scheme.
        fixture.getBean(HolidayDataManagerService.class).delete(stored.getById(dated.getId()).get());
        assertEquals(Collections.singletonList(yearly.getId()),
                stored.getAll(scheme).stream().map(HolidayDataModel::getId).collect(Collectors.toList()));
    }

    @Test
    public void anEmptyDescriptionIsRefusedWith400() {
        try {
            // A description of only spaces counts as empty and is refused with a 400, whose
            // message is stored under key 1.
            fixture.getBean(HolidayManagementRestValidation.class).validateNewHoliday(holiday(wednesday, false, "  "));
            fail();
        } catch (BadRequestRestException e) {
            assertEquals(400, e.getResponse().getStatus());
            assertEquals("Enter a description of the holiday.", ((ErrorContainerBean) e.getResponse().getEntity()).getErrors().get(1));
        }
    }

    @Test
    public void freeDaysFollowTheUsersHolidayAndWorkweekSchemes() {
        put(holiday(wednesday, false, "Office move"));
        WorkweekSchemeBean sixDays = new WorkweekSchemeBean();
        sixDays.setName("Six days");
        // Monday to Sunday in order: Saturday is a working day and Sunday is not.
        sixDays.setWorkweekDays(new Boolean[] {true, true, true, true, true, true, false});
        WorkweekSchemeModel workweek = fixture.getBean(WorkweekSchemeManagerService.class).create(sixDays);

        VacmanUserService vacmanUsers = fixture.getBean(VacmanUserService.class);
        VacmanUserModel employee = vacmanUsers.getByUser(user("employee"));
        // Only the employee gets the new schemes; HR keeps the default ones.
        vacmanUsers.update(VacmanUserModel.builder(employee).holidayScheme(scheme).workweekScheme(workweek).build());

        LocalDate saturday = monday.plusDays(5);
        LocalDate sunday = monday.plusDays(6);
        // The employee's week frees the Wednesday holiday and Sunday; HR's default workweek frees
        // Saturday and Sunday, and the scheme's holiday does not touch it.
        assertEquals(Arrays.asList(wednesday, sunday), freeDays("employee"));
        assertEquals(Arrays.asList(saturday, sunday), freeDays("hr"));
    }

    /** Monday 2026-12-28 to Sunday 2027-01-03 with a yearly holiday on 1 January: four working days. */
    @Test
    public void aYearlyHolidayCountsOnceInARangeAcrossNewYear() {
        // Dated 2020 but yearly, so it applies to 1 January of every year.
        put(holiday(LocalDate.of(2020, 1, 1), true, "New Year"));
        VacmanUserService vacmanUsers = fixture.getBean(VacmanUserService.class);
        vacmanUsers.update(VacmanUserModel.builder(vacmanUsers.getByUser(user("employee"))).holidayScheme(scheme).build());

        // Of the seven days, 28–31 December (Monday to Thursday) are worked, Friday 1 January is
        // the holiday and 2–3 January are the weekend, which leaves 4.
        assertEquals(Integer.valueOf(4), fixture.getBean(WorkdaysService.class)
                .getWorkdaysCount(user("employee"), LocalDate.of(2026, 12, 28), LocalDate.of(2027, 1, 3)));
    }

    /**
     * A holiday in the test's scheme, built as the REST calls receive it.
     */
    private HolidayDataBean holiday(LocalDate date, boolean yearly, String description) {
        HolidayDataBean bean = new HolidayDataBean();
        bean.setDate(DateConverter.toDate(date));
        bean.setYearly(yearly);
        bean.setDescription(description);
        bean.setHolidaySchemeId(scheme.getId());
        return bean;
    }

    /** Stores the holiday as the PUT calls do. */
    private HolidayDataModel put(HolidayDataBean bean) {
        // The builder takes the scheme service along with the bean, and the stored model is read
        // from the result.
        return fixture.getBean(HolidayDataManagerService.class).put(
                new HolidayDataModel.HolidayDataModelBuilder(bean, fixture.getBean(HolidaySchemeService.class)).build()).get();
    }

    private List<LocalDate> freeDays(String name) {
        // The free days of the named user across the week from Monday to Sunday.
        return fixture.getBean(WorkdaysService.class).getFreedaysBetween(user(name), monday, monday.plusDays(6));
    }

    private ApplicationUser user(String name) {
        // The host's user, looked up by name.
        return fixture.getBean(UserDirectory.class).getUserByName(name);
    }
}
