/*
 * Decides from the license held by the plugin license manager whether the plugin may run. The
 * result is read fresh on every call.
 */
package pl.com.tt.apdc.vacationmanager.core.service;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LicenseService {
    private final PluginLicenseManager licenseManager;

    @Autowired
    public LicenseService(@ComponentImport PluginLicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    public boolean isLicenseValid() {
        Option<PluginLicense> licenseOption = licenseManager.getLicense();
        // Having no license means invalid. An evaluation license counts only while the manager
        // reports it valid, and any other license is accepted whatever its state.
        if(licenseOption.isDefined()) {
            PluginLicense pluginLicense = licenseOption.get();
            if(pluginLicense.isEvaluation()) {
                return pluginLicense.isValid();
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
}
