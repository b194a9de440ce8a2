/*
 * The plugin configuration as stored through ConfigurationManagerService and ConfigurationDAO on
 * the test database and read back by ConfigurationService: the one row, its ids, comma lists and
 * group names, and the statuses the wizard stores.
 */
package pl.com.tt.apdc.vacationmanager.configuration.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import pl.com.tt.apdc.vacationmanager.HostFixture;
import pl.com.tt.apdc.vacationmanager.configuration.db.dao.ConfigurationDAO;
import pl.com.tt.apdc.vacationmanager.configuration.db.entity.ConfigurationEntity;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;

import standin.host.HostStatusManager;

/**
 * setUp does not run the wizard, so the put test writes the store on an unconfigured plugin and
 * sees only its own row.
 */
public class ConfigurationStoreTest {

    private HostFixture fixture;

    @Before
    public void setUp() {
        fixture = new HostFixture();
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    @Test
    public void theWizardStoresTheApprovedAndClosedStatusesOfItsWorkflow() throws Exception {
        // statusNames upper-cases the names, so the comparison does not depend on the case the
        // workflow gives its statuses.
        ConfigurationModel config = fixture.configure();
        assertEquals(Collections.singleton("APPROVED"), statusNames(config.getDocumentStatusesApprovedIds()));
        assertEquals(new HashSet<>(Arrays.asList("REJECTED", "DELETED", "CANCELED")),
                statusNames(config.getDocumentStatusesClosedIds()));
    }

    @Test
    public void putUpdatesTheOneRowAndClearsWhatTheBeanLeavesOut() {
        ConfigurationManagerService manager = fixture.getBean(ConfigurationManagerService.class);
        ConfigurationBean first = new ConfigurationBean();
        first.setProjectId(10200L);
        // Gives each VmField a distinct id, counting up from 10100 in declaration order.
        long fieldId = 10100;
        for (VmField field : VmField.values()) {
            first.getFields().put(field, fieldId++);
        }
        first.getGroups().put(VmGroup.USERS, HostFixture.GROUP_USERS);
        first.getGroups().put(VmGroup.SUPERVISORS, HostFixture.GROUP_SUPERVISORS);
        first.getGroups().put(VmGroup.HR, HostFixture.GROUP_HR);
        // ADMIN is put like the other groups, but the checks below expect it to read back null
        // because it is not configurable.
        first.getGroups().put(VmGroup.ADMIN, "jira-administrators");
        first.setDocumentStatusesApprovedIds(Arrays.asList("10001", "10002"));
        first.setDocumentStatusesClosedIds(Collections.singletonList("10003"));
        manager.put(first);

        // The first put created the row. Its ID is kept so that the second put can be shown to
        // update that same row.
        ConfigurationEntity row = fixture.getBean(ConfigurationDAO.class).getAll()[0];
        int id = row.getID();
        // The row keeps the project id as text and the approved status ids comma-joined; the model
        // turns them back into a Long and a list.
        assertEquals("10200", row.getProjectId());
        assertEquals("10001,10002", row.getDocumentStatusesApprovedId());
        ConfigurationModel config = configuration();
        assertEquals(Long.valueOf(10200), config.getProjectId());
        assertEquals(Arrays.asList("10001", "10002"), config.getDocumentStatusesApprovedIds());
        assertEquals("10001,10002", config.getDocumentStatusesApprovedIdsString());
        assertEquals("10003", config.getDocumentStatusesClosedIdsString());
        for (VmField field : VmField.values()) {
            assertEquals(field.name(), first.getFields().get(field), config.getFieldId(field));
        }
        for (VmGroup group : VmGroup.values()) {
            // Only configurable groups are read back with their stored names; the others, such as
            // ADMIN, come back null.
            assertEquals(group.name(), group.isConfigurable() ? first.getGroups().get(group) : null,
                    config.getGroupName(group));
        }
        assertEquals(HostFixture.GROUP_HR, config.getGroup(VmGroup.HR).getName());
        assertNull(config.getGroup(VmGroup.ADMIN));

        // The second bean carries only an HR group and a job time, leaving out every field, status
        // and the project.
        ConfigurationBean second = new ConfigurationBean();
        second.getGroups().put(VmGroup.HR, "jira-users");
        second.setJobTime(4);
        manager.put(second);

        ConfigurationEntity[] rows = fixture.getBean(ConfigurationDAO.class).getAll();
        // Still one row with the first ID, so put updates the row in place instead of adding
        // another.
        assertEquals(1, rows.length);
        assertEquals(id, rows[0].getID());
        config = configuration();
        assertEquals(Integer.valueOf(4), config.getJobTime());
        assertEquals("jira-users", config.getGroupName(VmGroup.HR));
        // What the second bean left out is cleared. Fields read back null and the approved
        // statuses as an empty list, not the first bean's values.
        assertNull(config.getFieldId(VmField.COMMENT));
        assertTrue(config.getDocumentStatusesApprovedIds().isEmpty());
    }

    private ConfigurationModel configuration() {
        return fixture.getBean(ConfigurationService.class).getConfiguration();
    }

    /**
     * Maps each status id to its upper-cased name through the host's status manager. The set drops
     * duplicates and ignores order.
     */
    private Set<String> statusNames(List<String> ids) {
        HostStatusManager statuses = fixture.getBean(HostStatusManager.class);
        return ids.stream().map(id -> statuses.getStatus(id).getName().toUpperCase()).collect(Collectors.toSet());
    }
}
