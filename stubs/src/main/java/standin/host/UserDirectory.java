/*
 * Part of the stand-in for the host (Jira): the user directory. It loads its users, passwords and
 * groups from the data file standin-users.properties on the classpath, answers user and group
 * lookups, keeps group membership, and checks the passwords of HTTP basic auth.
 */
package standin.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

import org.springframework.stereotype.Component;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

@Component
public class UserDirectory implements UserManager, GroupManager {

    private static final String DATA_FILE = "standin-users.properties";

    private final Map<String, HostUser> usersByKey = new LinkedHashMap<>();
    private final Map<String, String> passwords = new LinkedHashMap<>();
    /** Group name to the keys of its members. */
    private final Map<String, Set<String>> members = new LinkedHashMap<>();

    public UserDirectory() {
        Properties data = new Properties();
        try (InputStream in = UserDirectory.class.getClassLoader().getResourceAsStream(DATA_FILE)) {
            if (in == null) {
                throw new IllegalStateException(DATA_FILE + " is not on the classpath");
            }
            data.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String group : list(data.getProperty("groups"))) {
            members.put(group, new LinkedHashSet<>());
        }
        long id = 10000;
        for (String name : list(data.getProperty("users"))) {
            // The key is the name, as the host gives new users.
            HostUser user = new HostUser(id++, name, name, data.getProperty(name + ".displayName", name));
            usersByKey.put(name, user);
            passwords.put(name, data.getProperty(name + ".password"));
            for (String group : list(data.getProperty(name + ".groups"))) {
                members.computeIfAbsent(group, g -> new LinkedHashSet<>()).add(name);
            }
        }
    }

    private static List<String> list(String commaSeparated) {
        List<String> items = new ArrayList<>();
        if (commaSeparated != null) {
            for (String item : commaSeparated.split(",")) {
                if (!item.trim().isEmpty()) {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }

    /** The user with this name and password, or null; used by the host's HTTP basic auth. */
    public ApplicationUser authenticate(String name, String password) {
        ApplicationUser user = getUserByName(name);
        if (user == null || password == null || !password.equals(passwords.get(user.getKey()))) {
            return null;
        }
        return user;
    }

    @Override
    public Optional<ApplicationUser> getUserById(Long id) {
        return usersByKey.values().stream().filter(u -> u.getId().equals(id)).map(u -> (ApplicationUser) u).findFirst();
    }

    @Override
    public ApplicationUser getUserByName(String userName) {
        return usersByKey.values().stream().filter(u -> u.getName().equals(userName)).findFirst().orElse(null);
    }

    @Override
    public ApplicationUser getUserByKey(String userKey) {
        return userKey == null ? null : usersByKey.get(userKey);
    }

    @Override
    public synchronized boolean groupExists(String groupName) {
        return members.containsKey(groupName);
    }

    /** The group with this name, or null when there is none. */
    @Override
    public synchronized Group getGroup(String groupName) {
        return members.containsKey(groupName) ? new HostGroup(groupName) : null;
    }

    @Override
    public synchronized Collection<String> getGroupNamesForUser(ApplicationUser user) {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, Set<String>> group : members.entrySet()) {
            if (user != null && group.getValue().contains(user.getKey())) {
                names.add(group.getKey());
            }
        }
        return names;
    }

    @Override
    public synchronized Collection<ApplicationUser> getUsersInGroup(Group group) {
        List<ApplicationUser> users = new ArrayList<>();
        if (group != null) {
            for (String key : members.getOrDefault(group.getName(), new LinkedHashSet<>())) {
                users.add(usersByKey.get(key));
            }
        }
        return users;
    }

    @Override
    public boolean isUserInGroup(ApplicationUser user, Group group) {
        return group != null && isUserInGroup(user, group.getName());
    }

    /** Whether the user belongs to the group with this name. */
    public synchronized boolean isUserInGroup(ApplicationUser user, String groupName) {
        return user != null && members.getOrDefault(groupName, new LinkedHashSet<>()).contains(user.getKey());
    }

    /** Adds the user to the existing group. */
    @Override
    public synchronized void addUserToGroup(ApplicationUser user, Group group) {
        members.get(group.getName()).add(user.getKey());
    }

    /** Removes the user from the group. */
    @Override
    public synchronized void removeUserFromGroup(ApplicationUser user, Group group) {
        members.get(group.getName()).remove(user.getKey());
    }
}
