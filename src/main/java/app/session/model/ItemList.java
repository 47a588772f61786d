/*
 * Wraps a public, initially empty list of ItemStub objects.
 */
package app.session.model;

import java.util.ArrayList;
import java.util.List;

public class ItemList {
    public List<ItemStub> itemList = new ArrayList<>();
}
