/*
 * Stores vacation kinds through ActiveObjects, each with an optional period definition row that
 * points back at its kind. Creation writes the kind first so the period row can reference it.
 * Deletion goes the other way, removing period rows before the kinds they point to. Lookups run
 * equality queries against the column constants declared on the entity.
 */
package pl.com.tt.apdc.vacationmanager.meta.model.dao.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import net.java.ao.DBParam;
import net.java.ao.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.PeriodDefinitionEntity;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindEntity;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.model.dao.VacationKindDAO;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

@Component
public class VacationKindDAOImpl implements VacationKindDAO {
    /**
     * Injected ActiveObjects handle used by every method; the class keeps no other state.
     */
    private final ActiveObjects activeObjects;

    @Autowired
    public VacationKindDAOImpl(@ComponentImport ActiveObjects activeObjects) {
        this.activeObjects = activeObjects;
    }

    @Override
    public VacationKindEntity create(VacationKindModel vacationKind) {
        // Name is a not-null column, so a model without a name makes this insert fail.
        VacationKindEntity vacationKindEntity = activeObjects.create(VacationKindEntity.class,
                new DBParam(VacationKindEntity.NAME_COLUMN, vacationKind.getName()),
                new DBParam(VacationKindEntity.ISSUE_TYPE_ID_COLUMN, vacationKind.getIssueTypeId()),
                new DBParam(VacationKindEntity.VACATION_KIND_TYPE_COLUMN, vacationKind.getVacationKindType()),
                new DBParam(VacationKindEntity.VALID_THROUGH_COLUMN, vacationKind.isValidThrough()),
                new DBParam(VacationKindEntity.HAS_DAY_LIMIT_COLUMN, vacationKind.isHasDayLimit()),
                new DBParam(VacationKindEntity.DEFAULT_DAY_LIMIT_COLUMN, vacationKind.getDefaultDayLimit()),
                new DBParam(VacationKindEntity.CARRY_OVER_COLUMN, vacationKind.isCarryOver())
        );
        // A kind without a period definition gets no period row, and its getPeriodDefinition stays
        // null.
        if (vacationKind.getPeriodDefinition() != null) {
            // Type, value and start date are all not-null columns, so the model's period
            // definition must supply each; the start date is converted to Date for storage.
            PeriodDefinitionEntity periodDefinitionEntity = activeObjects.create(PeriodDefinitionEntity.class,
                    new DBParam(PeriodDefinitionEntity.TYPE_COLUMN, vacationKind.getPeriodDefinition().getType()),
                    new DBParam(PeriodDefinitionEntity.VALUE_COLUMN, vacationKind.getPeriodDefinition().getValue()),
                    new DBParam(PeriodDefinitionEntity.START_DATE_COLUMN, DateConverter.toDate(vacationKind.getPeriodDefinition().getStartDate()))
            );
            // Setting the link from the period side is what lets the kind's one-to-one getter find
            // this row.
            periodDefinitionEntity.setVacationKind(vacationKindEntity);
            periodDefinitionEntity.save();
        }
        vacationKindEntity.save();
        return vacationKindEntity;
    }

    @Override
    public VacationKindEntity getByIssueTypeId(String issueTypeId) {
        // If several kinds share the issue type, only the first returned row is used; no match
        // gives null.
        VacationKindEntity[] entities = activeObjects.find(VacationKindEntity.class, Query.select().where(VacationKindEntity.ISSUE_TYPE_ID_COLUMN + " = ? ", issueTypeId));
        if (entities.length > 0) {
            return entities[0];
        }
        return null;
    }

    @Override
    public VacationKindEntity[] getAll() {
        return activeObjects.find(VacationKindEntity.class);
    }

    @Override
    public VacationKindEntity[] getByVacationKindType(VacationKindType vacationKindType) {
        return activeObjects.find(VacationKindEntity.class, Query.select().where(VacationKindEntity.VACATION_KIND_TYPE_COLUMN + " = ?", vacationKindType));
    }

    @Override
    public VacationKindEntity getById(int id) {
        return activeObjects.get(VacationKindEntity.class, id);
    }

    @Override
    public void delete(VacationKindEntity entity) {
        // The period row references the kind, so it is removed first.
        if (entity.getPeriodDefinition() != null) {
            activeObjects.delete(entity.getPeriodDefinition());
        }
        activeObjects.delete(entity);
    }

    @Override
    public void deleteAll() {
        // Period rows go before kind rows because each period row references a kind.
        activeObjects.delete(activeObjects.find(PeriodDefinitionEntity.class));

        activeObjects.delete(activeObjects.find(VacationKindEntity.class));
    }
}
