/*
 * Storage operations for vacation kinds: create from a model, look up by id, issue type or kind
 * type, list all, and delete one or all.
 */
package pl.com.tt.apdc.vacationmanager.meta.model.dao;

import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindEntity;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;

public interface VacationKindDAO {

    VacationKindEntity create(VacationKindModel vacationKind);

    VacationKindEntity getById(int id);

    VacationKindEntity getByIssueTypeId(String issueTypeId);

    VacationKindEntity[] getAll();

    VacationKindEntity[] getByVacationKindType(VacationKindType vacationKindType);

    void delete(VacationKindEntity entity);

    void deleteAll();

}
