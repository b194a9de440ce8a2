/*
 * Read-only domain model of a vacation kind with getters only. It is created either through the
 * nested builder or from a persisted VacationKindEntity combined with Jira's issue type manager,
 * and the entity path takes the name and description from the linked issue type when one is found.
 * To change a model, getBuilder copies its state into a new builder, which is edited and built
 * into a fresh instance. getVacationIssueType finds a Jira issue type by this kind's name.
 */
package pl.com.tt.apdc.vacationmanager.meta.model;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.issuetype.IssueType;

import java.time.LocalDate;
import java.util.Collection;
import java.util.Iterator;

import pl.com.tt.apdc.vacationmanager.meta.model.ao.PeriodDefinitionValueType;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindEntity;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;

public class VacationKindModel {

	private Integer id;
    private String name;
    private String description;
    private String issueTypeId;
    private VacationKindType vacationKindType;
    private boolean validThrough;
    private boolean hasDayLimit;
    private boolean carryOver;
    private Integer defaultDayLimit;
    private PeriodDefinitionModel periodDefinition;
    
	/**
	 * Reached only through build(). On this path the description always starts as an empty string.
	 * The id comes from the builder's primitive, so it is 0 when never set.
	 */
	private VacationKindModel(VacationKindModelBuilder builder) {
		this.id = builder.id;
		this.name = builder.name;
		this.description = new String();
		this.issueTypeId = builder.issueTypeId;
		this.vacationKindType = builder.vacationKindType;
		this.validThrough = builder.validThrough;
		this.hasDayLimit = builder.hasDayLimit;
		this.carryOver = builder.carryOver;
		this.defaultDayLimit = builder.defaultDayLimit;
		// A period definition exists only when type, value and start date are all present. For
		// example, a type with a null value leaves periodDefinition null.
		if(builder.periodType != null && builder.periodValue != null && builder.periodStartDate != null) {
			this.periodDefinition = new PeriodDefinitionModel(builder.periodType, builder.periodValue, builder.periodStartDate);
		}
	}

	/**
	 * Values start from the entity, and the issue type lookup then overrides the name and
	 * description. If no issue type is found, the entity's name and an empty description remain.
	 */
	public VacationKindModel(VacationKindEntity vacationKindEntity, IssueTypeManager issueTypeManager) {
		this.id = vacationKindEntity.getID();
		this.name = vacationKindEntity.getName();
		this.description = new String();
		this.issueTypeId = vacationKindEntity.getIssueTypeId();
		IssueType issueType = issueTypeManager.getIssueType(issueTypeId);
		if (issueType != null) {
			this.name = issueType.getName();
			this.description = issueType.getDescription();
		}
		this.vacationKindType = vacationKindEntity.getVacationKindType();
		this.validThrough = vacationKindEntity.getValidThrough();
		this.hasDayLimit = vacationKindEntity.getHasDayLimit();
		this.carryOver = vacationKindEntity.getCarryOver();
		this.defaultDayLimit = vacationKindEntity.getDefaultDayLimit();
		// The entity's period definition is converted whenever it exists, without the all-parts
		// check that the builder path applies.
		if(vacationKindEntity.getPeriodDefinition() != null) {
			this.periodDefinition = new PeriodDefinitionModel(vacationKindEntity.getPeriodDefinition());
		}
	}



	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getIssueTypeId() {
		return issueTypeId;
	}

	public VacationKindType getVacationKindType() {
		return vacationKindType;
	}

	public boolean isValidThrough() {
		return validThrough;
	}

	public boolean isHasDayLimit() {
		return hasDayLimit;
	}

	public boolean isCarryOver() {
		return carryOver;
	}

	public Integer getDefaultDayLimit() {
		return defaultDayLimit;
	}

	public PeriodDefinitionModel getPeriodDefinition() {
		return periodDefinition;
	}

	
	/**
	 * Scans every issue type known to Jira and returns the first whose name equals this name
	 * ignoring case, or null when none matches. A null name matches nothing, since
	 * equalsIgnoreCase(null) is false. The match is by name, not by issueTypeId.
	 */
	public IssueType getVacationIssueType() {
		Collection<IssueType> issueTypes = ComponentAccessor.getConstantsManager().getAllIssueTypeObjects();
		Iterator<IssueType> itr = issueTypes.iterator();
		while (itr.hasNext()) {
			IssueType tmpIssueType = itr.next();
			if (tmpIssueType.getName().equalsIgnoreCase(this.name)) {
				return tmpIssueType;
			}
		}
		return null;
	}
	
    /**
     * setId takes an int, so a model with a null id would throw NullPointerException on unboxing.
     * Models from build() always hold a number.
     */
    public VacationKindModelBuilder getBuilder() {
    	VacationKindModelBuilder builder = new VacationKindModelBuilder()
        .setId(this.id)
        .setName(this.name)
        .setIssueTypeId(this.issueTypeId)
        .setVacationKindType(this.vacationKindType)
        .setValidThrough(this.validThrough)
        .setHasDayLimit(this.hasDayLimit)
        .setCarryOver(this.carryOver)
        .setDefaultDayLimit(this.defaultDayLimit);
    	// The period is copied only when present, and building again keeps it only if all three
    	// parts are non-null. So a definition loaded from an entity with a missing part is dropped
    	// in the copy.
    	if (this.periodDefinition != null) {
    		builder.setPeriod(
    				this.periodDefinition.getType(), 
    				this.periodDefinition.getValue(), 
    				this.periodDefinition.getStartDate());
    	}
    	return builder;
    }

	/**
	 * Mutable, chainable builder. Each build() creates a new model from the current values, so one
	 * builder can produce several models. An unset id defaults to 0, unset flags to false, and
	 * unset objects to null.
	 */
	public static class VacationKindModelBuilder {
		private int id;
		private String name;
		private String issueTypeId;
		private VacationKindType vacationKindType;
		private boolean validThrough;
		private boolean hasDayLimit;
		private boolean carryOver;
		private Integer defaultDayLimit;
		private Integer periodValue;
		private PeriodDefinitionValueType periodType;
		private LocalDate periodStartDate;

		public VacationKindModelBuilder setId(int id) {
			this.id = id;
			return this;
		}
		public VacationKindModelBuilder setName(String name) {
			this.name = name;
			return this;
		}
		public VacationKindModelBuilder setIssueTypeId(String issueTypeId) {
			this.issueTypeId = issueTypeId;
			return this;
		}
		public VacationKindModelBuilder setVacationKindType(VacationKindType vacationKindType) {
			this.vacationKindType = vacationKindType;
			return this;
		}
		public VacationKindModelBuilder setValidThrough(boolean validThrough) {
			this.validThrough = validThrough;
			return this;
		}
		public VacationKindModelBuilder setHasDayLimit(boolean hasDayLimit) {
			this.hasDayLimit = hasDayLimit;
			return this;
		}
		public VacationKindModelBuilder setCarryOver(boolean carryOver) {
			this.carryOver = carryOver;
			return this;
		}
		public VacationKindModelBuilder setDefaultDayLimit(Integer defaultDayLimit) {
			this.defaultDayLimit = defaultDayLimit;
			return this;
		}
		/**
		 * Type, value and start date are set together because the model keeps a period only when
		 * all three are given.
		 */
		public VacationKindModelBuilder setPeriod(PeriodDefinitionValueType periodType, Integer periodValue, LocalDate periodStartDate) {
			this.periodType = periodType;
			this.periodValue = periodValue;
			this.periodStartDate = periodStartDate;
			return this;
		}

		public int getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getIssueTypeId() {
			return issueTypeId;
		}
		public VacationKindType getVacationKindType() {
			return vacationKindType;
		}
		public boolean isValidThrough() {
			return validThrough;
		}
		public boolean isHasDayLimit() {
			return hasDayLimit;
		}
		public boolean isCarryOver() {
			return carryOver;
		}
		public Integer getDefaultDayLimit() {
			return defaultDayLimit;
		}
		public Integer getPeriodValue() {
			return periodValue;
		}
		public PeriodDefinitionValueType getPeriodType() {
			return periodType;
		}
		public LocalDate getPeriodStartDate() {
			return periodStartDate;
		}

		public VacationKindModel build() {
			return new VacationKindModel(this);
		}
	}

}
