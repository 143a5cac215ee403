/*
 * Stores one setting as three strings: a key name, its stored value, and the text shown for it.
 * The getters and setters pass the private fields through unchanged, and nothing here parses or
 * validates the value.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class SettingsEntity implements Serializable {
    @Ignore
    @Transient
    private static final long serialVersionUID = 1L;
    private String Settings_Name; // 名字
    /**
     * The value is kept as text whatever the setting's real type, so readers must parse it
     * themselves. The display name is held apart so the shown text can differ from what is stored.
     */
    private String Settings_Value; // 值
    private String Settings_DisplayName; // 显示值

    public String getSettings_Name() {
        return Settings_Name;
    }

    public void setSettings_Name(String settings_Name) {
        Settings_Name = settings_Name;
    }

    public String getSettings_Value() {
        return Settings_Value;
    }

    public void setSettings_Value(String settings_Value) {
        Settings_Value = settings_Value;
    }

    public String getSettings_DisplayName() {
        return Settings_DisplayName;
    }

    public void setSettings_DisplayName(String settings_DisplayName) {
        Settings_DisplayName = settings_DisplayName;
    }
}
