/*
 * Saves and removes holiday rows for the holiday services: put turns a model into a
 * HolidayDataBean for the DAO and rebuilds a model from the entity the DAO returns, while delete
 * passes on only the model's id.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.service;

import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.dao.HolidayDataDAO;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.entity.HolidayDataEntity;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidayDataModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidayDataBean;

@Named
public class HolidayDataManagerService {
    private HolidayDataDAO holidayDataDAO;

    @Inject
    public HolidayDataManagerService(HolidayDataDAO holidayDataDAO) {
        this.holidayDataDAO = holidayDataDAO;
    }

    public Optional<HolidayDataModel> put(HolidayDataModel holidayDataModel) {
        HolidayDataEntity entity = null;
        // A null id means the holiday has not been stored yet, so it is created; any other id
        // updates the existing row.
        if (holidayDataModel.getId() == null) {
            entity = holidayDataDAO.create(new HolidayDataBean(holidayDataModel));
        } else {
            entity = holidayDataDAO.update(new HolidayDataBean(holidayDataModel));
        }
        if (entity == null) return Optional.empty();
        return Optional.of(new HolidayDataModel.HolidayDataModelBuilder(entity).build());
    }

    public boolean delete(HolidayDataModel holidayDataModel) {
        return holidayDataDAO.delete(holidayDataModel.getId());
    }
}
