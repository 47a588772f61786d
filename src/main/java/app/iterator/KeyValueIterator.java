/*
 * Raw Iterator extended with a getValue accessor; hasNext and next are redeclared with the same
 * signatures.
 */
package app.iterator;

import java.util.Iterator;

public interface KeyValueIterator extends Iterator {
    Object getValue();

    @Override
    boolean hasNext();

    @Override
    Object next();
}
