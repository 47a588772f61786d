/*
 * Maps integer page keys to IndexItem entries in an initially empty HashMap.
 */
package app.session.model;

import java.util.HashMap;
import java.util.Map;

public class PageIndex {
    public Map<Integer, IndexItem> pageMap = new HashMap<>();
}
