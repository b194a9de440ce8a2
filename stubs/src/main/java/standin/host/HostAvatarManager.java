/*
 * Part of the stand-in for the host (Jira): avatars. Only the id of the default avatar is known;
 * no images are kept.
 */
package standin.host;

import org.springframework.stereotype.Component;

import com.atlassian.jira.avatar.AvatarManager;
import com.atlassian.jira.icon.IconType;

@Component
public class HostAvatarManager implements AvatarManager {

    private static final Long DEFAULT_AVATAR_ID = 10300L;

    @Override
    public Long getDefaultAvatarId(IconType iconType) {
        return DEFAULT_AVATAR_ID;
    }
}
