/*
 * Maps Double levels to ItemMarker objects in an initially empty HashMap.
 */
package app.session.model;

import java.util.HashMap;
import java.util.Map;

public class LevelIndex {
    public Map<Double, ItemMarker> levelMap = new HashMap<>();
}
