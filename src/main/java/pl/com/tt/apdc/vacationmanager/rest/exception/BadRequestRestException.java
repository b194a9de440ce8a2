/*
 * Unchecked exception for a rejected REST request: JAX-RS answers it with 400 and an
 * ErrorContainerBean holding the code and message.
 */
package pl.com.tt.apdc.vacationmanager.rest.exception;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import pl.com.tt.apdc.vacationmanager.rest.bean.ErrorContainerBean;

@SuppressWarnings("serial")
public class BadRequestRestException extends WebApplicationException {

    public BadRequestRestException(int code, String message) {
        super(Response.status(Response.Status.BAD_REQUEST)
                .entity(new ErrorContainerBean().add(code, message))
                .type(MediaType.APPLICATION_JSON)
                .build());
    }
}
