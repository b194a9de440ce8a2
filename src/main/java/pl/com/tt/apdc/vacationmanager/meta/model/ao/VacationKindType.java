/*
 * Whether a vacation kind applies once or repeats.
 */
package pl.com.tt.apdc.vacationmanager.meta.model.ao;

public enum VacationKindType {
    ONE_TIME, RECURRING
}
