/*
 * Wraps a public, initially empty list of ItemMarker objects.
 */
package app.session.model;

import java.util.ArrayList;
import java.util.List;

public class ItemBucket {
    public List<ItemMarker> itemBuckets = new ArrayList<>();
}
