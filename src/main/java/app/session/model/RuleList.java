/*
 * Wraps a public, initially empty list of ItemTag rule items.
 */
package app.session.model;

import java.util.ArrayList;
import java.util.List;

public class RuleList {
    public List<ItemTag> ruleItems = new ArrayList<>();
}
