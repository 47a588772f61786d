package parser;

import app.model2.DataGroup;
import app.model2.QuoteStruct;

import java.util.List;

/**
 * Turns the quote-list layout (line 0 the "1,1,1" header, line 1 the field ids, then one CSV row per
 * code, field "1" being the code) into a DataGroup of QuoteStructs keyed by field id.
 */
public class DataGroupBuilder {

    public DataGroup build(List<String> data) {
        DataGroup group = new DataGroup();
        if (data == null || data.size() < 2) return group;
        String[] fids = data.get(1).split(",");
        int codeAt = 0;
        for (int k = 0; k < fids.length; k++) if (fids[k].equals("1")) codeAt = k;
        for (int i = 2; i < data.size(); i++) {
            String[] v = data.get(i).split(",", -1);
            if (v.length <= codeAt || v[codeAt].isEmpty()) continue;
            QuoteStruct q = new QuoteStruct(v[codeAt]);
            for (int k = 0; k < fids.length && k < v.length; k++) q.getFieldMap().put(fids[k], v[k]);
            group.addItem(q);
        }
        return group;
    }
}
