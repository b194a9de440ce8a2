/*
 * Part of the stand-in for the host (Jira): the errors a host service reports, as messages and as
 * errors by field.
 */
package standin.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.atlassian.jira.util.ErrorCollection;

public class HostErrorCollection implements ErrorCollection {

    private final Collection<String> errorMessages = new ArrayList<>();
    private final Map<String, String> errors = new LinkedHashMap<>();

    public HostErrorCollection addErrorMessage(String message) {
        errorMessages.add(message);
        return this;
    }

    @Override
    public Collection<String> getErrorMessages() {
        return errorMessages;
    }

    @Override
    public Map<String, String> getErrors() {
        return errors;
    }

    @Override
    public boolean hasAnyErrors() {
        return !errorMessages.isEmpty() || !errors.isEmpty();
    }
}
