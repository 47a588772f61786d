/*
 * Wraps a public, initially empty list of NameValue entries.
 */
package app.session.model;

import java.util.ArrayList;
import java.util.List;

public class NameValueList {
    public List<NameValue> nameValues = new ArrayList<>();
}
