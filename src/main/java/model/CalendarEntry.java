/*
 * A plain mutable holder of one calendar event's text fields, filled through its setters and read
 * through its getters; nothing is checked or defaulted, so every field stays null until set.
 */
package model;

/** One event of the market calendar (DataLoadScreen "81"): title, date, description, time and venue tags. */
public class CalendarEntry {
    private String title;
    private String date;
    private String description;
    private String time;
    /**
     * The getter hands back this same array and the setter stores the caller's array, so a change
     * through either shows in the entry.
     */
    private String[] tags;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String[] getTags() { return tags; }
    public void setTags(String[] tags) { this.tags = tags; }
}
