/*
 * Defines how vacation instances, the periods of a definition, are stored and queried. Lookups go
 * by id, by definition, or by user key and vacation kind through the owning definition, optionally
 * narrowed to a date or a date range.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.model.dao;

import java.time.LocalDate;
import java.util.Date;

import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationInstanceEntity;

public interface UserVacationInstanceDAO {

    UserVacationInstanceEntity create(UserVacationInstanceModel userVacationInstanceModel);

    UserVacationInstanceEntity[] getAll();

    UserVacationInstanceEntity getById(int id);

    UserVacationInstanceEntity[] getByDate(Date date);

    UserVacationInstanceEntity[] getByDateAndUserKey(Date date, String userKey);


    UserVacationInstanceEntity[] get(String userKey);

    /**
     * In the implementation, a range matches every instance whose period overlaps it, with both
     * ends inclusive.
     */
    UserVacationInstanceEntity[] get(String userKey, LocalDate startDate, LocalDate endDate);

    UserVacationInstanceEntity[] get(String userKey, Integer vacationKindId, LocalDate startDate, LocalDate endDate);

    UserVacationInstanceEntity[] get(Integer vacationKindId, LocalDate startDate, LocalDate endDate);

    UserVacationInstanceEntity[] getByDefinitionAndDate(LocalDate date, Integer definitionId);

    UserVacationInstanceEntity[] getByDefinition(Integer definitionId);

    /**
     * Uses only the model's id and returns the instances sorted by period start.
     */
    UserVacationInstanceEntity[] getByDefinition(UserVacationDefinitionModel userVacationDefinitionModel);

    UserVacationInstanceEntity update(UserVacationInstanceModel updatedModel);

    void deleteAll();
    boolean delete(int id);
}
