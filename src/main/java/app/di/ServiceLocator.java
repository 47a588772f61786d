/*
 * Gives process-wide access to a dependency container: the nested holder builds the single
 * instance lazily on the first getInstance call, and get() looks up an event stream by type.
 */
package app.di;

import app.container.Container;
import app.container.ContainerProvider;
import stream.EventStream;

public class ServiceLocator {

    public final Container container;

    public ServiceLocator() {
        container = ContainerProvider.getContainer();
    }

    public static class SingletonHolder {
        public static final ServiceLocator instance = new ServiceLocator();
    }

    public static ServiceLocator getInstance() {
        return SingletonHolder.instance;
    }

    public <T> EventStream<T> get(Class<T> type) {
        return container.resolve(type);
    }
}
