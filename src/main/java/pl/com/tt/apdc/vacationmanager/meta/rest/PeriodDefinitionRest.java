/*
 * Admin REST endpoint that takes a period definition and an optional check date. It reports the
 * period containing that date and a run of neighbouring periods on each side. The request bean is
 * filled in place with the computed dates and sent back as the response. Period boundaries come
 * from PeriodDefinitionModel; this class only steps from one period to the next by moving a day
 * past a boundary.
 */
package pl.com.tt.apdc.vacationmanager.meta.rest;

import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import java.time.LocalDate;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.meta.bean.PeriodInfoBean;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDefinitionModel;
import pl.com.tt.apdc.vacationmanager.rest.service.RestService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

@Path("/period-definition")
@Scanned
public class PeriodDefinitionRest {

    private static final Logger log = LoggerFactory.getLogger(PeriodDefinitionRest.class);
    private final RestService restService;


    @Autowired
    public PeriodDefinitionRest(RestService restService) {
        this.restService = restService;
    }

    @POST
    @Path("/period-info")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response getPeriodDates(PeriodInfoBean period) {
        // Any status other than ACCEPTED from the licence and admin check is returned unchanged,
        // so no period work is done.
        Response permissionsValidation = restService.validateLicenseAndPermissions(VmGroup.ADMIN);
        if (Response.Status.ACCEPTED.getStatusCode() != permissionsValidation.getStatus()) {
            return permissionsValidation;
        }

        try {
            PeriodDefinitionModel periodDefinition = new PeriodDefinitionModel(period.getPeriodType(), period.getPeriodValue(), DateConverter.toLocalDate(period.getPeriodStartDate()));
            // Without a check date the current day is used.
            LocalDate checkDate = LocalDate.now();
            if (period.getCheckDate() != null) {
                checkDate = DateConverter.toLocalDate(period.getCheckDate());
            }
            // Defaults to 5 periods per side when the request gives no count; a count of zero or
            // less leaves all four lists empty.
            Integer checkDatesCount = 5;
            if (period.getCheckDatesCount() != null) {
                checkDatesCount = period.getCheckDatesCount();
            }

            // The count actually used is written back, so the caller sees the default.
            period.setCheckDatesCount(checkDatesCount);
            period.setStartDate(DateConverter.toDate(periodDefinition.getPeriodStartDate(checkDate)));
            period.setEndDate(DateConverter.toDate(periodDefinition.getPeriodEndDate(checkDate)));

            List<Date> futureStartDates = new LinkedList<>();
            List<Date> futureEndDates = new LinkedList<>();
            List<Date> pastStartDates = new LinkedList<>();
            List<Date> pastEndDates = new LinkedList<>();

            // Walk forward: one day past the current end lands in the next period. Setting
            // nextDate to that period's end makes each step advance exactly one period, so a count
            // of 5 yields the five periods after the current one.
            LocalDate nextDate = DateConverter.toLocalDate(period.getEndDate());
            for (int i = 0; i < checkDatesCount; i++) {
                nextDate = nextDate.plusDays(1);
                LocalDate start = periodDefinition.getPeriodStartDate(nextDate);
                LocalDate end = periodDefinition.getPeriodEndDate(nextDate);
                futureStartDates.add(DateConverter.toDate(start));
                futureEndDates.add(DateConverter.toDate(end));
                nextDate = end;
            }


            // Walk backward the same way: one day before a start lands in the previous period, and
            // nextDate becomes that period's start.
            nextDate = DateConverter.toLocalDate(period.getStartDate());
            for (int i = 0; i < checkDatesCount; i++) {
                nextDate = nextDate.minusDays(1);
                LocalDate start = periodDefinition.getPeriodStartDate(nextDate);
                LocalDate end = periodDefinition.getPeriodEndDate(nextDate);
                pastStartDates.add(DateConverter.toDate(start));
                pastEndDates.add(DateConverter.toDate(end));
                nextDate = start;
            }


            period.setFutureStartDates(futureStartDates);
            period.setFutureEndDates(futureEndDates);


            period.setPastStartDates(pastStartDates);
            period.setPastEndDates(pastEndDates);

            return Response.ok(period).build();
        } catch (Exception ex) {
            log.error("Internal Server Error in period-definition/period-info rest", ex);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
    }
}
