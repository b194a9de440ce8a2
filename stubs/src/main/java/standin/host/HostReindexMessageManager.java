/*
 * Part of the stand-in for the host (Jira): keeps the last "reindex needed" message and who
 * pushed it.
 */
package standin.host;

import org.springframework.stereotype.Component;

import com.atlassian.jira.config.ReindexMessageManager;
import com.atlassian.jira.user.ApplicationUser;

@Component
public class HostReindexMessageManager implements ReindexMessageManager {

    private volatile ApplicationUser user;
    private volatile String i18nTask;

    @Override
    public void pushMessage(ApplicationUser user, String i18nTask) {
        this.user = user;
        this.i18nTask = i18nTask;
    }

    /** The i18n key of the last message, or null. */
    public String getMessage() {
        return i18nTask;
    }

    /** Who pushed the last message. */
    public ApplicationUser getUser() {
        return user;
    }
}
