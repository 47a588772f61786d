/*
 * Turns a response body of CSV lines into a TagList inside a flagged Response2. Each line whose
 * second column is positive yields one ItemTag, and all other lines are dropped.
 */
package app.quote3;

import java.util.Arrays;
import java.util.List;

import app.network.HttpRequest;
import app.network.RequestDispatcher;
import app.network.Response2;
import app.session.model.ItemTag;
import app.session.model.TagList;

public class  CsvQuoteParser extends RequestDispatcher {

    @Override
    public Response2 handleStream(String key, HttpRequest request) {
        // The body must be a List of String, with each element one CSV row.
        final List<String> rows = (List) request.getBody();

        TagList tagList = new TagList();

            for (String row : rows) {
                    List<String> fields = Arrays.asList(row.split(","));
                    // Example: "AB,1.5,0.2,100,3,4,5" passes and a row with 0 in the second column
                    // is skipped. A passing row needs at least seven fields, numeric columns 1 to
                    // 6 and an integer in column 3; otherwise parsing throws out of handleStream.
                    if (Double.parseDouble(fields.get(1))>0.0f) {
                        ItemTag tag = new ItemTag();
                        String symbol = fields.get(0);
                        // columns 1..6 are parsed, but the values are not stored on the tag
                        int i=1;
                        double packincompbounds = Double.parseDouble(fields.get(i++));
                        double packincompchg = Double.parseDouble(fields.get(i++));
                        int packincompvol = Integer.parseInt(fields.get(i++), 10);
                        double packincompsales = Double.parseDouble(fields.get(i++));
                        double packincompfc = Double.parseDouble(fields.get(i++));
                        double packincompfloor = Double.parseDouble(fields.get(i++));
                        tagList.tagItems.add(tag);
                    }
            }
        // Response2 is built with null, then given the list as its payload and marked flagged.
        Response2 response = new Response2(null);
        response.setPayload(tagList);
        response.setFlagged(true);
        return response;
    }
}
