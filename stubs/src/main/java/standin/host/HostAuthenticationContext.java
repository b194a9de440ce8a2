/*
 * Part of the stand-in for the host (Jira): who is logged in, per thread. The host sets the user
 * of each request (and clears it after); null means nobody is logged in.
 */
package standin.host;

import org.springframework.stereotype.Component;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;

@Component
public class HostAuthenticationContext implements JiraAuthenticationContext {

    private final ThreadLocal<ApplicationUser> loggedInUser = new ThreadLocal<>();

    @Override
    public ApplicationUser getLoggedInUser() {
        return loggedInUser.get();
    }

    public void setLoggedInUser(ApplicationUser user) {
        if (user == null) {
            loggedInUser.remove();
        } else {
            loggedInUser.set(user);
        }
    }
}
