package app.callback;

/**
 * A component that can be reset to its initial state.
 */
public abstract interface Resettable
{
	/**
	 * Puts the implementing component back into its initial state.
	 */
	void reset();
}
