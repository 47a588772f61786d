/*
 * Groups four public string fields, name, value, label and note, all starting null.
 */
package app.session.model;

public class NameValue {
    public String name;
    public String value;
    public String label;
    public String note;
}
