/*
 * Parses the market snapshot into the client's SessionData and answers time questions against it.
 * decodeSnapshot fills nestedHoldingMap with Records by group and key and records the MDF code,
 * and toStorageKey turns a code and type into a group-prefixed key. isAfterCutoff renders an epoch
 * time as HHmm in the client's time zone and compares it with the cutoff in that key's
 * trading-time Record. previousMinute and shiftTime do arithmetic on HHmm integers. bind must set
 * client before decodeSnapshot or isAfterCutoff runs.
 */
package app.session;

import android.util.Log;

import app.network.ProcessorConfig;
import app.network.Response2;
import app.session.model.SessionData;

import core.BaseInterceptor;

import market.util.MarketUtils;

import model.ipo.Record;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class SnapshotDecoder extends BaseInterceptor {
    public ProcessorConfig client;

    public SnapshotDecoder() {
        Calendar.getInstance();
    }

    @Override
    public void bind(ProcessorConfig processorConfig) {
        this.client = processorConfig;
    }

    /**
     * Steps an HHmm integer back one minute, borrowing from the hour when the minutes go below
     * zero: 1432 gives 1431 and 1400 gives 1359.
     */
    public int previousMinute(int i) {
        int floor = (int) Math.floor((double) (i / 100));
        int floor2 = (int) Math.floor((double) ((i % 100) - 1));
        if (floor2 < 0) {
            floor--;
            floor2 = 59;
        }
        return (floor * 100) + floor2;
    }

    /**
     * A frequency of 1 returns the time unchanged; otherwise the minutes move up to the next
     * multiple of updateFreq, strictly later, so with freq 5 both 1432 and 1430 give 1435, while
     * 1430 with isPreviousMinute first becomes 1429 and then gives 1430.
     */
    public int shiftTime(int updateFreq, int timeFlag, boolean isPreviousMinute) {
        if (updateFreq == 1) {
            return timeFlag;
        } else {
            if (isPreviousMinute) {
                timeFlag = previousMinute(timeFlag);
            }
            // Minutes that reach 60, e.g. freq 5 turning 1458 into 1460, are carried into the hour.
            int shifted = ((int) Math.floor((double) (timeFlag / 100))) * 100
                    + ((int) Math.floor((double) (((int) Math.floor((double) (((int) Math.floor((double) (timeFlag % 100))) / updateFreq)
                    + 1))) * updateFreq));
            int minutes = shifted % 100;
            return (shifted / 100 + minutes / 60) * 100 + minutes % 60;
        }
    }

    public final Response2 decodeSnapshot(String str) {
        SessionData targetSessionData = this.client.getResolver();
        // A blank snapshot leaves the previous map and mdfCode untouched; any other input replaces
        // the map, dropping earlier groups.
        if (!str.trim().isEmpty()) {
            targetSessionData.nestedHoldingMap = new HashMap();
            // Rows are split on '|' and columns on ','; an exception stops the loop but keeps the
            // rows already stored.
            List asList = Arrays.asList(str.split("\\|"));
            int i = 0;
            try {
                while (i < asList.size()) {
                    Record Pkey_MptCode = new Record();
                    LinkedList linkedList = new LinkedList(Arrays.asList(((String) asList.get(i)).split(",")));
                    // rows with more than seven columns are skipped
                    if (linkedList.size() <= 7) {
                        if (linkedList.size() < 7) {
                            try {
                                // Short rows are padded with empty strings to seven columns, so
                                // "MDF,HK,a,b,c" gets two blanks and sets value1 to value3, while
                                // value4 and value5 keep the Record's defaults.
                                for (int size = linkedList.size(); size < 7; size++) {
                                    linkedList.add(size, "");
                                }
                            } catch (Exception e) {
                                Log.e("decodeSnapshotDataDecoder18 Add List Error", linkedList.toString());
                            }
                        }
                        String group = (String) linkedList.get(0);
                        String key = (String) linkedList.get(1);

                        if (!((String) linkedList.get(2)).isEmpty()) {
                            Pkey_MptCode.value1 = (String) linkedList.get(2);
                        }
                        if (!((String) linkedList.get(3)).isEmpty()) {
                            Pkey_MptCode.value2 = (String) linkedList.get(3);
                        }
                        if (!((String) linkedList.get(4)).isEmpty()) {
                            Pkey_MptCode.value3 = (String) linkedList.get(4);
                        }
                        if (!((String) linkedList.get(5)).isEmpty()) {
                            Pkey_MptCode.value4 = (String) linkedList.get(5);
                        }
                        if (!((String) linkedList.get(6)).isEmpty()) {
                            Pkey_MptCode.value5 = (String) linkedList.get(6);
                        }
                        // Column 0 is the group and column 1 the key; a repeated group and key
                        // replaces the earlier Record.
                        targetSessionData.nestedHoldingMap.computeIfAbsent(group, k -> new HashMap<>());
                        ((Map) targetSessionData.nestedHoldingMap.get(group)).put(key, Pkey_MptCode);
                        // mdfCode keeps the last non-empty MDF value seen.
                        if (group.equals( "MDF")) {
                            String value = Pkey_MptCode.value3;
                            if (value != null && !value.isEmpty()) {
                                targetSessionData.mdfCode = Pkey_MptCode.value3;
                            }
                        }
                    }
                    i++;
                }
            } catch (Exception e2) {
                Log.e("decodeSnapshotDataDecoder18 Error", e2.toString());
            }
        }
        // The returned Response2 is built with no arguments; callers read the parsed data from
        // SessionData.
        return new Response2();

    }


    public String toStorageKey(String str, int i) {

        List parts;
        String emptyKey = "";
        // Types 0, 1 and 2 just prefix the code, so "700" with type 0 gives "MDF.700"; types 10,
        // 20 and 30 need a code of exactly two dot-separated parts and prefix the second part;
        // every other case returns the empty string.
        switch (i) {
            case 0:
                return "MDF." + str;
            case 1:
                return "PRS." + str;
            case 2:
                return "HSIL." + str;
            case 10:
                List codeParts = Arrays.asList(str.split("\\."));
                if (codeParts != null && codeParts.size() == 2) {
                    return "CIIS." + ((String) codeParts.get(1));
                }
                break;
            case 20:
                parts = Arrays.asList(str.split("\\."));
                if (parts != null && parts.size() == 2) {
                    return "SSCC." + ((String) parts.get(1));
                }
            case 30:
                parts = Arrays.asList(str.split("\\."));
                if (parts != null && parts.size() == 2) {
                    return "MS." + ((String) parts.get(1));
                }
            default:
        }
        return emptyKey;
    }

    public boolean isAfterCutoff(String str, int i, Long l) {
        String key = toStorageKey(str, i);
        // An empty storage key means no trading-time lookup, so the answer is false.
        if (!key.isEmpty()) {

            Calendar instance = Calendar.getInstance();
            instance.setTimeZone(TimeZone.getTimeZone(this.client.getCache().timeZoneId));
            instance.setTimeInMillis(l.longValue());
            Date time = instance.getTime();
            DateFormat format = new SimpleDateFormat("HHmm");
            format.setTimeZone(TimeZone.getTimeZone(this.client.getCache().timeZoneId));
            int parseInt = Integer.parseInt(format.format(time), 10);
            Record Pkey_MptCode = MarketUtils.getTradingTime(key, this.client);
            Integer num = null;
            if (Pkey_MptCode != null) {


                // The Record's value5 is parsed as an integer and compared with the HHmm time; a
                // missing, empty or non-positive cutoff gives false, and with cutoff 1610 a time
                // of 16:10 or later gives true.
                if (Pkey_MptCode.value5 != null && !Pkey_MptCode.value5.isEmpty()) {

                    num = Integer.parseInt(Pkey_MptCode.value5, 10);

                }
                if (num != null && num.intValue() > 0 && parseInt >= num.intValue()) {
                    return true;
                }
            }
        }
        return false;
    }

}
