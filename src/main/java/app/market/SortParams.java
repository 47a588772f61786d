/*
 * Packs one sort request into a string map under the keys reqID, category, sortFieldID, sort,
 * from, size, filters and customCodes, and also keeps each value in a public final field.
 */
package app.market;

import java.util.HashMap;
import java.util.List;

public class SortParams extends HashMap<String, String> {

  public final int reqId;
  public final String category;
  public final List sortFieldIds;
  public final String sort;
  public final int from;
  public final int size;
  public final StringBuilder filters;
  public final StringBuilder customCodes;

  public SortParams(SortSubscriberController controller, int reqId, String category, List sortFieldIds, String sort, int from, int size, StringBuilder filters, StringBuilder customCodes) {
    super();
    this.reqId = reqId;
    this.category = category;
    this.sortFieldIds = sortFieldIds;
    this.sort = sort;
    this.from = from;
    this.size = size;
    this.filters = filters;
    this.customCodes = customCodes;
    this.put("reqID", String.valueOf(reqId));
    this.put("category", category);
    // Only the first sort field id goes into the map; an empty list makes get(0) throw
    // IndexOutOfBoundsException.
    this.put("sortFieldID", (String) sortFieldIds.get(0));
    this.put("sort", sort);
    this.put("from", String.valueOf(from));
    this.put("size", String.valueOf(size));
    this.put("filters", String.valueOf(filters));
    this.put("customCodes", String.valueOf(customCodes));
  }
}
