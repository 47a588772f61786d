/*
 * Sends sort subscription commands over the session's connection and tracks each live subscription
 * in the result cache. add joins the sort settings into one command and sends it under a newly
 * allocated sequence id. It stores that id in requestId and slotId and registers a progress
 * tracker for the subscriber under the slot. remove uses the same ids to drop that tracker, send a
 * mode-3 command and reset requestId to -1. host and sessionId must be set before add, and remove
 * does nothing until add has run.
 */
package app.chart3;

import android.util.Log;


import app.chart2.Subscriber;
import app.network.KeyValue;
import app.network.KeyValueList;
import app.network.FilterSet;
import app.network.ProgressTracker;
import app.network.SubscriptionEntry;
import app.network.TaskCounter;
import app.session.CommandSender;
import app.session.RequestFactory;
import app.storage.ResultCache;

import market.Market2;

import market.util.CodeBuilder;


import java.util.ArrayList;
import java.util.List;

public class SortRequest extends BaseRequest {
    public int end;
    public List<String> fallbacks;
    public String filter;
    public int start;
    public List<String> conditions = new ArrayList();
    public List<String> sortColumns = new ArrayList();
    public KeyValueList sorts = new KeyValueList();
    /**
     * Holds -1 until add stores the allocated sequence id. remove uses it to find the tracker in
     * the cache.
     */
    public Integer slotId = -1;
    public String sortField = "";

    /**
     * sessionId starts null and requestId starts -1. start and end go out as "-1" unless they are
     * changed before add.
     */
    public SortRequest(int mode, String sortField, List<String> sortColumns, Market2 market) {
        super(null, Integer.valueOf(mode), -1);
        this.sortColumns = sortColumns;
        this.sortField = sortField;
        this.fallbacks = new ArrayList();
        this.filter = "";
        this.start = -1;
        this.end = -1;
    }
    @Override // app.chart3.BaseRequest
    public void add(Subscriber subscriber) {
        // Read before sending. It becomes the flag stored with the subscriber's SubscriptionEntry.
        boolean modeIsOne = this.mode.intValue() == 1;
        CommandSender commandSender = this.host.getScheduler().commandSender;
        // Throws a NullPointerException if sessionId is still the null set by the constructor.
        int sessionIdValue = this.sessionId.intValue();
        int modeValue = this.mode.intValue();
        String sortField = this.sortField;
        List<String> sortColumns = this.sortColumns;
        String filter = this.filter;
        int start = this.start;
        int end = this.end;
        KeyValueList sorts = this.sorts;
        List<String> conditions = this.conditions;
        List<String> fallbacks = this.fallbacks;
        httpcommand.CommandSender sender = commandSender.eventHandler;
        sender.getClass();
        // This one id serves as both command id and cache slot, so remove can address the same
        // subscription.
        int newSlotId = sender.target.getCookies().nextSequence();
        // Columns ["a","b"] become "a|b", and a null list becomes "".
        String joinedColumns = sortColumns == null ? "" : String.join("|", sortColumns);
        ArrayList sortParts = new ArrayList();
        if (sorts != null) {
            for (KeyValue keyValue : sorts.getEntries()) {
                // Key and value are joined with no separator, so key "x" with value "1" gives
                // "x1".
                sortParts.add(keyValue.getKey() + keyValue.getValue());
            }
        }
        String joinedSorts = String.join("|", sortParts);
        ArrayList conditionParts = new ArrayList();
        if (conditions != null) {
            for (String condition : conditions) {
                // conditions containing alternatives are grouped in parentheses
                if (condition.contains("|")) {
                    conditionParts.add("(" + condition + ")");
                } else {
                    conditionParts.add(condition);
                }
            }
        }
        // Conditions ["a","b|c"] become "a&(b|c)". The parentheses keep alternatives grouped
        // inside the &-joined list.
        String joinedConditions = String.join("&", conditionParts);
        ArrayList emptyList = new ArrayList();
        // A null or empty fallback list joins to "".
        String joinedFallbacks = (fallbacks == null || fallbacks.size() <= 0) ? String.join("|", emptyList) : String.join("|", fallbacks);
        CodeBuilder builder = new CodeBuilder(sessionIdValue, newSlotId);
        // The append order sets the field layout of the command, so reordering these calls changes
        // what is sent.
        builder.append(String.valueOf(modeValue));
        builder.append(joinedColumns);
        builder.append(sortField);
        builder.append(filter);
        builder.append(String.valueOf(start));
        builder.append(String.valueOf(end));
        builder.append(joinedSorts);
        builder.append(joinedConditions);
        builder.append(joinedFallbacks);
        Log.i("SortCommand", "send add sort command: " + builder.toString().trim());
        Log.e("SortCommand", "send add sort command: " + builder.toString().trim());
        sender.target.getScheduler().connectionHandler.sendCommand(builder.toString());
        // Stored only after sending, so requestId stays -1 if sendCommand throws.
        this.requestId = newSlotId;
        this.slotId = newSlotId;
        RequestFactory session = getSession();
        int slot = this.slotId.intValue();
        ResultCache cookies = session.client.getCookies();
        // A tracker is created only for a new slot. If the slot already has a group, this
        // subscriber is not added to it.
        if (!cookies.groups.containsKey(slot)) {
            ProgressTracker tracker = new ProgressTracker(slot);
            tracker.advanceFilters(new FilterSet());
            tracker.addTask(new SubscriptionEntry(modeIsOne, subscriber));
            cookies.groups.put(slot, tracker);
        }
    }
    @Override // app.chart3.BaseRequest
    public void remove(Subscriber subscriber) {
        TaskCounter remove;
        // -1 means add never ran or remove already did, so repeated calls send nothing.
        if (this.requestId.intValue() != -1) {
            RequestFactory session = getSession();
            int slot = this.slotId.intValue();
            ResultCache cookies = session.client.getCookies();
            if (cookies.groups.containsKey(slot) && (remove = cookies.groups.get(slot)) != null) {
                ((SubscriptionEntry) remove.getTasks().get(0)).getPayload();
                // The cached group is dropped before the remove command is built, whether or not
                // it is sent.
                cookies.groups.remove(Integer.valueOf(slot));
            }
            CommandSender commandSender = this.host.getScheduler().commandSender;
            int sessionIdValue = this.sessionId.intValue();
            int requestIdValue = this.requestId.intValue();
            List<String> sortColumns = this.sortColumns;
            httpcommand.CommandSender sender = commandSender.eventHandler;
            sender.getClass();
            // Uses the same join as add, so the remove command carries the same column list.
            String joinedColumns = (sortColumns == null || sortColumns.isEmpty()) ? "" : String.join("|", sortColumns);
            // Mode 3 marks a removal. This command holds only the mode and the columns.
            String removeMode = String.valueOf(3);
            CodeBuilder builder = new CodeBuilder(sessionIdValue, requestIdValue);
            builder.append(removeMode);
            builder.append(joinedColumns);
            // With no connection handler nothing is sent, yet requestId is still reset below.
            if (sender.target.getScheduler().connectionHandler != null) {
                sender.target.getScheduler().connectionHandler.sendCommand(builder.toString());
                Log.i("SortCommand", "send remove sort command: " + builder.toString().trim());
            }
            this.requestId = -1;
            Log.i("SortRequest", "done");
        }
    }
}
