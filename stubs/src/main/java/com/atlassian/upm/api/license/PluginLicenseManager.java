/*
 * Part of the stand-in for the host (Jira): the plugin's licence as the host knows it, if it has
 * one.
 */
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public interface PluginLicenseManager {

    Option<PluginLicense> getLicense();
}
