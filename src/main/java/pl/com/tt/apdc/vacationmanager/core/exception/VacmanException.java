/*
 * Checked exception for the plugin's own failures. Each constructor passes its message, cause and
 * flags straight to Exception.
 */
package pl.com.tt.apdc.vacationmanager.core.exception;

public class VacmanException extends Exception {
    public VacmanException() {
    }

    public VacmanException(final String message, final Throwable cause, final boolean enableSuppression, final boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public VacmanException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public VacmanException(final String message) {
        super(message);
    }

    public VacmanException(final Throwable cause) {
        super(cause);
    }
}
