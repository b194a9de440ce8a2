/*
 * Part of the stand-in for the host (Jira): the users' avatars, known only by their URLs, which
 * name the user and the size under the host's context path. No picture is served there.
 */
package standin.host;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Locale;

import org.springframework.stereotype.Component;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.user.ApplicationUser;

@Component
public class HostAvatarService implements AvatarService {

    @Override
    public URI getAvatarURL(ApplicationUser remoteUser, ApplicationUser avatarUser, Avatar.Size size) {
        if (avatarUser == null) {
            return null;
        }
        try {
            return URI.create(HostServer.CONTEXT_PATH + "/secure/useravatar?size=" + size.name().toLowerCase(Locale.ROOT)
                    + "&ownerId=" + URLEncoder.encode(avatarUser.getKey(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
