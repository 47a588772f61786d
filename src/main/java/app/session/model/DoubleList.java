/*
 * Holds a public, initially empty, mutable list of Double values.
 */
package app.session.model;

import java.util.ArrayList;
import java.util.List;

public class DoubleList {
    public List<Double> doubleValues = new ArrayList<>();
}
