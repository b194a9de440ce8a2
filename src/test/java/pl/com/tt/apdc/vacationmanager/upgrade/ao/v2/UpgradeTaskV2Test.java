/*
 * The upgrade to entity model 2, run as the host's ActiveObjects runs it at start on a database
 * whose stored model is 1: the model-1 workdays and holidays become the default workweek and
 * holiday schemes of the configuration.
 */
package pl.com.tt.apdc.vacationmanager.upgrade.ao.v2;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;

import net.java.ao.DBParam;
import net.java.ao.RawEntity;

import pl.com.tt.apdc.vacationmanager.HostFixture;
import pl.com.tt.apdc.vacationmanager.configuration.db.entity.ConfigurationEntity;
import pl.com.tt.apdc.vacationmanager.upgrade.ao.v2.db.entity.HolidayDataEntityV1;
import pl.com.tt.apdc.vacationmanager.upgrade.ao.v2.db.entity.WorkdaysEntityV1;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.entity.HolidayDataEntity;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.db.entity.WorkweekSchemeEntity;

import standin.host.HostActiveObjects;

public class UpgradeTaskV2Test {

    private HostFixture fixture;
    /**
     * A separate ActiveObjects instance over its own database, started twice in the test: once as
     * model 1, then with the upgrade.
     */
    private HostActiveObjects activeObjects;

    @Before
    public void setUp() {
        fixture = new HostFixture();
        // A random UUID in the in-memory HSQLDB URL gives each test an empty database of its own.
        activeObjects = new HostActiveObjects("jdbc:hsqldb:mem:model-1-" + UUID.randomUUID(), pluginKey());
    }

    @After
    public void tearDown() {
        activeObjects.stop();
        fixture.close();
    }

    @Test
    public void modelOneWorkdaysAndHolidaysBecomeDefaultSchemes() throws Exception {
        // The first start registers the model-1 entities and, through the no-op version-1 task,
        // records 1 as the stored model version.
        activeObjects.start(pluginKey(), Arrays.asList(ConfigurationEntity.class, WorkdaysEntityV1.class,
                HolidayDataEntityV1.class), Collections.singletonList(modelOne()));
        // The configuration row the upgrade is expected to attach the default schemes to.
        activeObjects.create(ConfigurationEntity.class, new DBParam("PROJECT_ID", "10000"));
        // Sunday first: Monday to Saturday are working days.
        activeObjects.create(WorkdaysEntityV1.class, new DBParam("WORKDAYS", "[false, true, true, true, true, true, true]"));
        // The yearly holiday's year is expected to come out as 1970 below, while its month stays
        // March.
        activeObjects.create(HolidayDataEntityV1.class, new DBParam("DATE", DateConverter.toDate(LocalDate.of(2015, 3, 14))),
                new DBParam("YEARLY", true), new DBParam("DESCRIPTION", "Yearly"));
        activeObjects.create(HolidayDataEntityV1.class, new DBParam("DATE", DateConverter.toDate(LocalDate.of(2019, 11, 12))),
                new DBParam("YEARLY", false), new DBParam("DESCRIPTION", "Once"));

        // The second start brings the descriptor's current entities and UpgradeTaskV2, which
        // ActiveObjects runs because its version is above the stored 1.
        activeObjects.start(pluginKey(), descriptorEntities(),
                Collections.singletonList(fixture.create(UpgradeTaskV2.class)));

        assertEquals(ModelVersion.valueOf("2"), activeObjects.getModelVersion(pluginKey()));
        ConfigurationEntity config = activeObjects.find(ConfigurationEntity.class)[0];
        // Stored Monday first, the Sunday-first array becomes Monday to Saturday true and Sunday
        // false.
        assertEquals("true,true,true,true,true,true,false",
                activeObjects.get(WorkweekSchemeEntity.class, config.getDefaultWorkweekSchemeId()).getWorkweekDays());
        // Each holiday is reduced to scheme id, year-month and description, so the day of the
        // month is not checked; with one scheme id, sorting puts 1970 before 2019.
        List<String> holidays = Arrays.stream(activeObjects.find(HolidayDataEntity.class))
                .map(h -> h.getHolidayScheme().getID() + " " + YearMonth.from(DateConverter.toLocalDate(h.getDate())) + " " + h.getDescription())
                .sorted().collect(Collectors.toList());
        Integer scheme = config.getDefaultHolidaySchemeId();
        // Both holidays are expected in the configuration's default holiday scheme, the one-time
        // holiday keeping 2019-11.
        assertEquals(Arrays.asList(scheme + " 1970-03 Yearly", scheme + " 2019-11 Once"), holidays);
    }

    private String pluginKey() {
        // Both starts use this key, so the second finds the version the first stored.
        return fixture.host.getDescriptor().getKey();
    }

    /** The entities of the descriptor's ActiveObjects module. */
    @SuppressWarnings("unchecked")
    private List<Class<? extends RawEntity<?>>> descriptorEntities() throws ClassNotFoundException {
        List<Class<? extends RawEntity<?>>> entities = new ArrayList<>();
        // Each listed name is loaded with Class.forName and cast unchecked to an entity class; a
        // missing class throws ClassNotFoundException.
        for (String name : fixture.host.getDescriptor().getEntityClasses()) {
            entities.add((Class<? extends RawEntity<?>>) Class.forName(name));
        }
        return entities;
    }

    /** The model-1 plugin's stored version: a task of version 1 with nothing to do. */
    private static ActiveObjectsUpgradeTask modelOne() {
        return new ActiveObjectsUpgradeTask() {
            @Override
            public ModelVersion getModelVersion() {
                return ModelVersion.valueOf("1");
            }

            @Override
            public void upgrade(ModelVersion currentVersion, ActiveObjects activeObjects) {
            }
        };
    }
}
