/*
 * Checks holiday beans coming in over REST before they are stored, and reports failures as
 * BadRequestRestException with a localized message.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.rest;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.rest.exception.BadRequestRestException;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidayDataBean;

@Named
public class HolidayManagementRestValidation {

    private final I18nHelper i18nHelper;

    @Inject
    public HolidayManagementRestValidation(@ComponentImport I18nHelper i18nHelper) {
        this.i18nHelper = i18nHelper;
    }

    /**
     * A description that is null, empty or only whitespace, for example "   ", is rejected with
     * error code 1. No other field is checked.
     */
    public void validateNewHoliday(HolidayDataBean holidayDataBean) throws BadRequestRestException {
        if (holidayDataBean.getDescription() == null || holidayDataBean.getDescription().trim().length() <= 0) {
            throw new BadRequestRestException(
                    1,
                    i18nHelper.getText("vacationmanager.workdays.holidays.rest.validation.error.new.holiday.empty.name"));
        }
    }
}
