/*
 * Exposes HR-only REST endpoints under /holiday-management to save one holiday, save a list of
 * holidays and delete a holiday by id. Each endpoint first asks RestService to check license and
 * group membership, and returns that response unchanged unless it carries the ACCEPTED status.
 * Incoming beans are checked by HolidayManagementRestValidation, converted to HolidayDataModel
 * through the builder, stored by HolidayDataManagerService and converted back to beans for the
 * reply.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.rest;

import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.rest.service.RestService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidayDataModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidayDataBean;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidayDataManagerService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidayDataService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeService;

@Scanned
@Path("/holiday-management")
public class HolidayManagementRest {

    private final HolidayDataManagerService holidayDataManagerService;
    private final HolidaySchemeService holidaySchemeService;
    private final HolidayDataService holidayDataService;
    private final HolidayManagementRestValidation holidayManagementRestValidation;
    private final RestService restService;

    @Autowired
    public HolidayManagementRest(RestService restService,
                                HolidayDataManagerService holidayDataManagerService,
                                HolidaySchemeService holidaySchemeService,
                                HolidayDataService holidayDataService,
                                HolidayManagementRestValidation holidayManagementRestValidation) {
        this.holidayDataManagerService = holidayDataManagerService;
        this.restService = restService;
        this.holidaySchemeService = holidaySchemeService;
        this.holidayDataService = holidayDataService;
        this.holidayManagementRestValidation = holidayManagementRestValidation;
    }

    @PUT
    @Path("/holiday")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Response putHoliday(HolidayDataBean holidayDataBean) {
        // ACCEPTED is the pass signal from the permission check. Any other status, such as a
        // denial, is sent back to the caller as the response.
        Response permissionsValidation = restService.validateLicenseAndPermissions(VmGroup.HR);
        if (Response.Status.ACCEPTED.getStatusCode() != permissionsValidation.getStatus()) {
            return permissionsValidation;
        }
        // Validation throws BadRequestRestException on a blank description, so nothing is stored
        // for an invalid request.
        holidayManagementRestValidation.validateNewHoliday(holidayDataBean);
        // What gets stored is the model built from the bean, with its description defaulted, its
        // scheme resolved and its yearly date normalized. The reply is built from the stored
        // result rather than from the request body.
        return Response.ok(new HolidayDataBean(
                holidayDataManagerService.put(
                        new HolidayDataModel.HolidayDataModelBuilder(holidayDataBean, holidaySchemeService).build()
                ).get()
        )).build();
    }

    @PUT
    @Path("/holidays")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Response putHolidays(List<HolidayDataBean> holidayDataBeans) {
        Response permissionsValidation = restService.validateLicenseAndPermissions(VmGroup.HR);
        if (Response.Status.ACCEPTED.getStatusCode() != permissionsValidation.getStatus()) {
            return permissionsValidation;
        }
        // Every bean is validated before any is stored, so one blank description in a list of five
        // rejects the whole request and none of the five is written.
        holidayDataBeans.forEach(holidayDataBean -> {
            holidayManagementRestValidation.validateNewHoliday(holidayDataBean);
        });
        // Holidays are stored one by one in list order, and the reply holds the stored versions in
        // that same order.
        List<HolidayDataBean> addedHolidays = holidayDataBeans.stream().map(holidayDataBean ->
                (new HolidayDataBean(
                        holidayDataManagerService.put(
                                new HolidayDataModel.HolidayDataModelBuilder(holidayDataBean, holidaySchemeService).build()
                        ).get()
                ))).collect(Collectors.toList());

        return Response.ok(addedHolidays).build();
    }

    @DELETE
    @Path("/holiday")
    public Response deleteHoliday(@QueryParam("id") Integer holidayId) {
        Response permissionsValidation = restService.validateLicenseAndPermissions(VmGroup.HR);
        if (Response.Status.ACCEPTED.getStatusCode() != permissionsValidation.getStatus()) {
            return permissionsValidation;
        }
        // An unknown or missing id makes the lookup empty, which is answered as not found.
        Optional<HolidayDataModel> holiday = holidayDataService.getById(holidayId);
        if (!holiday.isPresent()) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        holidayDataManagerService.delete(holiday.get());
        return Response.noContent().build();
    }
}
