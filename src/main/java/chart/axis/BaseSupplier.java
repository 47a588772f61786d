/*
 * Abstract base joining BaseLayer with the Supplier contract for T.
 */
package chart.axis;

public abstract class BaseSupplier<T> extends BaseLayer implements Supplier<T> {

}
