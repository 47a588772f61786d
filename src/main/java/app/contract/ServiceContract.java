/*
 * Cancellable contract with a type parameter T and no members of its own.
 */
package app.contract;

import disposable.Cancellable;

public interface ServiceContract<T> extends Cancellable {

}
