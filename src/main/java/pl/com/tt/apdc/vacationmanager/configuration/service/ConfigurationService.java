/*
 * Reads the plugin configuration. Each call reads the stored row afresh, so a change made through
 * ConfigurationManagerService is seen at once; with no row the model is empty and not done.
 */
package pl.com.tt.apdc.vacationmanager.configuration.service;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.db.dao.ConfigurationDAO;
import pl.com.tt.apdc.vacationmanager.configuration.db.entity.ConfigurationEntity;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.service.WorkweekSchemeService;

/**
 * Holds no configuration state of its own. Its only fields are the DAO and the host and scheme
 * services that each new model needs for its lookups.
 */
@Component
public class ConfigurationService {
    private final ConfigurationDAO configurationDAO;
    private final ProjectManager projectManager;
    private final CustomFieldManager customFieldManager;
    private final GroupManager groupManager;
    private final HolidaySchemeService holidaySchemeService;
    private final WorkweekSchemeService workweekSchemeService;

    @Autowired
    public ConfigurationService(ConfigurationDAO configurationDAO,
                                @ComponentImport ProjectManager projectManager,
                                @ComponentImport CustomFieldManager customFieldManager,
                                @ComponentImport GroupManager groupManager,
                                HolidaySchemeService holidaySchemeService,
                                WorkweekSchemeService workweekSchemeService) {
        this.configurationDAO = configurationDAO;
        this.projectManager = projectManager;
        this.customFieldManager = customFieldManager;
        this.groupManager = groupManager;
        this.holidaySchemeService = holidaySchemeService;
        this.workweekSchemeService = workweekSchemeService;
    }

    /**
     * Never null. Only the first stored row counts.
     */
    public ConfigurationModel getConfiguration() {
        // The DAO is queried on every call. When several rows exist, only the first element of the
        // returned array is used, in whatever order getAll returns them.
        ConfigurationEntity[] entities = configurationDAO.getAll();
        // The services are handed to the model rather than used here, so project, field, group and
        // scheme objects are resolved only when a caller asks for them.
        return new ConfigurationModel(entities.length > 0 ? entities[0] : null, projectManager, customFieldManager,
                groupManager, holidaySchemeService, workweekSchemeService);
    }
}
