/*
 * Turns the lists and day flags that the entities keep as one string column into strings and
 * back.
 */
package pl.com.tt.apdc.vacationmanager.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class CollectionUtils {

    private CollectionUtils() {}

    /** Joins with "," (the value goes into a JQL "in (...)"); null gives null. */
    public static String listToString(List<String> list) {
        return list == null ? null : String.join(",", list);
    }

    public static List<String> stringToList(String string) {
        if (string == null || string.trim().isEmpty()) {
            return new ArrayList<>();
        }
        return Arrays.stream(string.split(",")).map(String::trim).filter(s -> !s.isEmpty())
                .collect(Collectors.toList());
    }

    public static String booleanArrayToString(Boolean[] array) {
        return array == null ? null : Arrays.stream(array).map(String::valueOf).collect(Collectors.joining(","));
    }

    /** Reads "true,false,..." leniently, also "[true, false]" as the first model stored it. */
    public static Boolean[] stringToBooleanArray(String string) {
        if (string == null) {
            return null;
        }
        return stringToList(string.replace("[", "").replace("]", "")).stream()
                .map(Boolean::valueOf).toArray(Boolean[]::new);
    }
}
