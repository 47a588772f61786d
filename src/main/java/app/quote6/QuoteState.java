/*
 * Holds a list of display entries and the latest and previous prices, which both start as NaN.
 */
package app.quote6;

import chart.model.DisplayEntry;

import java.util.ArrayList;
import java.util.List;

public class QuoteState {
    List<DisplayEntry> items = new ArrayList<>();
    Double latestPrice = Double.NaN;
    Double previousPrice = Double.NaN;
}
