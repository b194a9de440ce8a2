/*
 * Gives read-only access to holiday schemes: the DAO's entities are mapped to HolidaySchemeModel
 * objects, and an unknown id gives an empty Optional.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.service;

import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsDevService;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.dao.HolidaySchemeDAO;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;

@ExportAsDevService
@Named
public class HolidaySchemeService {
    private final HolidaySchemeDAO holidaySchemeDAO;

    @Inject
    public HolidaySchemeService(HolidaySchemeDAO holidaySchemeDAO) {
        this.holidaySchemeDAO = holidaySchemeDAO;
    }

    public List<HolidaySchemeModel> getAll() {
        // Returns every stored scheme, in the order the DAO gives them.
        return Arrays.stream(holidaySchemeDAO.getAll())
                .map(entity -> HolidaySchemeModel.builder(entity).build()).collect(Collectors.toList());
    }

    public Optional<HolidaySchemeModel> getById(Integer id) {
        return Optional.ofNullable(holidaySchemeDAO.getById(id)).map(entity -> HolidaySchemeModel.builder(entity).build());
    }

    public boolean isAlreadyExistsWithName(String name) {
        // Stored names are trimmed and compared to the argument ignoring case, so a stored
        // "Default " matches "default"; the argument itself is not trimmed.
        return Arrays.stream(holidaySchemeDAO.getAll()).anyMatch(scheme -> scheme.getName().trim().compareToIgnoreCase(name) == 0);
    }
}
