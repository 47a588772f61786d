/*
 * Holds per-symbol ToggleSettings, which ChannelRegistry.release counts down and removes at level
 * zero.
 */
package app.session;

import app.network.ToggleSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * 会话缓存
 */
public class SessionCache {
    public Map<String, ToggleSettings> sessions;

    public SessionCache() {
        this.sessions = new HashMap();
    }
}
