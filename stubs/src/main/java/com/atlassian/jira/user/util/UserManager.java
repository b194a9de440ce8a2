/*
 * Part of the stand-in for the host (Jira): finds users by id, name or key (null or empty when
 * unknown).
 */
package com.atlassian.jira.user.util;

import com.atlassian.jira.user.ApplicationUser;

import java.util.Optional;

public interface UserManager {

    Optional<ApplicationUser> getUserById(Long id);

    ApplicationUser getUserByName(String userName);

    ApplicationUser getUserByKey(String userKey);
}
