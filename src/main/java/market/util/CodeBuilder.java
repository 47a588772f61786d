/*
 * Builds one comma-separated line. Tokens start as "-1", first and second; append adds a comma and
 * the value, or only a comma for null. For example, new CodeBuilder(3,
 * 4).append("x").append(null).toString() gives "-1,3,4,x," and then a newline.
 */
package market.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


public class CodeBuilder {
    public List<String> data;

    public CodeBuilder(int first, int second) {
        reset(first, second);
    }

    public CodeBuilder append(String value) {
        // Arrays.asList in reset gives a fixed-size list, so append copies it into an ArrayList
        // before adding.
        List<String> tmp = new ArrayList<>(data);
        if (value != null) {
            if (data.size() > 0) {
                tmp.add(",");
            }
            tmp.add(value);
        } else {
            tmp.add(",");
        }
        data = new ArrayList<>(tmp);
        return this;
    }

    public final void reset(int first, int second) {
        data = Arrays.asList("-1", ",", String.valueOf(first), ",", String.valueOf(second));
    }

    @Override
    public String toString() {
        return String.join("", data) + "\n";
    }
}
