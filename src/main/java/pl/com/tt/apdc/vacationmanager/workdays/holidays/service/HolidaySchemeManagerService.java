/*
 * Creates, copies, updates and deletes holiday schemes, keeping each scheme's holidays and users
 * in step with it. Writes go through HolidaySchemeBean, and models are rebuilt from the entities
 * the DAO returns. duplicate copies a scheme and then each of its holidays, and delete removes the
 * holidays and moves the users to the configured default scheme before it removes the scheme row.
 * Both multi-step methods are marked @Transactional.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.service;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsDevService;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.dao.HolidaySchemeDAO;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.entity.HolidaySchemeEntity;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidayDataModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidaySchemeBean;

@ExportAsDevService
@Named
public class HolidaySchemeManagerService {
    public static final Boolean[] DEFAULT_WORKDAYS = {true, true, true, true, true, false, false};

    private final HolidaySchemeDAO holidaySchemeDAO;
    private final VacmanUserService vacmanUserService;
    private final ConfigurationService configurationService;
    private final HolidayDataManagerService holidayDataManagerService;
    private final HolidayDataService holidayDataService;

    @Inject
    public HolidaySchemeManagerService(HolidaySchemeDAO holidaySchemeDAO, VacmanUserService vacmanUserService, ConfigurationService configurationService, HolidayDataManagerService holidayDataManagerService, HolidayDataService holidayDataService) {
        this.holidaySchemeDAO = holidaySchemeDAO;
        this.vacmanUserService = vacmanUserService;
        this.configurationService = configurationService;
        this.holidayDataManagerService = holidayDataManagerService;
        this.holidayDataService = holidayDataService;
    }

    public HolidaySchemeModel create(HolidaySchemeModel model) {
        return HolidaySchemeModel.builder(holidaySchemeDAO.create(new HolidaySchemeBean(model))).build();
    }

    @Transactional
    public HolidaySchemeModel duplicate(HolidaySchemeModel model, String newName) {
        // The source is reloaded by id, so only the id of the passed model is used.
        HolidaySchemeModel sourceScheme = HolidaySchemeModel.builder(holidaySchemeDAO.getById(model.getId())).build();
        // The copy is built from the stored source, with its name replaced by newName.
        HolidaySchemeModel newScheme = create(HolidaySchemeModel.builder(sourceScheme).name(newName).build());

        // Each holiday is given a null id, so put creates a new row instead of overwriting the
        // source holiday, and it is pointed at the new scheme.
        holidayDataService.getAll(sourceScheme).forEach(holiday -> holidayDataManagerService.put(
                new HolidayDataModel.HolidayDataModelBuilder(holiday).setId(null).setHolidayScheme(newScheme).build()));

        return newScheme;
    }

    public HolidaySchemeModel update(HolidaySchemeModel model) {
        return HolidaySchemeModel.builder(holidaySchemeDAO.update(new HolidaySchemeBean(model))).build();
    }

    @Transactional
    public Boolean delete(HolidaySchemeModel model) {
        HolidaySchemeEntity schemeEntity = holidaySchemeDAO.getById(model.getId());
        HolidaySchemeModel defaultScheme = configurationService.getConfiguration().getDefaultHolidayScheme();
        // Deletion is refused when no default scheme is configured, because the users of the
        // deleted scheme would have no scheme to move to.
        if (defaultScheme == null) return false;
        // A scheme that does not exist, or the default scheme itself, is also refused, and false
        // is returned with nothing changed.
        if (schemeEntity == null || schemeEntity.getID() == defaultScheme.getId()) return false;
        // Holidays and user assignments are cleared before the scheme row is deleted, so no
        // holiday or user is left pointing at a removed scheme.
        holidayDataService.getAll(model).forEach(holidayDataManagerService::delete);
        vacmanUserService.getByHolidayScheme(model).forEach(user -> vacmanUserService.update(VacmanUserModel.builder(user).holidayScheme(defaultScheme).build()));
        return holidaySchemeDAO.delete(model.getId());
    }

}
