/*
 * Holds one fixed literal constant, DEFAULT_ID, which is not read from a generated resource class.
 */
package app.resources;

public final class DimensionIds {
	public static final int DEFAULT_ID = 2131361797;
}
