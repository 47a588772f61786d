/*
 * Pairs an enabled flag with a MarkerStub option, both set by the constructor.
 */
package app.session.model;


public class OptionEntry {
    public boolean enabled;
    public MarkerStub option;

    public OptionEntry(boolean flag, MarkerStub obj) {
        enabled = flag;
        option = obj;
    }
}
