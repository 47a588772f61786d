/*
 * Search request type built from query text and a list of markets.
 */
package api;

import java.util.List;

public class SearchQuery {
    public SearchQuery(String text, List<String> markets) {
    }
}
