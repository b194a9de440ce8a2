/*
 * The gate of the plugin's REST resources. The host's licence manager answers "no licence", so
 * every call is refused for the licence, with or without a user and for every group.
 */
package pl.com.tt.apdc.vacationmanager.rest.service;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.atlassian.jira.util.I18nHelper;

import pl.com.tt.apdc.vacationmanager.HostFixture;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.rest.bean.ErrorContainerBean;

public class RestServiceTest {

    private HostFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new HostFixture();
        fixture.configure();
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    @Test
    public void everyCallIsRefusedForTheLicenceWithAJsonMessage() {
        RestService rest = fixture.getBean(RestService.class);
        for (String user : new String[] {null, "admin"}) {
            fixture.login(user);
            assertRefused(rest.validateLicenseAndPermissions());
            for (VmGroup group : VmGroup.values()) {
                assertRefused(rest.validateLicenseAndPermissions(group));
            }
        }
    }

    private void assertRefused(Response response) {
        assertEquals(403, response.getStatus());
        assertEquals(MediaType.APPLICATION_JSON_TYPE, response.getMetadata().getFirst("Content-Type"));
        assertEquals(Collections.singletonMap(403,
                fixture.getBean(I18nHelper.class).getText("vacationmanager.rest.error.invalid.license")),
                ((ErrorContainerBean) response.getEntity()).getErrors());
    }
}
