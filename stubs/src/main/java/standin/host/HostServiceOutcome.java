/*
 * Part of the stand-in for the host (Jira): what a host service returns: a value, valid when
 * there are no errors.
 */
package standin.host;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.util.ErrorCollection;

public class HostServiceOutcome<T> implements ServiceOutcome<T> {

    private final T value;
    private final ErrorCollection errorCollection;

    public HostServiceOutcome(T value, ErrorCollection errorCollection) {
        this.value = value;
        this.errorCollection = errorCollection;
    }

    public static <T> HostServiceOutcome<T> ok(T value) {
        return new HostServiceOutcome<>(value, new HostErrorCollection());
    }

    @Override
    public T get() {
        return value;
    }

    @Override
    public boolean isValid() {
        return !errorCollection.hasAnyErrors();
    }

    @Override
    public ErrorCollection getErrorCollection() {
        return errorCollection;
    }
}
