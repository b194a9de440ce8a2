/*
 * The admin's REST calls for vacation kinds and period previews. Both answer with the licence
 * refusal; behind it, the kinds the resource lists go out as JSON through the host's provider, and
 * the period model gives the period around a date and its neighbours.
 */
package pl.com.tt.apdc.vacationmanager.meta.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.annotation.Annotation;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import javax.ws.rs.core.MediaType;
import javax.xml.bind.JAXBContext;
import javax.ws.rs.core.Response;

import org.codehaus.jackson.jaxrs.JacksonJaxbJsonProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import pl.com.tt.apdc.vacationmanager.HostFixture;
import pl.com.tt.apdc.vacationmanager.meta.bean.PeriodInfoBean;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationKindBean;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDefinitionModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

public class MetaRestTest {

    /**
     * One provider both reads request JSON and writes entities, so both directions use the same
     * Jackson JAXB mapping.
     */
    private final JacksonJaxbJsonProvider json = new JacksonJaxbJsonProvider();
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
    public void bothAnswerWithTheLicenceRefusal() throws Exception {
        Response kinds = fixture.create(VacationKindRest.class).getAllVacationKinds();
        // An empty bean is enough here, since the refusal, not a period, is the expected answer.
        Response period = fixture.create(PeriodDefinitionRest.class).getPeriodDates(new PeriodInfoBean());

        assertEquals(403, kinds.getStatus());
        assertEquals(403, period.getStatus());
        // Only the kinds' entity is written out, to find the word licence in the error container.
        assertTrue(write(kinds.getEntity(), ErrorContainerBean.class).contains("licence"));
    }

    @Test
    public void theKindsGoOutAsJson() throws Exception {
        // The fixture's first configured kind, wrapped in the bean sent as JSON.
        VacationKindBean bean = new VacationKindBean(fixture.getBean(VacationKindService.class).getAll().get(0));

        String out = write(bean, VacationKindBean.class);
        assertTrue(out, out.contains("\"name\":\"Vacation\""));
        assertTrue(out, out.contains("\"validThrough\":false"));
        // The trailing comma means more period fields follow value, and the check relies on type
        // being written before value.
        assertTrue(out, out.contains("\"periodDefinition\":{\"type\":\"MONTHS\",\"value\":12,"));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void periodInfoGivesThePeriodAroundTheDate() throws Exception {
        String in = "{\"periodType\":\"MONTHS\",\"periodValue\":6,\"periodStartDate\":\"2020-01-01\","
                + "\"checkDate\":\"2021-11-15\"}";
        // Read through the same provider as a request body; the raw Class cast fits readFrom's
        // generic signature, and no HTTP headers are passed.
        PeriodInfoBean request = (PeriodInfoBean) json.readFrom((Class) PeriodInfoBean.class, PeriodInfoBean.class,
                new Annotation[0], MediaType.APPLICATION_JSON_TYPE, null,
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        PeriodDefinitionModel period = new PeriodDefinitionModel(request.getPeriodType(), request.getPeriodValue(),
                DateConverter.toLocalDate(request.getPeriodStartDate()));
        LocalDate checkDate = DateConverter.toLocalDate(request.getCheckDate());

        // Six-month periods from 2020-01-01 start each January 1 and July 1, so 2021-11-15 lies in
        // 2021-07-01 to 2021-12-31.
        assertEquals(LocalDate.of(2021, 7, 1), period.getPeriodStartDate(checkDate));
        assertEquals(LocalDate.of(2021, 12, 31), period.getPeriodEndDate(checkDate));
        // Writing the request back keeps checkDate among its keys.
        assertTrue(write(request, PeriodInfoBean.class).contains("\"checkDate\":"));
    }

    /** JAXB takes each bean only when its order lists every bound field and nothing else. */
    @Test
    public void theBeansBindAsXmlTypes() throws Exception {
        // newInstance throws on a binding it cannot build, so the call alone is the check.
        JAXBContext.newInstance(VacationKindBean.class, PeriodInfoBean.class);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private String write(Object entity, Class type) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The declared type also serves as the generic type, headers are null, and the bytes are
        // read back as UTF-8.
        json.writeTo(entity, type, type, new Annotation[0], MediaType.APPLICATION_JSON_TYPE, null, out);
        return out.toString("UTF-8");
    }
}
