/*
 * Part of the stand-in for the host (Jira): the one registry of issue types, answering both as
 * the issue type manager and as the constants manager.
 */
package standin.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.issuetype.IssueType;

@Component
public class HostIssueTypeManager implements IssueTypeManager, ConstantsManager {

    private final Map<String, IssueType> issueTypes = new LinkedHashMap<>();
    private long nextId = 10000;

    @Override
    public synchronized IssueType getIssueType(String id) {
        return issueTypes.get(id);
    }

    /** Creates the issue type under a new id; the avatar is not kept. */
    @Override
    public synchronized IssueType createIssueType(String name, String description, Long avatarId) {
        IssueType issueType = new HostIssueType(String.valueOf(nextId++), name, description);
        issueTypes.put(issueType.getId(), issueType);
        return issueType;
    }

    @Override
    public synchronized Collection<IssueType> getIssueTypes() {
        return new ArrayList<>(issueTypes.values());
    }

    @Override
    public Collection<IssueType> getAllIssueTypeObjects() {
        return getIssueTypes();
    }
}
