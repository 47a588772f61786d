/*
 * Marker interface naming the raw Iterator type without adding any methods.
 */
package app.iterator;

import java.util.Iterator;

public interface SimpleIterator extends Iterator {}
