/*
 * Contract for reading and storing the module's Settings object.
 */
package bps.module.famerp.service;

import bps.module.famerp.model.Settings;

public interface SettingsService {
    public Settings getSettings();

    public void saveSettings(Settings settings);
}
