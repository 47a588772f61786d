package app.quote5;

import java.util.HashMap;
import java.util.List;

// One comma-split row holding "code" and "name"; the raw columns are kept in fields.
public class CodeNameRow extends HashMap<String,String> {

     /**
      * Raw list of all columns, including any past the first two.
      */
     public final List fields;

     public CodeNameRow(CodeNameListParser parser, List csv) {
          this.fields = csv;

          // The caller must pass at least two entries, or get(1) throws.
          this.put("code", (String) csv.get(0));
          this.put("name", (String) csv.get(1));
     }

}
