package app.network;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds include, exclude and tag terms plus a list of {@link QuoteItem} entries.
 */
public class FilterSet {
    /**
     * Lists start empty, but the four-argument constructor stores its arguments by reference,
     * nulls included.
     */
    public List<String> includes = new ArrayList<>();
    public List<String> excludes = new ArrayList<>();
    public List<String> tags = new ArrayList<>();
    public List<QuoteItem> rules = new ArrayList<>();

    public FilterSet() {
    }

    /**
     * Constructs a FilterSet.
     *
     * @param includes include terms
     * @param excludes exclude terms
     * @param tags     tag terms
     * @param rules    quote item entries
     */
    public FilterSet(List<String> includes, List<String> excludes, List<String> tags, List<QuoteItem> rules) {
        this.includes = includes;
        this.excludes = excludes;
        this.tags = tags;
        this.rules = rules;
    }

    public List<String> getExcludes() {
        return this.excludes;
    }

    public List<QuoteItem> getRules() {
        return this.rules;
    }

    public List<String> getIncludes() {
        return this.includes;
    }

    public List<String> getTags() {
        return this.tags;
    }
}
