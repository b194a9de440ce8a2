/*
 * The plugin's links: the descriptor's web items as the host lists them for a user (their
 * conditions made and asked as the host does), and the Redirect commands they point at. Neither
 * checks the licence, so they run in full.
 */
package pl.com.tt.apdc.vacationmanager.webcondition;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.atlassian.jira.plugin.webfragment.model.JiraHelper;

import pl.com.tt.apdc.vacationmanager.HostFixture;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationManagerService;
import pl.com.tt.apdc.vacationmanager.core.action.Redirect;

import standin.host.WebItemServlet;

/**
 * Checks which web items the host lists for each user on a given page, and the URLs Redirect's
 * commands produce from the stored configuration.
 */
public class PluginLinksTest {

    private HostFixture fixture;

    @Before
    public void setUp() {
        // Not configured here, because one test needs the state before setup; the others call
        // configure themselves.
        fixture = new HostFixture();
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    @Test
    public void beforeSetupOnlyAdminSeesGetStarted() {
        // Before configuration only the admin sees the get-started item, and HR sees no items.
        assertEquals(Arrays.asList("vm-get-started"), itemsOf("admin", "/jira/"));
        assertEquals(Arrays.asList(), itemsOf("hr", "/jira/"));
    }

    @Test
    public void itemsFollowTheUsersPluginGroups() throws Exception {
        fixture.configure();
        // Once configured, the admin sees only the settings item; the lists that follow show each
        // group's items in the order the host lists them.
        assertEquals(Arrays.asList("vm-settings"), itemsOf("admin", "/jira/"));
        assertEquals(Arrays.asList("vm-new-request", "vm-my-requests", "vm-statistics-personal"),
                itemsOf("employee", "/jira/"));
        assertEquals(Arrays.asList("vm-new-request", "vm-my-requests", "vm-requests-to-approve", "vm-statistics-personal"),
                itemsOf("supervisor", "/jira/"));
        assertEquals(Arrays.asList("vm-new-request", "vm-my-requests", "vm-statistics-personal", "vm-manage-definitions",
                "vm-manage-users", "vm-manage-supervisors", "vm-statistics"), itemsOf("hr", "/jira/"));
    }

    @Test
    public void hrManageItemsFollowTheSettings() throws Exception {
        // Copies the stored configuration, turns off HR's user management and stores it again, so
        // only vm-manage-users drops out of HR's list.
        ConfigurationBean bean = new ConfigurationBean(fixture.configure());
        bean.setCanHrManageUsers(false);
        fixture.getBean(ConfigurationManagerService.class).put(bean);
        assertEquals(Arrays.asList("vm-new-request", "vm-my-requests", "vm-statistics-personal", "vm-manage-definitions",
                "vm-manage-supervisors", "vm-statistics"), itemsOf("hr", "/jira/"));
    }

    @Test
    public void projectItemShowsOnlyOnTheProjectsPages() throws Exception {
        fixture.configure();
        // The project item appears on the VAC project's pages only; VACATION starts with the same
        // letters but is another key and gets no project item.
        assertEquals(Arrays.asList("vm-new-request", "vm-my-requests", "vm-statistics-personal", "vm-project-new-request"),
                itemsOf("employee", "/jira/projects/VAC/summary"));
        assertEquals(Arrays.asList("vm-new-request", "vm-my-requests", "vm-statistics-personal"),
                itemsOf("employee", "/jira/projects/VACATION/summary"));
    }

    @Test
    public void newRequestOpensCreatePageOfTheProject() throws Exception {
        ConfigurationModel config = fixture.configure();
        Redirect redirect = fixture.create(Redirect.class);
        redirect.doCreateNewDocument();
        // The create page is opened on the configured project with the createVacationDocument flag
        // set.
        assertEquals("/secure/CreateIssue.jspa?pid=" + config.getProjectId() + "&createVacationDocument=true",
                redirect.getRedirectUrl());
    }

    @Test
    public void myRequestsSearchesOwnRequestsOfTheProject() throws Exception {
        ConfigurationModel config = fixture.configure();
        Redirect redirect = fixture.create(Redirect.class);
        redirect.doMyVacationRequests();
        // The JQL lists the current user's own requests in the project, newest first, URL-encoded
        // as UTF-8.
        assertEquals("/issues/?jql=" + URLEncoder.encode("reporter = currentUser() AND project = " + config.getProjectId()
                + " order by created DESC", "UTF-8"), redirect.getRedirectUrl());
    }

    @Test
    public void requestsToApproveLeaveOutApprovedAndClosedStatuses() throws Exception {
        ConfigurationModel config = fixture.configure();
        Redirect redirect = fixture.create(Redirect.class);
        redirect.doRequestsToApprove();
        // Requests assigned to the current user but reported by someone else, leaving out the
        // approved and closed status ids, joined by commas in that order.
        assertEquals("/issues/?jql=" + URLEncoder.encode("reporter != currentUser() AND assignee = currentUser() AND project = "
                + config.getProjectId() + " AND status not in (" + String.join(",", config.getDocumentStatusesApprovedIds())
                + "," + String.join(",", config.getDocumentStatusesClosedIds()) + ") order by created DESC", "UTF-8"),
                redirect.getRedirectUrl());
        // The configured approved and closed lists hold four status ids between them.
        assertEquals(4, (config.getDocumentStatusesApprovedIds().size() + config.getDocumentStatusesClosedIds().size()));
    }

    /** The keys of the web items the host lists for this user on a page of this path. */
    private List<String> itemsOf(String userName, String path) {
        // A proxy request that answers getRequestURI with the given path and returns null from
        // every other method.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletRequest.class},
                (proxy, method, args) -> "getRequestURI".equals(method.getName()) ? path : null);
        // Logs the user in, asks the host for the items visible with this request, and keeps their
        // keys in the listed order.
        return WebItemServlet.visibleItems(fixture.host, fixture.login(userName), new JiraHelper(request)).stream()
                .map(item -> item.key).collect(Collectors.toList());
    }
}
