/*
 * Holds two separate, initially empty lists of RecordEntry objects.
 */
package app.session.model;

import java.util.ArrayList;
import java.util.List;

public class RecordGroup {
    public List<RecordEntry> firstList = new ArrayList<>();
    public List<RecordEntry> secondList = new ArrayList<>();
}
