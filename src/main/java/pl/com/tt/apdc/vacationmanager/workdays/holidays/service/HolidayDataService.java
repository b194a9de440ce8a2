/*
 * Reads holiday rows through the DAO and turns each entity into a HolidayDataModel. The date
 * encodes the holiday kind: yearly holidays are stored in the year NULL_YEAR, so only their month
 * and day count, while one-time holidays carry a real year between MIN_YEAR and MAX_YEAR.
 * getByType and getByDate turn a HolidayType into a date window of that kind, and every list
 * result is built by entitiesToModels.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.service;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.dao.HolidayDataDAO;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.entity.HolidayDataEntity;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidayDataModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;

@Named
public class HolidayDataService {
    // Yearly holidays are kept under this year; one-time holidays lie between MIN_YEAR and MAX_YEAR
    public static final int NULL_YEAR = 1970;
    public static final int MIN_YEAR = NULL_YEAR + 1;
    public static final int MAX_YEAR = 2100;

    public enum HolidayType {
        ONE_TIME, YEARLY
    }

    private HolidayDataDAO holidayDataDAO;

    @Inject
    public HolidayDataService(HolidayDataDAO holidayDataDAO) {
        this.holidayDataDAO = holidayDataDAO;
    }

    public Optional<HolidayDataModel> getById(Integer id) {
        HolidayDataEntity entity = holidayDataDAO.getById(id);
        if (entity == null) return Optional.empty();
        return Optional.of(new HolidayDataModel.HolidayDataModelBuilder(entity).build());
    }

    /**
     * A missing scheme, or a scheme with no id yet, returns the holidays of all schemes rather
     * than an empty list.
     */
    public List<HolidayDataModel> getAll(HolidaySchemeModel holidaySchemeModel) {
        if (holidaySchemeModel == null || holidaySchemeModel.getId() == null) {
            return entitiesToModels(holidayDataDAO.getAll());
        }
        return entitiesToModels(holidayDataDAO.getAllForHolidayScheme(holidaySchemeModel.getId()));
    }

    public List<HolidayDataModel> getByType(HolidaySchemeModel holidaySchemeModel, HolidayType holidayType) {
        // YEARLY gives 1970-01-01..1970-12-31 and ONE_TIME gives 1971-01-01..2100-12-31, so the
        // two windows never overlap.
        LocalDate from = LocalDate.of(holidayType == HolidayType.YEARLY ? NULL_YEAR : MIN_YEAR, 1, 1);
        LocalDate to = LocalDate.of(holidayType == HolidayType.YEARLY ? NULL_YEAR : MAX_YEAR, 12, 31);
        return entitiesToModels(holidayDataDAO.getByDate(holidaySchemeModel.getId(), from, to));
    }

    public List<HolidayDataModel> getByDate(HolidaySchemeModel holidaySchemeModel, LocalDate from, LocalDate to, HolidayType holidayType) {
        // Yearly rows live in NULL_YEAR, so the range is moved there. A range crossing New Year,
        // e.g. 2023-12-20..2024-01-05, wraps to 1970-12-20..1970-01-05 and takes both of its parts,
        // 1970-12-20..1970-12-31 and 1970-01-01..1970-01-05.
        if (holidayType == HolidayType.YEARLY) {
            // LocalDate.withYear keeps the month and day but moves 29 February to 28 February,
            // because 1970 is not a leap year.
            from = from.withYear(NULL_YEAR);
            to = to.withYear(NULL_YEAR);
            if (from.isAfter(to)) {
                // The December part is queried first, so its holidays come before the January ones
                // in the returned list.
                List<HolidayDataModel> holidays = entitiesToModels(holidayDataDAO.getByDate(holidaySchemeModel.getId(), from, LocalDate.of(NULL_YEAR, 12, 31)));
                holidays.addAll(entitiesToModels(holidayDataDAO.getByDate(holidaySchemeModel.getId(), LocalDate.of(NULL_YEAR, 1, 1), to)));
                return holidays;
            }
        }

        // ONE_TIME ranges go to the DAO unchanged, and a YEARLY range that does not wrap is
        // queried once within 1970.
        return entitiesToModels(holidayDataDAO.getByDate(holidaySchemeModel.getId(), from, to));
    }

    protected List<HolidayDataModel> entitiesToModels(HolidayDataEntity[] entities) {
        return Arrays.stream(entities)
                .map(entity -> new HolidayDataModel.HolidayDataModelBuilder(entity).build())
                .collect(Collectors.toList());
    }
}
