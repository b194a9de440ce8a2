/*
 * Handles changes to workweek schemes: creating, duplicating, updating and deleting rows through
 * the DAO, and returning each result as a model rebuilt from the stored entity. Deleting depends
 * on the configured default scheme, which cannot itself be deleted and which takes over every user
 * of the removed scheme before that row goes. Duplicate and delete each run in a single
 * transaction.
 */
package pl.com.tt.apdc.vacationmanager.workdays.workweek.service;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsDevService;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.db.dao.WorkweekSchemeDAO;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.db.entity.WorkweekSchemeEntity;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.bean.WorkweekSchemeBean;

@Named
@ExportAsDevService
public class WorkweekSchemeManagerService {
    private static final Logger log = LoggerFactory.getLogger(WorkweekSchemeManagerService.class);

    /**
     * Index 0 is Monday under WorkweekSchemeModel.isWorkweekDay, so this marks Monday to Friday as
     * working days and Saturday and Sunday as free.
     */
    public static final Boolean[] DEFAULT_WORKDAYS = {true, true, true, true, true, false, false};
    private final WorkweekSchemeDAO workweekSchemeDAO;
    private final VacmanUserService vacmanUserService;
    private final ConfigurationService configurationService;

    @Inject
    public WorkweekSchemeManagerService(WorkweekSchemeDAO workweekSchemeDAO,
                                        VacmanUserService vacmanUserService,
                                        ConfigurationService configurationService) {
        this.workweekSchemeDAO = workweekSchemeDAO;
        this.vacmanUserService = vacmanUserService;
        this.configurationService = configurationService;
    }

    public WorkweekSchemeModel create(WorkweekSchemeBean bean) {
        // A missing day array is filled in on a new bean, so the caller's bean is left unchanged.
        if (bean.getWorkweekDays() == null) {
            bean = new WorkweekSchemeBean(bean);
            bean.setWorkweekDays(DEFAULT_WORKDAYS);
        }
        return WorkweekSchemeModel.builder(
                    new WorkweekSchemeBean(workweekSchemeDAO.create(bean))).build();
    }

    @Transactional
    public WorkweekSchemeModel duplicate(WorkweekSchemeModel model, String newName) {
        // The source is read back from the database by ID instead of being taken from the model's
        // fields.
        WorkweekSchemeBean sourceScheme = new WorkweekSchemeBean(workweekSchemeDAO.getById(model.getId()));
        WorkweekSchemeBean newScheme = new WorkweekSchemeBean(sourceScheme);
        newScheme.setName(newName);

        return WorkweekSchemeModel.builder(
                new WorkweekSchemeBean(workweekSchemeDAO.create(newScheme))).build();
    }

    public WorkweekSchemeModel update(WorkweekSchemeBean bean) {
        return WorkweekSchemeModel.builder(
                new WorkweekSchemeBean(workweekSchemeDAO.update(bean))).build();
    }

    @Transactional
    public Boolean delete(WorkweekSchemeModel model) {
        WorkweekSchemeEntity workweekSchemeEntity = workweekSchemeDAO.getById(model.getId());
        WorkweekSchemeModel defaultScheme = configurationService.getConfiguration().getDefaultWorkweekScheme();
        // Without a default there is nowhere to move the users, so nothing is changed.
        if(defaultScheme == null) {
            log.error("Cannot get default workweek scheme!");
            return false;
        }
        // A missing scheme or the default scheme returns false before any user is touched.
        if (workweekSchemeEntity == null ||
                workweekSchemeEntity.getID() == defaultScheme.getId()) {
            return false;
        }

        // Users move to the default scheme before the row is deleted, and the transaction makes
        // the moves and the delete commit or roll back together.
        vacmanUserService.getByWorkweekScheme(model).forEach(user ->
                vacmanUserService.update(VacmanUserModel.builder(user)
                        .workweekScheme(defaultScheme)
                        .build()));

        return workweekSchemeDAO.delete(model.getId());
    }
}
