/*
 * Maps Jira users to their vacation records stored through VacmanUserDAO and turns the entities
 * into VacmanUserModel objects with the help of UserManager. getByUser creates a record lazily,
 * using the configured default schemes. getAll funnels through getByUser, so listing users can
 * write rows. The scheme-based lookups only read existing rows, and update writes only when a row
 * with the model's id already exists.
 */
package pl.com.tt.apdc.vacationmanager.vacmanuser.service;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;
import pl.com.tt.apdc.vacationmanager.vacmanuser.db.dao.VacmanUserDAO;
import pl.com.tt.apdc.vacationmanager.vacmanuser.db.entity.VacmanUserEntity;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.bean.VacmanUserBean;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;

@Named
public class VacmanUserService {

    private final VacmanUserDAO vacmanUserDAO;

    private final UserManager userManager;

    private final ConfigurationService configurationService;

    private final UserManagementService userManagementService;

    @Inject
    public VacmanUserService(VacmanUserDAO vacmanUserDAO,
                             @ComponentImport UserManager userManager,
                             ConfigurationService configurationService,
                             UserManagementService userManagementService) {
        this.vacmanUserDAO = vacmanUserDAO;
        this.userManager = userManager;
        this.configurationService = configurationService;
        this.userManagementService = userManagementService;
    }

    /**
     * Every user that UserManagementService reports in the USERS group passes through getByUser,
     * so this call creates records for users seen for the first time.
     */
    public List<VacmanUserModel> getAll() {
        return userManagementService.getVacationUsersInGroup(VmGroup.USERS).stream()
                .map(user -> getByUser(user))
                .collect(Collectors.toList());
    }

    /**
     * Looks up by Jira user id. A missing row is never reported to the caller; instead a bean
     * holding the configuration's current default scheme ids is persisted, and the created entity
     * is returned as the model.
     */
    public VacmanUserModel getByUser(ApplicationUser user) {
        VacmanUserEntity entity = vacmanUserDAO.getByUserId(user.getId());
        if (entity == null) {
            VacmanUserBean newUser = new VacmanUserBean();
            newUser.setUserId(user.getId());
            newUser.setHolidaySchemeId(configurationService.getConfiguration().getDefaultHolidaySchemeId());
            newUser.setWorkweekSchemeId(configurationService.getConfiguration().getDefaultWorkweekSchemeId());
            return VacmanUserModel.builder(vacmanUserDAO.create(newUser), userManager).build();
        }
        return VacmanUserModel.builder(entity, userManager).build();
    }


    /**
     * Returns only rows already stored with this scheme id; users without a row yet are not
     * included, even if they would receive this scheme as a default.
     */
    public List<VacmanUserModel> getByHolidayScheme(final HolidaySchemeModel holidaySchemeModel) {
        return Arrays.stream(vacmanUserDAO.getByHolidaySchemeId(holidaySchemeModel.getId()))
                .map(entity -> VacmanUserModel.builder(entity, userManager).build())
                .collect(Collectors.toList());
    }

    public List<VacmanUserModel> getByWorkweekScheme(final WorkweekSchemeModel workweekSchemeModel) {

        return Arrays.stream(vacmanUserDAO.getByWorkweekSchemeId(workweekSchemeModel.getId()))
                .map(entity -> VacmanUserModel.builder(entity, userManager).build())
                .collect(Collectors.toList());
    }

    /**
     * Looks up the row by the model's own id, not by user; if no row exists the result is an empty
     * Optional and nothing is written. The user id is set from the model's user before the update,
     * and the returned model is rebuilt from the DAO result.
     */
    public Optional<VacmanUserModel> update(final VacmanUserModel model) {
        VacmanUserEntity entity = vacmanUserDAO.get(model.getId());
        if (entity == null) return Optional.empty();
        final VacmanUserBean updateBean = new VacmanUserBean(model);
        updateBean.setUserId(model.getUser().getId());
        return Optional.of(VacmanUserModel.builder(vacmanUserDAO.update(updateBean), userManager).build());
    }

}
