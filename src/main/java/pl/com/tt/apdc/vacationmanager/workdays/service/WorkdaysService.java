/*
 * Works out a user's non-working days and workday count over an inclusive date range.
 * getFreedaysBetween first collects the weekdays that the user's workweek scheme marks as free. It
 * then adds yearly and one-time holidays from the user's holiday scheme, skipping dates already
 * listed, and sorts the result. getWorkdaysCount subtracts the size of that list from the number
 * of days in the range.
 */
package pl.com.tt.apdc.vacationmanager.workdays.service;

import com.atlassian.jira.user.ApplicationUser;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidayDataService;

@Named
public class WorkdaysService {
    private final HolidayDataService holidayDataService;
    private final VacmanUserService vacmanUserService;

    @Inject
    public WorkdaysService(HolidayDataService holidayDataService, VacmanUserService vacmanUserService) {
        this.holidayDataService = holidayDataService;
        this.vacmanUserService = vacmanUserService;
    }

    public List<LocalDate> getFreedaysBetween(ApplicationUser user, LocalDate startDate, LocalDate endDate) {
        VacmanUserModel vacmanUser = vacmanUserService.getByUser(user);

        List<LocalDate> freeDays = new LinkedList<>();

        // An inverted range yields an empty list, and the loop below includes both ends of the
        // range.
        if (startDate.isAfter(endDate)) return freeDays;

        for (
                LocalDate datePtr = startDate;
                datePtr.isBefore(endDate) || datePtr.isEqual(endDate);
                datePtr = datePtr.plusDays(1)
        ) {
            if (!(vacmanUser.getWorkweekScheme().isWorkweekDay(datePtr.getDayOfWeek()))) {
                freeDays.add(datePtr);
            }
        }

        // The query window is reduced to 1970 month-days, and each match is tried in every year
        // from startDate to endDate. For 2023-12-01..2024-02-01, a holiday on 1970-12-25 gives
        // 2023-12-25 only: 2024-12-25 lies outside the range and is left out.
        holidayDataService.getByDate(vacmanUser.getHolidayScheme(), startDate, endDate, HolidayDataService.HolidayType.YEARLY).forEach(
                holiday -> {
                    for (int year = startDate.getYear(); year <= endDate.getYear(); year++) {
                        LocalDate dateYearly = holiday.getDate().withYear(year);
                        // The contains check keeps a holiday that falls on a free weekday from
                        // being counted twice.
                        if (!dateYearly.isBefore(startDate) && !dateYearly.isAfter(endDate) && !freeDays.contains(dateYearly)) freeDays.add(dateYearly);
                    }
                }
        );

        // One-time holidays already carry their real date, so they are added as stored.
        holidayDataService.getByDate(vacmanUser.getHolidayScheme(), startDate, endDate, HolidayDataService.HolidayType.ONE_TIME).forEach(
                holiday -> {
                    if (!freeDays.contains(holiday.getDate())) freeDays.add(holiday.getDate());
                }
        );

        // Holidays are appended after the weekday pass, so sorting restores date order.
        Collections.sort(freeDays);

        return freeDays;
    }

    public Integer getWorkdaysCount(ApplicationUser user, LocalDate startDate, LocalDate endDate) {
        // DAYS.between leaves out the end date, hence the +1: for a Monday-to-Sunday week with
        // Saturday and Sunday free and no holidays, 7 - 2 = 5 workdays.
        return ((int) ChronoUnit.DAYS.between(startDate, endDate) + 1) - getFreedaysBetween(user, startDate, endDate).size();
    }
}
