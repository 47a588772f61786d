/*
 * Mutable set of switches with plain getters and setters and no validation.
 */
package app.network;

/**
 * Holds a level and the enabled, visible, locked and muted flags.
 */
public class ToggleSettings {
    /**
     * Defaults: level starts at 1 and visible starts true, while enabled, locked and muted start
     * false; setLevel accepts any int, including zero or negative values.
     */
    public int level = 1;
    public boolean enabled = false;
    public boolean visible = true;
    public boolean locked = false;
    public boolean muted = false;

    public int getLevel() {
        return level;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
