/*
 * Holds one session's five boundary times as text. Every field starts as the empty string rather
 * than null, so a caller can use string methods on a time the row never set.
 */
package model;

/**
 * A market's trading session for one instrument type (DataLoadScreen "18": market,type,open,morning close,
 * break,afternoon open,close; times as HHMM text, "" when the row gives none).
 */
public class TimeRange {
    /**
     * A setter may still store null here; the empty default only lasts until a setter replaces it.
     */
    private String openTime = "";
    private String morningCloseTime = "";
    private String breakTime = "";
    private String afternoonOpenTime = "";
    private String closeTime = "";

    public String getOpenTime() { return openTime; }
    public void setOpenTime(String openTime) { this.openTime = openTime; }
    public String getMorningCloseTime() { return morningCloseTime; }
    public void setMorningCloseTime(String morningCloseTime) { this.morningCloseTime = morningCloseTime; }
    public String getBreakTime() { return breakTime; }
    public void setBreakTime(String breakTime) { this.breakTime = breakTime; }
    public String getAfternoonOpenTime() { return afternoonOpenTime; }
    public void setAfternoonOpenTime(String afternoonOpenTime) { this.afternoonOpenTime = afternoonOpenTime; }
    public String getCloseTime() { return closeTime; }
    public void setCloseTime(String closeTime) { this.closeTime = closeTime; }
}
