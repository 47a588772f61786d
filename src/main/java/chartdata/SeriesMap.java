package chartdata;

import java.util.TreeMap;

/** A chart series' points keyed (and ordered) by value. */
public class SeriesMap extends TreeMap<Double, SeriesPoint> {
}
