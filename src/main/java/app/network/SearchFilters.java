package app.network;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter criteria: keyword, category and source terms, {@link QuoteItem} rules, exclusions and a limit.
 */
public class SearchFilters {
    /**
     * The constructor replaces these defaults with the given references, which may be null.
     */
    public List<String> keywords = new ArrayList<>();
    public List<String> categories = new ArrayList<>();
    public List<String> sources = new ArrayList<>();
    public List<QuoteItem> rules = new ArrayList<>();
    /**
     * No range is enforced on the limit; zero or negative values are stored as given.
     */
    public int limit;
    /**
     * exclusions has no default and no getter; it stays null unless passed in.
     */
    public List<String> exclusions;

    /**
     * Constructs a SearchFilters instance.
     *
     * @param keywords   keywords
     * @param categories categories
     * @param sources    sources
     * @param rules      quote item rules
     * @param exclusions exclusions
     * @param limit      the limit
     */
    public SearchFilters(List<String> keywords, List<String> categories, List<String> sources, List<QuoteItem> rules, List<String> exclusions, int limit) {
        this.keywords = keywords;
        this.categories = categories;
        this.sources = sources;
        this.rules = rules;
        this.limit = limit;
        this.exclusions = exclusions;
    }

    public List<String> getCategories() {
        return this.categories;
    }

    public List<QuoteItem> getRules() {
        return this.rules;
    }

    public List<String> getKeywords() {
        return this.keywords;
    }

    public int getLimit() {
        return this.limit;
    }

    public List<String> getSources() {
        return this.sources;
    }
}
