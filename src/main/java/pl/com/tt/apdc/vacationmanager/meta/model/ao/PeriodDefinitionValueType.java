/*
 * Unit in which a period definition's value is counted; months only.
 */
package pl.com.tt.apdc.vacationmanager.meta.model.ao;

public enum PeriodDefinitionValueType {
    MONTHS
}
