/*
 * Thrown by the setup wizard when Jira refuses to create the vacation project; carries Jira's
 * error messages.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.exception;

import java.util.ArrayList;
import java.util.Collection;

@SuppressWarnings("serial")
public class ProjectCreateException extends Exception {

    private final Collection<String> messages;

    public ProjectCreateException(Collection<String> messages) {
        super(String.join(", ", messages));
        this.messages = new ArrayList<>(messages);
    }

    public Collection<String> getMessages() {
        return messages;
    }
}
