/*
 * Stores the level and two arrays by reference, so later changes to an array show through.
 * LabelSet trims a side by nulling its array.
 */
package app.model;

/**
 * The broker codes queued at one level of the bid and the ask side.
 */
public class LabelPair {

    /**
     * Kept apart from the map key in LabelSet; nothing here keeps the two equal.
     */
    private int level;
    private String[] bidColumns;
    private String[] askColumns;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String[] getBidColumns() {
        return bidColumns;
    }

    public void setBidColumns(String[] bidColumns) {
        this.bidColumns = bidColumns;
    }

    public String[] getAskColumns() {
        return askColumns;
    }

    public void setAskColumns(String[] askColumns) {
        this.askColumns = askColumns;
    }
}
