package app.session.model;

import i5.OptionValue;

/**
 * Pairs an on or off flag with the option it applies to.
 */
public class OptionEntry {
    public boolean enabled;
    public OptionValue option;

    /**
     * Stores the argument as given, including null.
     */
    public OptionEntry(boolean flag, OptionValue obj) {
        enabled = flag;
        option = obj;
    }
}
