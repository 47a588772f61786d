/*
 * Fixes the generic list adapter's item type to string-keyed maps, adding no members.
 */
package app.calendar;

import java.util.HashMap;

import app.portfolio.GenericListAdapter;

public abstract class MapListBase extends GenericListAdapter<HashMap<String, Object>> {
}
