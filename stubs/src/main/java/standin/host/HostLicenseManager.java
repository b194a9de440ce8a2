/*
 * Part of the stand-in for the host (Jira): the licence server. It holds no licence for the
 * plugin, so getLicense always answers "none".
 */
package standin.host;

import org.springframework.stereotype.Component;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

@Component
public class HostLicenseManager implements PluginLicenseManager {

    @Override
    public Option<PluginLicense> getLicense() {
        return Option.none();
    }
}
