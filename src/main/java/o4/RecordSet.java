/*
 * A mutable holder that the trade-record parser fills and the views read. recordList is an alias,
 * not a copy: it always points at whichever list setAllRecords or setFilteredRecords stored last,
 * so getRecordList follows those calls while getRecords keeps the full list. The lists and the
 * summary start empty, never null, until a setter replaces them.
 */
package o4;

import java.util.ArrayList;
import java.util.List;

import app.model.BrokerQueue;

/**
 * The parsed trade records of one code (app.trade.TradeRecordParser): the full list of the first load,
 * the list of the latest update, the records left after the filter, the running summary, the side
 * ratios, the average price and the last trade's volume and amount.
 */
public class RecordSet {
    private List<TradeRecord> allRecords = new ArrayList<TradeRecord>();
    private List<TradeRecord> filteredRecords = new ArrayList<TradeRecord>();
    /**
     * This starts as the same object as allRecords, so before any setter runs both getters return
     * one list.
     */
    private List<TradeRecord> recordList = allRecords;
    private List<TradeRecord> displayRecords = new ArrayList<TradeRecord>();
    private VolumeSummary summary = new VolumeSummary();
    /**
     * This has no default and stays null until setQueue is called.
     */
    private BrokerQueue queue;
    private boolean allMatched;
    private int average;
    /**
     * These are primitive longs, so a value that was never set reads 0, not absent.
     */
    private long volumeBase, amountBase, lastVolume, lastAmount;

    /** The full record list of the last first load. */
    public List<TradeRecord> getRecords() { return allRecords; }
    /**
     * Both fields then refer to the same list object, so a later edit through either getter shows
     * in the other.
     */
    public void setAllRecords(List<TradeRecord> records) { allRecords = records; recordList = records; }
    public void setFilteredRecords(List<TradeRecord> records) { filteredRecords = records; recordList = records; }
    /** The list set last: the full list after a first load, the update's records after an update. */
    public List<TradeRecord> getRecordList() { return recordList; }
    public List<TradeRecord> getDisplayRecords() { return displayRecords; }
    public void setDisplayRecords(List<TradeRecord> records) { displayRecords = records; }
    public VolumeSummary getSummary() { return summary; }
    public void setSummary(VolumeSummary summary) { this.summary = summary; }
    public BrokerQueue getQueue() { return queue; }
    public void setQueue(BrokerQueue queue) { this.queue = queue; }
    public boolean isAllMatched() { return allMatched; }
    public void setAllMatched(boolean allMatched) { this.allMatched = allMatched; }
    public int getAverage() { return average; }
    public void setAverage(int average) { this.average = average; }
    public void setVolumeBase(long v) { volumeBase = v; }
    public void setAmountBase(long v) { amountBase = v; }
    public void setLastVolume(long v) { lastVolume = v; }
    public void setLastAmount(long v) { lastAmount = v; }
    public long getLastVolume() { return lastVolume; }
    public long getLastAmount() { return lastAmount; }
}
