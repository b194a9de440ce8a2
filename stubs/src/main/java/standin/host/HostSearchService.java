/*
 * Part of the stand-in for the host (Jira): issue search. parseQuery keeps the JQL text; search
 * answers the one JQL shape the plugin sends (reserved vacation days of a reporter):
 *   reporter = 'k' AND issuetype = 'name' AND project = KEY AND status not in (ids)
 *   AND cf[<n>] <= yyyy-MM-dd AND cf[<n>] >= yyyy-MM-dd [AND id != N]
 * and refuses any other. As in the host, an issue type value names the type, or, when no type has
 * that name and it is a number, gives its id.
 */
package standin.host;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Component;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;

@Component
public class HostSearchService implements SearchService {

    private static final String QUOTED = "'((?:[^'\\\\]|\\\\.)*)'";
    private static final Pattern RESERVED_DAYS = Pattern.compile("reporter = " + QUOTED + " AND issuetype = " + QUOTED
            + " AND project = (\\S+) AND status not in \\(([^)]*)\\)"
            + " AND cf\\[(\\d+)\\] <= (\\d{4}-\\d{2}-\\d{2}) AND cf\\[(\\d+)\\] >= (\\d{4}-\\d{2}-\\d{2})"
            + "(?: AND id != (\\d+))?");

    private final IssueStore issueStore;
    private final IssueTypeManager issueTypeManager;

    public HostSearchService(IssueStore issueStore, IssueTypeManager issueTypeManager) {
        this.issueStore = issueStore;
        this.issueTypeManager = issueTypeManager;
    }

    @Override
    public ParseResult parseQuery(ApplicationUser user, String jql) {
        return new ParseResult(new JqlQuery(jql));
    }

    @Override
    public SearchResults search(ApplicationUser user, Query query, PagerFilter pagerFilter) {
        String jql = ((JqlQuery) query).jql;
        Matcher m = RESERVED_DAYS.matcher(jql);
        if (!m.matches()) {
            throw new IllegalArgumentException("The stand-in host cannot search for: " + jql);
        }
        String reporterKey = unquote(m.group(1));
        String issueType = unquote(m.group(2));
        List<String> issueTypeIds = new ArrayList<>();
        for (IssueType type : issueTypeManager.getIssueTypes()) {
            if (issueType.equals(type.getName())) {
                issueTypeIds.add(type.getId());
            }
        }
        if (issueTypeIds.isEmpty() && issueType.matches("\\d+")) {
            issueTypeIds.add(issueType);
        }
        String projectKey = m.group(3);
        List<String> excludedStatusIds = new ArrayList<>();
        for (String id : m.group(4).split(",")) {
            excludedStatusIds.add(id.trim());
        }
        CustomField startField = issueStore.getCustomFieldObject(Long.valueOf(m.group(5)));
        LocalDate startAtMost = LocalDate.parse(m.group(6));
        CustomField endField = issueStore.getCustomFieldObject(Long.valueOf(m.group(7)));
        LocalDate endAtLeast = LocalDate.parse(m.group(8));
        Long excludedId = m.group(9) == null ? null : Long.valueOf(m.group(9));

        List<Issue> found = new ArrayList<>();
        for (Issue issue : issueStore.getIssues()) {
            LocalDate start = date(issue, startField);
            LocalDate end = date(issue, endField);
            if (issue.getReporter() != null && reporterKey.equals(issue.getReporter().getKey())
                    && issue.getIssueType() != null && issueTypeIds.contains(issue.getIssueType().getId())
                    && projectKey.equals(((HostIssue) issue).getProjectObject().getKey())
                    && (issue.getStatus() == null || !excludedStatusIds.contains(issue.getStatus().getId()))
                    && start != null && !start.isAfter(startAtMost)
                    && end != null && !end.isBefore(endAtLeast)
                    && !issue.getId().equals(excludedId)) {
                found.add(issue);
            }
        }
        return new SearchResults(found);
    }

    private static String unquote(String quoted) {
        return quoted.replaceAll("\\\\(.)", "$1");
    }

    /** The date held in the issue's date field, or null. */
    private static LocalDate date(Issue issue, CustomField field) {
        Object value = field == null ? null : issue.getCustomFieldValue(field);
        if (!(value instanceof Date)) {
            return null;
        }
        return Instant.ofEpochMilli(((Date) value).getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** A query as JQL text. */
    private static class JqlQuery implements Query {

        private final String jql;

        JqlQuery(String jql) {
            this.jql = jql;
        }
    }
}
