/*
 * Migrates the Active Objects schema to model version 2 and, when the stored version is older,
 * turns the old single-table workdays and holiday rows into a default workweek scheme and a
 * default holiday scheme that the first configuration row points to. upgrade() must run first,
 * because it stores the ActiveObjects handle and builds the DAOs through initServices, and every
 * helper method reads those fields. Each of the two conversions is skipped when the configuration
 * already holds that default scheme id, so running it again creates no second scheme. The two
 * conversions run one after the other, and the result of the first does not affect the second.
 */
package pl.com.tt.apdc.vacationmanager.upgrade.ao.v2;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.db.dao.ConfigurationDAO;
import pl.com.tt.apdc.vacationmanager.configuration.db.entity.ConfigurationEntity;
import pl.com.tt.apdc.vacationmanager.upgrade.ao.v2.db.entity.HolidayDataEntityV1;
import pl.com.tt.apdc.vacationmanager.upgrade.ao.v2.db.entity.WorkdaysEntityV1;
import pl.com.tt.apdc.vacationmanager.utils.CollectionUtils;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.dao.HolidayDataDAO;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.dao.HolidaySchemeDAO;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.entity.HolidayDataEntity;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.entity.HolidaySchemeEntity;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidayDataBean;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidaySchemeBean;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidayDataService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeManagerService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.db.dao.WorkweekSchemeDAO;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.db.entity.WorkweekSchemeEntity;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.bean.WorkweekSchemeBean;

@Scanned
public class UpgradeTaskV2 implements ActiveObjectsUpgradeTask {
    private static final Logger log = LoggerFactory.getLogger(UpgradeTaskV2.class);

    /**
     * Target version: getModelVersion reports it, and upgrade compares the stored version against
     * it.
     */
    private final ModelVersion modelVersion = ModelVersion.valueOf("2");

    private final I18nHelper i18nHelper;

    /**
     * Null until upgrade() assigns it, so the helper methods below only work after upgrade has
     * started.
     */
    protected ActiveObjects activeObjects;

    protected ConfigurationDAO configurationDAO;
    protected HolidaySchemeDAO holidaySchemeDAO;
    protected HolidayDataDAO holidayDataDAO;
    protected WorkweekSchemeDAO workweekSchemeDAO;

    @Autowired
    public UpgradeTaskV2(@ComponentImport I18nHelper i18nHelper) {
        this.i18nHelper = i18nHelper;
    }

    @Override
    public ModelVersion getModelVersion() {
        return modelVersion;
    }

    @Override
    public void upgrade(ModelVersion currentVersion, ActiveObjects activeObjects) {
        this.activeObjects = activeObjects;
        // The V1 entity types are listed with the current ones so that the find calls on
        // WorkdaysEntityV1 and HolidayDataEntityV1 below can query the old tables.
        activeObjects.migrate(
                ConfigurationEntity.class,
                HolidaySchemeEntity.class,
                HolidayDataEntity.class,
                WorkweekSchemeEntity.class,
                WorkdaysEntityV1.class,
                HolidayDataEntityV1.class);

        initServices(activeObjects);

        // With a null current version only the schema migration runs and no data is converted.
        if (currentVersion != null && currentVersion.isOlderThan(modelVersion)) {
            log.info("Upgrading ao model from {} to {}", currentVersion, modelVersion);
            ConfigurationEntity configurationEntity = null;

            ConfigurationEntity[] configurationEntities = configurationDAO.getAll();
            if (configurationEntities.length > 0) {
                // Only the first configuration row is read and updated; any further rows are left
                // alone.
                configurationEntity = configurationEntities[0];

                if (upgradeWorkweekScheme(configurationEntity)) {
                    log.info("Workweek scheme upgraded succesfully!");
                } else {
                    log.info("Aborting. Default workweek scheme already exists!");
                }

                if (upgradeHolidayScheme(configurationEntity)) {
                    log.info("Holiday scheme upgraded succesfully!");
                } else {
                    log.info("Aborting. Default holiday scheme already exists!");
                }
            } else {
                log.info("Aborting. Configuration data does not exists!");
            }
        }
    }

    protected void initServices(ActiveObjects activeObjects) {
        configurationDAO = new ConfigurationDAO(activeObjects);
        holidaySchemeDAO = new HolidaySchemeDAO(activeObjects);
        holidayDataDAO = new HolidayDataDAO(activeObjects, holidaySchemeDAO);
        workweekSchemeDAO = new WorkweekSchemeDAO(activeObjects);
    }


    /**
     * Returns true when it created a default workweek scheme and stored its id, and false when the
     * configuration already had one.
     */
    protected boolean upgradeWorkweekScheme(ConfigurationEntity configurationEntity) {
        if(configurationEntity.getDefaultWorkweekSchemeId() == null) {
            WorkweekSchemeEntity defaultWorkweekScheme = createDefaultWorkweekScheme(getOldWorkweekDays());
            configurationEntity.setDefaultWorkweekSchemeId(defaultWorkweekScheme.getID());
            configurationEntity.save();
            // Flushes the Active Objects entity cache after saving so later reads load the new
            // scheme id from the database.
            activeObjects.flushAll();
            return true;
        }
        return false;
    }

    protected WorkweekSchemeEntity createDefaultWorkweekScheme(Boolean[] days) {
        WorkweekSchemeBean workweekSchemeBean = new WorkweekSchemeBean();
        workweekSchemeBean.setName(i18nHelper.getText("vacationmanager.initialsetup.default.workweek.scheme.name"));
        workweekSchemeBean.setWorkweekDays(days);
        return workweekSchemeDAO.create(workweekSchemeBean);
    }

    /**
     * Reads the first Workdays row and shifts each flag down by one place: new[i] = old[(i + 1) %
     * 7], so old index 1 becomes new index 0 and old index 0 becomes new index 6. With no rows it
     * returns DEFAULT_WORKDAYS unchanged.
     */
    protected Boolean[] getOldWorkweekDays() {
        WorkdaysEntityV1[] workdaysEntities = activeObjects.find(WorkdaysEntityV1.class);
        if (workdaysEntities.length > 0) {
            Boolean[] workweekDays = CollectionUtils.stringToBooleanArray(workdaysEntities[0].getWorkdays());
            Boolean[] convertedWorkweekDays = new Boolean[workweekDays.length];
            for (int i = 0; i < workweekDays.length; i++) {
                convertedWorkweekDays[i] = workweekDays[(i + 1) % 7];
            }
            return convertedWorkweekDays;
        }

        return HolidaySchemeManagerService.DEFAULT_WORKDAYS;
    }


    /**
     * The scheme is created first because each copied holiday needs its id. The configuration is
     * saved only after all old rows have been copied.
     */
    protected boolean upgradeHolidayScheme(ConfigurationEntity configurationEntity) {
        if(configurationEntity.getDefaultHolidaySchemeId() == null) {
            HolidaySchemeEntity defaultScheme = createDefaultHolidayScheme();
            HolidayDataEntityV1[] oldHolidayEntities = activeObjects.find(HolidayDataEntityV1.class);
            updateV1HolidayDataToV2(oldHolidayEntities, defaultScheme);
            configurationEntity.setDefaultHolidaySchemeId(defaultScheme.getID());
            configurationEntity.save();
            activeObjects.flushAll();
            return true;
        }
        return false;
    }

    protected HolidaySchemeEntity createDefaultHolidayScheme() {
        HolidaySchemeBean bean = new HolidaySchemeBean();
        bean.setName(i18nHelper.getText("vacationmanager.initialsetup.default.holiday.scheme.name"));
        return holidaySchemeDAO.create(bean);
    }

    /**
     * Each V1 row becomes a new holiday data row in the given scheme, with the same description
     * and yearly flag. An empty array creates nothing.
     */
    protected void updateV1HolidayDataToV2(HolidayDataEntityV1[] oldEntities, HolidaySchemeEntity defaultHolidayScheme) {
        Arrays.stream(oldEntities).forEach(oldEntity -> {
            HolidayDataBean bean = new HolidayDataBean();
            bean.setDate(oldEntity.getDate());
            bean.setDescription(oldEntity.getDescription());
            bean.setHolidaySchemeId(defaultHolidayScheme.getID());
            bean.setYearly(oldEntity.getYearly());

            // A null yearly flag counts as not yearly, so that date is copied unchanged.
            if(oldEntity.getYearly() != null && oldEntity.getYearly()) {
                bean.setDate(convertDateYear(oldEntity.getDate()));
            }

            holidayDataDAO.create(bean);
        });
    }

    /**
     * Moves the date one day forward, then replaces the year with HolidayDataService.NULL_YEAR.
     * The day step runs before the year is set, so a date on the last day of a year rolls into the
     * next month and day before the year is overwritten. It uses the default time zone of
     * Calendar.getInstance().
     */
    protected Date convertDateYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_YEAR, 1);
        cal.set(Calendar.YEAR, HolidayDataService.NULL_YEAR);
        return cal.getTime();
    }

}
