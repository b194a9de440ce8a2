/*
 * Shared test fixture: boots the host stand-in on an in-memory database, logs users in by name,
 * gives each test a request with an HTTP session in the webwork ActionContext as the host sets
 * them, and offers a configured plugin by running the setup wizard's configuration step with
 * plain defaults. Tests begin behind the licence check, so they call the actions' methods directly.
 */
package pl.com.tt.apdc.vacationmanager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.ApplicationUser;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.initialsetup.action.InitVacationManagerData_CreateConfiguration;
import pl.com.tt.apdc.vacationmanager.meta.model.InitVacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.PeriodDefinitionValueType;
import pl.com.tt.apdc.vacationmanager.uservacation.UserVacationManager;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

import standin.host.Host;
import standin.host.HostAuthenticationContext;
import standin.host.HostIssue;
import standin.host.HostStatusManager;
import standin.host.HostWorkflowManager;
import standin.host.IssueStore;
import standin.host.Launcher;
import standin.host.UserDirectory;

import webwork.action.ActionContext;
import webwork.action.factory.SessionMap;

public class HostFixture implements AutoCloseable {

    public static final String PROJECT_KEY = "VAC";
    public static final String ISSUE_TYPE_NAME = "Vacation";
    public static final String GROUP_USERS = "vacation-users";
    public static final String GROUP_SUPERVISORS = "vacation-supervisors";
    public static final String GROUP_HR = "vacation-hr";

    public final Host host;
    private final Map<String, Object> sessionAttributes = new HashMap<>();
    private final HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {HttpSession.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getAttribute":
                        return sessionAttributes.get(args[0]);
                    case "setAttribute":
                        return sessionAttributes.put((String) args[0], args[1]);
                    case "removeAttribute":
                        return sessionAttributes.remove(args[0]);
                    case "getAttributeNames":
                        return Collections.enumeration(sessionAttributes.keySet());
                    default:
                        return null;
                }
            });

    public HostFixture() {
        this(Launcher.boot(true));
    }

    /** The host booted on the database at this JDBC url, which a later boot may reuse. */
    public HostFixture(String databaseUrl) {
        this(Launcher.boot(databaseUrl));
    }

    private HostFixture(Host host) {
        this.host = host;
        newRequest();
    }

    public <T> T getBean(Class<T> type) {
        return host.getBean(type);
    }

    /** A new plugin action, resource or module, made through the host's context. */
    public <T> T create(Class<T> type) {
        return host.create(type);
    }

    /** Logs the user of this name in (null logs out) and returns it. */
    public ApplicationUser login(String name) {
        ApplicationUser user = name == null ? null : getBean(UserDirectory.class).getUserByName(name);
        getBean(HostAuthenticationContext.class).setLoggedInUser(user);
        return user;
    }

    /**
     * Starts a new request in the same HTTP session, as the host does before it runs an action: a
     * fresh ActionContext with a request under /jira and the session. Returns the session map.
     */
    public Map<String, Object> newRequest() {
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getContextPath":
                            return "/jira";
                        case "getSession":
                            return session;
                        default:
                            return null;
                    }
                });
        ActionContext.setContext(new ActionContext());
        ActionContext.setRequest(request);
        Map<String, Object> sessionMap = new SessionMap(session);
        ActionContext.setSession(sessionMap);
        ActionContext.setParameters(new HashMap<>());
        return sessionMap;
    }

    /**
     * Configures the plugin as the setup wizard does, logged in as admin: project VAC led by
     * admin, the vacation-* groups of the user directory, and a recurring issue type "Vacation" of
     * 12 months from the first of this year with a default limit of 26 days. Returns the stored
     * configuration; admin stays logged in.
     */
    public ConfigurationModel configure() throws Exception {
        login("admin");
        Map<String, Object> formContext = new HashMap<>();
        formContext.put("projectName", "Vacations");
        formContext.put("projectKey", PROJECT_KEY);
        formContext.put("lead", "admin");
        formContext.put("projectTypeKey", "business");
        formContext.put("groupUsers", GROUP_USERS);
        formContext.put("groupSupervisors", GROUP_SUPERVISORS);
        formContext.put("groupHr", GROUP_HR);
        InitVacationKindModel kind = new InitVacationKindModel();
        kind.setIssueTypeName(ISSUE_TYPE_NAME);
        kind.setIssueTypeDescription("");
        kind.setKindType("recurring");
        kind.setCarryOver("false");
        kind.setValidThrough("false");
        kind.setHasDayLimit("true");
        kind.setDefaultDayLimit("26");
        kind.setPeriodType(PeriodDefinitionValueType.MONTHS);
        kind.setPeriodValue("12");
        kind.setPeriodStartDate(LocalDate.now().withDayOfYear(1));
        formContext.put("vacationKindModel", kind);
        newRequest().put("formContext_fixture", formContext);

        InitVacationManagerData_CreateConfiguration step = create(InitVacationManagerData_CreateConfiguration.class);
        step.setFormId("fixture");
        step.setAction("next");
        doExecute(step);
        if (!step.getErrorMessages().isEmpty()) {
            throw new IllegalStateException("The wizard failed: " + step.getErrorMessages());
        }
        newRequest();
        return getBean(ConfigurationService.class).getConfiguration();
    }

    /** Gives the user a definition of the kind from the date with the day limit, and its instances. */
    public void grant(ApplicationUser user, VacationKindModel kind, LocalDate start, int dayLimit) {
        getBean(UserVacationManager.class).addVacationDefinitionToUser(
                new UserVacationDefinitionModel.UserVacationDefinitionModelBuilder().userKey(user.getKey())
                        .vacationKindModel(kind).startDate(DateConverter.toDate(start)).dayLimit(dayLimit).build());
    }

    /**
     * An open request (the workflow's first step) of the reporter and kind in the configured
     * project, with its dates, the user "supervisor" as supervisor and its used days.
     */
    public HostIssue request(ApplicationUser reporter, VacationKindModel kind, LocalDate start, LocalDate end,
            double usedDays) {
        ConfigurationModel config = getBean(ConfigurationService.class).getConfiguration();
        HostIssue issue = getBean(IssueStore.class).createIssue(
                getBean(ProjectManager.class).getProjectByCurrentKey(PROJECT_KEY),
                getBean(IssueTypeManager.class).getIssueType(kind.getIssueTypeId()), reporter);
        issue.setStatus(status(kind, 1));
        issue.setCustomFieldValue(config.getField(VmField.START_DATE), Timestamp.valueOf(start.atStartOfDay()));
        issue.setCustomFieldValue(config.getField(VmField.END_DATE), Timestamp.valueOf(end.atStartOfDay()));
        issue.setCustomFieldValue(config.getField(VmField.SUPERVISOR),
                getBean(UserDirectory.class).getUserByName("supervisor"));
        issue.setCustomFieldValue(config.getField(VmField.USED_VACATION_DAYS), usedDays);
        return issue;
    }

    /** The status of the step of the workflow that the configured project's requests of the kind run. */
    public Status status(VacationKindModel kind, int stepId) {
        Long projectId = getBean(ConfigurationService.class).getConfiguration().getProjectId();
        String statusId = (String) getBean(HostWorkflowManager.class).getWorkflow(projectId, kind.getIssueTypeId())
                .getStep(stepId).getMetaAttributes().get("jira.status.id");
        return getBean(HostStatusManager.class).getStatus(statusId);
    }

    /**
     * Runs an action's protected doExecute, the part of execute behind the licence check, and
     * returns its result.
     */
    public static String doExecute(Object action) throws Exception {
        for (Class<?> type = action.getClass(); type != null; type = type.getSuperclass()) {
            Method doExecute;
            try {
                doExecute = type.getDeclaredMethod("doExecute");
            } catch (NoSuchMethodException e) {
                continue;
            }
            doExecute.setAccessible(true);
            try {
                return (String) doExecute.invoke(action);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof Exception) {
                    throw (Exception) e.getCause();
                }
                throw (Error) e.getCause();
            }
        }
        throw new IllegalArgumentException(action.getClass() + " has no doExecute");
    }

    @Override
    public void close() {
        login(null);
        ActionContext.setContext(new ActionContext());
        host.close();
    }
}
