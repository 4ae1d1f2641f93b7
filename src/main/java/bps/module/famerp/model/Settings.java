/*
 * Plain bean of module settings: the FTP connection data (URL, login, password, folder), the scan
 * retention options read by ScanRemoveTimer, and an email address for scan notifications. It is
 * not an entity, and SettingsService loads and saves it.
 */
package bps.module.famerp.model;

public class Settings {
    private String ftpURL;
    private String ftpLogin;
    private String ftpPassword;
    private String ftpFolder;
    /**
     * Both retention fields are boxed, so an unset value stays null. ScanRemoveTimer removes
     * nothing unless removeOldScans is TRUE and this field is non-null.
     */
    private Long scanKeepDays;
    private Boolean removeOldScans;
    private String scanEmergencyNotificationEmail;

    public String getFtpURL() {
        return ftpURL;
    }

    public void setFtpURL(String ftpURL) {
        this.ftpURL = ftpURL;
    }

    public String getFtpLogin() {
        return ftpLogin;
    }

    public void setFtpLogin(String ftpLogin) {
        this.ftpLogin = ftpLogin;
    }

    public String getFtpPassword() {
        return ftpPassword;
    }

    public void setFtpPassword(String ftpPassword) {
        this.ftpPassword = ftpPassword;
    }

    public String getFtpFolder() {
        return ftpFolder;
    }

    public void setFtpFolder(String ftpFolder) {
        this.ftpFolder = ftpFolder;
    }

    public Long getScanKeepDays() {
        return scanKeepDays;
    }

    public void setScanKeepDays(Long scanKeepDays) {
        this.scanKeepDays = scanKeepDays;
    }

    public Boolean getRemoveOldScans() {
        return removeOldScans;
    }

    public void setRemoveOldScans(Boolean removeOldScans) {
        this.removeOldScans = removeOldScans;
    }

    public String getScanEmergencyNotificationEmail() {
        return scanEmergencyNotificationEmail;
    }

    public void setScanEmergencyNotificationEmail(String scanEmergencyNotificationEmail) {
        this.scanEmergencyNotificationEmail = scanEmergencyNotificationEmail;
    }
}
