/*
 * Admin REST endpoint listing every vacation kind as JSON, turning each model from
 * VacationKindService into a VacationKindBean.
 */
package pl.com.tt.apdc.vacationmanager.meta.rest;

import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import java.util.LinkedList;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationKindBean;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.rest.service.RestService;

@Path("/vacation-kind")
@Scanned
public class VacationKindRest {
    private static final Logger log = LoggerFactory.getLogger(VacationKindRest.class);
    /**
     * Supplies kinds as models, so this class never touches the entities directly.
     */
    private final VacationKindService vacationKindService;
    private final RestService restService;

    @Autowired
    public VacationKindRest(VacationKindService vacationKindService, RestService restService) {
        this.vacationKindService = vacationKindService;
        this.restService = restService;
    }

    @GET
    @Path("/get-all")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllVacationKinds() {
        // Licence and admin group check; any status other than ACCEPTED is passed straight back to
        // the caller.
        Response permissionsValidation = restService.validateLicenseAndPermissions(VmGroup.ADMIN);
        if (Response.Status.ACCEPTED.getStatusCode() != permissionsValidation.getStatus()) {
            return permissionsValidation;
        }
        try {
            // An empty list from the service yields an empty JSON array, not an error.
            List<VacationKindModel> models = vacationKindService.getAll();
            List<VacationKindBean> beans = new LinkedList<>();
            // Beans are built in the service's order, so the response keeps that order.
            for (VacationKindModel model: models) {
                beans.add(new VacationKindBean(model));
            }
            return Response.ok(beans).build();
        } catch (Exception ex) {
            log.error("Internal Server Error in vacation-king/get-all rest", ex);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
    }
}
