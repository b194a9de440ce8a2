/*
 * Collects the settings of a vacation kind from text or typed values, then turns them into a
 * VacationKindModelBuilder through getBuilder. Most properties have a String setter that parses
 * its input, each with its own handling of bad input, beside a typed setter. The period setters
 * share one PeriodDefinitionModel and create it on first use, so they can be called in any order
 * and each fills only its own part.
 */
package pl.com.tt.apdc.vacationmanager.meta.model;

import java.time.LocalDate;

import pl.com.tt.apdc.vacationmanager.meta.model.ao.PeriodDefinitionValueType;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

public class InitVacationKindModel {
	
	private String issueTypeName;
	
	private String issueTypeDescription;
	
	private VacationKindType kindType;
    
	private PeriodDefinitionModel periodDefinition;
    
	private Boolean carryOver;

	private Boolean validThrough;
	
	private Boolean hasDayLimit;
	
	private Integer defaultDayLimit;

	public VacationKindType getKindType() {
		return kindType;
	}

	public void setKindType(VacationKindType kindType) {
		this.kindType = kindType;
	}
	
	/**
	 * Only the exact strings ONE_TIME and recurring are mapped. Any other value leaves the current
	 * kindType unchanged, and null throws NullPointerException.
	 */
	public void setKindType(String kindType) {		
		if(kindType.equals("ONE_TIME")) {
			this.kindType = VacationKindType.ONE_TIME;
		}
		else if(kindType.equals("recurring")) {
			this.kindType = VacationKindType.RECURRING;			
		}
	}


	public PeriodDefinitionModel getPeriodDefinition() {
		return periodDefinition;
	}
	
	public void setPeriodDefinition(PeriodDefinitionModel periodDefinition) {
		this.periodDefinition = periodDefinition;
	}
	
	public void setPeriodType(PeriodDefinitionValueType periodType) {

		if (periodDefinition == null) {
			periodDefinition = new PeriodDefinitionModel();
		}
		
		periodDefinition.setType(periodType);
		
	}
	
	/**
	 * Integer.parseInt also throws NumberFormatException on null. So a null or non-numeric value
	 * such as abc is ignored without creating the period definition, while 3 stores 3.
	 */
	public void setPeriodValue(String periodValue) {
		try {
			Integer periodInt = Integer.parseInt(periodValue);
		
			if (periodDefinition == null) {
				periodDefinition = new PeriodDefinitionModel();
			}

			periodDefinition.setValue(periodInt);
		} catch (NumberFormatException e) {
			
		}
		
	}
	
	public void setPeriodStartDate(LocalDate startDate) {
		
		if (periodDefinition == null) {
			periodDefinition = new PeriodDefinitionModel();
		}

		periodDefinition.setStartDate(startDate);
	}
	
	public void setPeriodStartDate(String startDate) {

		LocalDate date = DateConverter.stringToLocalDate(startDate);
		setPeriodStartDate(date);
	}

	public Boolean getCarryOver() {
		return carryOver;
	}


	public void setCarryOver(Boolean carryOver) {
		this.carryOver = carryOver;
	}
	
	/**
	 * Only the exact, case-sensitive string true gives true, and anything else gives false. Null
	 * throws NullPointerException here and in setValidThrough(String), whereas
	 * setHasDayLimit(String) compares from the literal side and turns null into false.
	 */
	public void setCarryOver(String carryOver) {	
		this.carryOver = carryOver.equals("true");
	}

	public Boolean getValidThrough() {
		return validThrough;
	}


	public void setValidThrough(Boolean validThrough) {
		this.validThrough = validThrough;
	}


	public void setValidThrough(String validThrough) {
		this.validThrough = validThrough.equals("true");
	}


	public Boolean getHasDayLimit() {
		return hasDayLimit;
	}


	public void setHasDayLimit(Boolean hasDayLimit) {
		this.hasDayLimit = hasDayLimit;
	}
	
	public void setHasDayLimit(String hasDayLimit) {	
		this.hasDayLimit = "true".equals(hasDayLimit);
	}


	public Integer getDefaultDayLimit() {
		return defaultDayLimit;
	}


	public void setDefaultDayLimit(Integer defaultDayLimit) {
		this.defaultDayLimit = defaultDayLimit;
	}

	/**
	 * A value that fails to parse, including null or an empty string, clears the limit to null
	 * rather than keeping the earlier value. For example, 20 gives 20.
	 */
	public void setDefaultDayLimit(String defaultDayLimit) {
		try
		{
		    this.defaultDayLimit= Integer.parseInt(defaultDayLimit);
		}
		catch( NumberFormatException nfe )
		{
		   this.defaultDayLimit = null;
		}
	}
	
	
	public String getIssueTypeName() {
		return issueTypeName;
	}

	public void setIssueTypeName(String issueTypeName) {
		this.issueTypeName = issueTypeName;
	}

	public String getIssueTypeDescription() {
		return issueTypeDescription;
	}

	public void setIssueTypeDescription(String issueTypeDescription) {
		this.issueTypeDescription = issueTypeDescription;
	}

	/**
	 * The builder's flag setters take primitive booleans, so carryOver, validThrough and
	 * hasDayLimit must all be set before this call, or the unboxing throws NullPointerException.
	 * The issue type description is not passed to the builder.
	 */
	public VacationKindModel.VacationKindModelBuilder getBuilder() {
		VacationKindModel.VacationKindModelBuilder builder = new VacationKindModel.VacationKindModelBuilder();
		builder.setName(this.issueTypeName);
		builder.setVacationKindType(this.kindType);
		if(this.periodDefinition != null) {
			// The three period parts are passed even if some are null. The built model keeps a
			// period definition only when all three are non-null.
			builder.setPeriod(this.periodDefinition.getType(), this.periodDefinition.getValue(), this.periodDefinition.getStartDate());
		}
		builder.setCarryOver(this.carryOver);
		builder.setValidThrough(this.validThrough);
		builder.setHasDayLimit(this.hasDayLimit);
		builder.setDefaultDayLimit(this.defaultDayLimit);
		return builder;
	}



	
	
}
