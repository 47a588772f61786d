/*
 * Creates the single Container when the class loads and returns that same instance on every call.
 */
package app.container;

/** Holds the one Container of the process. */
public class ContainerProvider {
    private static final Container container = new Container();

    public static Container getContainer() {
        return container;
    }
}
