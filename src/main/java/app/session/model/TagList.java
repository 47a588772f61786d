/*
 * Wraps a public, initially empty list of ItemTag entries.
 */
package app.session.model;

import java.util.ArrayList;
import java.util.List;

public class TagList {
    public List<ItemTag> tagItems = new ArrayList<>();
}
