/*
 * Stores the plugin configuration. There is one configuration row: a bean without an id updates
 * the stored row when there is one, and creates it otherwise.
 */
package pl.com.tt.apdc.vacationmanager.configuration.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.db.dao.ConfigurationDAO;
import pl.com.tt.apdc.vacationmanager.configuration.db.entity.ConfigurationEntity;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;

@Component
public class ConfigurationManagerService {
    private final ConfigurationDAO configurationDAO;

    @Autowired
    public ConfigurationManagerService(ConfigurationDAO configurationDAO) {
        this.configurationDAO = configurationDAO;
    }

    public void put(ConfigurationBean bean) {
        if (bean.getId() == null) {
            ConfigurationEntity[] entities = configurationDAO.getAll();
            if (entities.length == 0) {
                configurationDAO.create(bean);
                return;
            }
            // The caller's bean is left as it is.
            bean = new ConfigurationBean(bean);
            bean.setId(entities[0].getID());
        }
        configurationDAO.update(bean);
    }

    /**
     * Removes the configuration; afterwards the plugin counts as not set up.
     */
    public void delete() {
        configurationDAO.deleteAll();
    }
}
