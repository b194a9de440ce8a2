/*
 * Declares storage and lookup operations for per-user vacation definitions, each tied to a user
 * key and a vacation kind. Because the interface carries Active Objects' @Transactional, every
 * call made through it runs inside a transaction, so a failure within one method rolls back that
 * method's writes. Lookups return one definition per user, all of a user's definitions, or all of
 * a kind. getById is overloaded on Integer and int with different documented misses (null versus
 * an exception), and Java picks between them by the argument's static type.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service;

import com.atlassian.activeobjects.tx.Transactional;

import java.util.List;

import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;

/**
 * Service for managing user vacation definitions
 */
@Transactional
public interface UserVacationDefinitionService
{
    /**
     * Persist vacation definition
     *
     * @param vacationDefinition vacation definition
     * @return persisted vacation definition
     */
    UserVacationDefinitionModel create(UserVacationDefinitionModel vacationDefinition);

    /**
     * Store existing user vacation definition
     *
     * @param vacationDefinition user vacation definition
     * @return created vacation definition
     */
    UserVacationDefinitionModel update(UserVacationDefinitionModel vacationDefinition);

    /**
     * Get active definition for user and one time vacation definition.
     * It is assumed that each user have only one active vacation definition.
     *
     * @param userKey user key
     * @return vacation definition model
     */
    UserVacationDefinitionModel getByUserKey(String userKey);

    /*
     * Get all user definitions
     *
     * @return list of all definitions
     * @param userKey     user key
     */
    List<UserVacationDefinitionModel> getAllByUserKey(String userKey);

    /**
     * Get all user definitions
     *
     * @return list of all definitions
     */
    List<UserVacationDefinitionModel> getAll();

    /**
     * @param id definition id
     * @return user definition, or null
     */
    UserVacationDefinitionModel getById(Integer id);

    /**
     * Get collection of recurring vacation definitions.
     *
     * @param userKey user key
     * @param vacationKindId vacation kind
     * @return vacation definitions
     */
    List<UserVacationDefinitionModel> getByUserKeyAndVacationKind(String userKey,
                                                                  int vacationKindId);

    /**
     * Get recurring user vacation definition
     *
     * @param id definition id
     * @return found definition or throw exception
     */
    UserVacationDefinitionModel getById(int id);

    /**
     * Get all active user vacation definitions of the provided kind
     *
     * @param vacationKind vacation kind
     * @return list of recurring vacation definitions
     */
    List<UserVacationDefinitionModel> getAllByVacationKind(VacationKindModel vacationKind);

    /**
     * Removes every definition for all users and returns nothing, so callers cannot tell how many
     * were removed.
     */
    void deleteAll();

    /**
     * Reports the outcome as a boolean rather than by throwing, so callers must check it to know
     * whether the definition is gone.
     */
    boolean delete(UserVacationDefinitionModel vacationDefinition);

    /**
     * Shares delete's signature and boolean result, so callers choose between the two by name
     * alone; like every method here, it runs in its own transaction.
     */
    boolean deleteCascade(UserVacationDefinitionModel vacationDefinition);
}
