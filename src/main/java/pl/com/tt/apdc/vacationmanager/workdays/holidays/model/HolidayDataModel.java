/*
 * Immutable view of a holiday, built only through its nested builder, which can start empty, from
 * another model, from a REST bean or from a stored entity. Every path ends in build(), which
 * rewrites the year of yearly holidays so recurring dates share one stored year. The bean and
 * entity constructors also turn a null description into an empty string and resolve the scheme
 * into a HolidaySchemeModel.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.model;

import java.time.LocalDate;

import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.entity.HolidayDataEntity;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidayDataBean;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidayDataService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeService;

public class HolidayDataModel {

    private Integer id;
    private LocalDate date;
    private Boolean yearly;
    private String description;
    private HolidaySchemeModel holidayScheme;

    private HolidayDataModel(HolidayDataModelBuilder builder) {
        this.id = builder.id;
        this.date = builder.date;
        this.yearly = builder.yearly;
        this.description = builder.description;
        this.holidayScheme = builder.holidayScheme;
    }

    public Integer getId() {
        return id;
    }

    public LocalDate getDate() {
        return date;
    }

    public Boolean getYearly() {
        return yearly;
    }

    public String getDescription() {
        return description;
    }

    public HolidaySchemeModel getHolidayScheme() {
        return holidayScheme;
    }

    /**
     * Mutable staging object whose setters return the builder for chaining. The copy constructor
     * lets a caller change one field of an existing model.
     */
    public static class HolidayDataModelBuilder {
        private Integer id;
        private LocalDate date;
        private Boolean yearly;
        private String description;
        private HolidaySchemeModel holidayScheme;

        public HolidayDataModelBuilder() {
        }

        public HolidayDataModelBuilder(HolidayDataModel model) {
            this.id = model.getId();
            this.date = model.getDate();
            this.yearly = model.getYearly();
            this.description = model.getDescription();
            this.holidayScheme = model.getHolidayScheme();
        }

        /**
         * The scheme is fetched through HolidaySchemeService by the bean's scheme id, and an
         * unknown id leaves the scheme null instead of failing.
         */
        public HolidayDataModelBuilder(HolidayDataBean bean, HolidaySchemeService holidaySchemeService) {
            this.id = bean.getId();
            this.date = DateConverter.toLocalDate(bean.getDate());
            this.yearly = bean.getYearly();
            this.description = bean.getDescription();
            if (this.description == null) {
                this.description = "";
            }
            this.holidayScheme = holidaySchemeService.getById(bean.getHolidaySchemeId()).orElse(null);
        }

        /**
         * The scheme model is built only when the entity has a scheme; otherwise it stays null.
         */
        public HolidayDataModelBuilder(HolidayDataEntity entity) {
            this.id = entity.getID();
            this.date = DateConverter.toLocalDate(entity.getDate());
            this.yearly = entity.getYearly();
            this.description = entity.getDescription();
            if (description == null) {
                description = "";
            }
            if (entity.getHolidayScheme() != null) {
                this.holidayScheme = HolidaySchemeModel.builder(entity.getHolidayScheme()).build();
            }
        }

        public HolidayDataModelBuilder setId(Integer id) {
            this.id = id;
            return this;
        }

        public HolidayDataModelBuilder setDate(LocalDate date) {
            this.date = date;
            return this;
        }

        public HolidayDataModelBuilder setYearly(Boolean yearly) {
            this.yearly = yearly;
            return this;
        }

        public HolidayDataModelBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public HolidayDataModelBuilder setHolidayScheme(HolidaySchemeModel holidayScheme) {
            this.holidayScheme = holidayScheme;
            return this;
        }

        /**
         * The null checks come before the comparison so that a null yearly flag does not fail on
         * unboxing. build() stores the adjusted date back into the builder, so calling it twice
         * gives the same result. Under java.time rules, withYear moves 29 February to 28 February
         * when the target year is not a leap year.
         */
        public HolidayDataModel build() {
            // Yearly holidays are stored under a fixed year
            if (yearly != null && yearly == true && date != null) {
                date = date.withYear(HolidayDataService.NULL_YEAR);
            }
            return new HolidayDataModel(this);
        }
    }
}
