/*
 * The first and last day (inclusive) of one period of a vacation kind.
 */
package pl.com.tt.apdc.vacationmanager.meta.model;

import java.time.LocalDate;

import lombok.Value;

@Value
public class PeriodDates {
    LocalDate startDate;
    LocalDate endDate;
}
