/*
 * Part of the stand-in for the host (Jira): the "reindex needed" message. The stand-in has no
 * search index to rebuild and nothing shows the message, so it is not kept.
 */
package standin.host;

import org.springframework.stereotype.Component;

import com.atlassian.jira.config.ReindexMessageManager;
import com.atlassian.jira.user.ApplicationUser;

@Component
public class HostReindexMessageManager implements ReindexMessageManager {

    @Override
    public void pushMessage(ApplicationUser user, String i18nTask) {
    }
}
