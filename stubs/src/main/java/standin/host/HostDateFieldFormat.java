/*
 * Part of the stand-in for the host (Jira): reads dates typed into the date picker, which here
 * always uses the one pattern yyyy-MM-dd (a date without time, at the start of the day).
 */
package standin.host;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

import org.springframework.stereotype.Component;

import com.atlassian.jira.util.DateFieldFormat;

@Component
public class HostDateFieldFormat implements DateFieldFormat {

    private static final DateTimeFormatter DATE_PICKER = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    @Override
    public boolean isParseable(String text) {
        try {
            parseDatePicker(text);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public Date parseDatePicker(String text) {
        try {
            return Date.from(LocalDate.parse(text, DATE_PICKER).atStartOfDay(ZoneId.systemDefault()).toInstant());
        } catch (DateTimeParseException | NullPointerException e) {
            throw new IllegalArgumentException("Not a date of the pattern yyyy-MM-dd: " + text, e);
        }
    }
}
