package bps.module.famerp.service;

import bps.core.util.StringUtils;
import bps.module.admin.repository.SettingsRepository;
import bps.module.famerp.model.Settings;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SettingsServiceImpl implements SettingsService {

    @Autowired
    private SettingsRepository settingsRepository;

    @Override
    public Settings getSettings() {
        Settings form = new Settings();

        form.setFtpURL(settingsRepository.getString("FAM_ERP_FTP_URL"));
        form.setFtpLogin(settingsRepository.getString("FAM_ERP_FTP_LOGIN"));
        form.setFtpPassword(settingsRepository.getString("FAM_ERP_FTP_PASSWORD"));
        form.setFtpFolder(settingsRepository.getString("FAM_ERP_FTP_FOLDER"));
        form.setScanKeepDays(settingsRepository.getLong("FAM_ERP_SCAN_KEEP_DAYS"));
        form.setRemoveOldScans(settingsRepository.getBoolean("FAM_ERP_REMOVE_OLD_SCANS"));
        form.setScanEmergencyNotificationEmail(settingsRepository.getString("FAM_ERP_SCAN_EMERGENCY_NOTIFICATION_EMAIL"));
        return form;
    }

    @Override
    public void saveSettings(Settings form) {

        settingsRepository.setString("FAM_ERP_FTP_URL", form.getFtpURL());
        settingsRepository.setString("FAM_ERP_FTP_LOGIN", form.getFtpLogin());
        if (!StringUtils.isEmpty(form.getFtpPassword()))
            settingsRepository.setString("FAM_ERP_FTP_PASSWORD", form.getFtpPassword());
        settingsRepository.setString("FAM_ERP_SCAN_EMERGENCY_NOTIFICATION_EMAIL", form.getScanEmergencyNotificationEmail());
        settingsRepository.setString("FAM_ERP_FTP_FOLDER", form.getFtpFolder());
        settingsRepository.setBoolean("FAM_ERP_REMOVE_OLD_SCANS", form.getRemoveOldScans());
        settingsRepository.setLong("FAM_ERP_SCAN_KEEP_DAYS", form.getScanKeepDays());
    }
}
