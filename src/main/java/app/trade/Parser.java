package app.trade;

/**
 * Parses input data into different objects.
 *
 */
public interface Parser
{

	/**
	 * Returns null when data is null; otherwise the result type depends on the implementation.
	 */
	public Object parse(String source, String code, Object data);

}
