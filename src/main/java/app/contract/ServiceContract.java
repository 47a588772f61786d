package app.contract;

import task.Cancellable;

/**
 * Marker type adding no members beyond Cancellable; T is not used here.
 */
public interface ServiceContract<T> extends Cancellable {

}
