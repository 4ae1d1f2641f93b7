// Stand-in for the host platform, which is not in this repository: typed access to the key/value settings table.
package bps.module.admin.repository;

import bps.module.admin.model.Setting;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public class SettingsRepository {

    @Autowired
    private EntityManager entityManager;

    public String getString(String key) {
        Setting setting = entityManager.find(Setting.class, key);
        return setting == null ? null : setting.getSettingValue();
    }

    public Long getLong(String key) {
        String value = getString(key);
        return value == null ? null : Long.valueOf(value);
    }

    public Boolean getBoolean(String key) {
        String value = getString(key);
        return value == null ? null : Boolean.valueOf(value);
    }

    public void setString(String key, String value) {
        Setting setting = entityManager.find(Setting.class, key);
        if (setting == null) {
            setting = new Setting();
            setting.setSettingKey(key);
            entityManager.persist(setting);
        }
        setting.setSettingValue(value);
    }

    public void setLong(String key, Long value) {
        setString(key, value == null ? null : value.toString());
    }

    public void setBoolean(String key, Boolean value) {
        setString(key, value == null ? null : value.toString());
    }
}
