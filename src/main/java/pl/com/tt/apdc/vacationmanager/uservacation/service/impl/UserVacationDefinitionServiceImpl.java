/*
 * Service layer over UserVacationDefinitionDAO that turns each stored UserVacationDefinitionEntity
 * into a UserVacationDefinitionModel built with the IssueTypeManager. Single lookups and update
 * return null when the DAO yields no entity, while list queries return a new LinkedList that is
 * empty when nothing matches. Deletion goes through the DAO by id. deleteCascade first removes the
 * definition's vacation instances through UserVacationInstanceService and then the definition
 * itself.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service.impl;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationDefinitionEntity;
import pl.com.tt.apdc.vacationmanager.uservacation.model.dao.UserVacationDefinitionDAO;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;

@Component
public class UserVacationDefinitionServiceImpl implements UserVacationDefinitionService {

    private final UserVacationDefinitionDAO userVacationDefinitionDAO;
    private final UserVacationInstanceService userVacationInstanceService;
    private final IssueTypeManager issueTypeManager;

    @Autowired
    public UserVacationDefinitionServiceImpl(UserVacationDefinitionDAO userVacationDefinitionDAO, UserVacationInstanceService userVacationInstanceService,
                                             @ComponentImport IssueTypeManager issueTypeManager) {
        this.userVacationDefinitionDAO = userVacationDefinitionDAO;
        this.userVacationInstanceService = userVacationInstanceService;
        this.issueTypeManager = issueTypeManager;
    }

    @Override
    public UserVacationDefinitionModel create(UserVacationDefinitionModel userVacationDefinitionModel) {
        // The entity returned by the DAO is wrapped directly, with no null check, unlike update
        // and the lookups.
        return new UserVacationDefinitionModel(userVacationDefinitionDAO.create(userVacationDefinitionModel), issueTypeManager);
    }

    @Override
    public UserVacationDefinitionModel getByUserKey(String userKey) {
        // Returns a single definition or null, whereas getAllByUserKey returns every definition
        // stored for the key.
        UserVacationDefinitionEntity entity = userVacationDefinitionDAO.getByUserKey(userKey);
        if (entity != null) {
            return new UserVacationDefinitionModel(entity, issueTypeManager);
        }
        return null;
    }

    @Override
    public List<UserVacationDefinitionModel> getAllByUserKey(String userKey) {
        // Each entity becomes its own model, in the order the DAO returns them; an empty array
        // gives an empty list.
        UserVacationDefinitionEntity[] entities = userVacationDefinitionDAO.getAllByUserKey(userKey);
        List<UserVacationDefinitionModel> models = new LinkedList<UserVacationDefinitionModel>();
        for (UserVacationDefinitionEntity entity : entities) {
            models.add(new UserVacationDefinitionModel(entity, issueTypeManager));
        }
        return models;
    }

    @Override
    public List<UserVacationDefinitionModel> getAll() {
        List<UserVacationDefinitionModel> userVacationDefinitionModelList = new LinkedList<>();
        // Same conversion as getAllByUserKey, but over every stored definition regardless of user.
        for (UserVacationDefinitionEntity entity : this.userVacationDefinitionDAO.getAll()) {
            userVacationDefinitionModelList.add(new UserVacationDefinitionModel(entity, issueTypeManager));
        }
        return userVacationDefinitionModelList;
    }

    @Override
    public void deleteAll() {
        // Only definitions are removed here; unlike deleteCascade, no instances are deleted.
        this.userVacationDefinitionDAO.deleteAll();

    }


    @Override
    public UserVacationDefinitionModel getById(Integer vacationDefinitionId) {
        // Like getById(int), returns null when nothing is found.
        UserVacationDefinitionEntity entity = this.userVacationDefinitionDAO.getById(vacationDefinitionId);
        return entity == null ? null : new UserVacationDefinitionModel(entity, issueTypeManager);
    }

    @Override
    public boolean delete(UserVacationDefinitionModel model) {
        // Only the model's id is passed to the DAO, and the DAO's boolean result is returned; the
        // definition's instances are left in place.
        return this.userVacationDefinitionDAO.delete(model.getId());
    }


    @Override
    public UserVacationDefinitionModel getById(int id) {
        UserVacationDefinitionEntity entity = userVacationDefinitionDAO.getById(id);
        if (entity != null) {
            return new UserVacationDefinitionModel(entity, issueTypeManager);
        }
        return null;
    }

    @Override
    public UserVacationDefinitionModel update(UserVacationDefinitionModel userVacationDefinitionModel) {
        // The DAO receives the model itself; a null from the DAO is returned as null rather than
        // wrapped.
        UserVacationDefinitionEntity entity = userVacationDefinitionDAO.update(userVacationDefinitionModel);
        if (entity != null) {
            return new UserVacationDefinitionModel(entity, issueTypeManager);
        }
        return null;
    }

    @Override
    public List<UserVacationDefinitionModel> getByUserKeyAndVacationKind(String userKey, int vacationKindId) {
        // Matches on both the user key and the vacation kind id; an empty array gives an empty
        // list.
        UserVacationDefinitionEntity[] entities = userVacationDefinitionDAO.getByUserKeyAndVacationKind(userKey, vacationKindId);
        List<UserVacationDefinitionModel> models = new LinkedList<UserVacationDefinitionModel>();
        for (UserVacationDefinitionEntity entity : entities) {
            models.add(new UserVacationDefinitionModel(entity, issueTypeManager));
        }
        return models;
    }

    @Override
    public List<UserVacationDefinitionModel> getAllByVacationKind(VacationKindModel vacationKind) {
        // Only the kind's id is used for the lookup, with no user filter.
        UserVacationDefinitionEntity[] entities = userVacationDefinitionDAO.getByVacationKind(vacationKind.getId());
        List<UserVacationDefinitionModel> models = new LinkedList<UserVacationDefinitionModel>();
        for (UserVacationDefinitionEntity entity : entities) {
            models.add(new UserVacationDefinitionModel(entity, issueTypeManager));
        }
        return models;
    }

    @Override
    public boolean deleteCascade(UserVacationDefinitionModel userVacationDefinition) {
        // Instances are deleted one by one through their own deleteCascade before the definition,
        // so none are left referring to a removed definition; the returned flag reflects only the
        // final delete of the definition.
        List<UserVacationInstanceModel> instances = userVacationInstanceService.getByDefinition(userVacationDefinition);
        for (UserVacationInstanceModel instance : instances) {
            userVacationInstanceService.deleteCascade(instance);
        }
        return delete(userVacationDefinition);
    }
}
