package app.network;

import java.util.List;

/**
 * Record associating a query with match terms, a label, a summary and an origin processor.
 */
public class SearchResult {
    /**
     * Fields are public and can be changed after matched has been computed, which is not
     * recomputed.
     */
    public String query;
    public List<String> matches;
    public String label;
    public String summary;
    public RequestDispatcher origin;
    public boolean matched;

    /**
     * Constructs a SearchResult.
     *
     * @param query   the query
     * @param matches the match terms; may be {@code null}
     * @param label   the label
     * @param summary the summary
     * @param origin  the originating RequestDispatcher
     */
    public SearchResult(String query, List<String> matches, String label, String summary, RequestDispatcher origin) {
        this.query = query;
        // With null matches the field stays null, so matched is false.
        if (matches != null) {
            this.matches = matches;
        }
        this.label = label;
        this.origin = origin;
        this.summary = summary;
        // matched is true when the matches list names at least one term; an empty list gives false.
        matched = this.matches != null && query != null && !this.matches.isEmpty();
    }

    public String getLabel() {
        return label;
    }

    public List<String> getMatches() {
        return matches;
    }

    public String getSummary() {
        return summary;
    }

    public RequestDispatcher getOrigin() {
        return origin;
    }

    public boolean isMatched() {
        return matched;
    }
}
