/*
 * Part of the stand-in for the host (Jira): the host's own issue operations in its REST shapes,
 * as the logged-in user, at /rest/api/2: POST issue creates an issue and runs the workflow's
 * initial action, POST issue/{key}/transitions runs a transition (with an optional comment), GET
 * issue/{key} reads an issue with its status and custom field values, and under renderedFields each
 * field of one of the plugin's custom field types as its view renders it (the type's velocity
 * parameters merged into the type's view template). Custom field values come
 * and go as JSON: dates as yyyy-MM-dd (kept as java.sql.Timestamp), user pickers as {"name": ..},
 * numbers as Double, text as String. A workflow refusal answers 400 with its message.
 */
package standin.host;

import java.io.IOException;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.customfields.impl.GenericTextCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.opensymphony.workflow.WorkflowException;

public class IssueRestServlet extends HttpServlet {

    private static final String ISSUE_PATH = "/issue";
    private static final String TRANSITIONS = "/transitions";

    private final transient ObjectMapper mapper = new ObjectMapper();
    private final transient Host host;
    private final transient VelocityEngine velocity = ActionServlet.velocityEngine();
    private final transient HostAuthenticationContext authenticationContext;
    private final transient IssueStore issueStore;
    private final transient WorkflowRunner workflowRunner;
    private final transient ProjectManager projectManager;
    private final transient IssueTypeManager issueTypeManager;
    private final transient UserManager userManager;

    IssueRestServlet(Host host) {
        this.host = host;
        authenticationContext = host.getBean(HostAuthenticationContext.class);
        issueStore = host.getBean(IssueStore.class);
        workflowRunner = host.getBean(WorkflowRunner.class);
        projectManager = host.getBean(ProjectManager.class);
        issueTypeManager = host.getBean(IssueTypeManager.class);
        userManager = host.getBean(UserManager.class);
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = request.getPathInfo() == null ? "" : request.getPathInfo();
        if (!path.startsWith(ISSUE_PATH + "/")) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // No browse permission is checked, so even an anonymous request reads any issue, whereas
        // the host answers 404, or 401 when nobody is logged in, for an issue the user may not
        // see.
        MutableIssue issue = issueStore.getIssueObject(path.substring(ISSUE_PATH.length() + 1));
        if (issue == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("project", Collections.singletonMap("key", ((HostIssue) issue).getProjectObject().getKey()));
        fields.put("issuetype", idAndName(issue.getIssueType().getId(), issue.getIssueType().getName()));
        fields.put("status", issue.getStatus() == null ? null : idAndName(issue.getStatus().getId(), issue.getStatus().getName()));
        fields.put("summary", issue.getSummary());
        fields.put("reporter", user(issue.getReporter()));
        fields.put("assignee", user(issue.getAssignee()));
        fields.put("creator", user(issue.getCreator()));
        for (CustomField field : issueStore.getCustomFieldObjects()) {
            // Custom fields without a value are left out here, while the host lists them with
            // null.
            if (issue.getCustomFieldValue(field) != null) {
                fields.put(field.getId(), fieldValue(field, issue));
            }
        }
        Map<String, Object> renderedFields = new LinkedHashMap<>();
        for (CustomField field : issueStore.getCustomFieldObjects()) {
            PluginDescriptor.CustomFieldTypeModule type =
                    host.getDescriptor().getCustomFieldType(field.getCustomFieldType().getKey());
            if (type != null && type.view != null) {
                renderedFields.put(field.getId(), render(type, field, issue));
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("id", String.valueOf(issue.getId()));
        body.put("key", issue.getKey());
        body.put("fields", fields);
        // renderedFields is always filled here, while the host sends it only when the request asks
        // expand=renderedFields.
        body.put("renderedFields", renderedFields);
        answer(response, HttpServletResponse.SC_OK, body);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = request.getPathInfo() == null ? "" : request.getPathInfo();
        ApplicationUser user = authenticationContext.getLoggedInUser();
        if (user == null) {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        JsonNode body = mapper.readTree(request.getInputStream());
        try {
            if (path.equals(ISSUE_PATH)) {
                MutableIssue issue = create(user, body.path("fields"));
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("id", String.valueOf(issue.getId()));
                answer.put("key", issue.getKey());
                // The host's answer also carries a self link, which this one lacks.
                answer(response, HttpServletResponse.SC_CREATED, answer);
            } else if (path.startsWith(ISSUE_PATH + "/") && path.endsWith(TRANSITIONS)) {
                MutableIssue issue = issueStore.getIssueObject(
                        path.substring(ISSUE_PATH.length() + 1, path.length() - TRANSITIONS.length()));
                if (issue == null) {
                    response.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
                JsonNode comment = body.path("update").path("comment").path(0).path("add").path("body");
                workflowRunner.transition(issue, Integer.parseInt(body.path("transition").path("id").asText()),
                        comment.isMissingNode() ? null : comment.asText());
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            } else {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        } catch (WorkflowException | com.atlassian.jira.workflow.WorkflowException | IllegalArgumentException
                | DateTimeException e) {
            // The host's error body also holds an errors map by field name, while only
            // errorMessages is sent here.
            answer(response, HttpServletResponse.SC_BAD_REQUEST,
                    Collections.singletonMap("errorMessages", Collections.singletonList(e.getMessage())));
        }
    }

    /** A new issue of the project with the given fields, through the workflow's initial action. */
    private MutableIssue create(ApplicationUser user, JsonNode fields) throws WorkflowException {
        // Only a project key is looked up, while the host also takes the project by its id.
        Project project = projectManager.getProjectByCurrentKey(fields.path("project").path("key").asText());
        IssueType issueType = null;
        for (IssueType type : issueTypeManager.getIssueTypes()) {
            JsonNode wanted = fields.path("issuetype");
            if (type.getId().equals(wanted.path("id").asText()) || type.getName().equals(wanted.path("name").asText())) {
                issueType = type;
            }
        }
        if (project == null || issueType == null) {
            throw new IllegalArgumentException("Unknown project or issue type");
        }
        HostIssue issue = issueStore.createIssue(project, issueType, user);
        try {
            issue.setSummary(fields.path("summary").getTextValue());
            if (fields.has("reporter")) {
                issue.setReporter(user(fields.path("reporter")));
            }
            for (Iterator<String> names = fields.getFieldNames(); names.hasNext(); ) {
                String name = names.next();
                if (name.startsWith("customfield_")) {
                    CustomField field = issueStore.getCustomFieldObject(name);
                    if (field == null) {
                        throw new IllegalArgumentException("Unknown field " + name);
                    }
                    issue.setCustomFieldValue(field, value(field, fields.get(name)));
                }
            }
        } catch (RuntimeException e) {
            issueStore.deleteIssueNoEvent(issue);
            throw e;
        }
        workflowRunner.create(issue);
        return issue;
    }

    /** A custom field value from its JSON form, by the field's type. */
    private Object value(CustomField field, JsonNode json) {
        String type = field.getCustomFieldType().getKey();
        if (json.isNull()) {
            return null;
        } else if (type.endsWith(":datepicker")) {
            return Timestamp.valueOf(LocalDate.parse(json.asText()).atStartOfDay());
        } else if (type.endsWith(":userpicker")) {
            return user(json);
        } else if (type.endsWith(":float")) {
            return json.asDouble();
        }
        return json.asText();
    }

    /** A custom field value in its JSON form. */
    protected Object fieldValue(CustomField field, Issue issue) {
        Object value = issue.getCustomFieldValue(field);
        if (value instanceof Timestamp) {
            return ((Timestamp) value).toLocalDateTime().toLocalDate().toString();
        } else if (value instanceof ApplicationUser) {
            return user((ApplicationUser) value);
        }
        return value;
    }

    /** The field's view: the plugin's field type's velocity parameters merged into its view template. */
    private String render(PluginDescriptor.CustomFieldTypeModule type, CustomField field, Issue issue) {
        GenericTextCFType fieldType = (GenericTextCFType) host.create(Launcher.pluginClass(type.className));
        VelocityContext context = new VelocityContext(fieldType.getVelocityParameters(issue, field, null));
        context.put("i18n", host.getBean(I18nHelper.class));
        StringWriter out = new StringWriter();
        velocity.getTemplate(type.view.startsWith("/") ? type.view.substring(1) : type.view, "UTF-8").merge(context, out);
        return out.toString();
    }

    private ApplicationUser user(JsonNode json) {
        ApplicationUser user = userManager.getUserByName(json.path("name").asText());
        if (user == null) {
            throw new IllegalArgumentException("Unknown user " + json.path("name").asText());
        }
        return user;
    }

    private static Map<String, Object> user(ApplicationUser user) {
        if (user == null) {
            return null;
        }
        Map<String, Object> json = new LinkedHashMap<>();
        // Users come out with only name and displayName, while the host adds key, emailAddress,
        // avatarUrls, active and self among others.
        json.put("name", user.getName());
        json.put("displayName", user.getDisplayName());
        return json;
    }

    private static Map<String, Object> idAndName(String id, String name) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", id);
        json.put("name", name);
        return json;
    }

    private void answer(HttpServletResponse response, int status, Object body) throws IOException {
        response.setStatus(status);
        response.setContentType("application/json;charset=UTF-8");
        mapper.writeValue(response.getOutputStream(), body);
    }
}
