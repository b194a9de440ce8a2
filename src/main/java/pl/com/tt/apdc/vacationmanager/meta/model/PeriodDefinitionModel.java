package pl.com.tt.apdc.vacationmanager.meta.model;

import java.time.LocalDate;

import pl.com.tt.apdc.vacationmanager.meta.model.ao.PeriodDefinitionEntity;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.PeriodDefinitionValueType;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

public class PeriodDefinitionModel {
	private PeriodDefinitionValueType type;
    private Integer value;
    private LocalDate startDate;
    
    public PeriodDefinitionModel() {}
    
	public PeriodDefinitionModel(PeriodDefinitionValueType type, Integer value, LocalDate startDate) {
	    this.type = type;
	    this.value = value;
	    this.startDate = startDate;
	}
	
	public PeriodDefinitionModel(PeriodDefinitionEntity definitionEntity) {
		this.type = definitionEntity.getType();
		this.value = definitionEntity.getValue();
		this.startDate = DateConverter.toLocalDate(definitionEntity.getStartDate());
	}

	public PeriodDefinitionValueType getType() {
		return type;
	}

	public void setType(PeriodDefinitionValueType type) {
		this.type = type;
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer periodValue) {
		this.value = periodValue;
	}

	public LocalDate getStartDate() {
		return startDate;
	}

	public void setStartDate(LocalDate startDate) {
		this.startDate = startDate;
	}
	
	/**
	 * Both ends are computed from the same date, so the pair always describes one period.
	 */
	public PeriodDates getPeriodDates(LocalDate date) {
		return new PeriodDates(
				this.getPeriodStartDate(date), 
				this.getPeriodEndDate(date));
	}
		
	/**
	 * Returns the start of the period that contains date, anchored on startDate and repeating
	 * every value months. Only MONTHS is handled and every other type returns null. Requires
	 * startDate and a positive value. Months are counted from year 0. Example: startDate
	 * 2020-03-15 (month 24242), value 3, date 2021-02-10 (month 24253). The offset is 2, currMonth
	 * becomes 24251, startMonth becomes 24249+2=24251, which is December 2020, and the result is
	 * 2020-12-15.
	 */
	public LocalDate getPeriodStartDate(LocalDate date) {
		LocalDate outDate = null;
		if(this.type == PeriodDefinitionValueType.MONTHS) {
			// Periods are aligned to the anchor month modulo the period length, counted on across
			// years, so a length that does not divide twelve runs on from year to year.
			int monthsOffset = Math.floorMod(startDate.getYear() * 12 + startDate.getMonthValue() - 1, value);
			int currMonth = date.getYear() * 12 + date.getMonthValue() - 1 - monthsOffset;
			int startMonth = Math.floorDiv(currMonth, value) * value + monthsOffset;
			int startYear = Math.floorDiv(startMonth, 12);
			startMonth = Math.floorMod(startMonth, 12);
			startMonth++;
			// If date falls in the start month but before the anchor day (clamped to that month's
			// length), it still belongs to the previous period, so step back value months.
			if (startYear == date.getYear() && startMonth == date.getMonthValue() && date.getDayOfMonth() < Math.min(startDate.getDayOfMonth(), date.lengthOfMonth())) {
				startMonth -= value;
				while (startMonth < 1) {
					startMonth = 12 + startMonth;
					startYear--;
				}	
			}

			LocalDate periodStart = LocalDate.of(startYear, startMonth, 1);
			int maxDay = periodStart.lengthOfMonth();
			int startDay = startDate.getDayOfMonth();
			// Clamp the anchor day to the month's length. For example, an anchor on the 31st gives
			// the 28th or 29th in February.
			if (startDay > maxDay) {
				startDay = maxDay;
			}
			periodStart = LocalDate.of(startYear, startMonth, startDay);
			outDate = periodStart;
		}		
		return outDate;
	}
	
	/**
	 * End date is inclusive: the next period's start minus one day. In the example above,
	 * 2020-12-15 plus 3 months gives 2021-03-15, so the end is 2021-03-14.
	 */
	public LocalDate getPeriodEndDate(LocalDate date) {
		LocalDate outDate = null;
		if (this.type == PeriodDefinitionValueType.MONTHS) {
			LocalDate periodStart = this.getPeriodStartDate(date);		
			LocalDate periodEnd = periodStart.plusMonths(value);		
			int maxDay = periodEnd.lengthOfMonth();
			int endDay = startDate.getDayOfMonth();
			if (endDay > maxDay) {
				endDay = maxDay;
			}
			periodEnd = LocalDate.of(periodEnd.getYear(), periodEnd.getMonth(), endDay);		
			periodEnd = periodEnd.minusDays(1);
			outDate = periodEnd;
		}
		
		return outDate;
	}
	
}
