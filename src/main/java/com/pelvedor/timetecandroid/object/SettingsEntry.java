/*
 * A Serializable named setting with two independent flags, visible and enabled, both false until
 * set; name starts null, and nothing ties the two flags together.
 */
package com.pelvedor.timetecandroid.object;

import java.io.Serializable;

public class SettingsEntry implements Serializable {

    public String getName() {
        return name;
    }

    private String name;

    public boolean isVisible() {
        return visible;
    }

    private boolean enabled = false;

    public boolean isEnabled() {
        return enabled;
    }

    private boolean visible = false;

    public void setName(String name) {
        this.name = name;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
