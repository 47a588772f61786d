/*
 * Wraps a raw item list as a map whose "code" and "name" are its first two elements, keeping the
 * whole list in items.
 */
package app.quote5;

import java.util.HashMap;
import java.util.List;

public class ProductEntry extends HashMap<String, String> {
	public final List items;
	public ProductEntry(Code90UsProvider provider, List items) {
		this.items = items;
		put("code", (String) items.get(0));
		put("name", (String) items.get(1));
	}
}
