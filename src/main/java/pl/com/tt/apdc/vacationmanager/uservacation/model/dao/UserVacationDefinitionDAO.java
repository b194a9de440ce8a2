/*
 * Defines how vacation definitions are stored and queried; the shown implementation backs it with
 * ActiveObjects and returns entities rather than models.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.model.dao;

import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationDefinitionEntity;

public interface UserVacationDefinitionDAO {

    UserVacationDefinitionEntity create(UserVacationDefinitionModel userVacationDefinitionModel);

    UserVacationDefinitionEntity update(UserVacationDefinitionModel userVacationDefinitionModel);

    /**
     * Yields a single definition, the first match, or null when the user has none; getAllByUserKey
     * returns every match.
     */
    UserVacationDefinitionEntity getByUserKey(String userKey);


    UserVacationDefinitionEntity[] getAllByUserKey(String userKey);

    UserVacationDefinitionEntity[] getByUserKeyAndVacationKind(String userKey, int vacationKindId);

    UserVacationDefinitionEntity[] getByVacationKind(int vacationKindId);

    UserVacationDefinitionEntity[] getAll();

    UserVacationDefinitionEntity getById(int id);

    void deleteAll();
    boolean delete(int id);
}
