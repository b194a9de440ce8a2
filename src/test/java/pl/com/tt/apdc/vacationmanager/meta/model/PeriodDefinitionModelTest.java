/*
 * Checks where a month-based period definition puts a date: periods repeat every n months from the
 * anchor, each ends the day before the next starts, anchor days past a month's end fall on its
 * last day, and a definition without a type gives no period.
 */
package pl.com.tt.apdc.vacationmanager.meta.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.time.LocalDate;

import org.junit.Test;

import pl.com.tt.apdc.vacationmanager.meta.model.ao.PeriodDefinitionValueType;

public class PeriodDefinitionModelTest {

    @Test
    public void periodIsAlignedToTheAnchorMonthAndDay() {
        PeriodDefinitionModel model = new PeriodDefinitionModel(PeriodDefinitionValueType.MONTHS, 3, LocalDate.of(2020, 3, 15));

        // Three-month periods start on the 15th of March, June, September and December; 2021-02-10
        // lies in the one from 2020-12-15, which ends the day before 2021-03-15.
        PeriodDates period = model.getPeriodDates(LocalDate.of(2021, 2, 10));

        assertEquals(LocalDate.of(2020, 12, 15), period.getStartDate());
        assertEquals(LocalDate.of(2021, 3, 14), period.getEndDate());
    }

    @Test
    public void dateBeforeTheAnchorDayBelongsToThePreviousPeriod() {
        PeriodDefinitionModel model = new PeriodDefinitionModel(PeriodDefinitionValueType.MONTHS, 12, LocalDate.of(2020, 4, 20));

        // 2021-04-19 is one day short of the anniversary 2021-04-20, so it stays in the period
        // begun on 2020-04-20.
        assertEquals(LocalDate.of(2020, 4, 20), model.getPeriodStartDate(LocalDate.of(2021, 4, 19)));
        assertEquals(LocalDate.of(2021, 4, 19), model.getPeriodEndDate(LocalDate.of(2021, 4, 19)));
    }

    @Test
    public void anchorDayPastTheMonthsEndIsClamped() {
        PeriodDefinitionModel model = new PeriodDefinitionModel(PeriodDefinitionValueType.MONTHS, 1, LocalDate.of(2020, 1, 31));

        // The March start would be 2021-03-31, after the 5th, so the date lies in February's
        // period, whose 31st falls back to the 28th; that period ends the day before 2021-03-31.
        assertEquals(LocalDate.of(2021, 2, 28), model.getPeriodStartDate(LocalDate.of(2021, 3, 5)));
        assertEquals(LocalDate.of(2021, 3, 30), model.getPeriodEndDate(LocalDate.of(2021, 3, 5)));
    }

    /** The period after one that ended early on a short month starts on the clamped anchor day. */
    @Test
    public void dateOnTheClampedAnchorDayStartsTheNextPeriod() {
        PeriodDefinitionModel model = new PeriodDefinitionModel(PeriodDefinitionValueType.MONTHS, 3, LocalDate.of(2026, 1, 31));

        // Three months from 2026-01-31 lands on April, whose 30 days put the next start on
        // 2026-04-30, so the first period ends on the 29th.
        assertEquals(LocalDate.of(2026, 4, 29), model.getPeriodEndDate(LocalDate.of(2026, 1, 31)));
        assertEquals(LocalDate.of(2026, 4, 30), model.getPeriodStartDate(LocalDate.of(2026, 4, 30)));
    }

    /** Lengths that do not divide a year run on across years from the anchor. */
    @Test
    public void periodsLongerOrShorterThanAYearFollowOnFromTheAnchor() {
        PeriodDefinitionModel fiveMonths = new PeriodDefinitionModel(PeriodDefinitionValueType.MONTHS, 5, LocalDate.of(2024, 1, 1));
        // Five-month starts run 2024-01-01, 2024-06-01, 2024-11-01 and 2025-04-01, so 2025-01-10
        // lies in the November period, ending 2025-03-31.
        assertEquals(LocalDate.of(2024, 11, 1), fiveMonths.getPeriodStartDate(LocalDate.of(2025, 1, 10)));
        assertEquals(LocalDate.of(2025, 3, 31), fiveMonths.getPeriodEndDate(LocalDate.of(2025, 1, 10)));

        PeriodDefinitionModel twoYears = new PeriodDefinitionModel(PeriodDefinitionValueType.MONTHS, 24, LocalDate.of(2024, 3, 15));
        // The 24-month period from 2024-03-15 runs to 2026-03-14, so 2025-03-10 still falls in it.
        assertEquals(LocalDate.of(2024, 3, 15), twoYears.getPeriodStartDate(LocalDate.of(2025, 3, 10)));
        assertEquals(LocalDate.of(2026, 3, 14), twoYears.getPeriodEndDate(LocalDate.of(2025, 3, 10)));
    }

    @Test
    public void noTypeGivesNoPeriod() {
        assertNull(new PeriodDefinitionModel().getPeriodStartDate(LocalDate.of(2021, 3, 5)));
    }
}
