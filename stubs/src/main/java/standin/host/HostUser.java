/*
 * Part of the stand-in for the host (Jira): a user of the user directory. Users are equal when
 * their keys are.
 */
package standin.host;

import java.util.Objects;

import com.atlassian.jira.user.ApplicationUser;

/**
 * Holds a user's fixed id, key, name and display name; equality and hashing use only the key,
 * toString the name.
 */
public class HostUser implements ApplicationUser {

    private final Long id;
    private final String key;
    private final String name;
    private final String displayName;

    public HostUser(Long id, String key, String name, String displayName) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.displayName = displayName;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ApplicationUser && Objects.equals(key, ((ApplicationUser) o).getKey());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }

    @Override
    public String toString() {
        return name;
    }
}
