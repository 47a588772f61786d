/*
 * Holds one session's parsed data as public lists and maps, mostly keyed by strings, plus a few
 * scalar values and one static map shared by every instance. The constructor gives every
 * collection field an empty ArrayList or HashMap, so code can add to or look up in a fresh
 * instance without null checks. Callers read and write the fields directly, as there are no
 * accessors. clear() empties the collections in place, keeping the same objects reachable, while
 * the untyped raw maps and the scalar fields survive it.
 */
package app.session.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import model.ipo.IpoRecord;
import model.ipo.IpoRequest;
import model.ipo.IpoRequestParams;
import model.ipo.IpoResult;
import model.ipo.IpoSummary;
import model.ipo.OptionItem;
import model.ipo.Record;

public class SessionData {

    /**
     * Static, so every SessionData instance reads and writes this one map, and clear() on any
     * instance empties it for all of them; its Object values must be cast by readers.
     */
    public static Map<String, Object> sharedValues = new HashMap<>();
    /**
     * Holds arbitrary objects, so readers must cast each element, and a wrong guess fails at the
     * cast with ClassCastException.
     */
    public List<Object>              pendingList;
    /**
     * Each of the three objectListMap fields maps a string key to a list of objects; clear()
     * empties only the outer map, so the inner lists are dropped but keep their contents for any
     * other holder.
     */
    public Map<String, List<Object>> objectListMapA;
    public Map<String, List<Object>> objectListMapB;
    public Map<String, List<Object>> objectListMapC;

    public List<String>               codeList;
    public Map<String, String>        nameMap;
    /**
     * A missing key yields null rather than 0, so unboxing get() straight into an int throws
     * NullPointerException; getOrDefault avoids that, and countByKey behaves the same way.
     */
    public Map<String, Integer>       countMap;
    public List<IpoRequest>           childSessions;
    /**
     * Each element is its own string map; clearing the list drops those maps without emptying
     * them, and mapListB works the same way.
     */
    public List<Map<String, String>>  mapList;
    public Map<String, String>        labelMap;
    /**
     * Kept apart from childSessions and sessionByName: putting a request here adds it to neither,
     * so each collection that readers rely on must be updated separately.
     */
    public Map<String, IpoRequest>    sessionById;
    /**
     * A two-level map; clear() removes the outer entries and leaves the inner maps untouched.
     */
    public Map<String, Map<String, String>> nestedMapByKey;
    public Map<String, List<String>>  listMapByKey;
    public Map<String, IpoRequest>    sessionByName;
    public Map<String, List<String>>  valueListMapA;
    public Map<String, List<String>>  valueListMapB;
    public List<String>               keyListA;
    public List<String>               keyListB;
    public Map<String, IpoResult>     serviceMap;
    public Map<String, List<String>>  stockListMap;
    /**
     * Three levels deep: a key gives a map whose keys give string lists, and a missing key at
     * either level returns null, so chained get() calls need a null check between them.
     */
    public Map<String, Map<String, List<String>>> nestedListMap;
    public List<String>               pathList;
    public List<String>               routeList;
    public Map<String, String>        titleMap;
    public Map<String, String>        subtitleMap;
    public Map<String, String>        urlMap;
    public Map<String, String>        iconMap;
    public List<String>               tagList;
    public Map<String, List<String>>  tagListMap;
    public Map<String, String>        colorMap;
    public Map<String, String>        sizeMap;
    public Map<String, String>        widthMap;
    public Map<String, String>        heightMap;
    public Map<String, String>        styleMap;
    public Map<String, List<String>>  listMapC;
    public Map<String, List<IpoRecord>> ruleMap;
    public List<String>               dateList;
    public List<String>               timeList;
    public List<String>               priceList;
    public List<String>               volumeList;
    public List<ItemStub>             accountList;
    public Map<String, List<String>>  orderListMap;
    public Map<String, String>        orderMap;
    public Map<String, List<String>>  valueListMapC;
    public Map<String, IpoSummary>    quoteMap;
    /**
     * minValue and maxValue start at 0.0 by Java default, not at any infinity, and clear() does
     * not reset them, so a reused instance keeps the previous bounds.
     */
    public double                     minValue;
    public double                     maxValue;
    /**
     * Starts as NaN rather than 0, so every ordered comparison with it is false until it is
     * assigned; test it with Double.isNaN, since lastPrice == Double.NaN is always false, and
     * clear() leaves it as it is.
     */
    public double                     lastPrice = Double.NaN;
    public List<Long>                 longList;
    /**
     * Inner values are declared as HashMap, not Map, so only HashMap instances or subclasses can
     * be stored under a key.
     */
    public Map<String, HashMap<String, Record>> nestedHoldingMap;
    /**
     * Starts as a fixed non-null string, unlike mdfCode, and clear() leaves it unchanged.
     */
    public String                     defaultValue = "1230";
    public Map<String, String>        infoMap;
    public Map<String, List<String>>  indexListMap;
    public Map<String, String>        textMap;
    public Map<String, String>        noteMap;
    public Map<String, String>        errorMap;
    public Map<String, String>        messageMap;
    public List<String>               idList;
    /**
     * Raw type: keys and values of any type go in unchecked, and reads return Object that must be
     * cast; since its entries survive clear(), values from before a reset can still be read here.
     */
    public Map                        rawMap;
    public List<String>               historyList;
    public List<IpoResult>            entryList;
    public Map<String, IpoResult>     entryMapA;
    public List<Object>               objectListA;
    public List<Object>               objectListB;
    public List<String>               listD;
    public List<String>               listA;
    public List<String>               listB;
    public List<String>               listC;
    public List<OptionItem>           optionList;
    public Map                        rawMapA;
    public Map                        rawMapB;
    public Map                        rawMapC;
    /**
     * optionByKey and optionMapByKey both map strings to OptionItem but are separate maps, so a
     * put into one is not visible through the other.
     */
    public Map<String, OptionItem>    optionByKey;
    public Map<String, String>        settingMap;
    /**
     * A missing flag yields null, not false, so if (flagMap.get(k)) throws NullPointerException
     * for an absent key; enabledFlagMap behaves the same way.
     */
    public Map<String, Boolean>       flagMap;
    public List<Long>                 timeStampList;
    public List<String>               symbolList;
    public List<IpoResult>            gatewayList;
    public Map<String, IpoResult>     gatewayByKey;
    public List<String>               channelList;
    public List<String>               contactList;
    public Map<String, Boolean>       enabledFlagMap;
    public List<String>               tokenList;
    public List<OptionItem>           optionListB;
    public Map<String, Integer>       countByKey;
    public List<Long>                 longListB;
    public Map<String, OptionItem>    optionMapByKey;
    public Map<String, List<String>>  listMapD;
    public Map<String, List<String>>  listMapE;
    public List<IpoRequestParams>     classList;
    public List<IpoRecord>            childList;
    public List<IpoRecord>            siblingList;
    public List<String>               dateListB;
    public Map<String, Object>        metaMap;

    public List<Long>                 idLongList;
    public List<Object>               objectListC;
    public List<Map<String, String>>  mapListB;
    /** Sector index names in the order SectorParser read them. */
    public List<String>               groupList;
    /** The "MDF" row's third value (Decoder18Parser). */
    public String                     mdfCode;

    /**
     * Gives each collection field its own new, empty instance, so two SessionData objects never
     * share a list or map; only the static sharedValues is common, mdfCode stays null, and
     * minValue and maxValue stay at 0.0.
     */
    public SessionData() {
        new ArrayList<>();
        this.codeList          = new ArrayList<>();
        this.nameMap           = new HashMap<>();
        this.countMap          = new HashMap<>();
        this.childSessions     = new ArrayList<>();
        this.mapList           = new ArrayList<>();
        this.labelMap          = new HashMap<>();
        this.sessionById       = new HashMap<>();
        this.listMapByKey      = new HashMap<>();
        this.sessionByName     = new HashMap<>();
        this.valueListMapA     = new HashMap<>();
        this.valueListMapB     = new HashMap<>();
        this.nestedMapByKey    = new HashMap<>();
        this.keyListA          = new ArrayList<>();
        this.keyListB          = new ArrayList<>();
        this.serviceMap        = new HashMap<>();
        this.stockListMap      = new HashMap<>();
        this.nestedListMap     = new HashMap<>();
        this.pathList          = new ArrayList<>();
        this.routeList         = new ArrayList<>();
        this.titleMap          = new HashMap<>();
        this.subtitleMap       = new HashMap<>();
        this.urlMap            = new HashMap<>();
        this.iconMap           = new HashMap<>();
        this.tagList           = new ArrayList<>();
        this.tagListMap        = new HashMap<>();
        this.colorMap          = new HashMap<>();
        this.sizeMap           = new HashMap<>();
        this.widthMap          = new HashMap<>();
        this.heightMap         = new HashMap<>();
        this.styleMap          = new HashMap<>();
        this.listMapC          = new HashMap<>();
        this.ruleMap           = new HashMap<>();
        this.dateList          = new ArrayList<>();
        this.timeList          = new ArrayList<>();
        this.priceList         = new ArrayList<>();
        this.volumeList        = new ArrayList<>();
        this.accountList       = new ArrayList<>();
        this.orderListMap      = new HashMap<>();
        this.orderMap          = new HashMap<>();
        this.quoteMap          = new HashMap<>();
        this.nestedHoldingMap  = new HashMap<>();
        this.infoMap           = new HashMap<>();
        this.indexListMap      = new HashMap<>();
        this.textMap           = new HashMap<>();
        this.noteMap           = new HashMap<>();
        this.errorMap          = new HashMap<>();
        this.messageMap        = new HashMap<>();
        this.idList            = new ArrayList<>();
        this.rawMap            = new HashMap();
        this.historyList       = new ArrayList<>();
        this.entryList         = new ArrayList<>();
        this.entryMapA         = new HashMap<>();
        this.objectListA       = new ArrayList<>();
        this.objectListB       = new ArrayList<>();
        this.listD             = new ArrayList<>();
        this.pendingList      = new ArrayList<>();
        this.objectListMapA    = new HashMap<>();
        this.objectListMapB    = new HashMap<>();
        this.objectListMapC    = new HashMap<>();
        this.listA             = new ArrayList<>();
        this.listB             = new ArrayList<>();
        this.listC             = new ArrayList<>();
        this.longList          = new ArrayList<>();
        this.optionList        = new ArrayList<>();
        this.rawMapA           = new HashMap();
        this.rawMapB           = new HashMap();
        this.rawMapC           = new HashMap();
        this.optionByKey       = new HashMap<>();
        this.flagMap           = new HashMap<>();
        this.timeStampList     = new ArrayList<>();
        this.symbolList        = new ArrayList<>();
        this.gatewayList       = new ArrayList<>();
        this.gatewayByKey      = new HashMap<>();
        this.channelList       = new ArrayList<>();
        this.contactList       = new ArrayList<>();
        this.enabledFlagMap    = new HashMap<>();
        this.tokenList         = new ArrayList<>();
        this.optionListB       = new ArrayList<>();
        this.settingMap        = new HashMap<>();
        this.countByKey        = new HashMap<>();
        this.valueListMapC     = new HashMap<>();
        this.optionMapByKey    = new HashMap<>();
        this.longListB         = new ArrayList<>();
        this.idLongList        = new ArrayList<>();
        this.listMapD          = new HashMap<>();
        this.listMapE          = new HashMap<>();
        this.dateListB         = new ArrayList<>();
        this.mapListB = new ArrayList<>();
        this.groupList         = new ArrayList<>();
        this.classList         = new ArrayList<>();
        this.childList         = new ArrayList<>();
        this.siblingList       = new ArrayList<>();
        this.metaMap           = new HashMap<>();
        this.objectListC       = new ArrayList<>();
        new HashMap<>();
        new ArrayList<>();
        new ArrayList<>();
    }

    /** Empties every list and map except the raw maps; also empties the shared static map. */
    public void clear() {
        // Arrays.asList reads the fields at call time, so a field pointed at another list is
        // cleared through its current reference, and because clearing is in place, other code
        // holding the same list sees it empty too.
        for (List<?> l : Arrays.asList(
                listA, listB, listC, codeList, childSessions, mapList,
                keyListA, keyListB, pathList, routeList, tagList,
                dateList, timeList, priceList, volumeList,
                accountList, dateListB, longList, childList, siblingList,
                idList, historyList, entryList, objectListA, objectListB, listD,
                optionList, timeStampList, symbolList, gatewayList,
                channelList, contactList, tokenList, optionListB,
                longListB, classList, idLongList, objectListC, mapListB, pendingList, groupList)) {
            // An exception from one list, such as NullPointerException for a field set to null or
            // UnsupportedOperationException for an unmodifiable list, is caught and ignored so the
            // remaining lists are still cleared.
            try { l.clear(); } catch (Exception ignored) {}
        }
        // The scalar fields lastPrice, minValue, maxValue, defaultValue and mdfCode are touched by
        // neither loop.
        for (Map<?, ?> m : Arrays.asList(
                nameMap, countMap, labelMap, sessionById, listMapByKey,
                sessionByName, valueListMapA, valueListMapB, nestedMapByKey,
                serviceMap, nestedListMap, titleMap, subtitleMap, urlMap, iconMap, tagListMap, colorMap,
                sizeMap, widthMap, heightMap, styleMap, ruleMap,
                orderListMap, orderMap, quoteMap,
                listMapC, nestedHoldingMap,
                infoMap, stockListMap, metaMap, indexListMap, textMap,
                noteMap, errorMap, messageMap, entryMapA,
                optionByKey, flagMap, gatewayByKey,
                enabledFlagMap, settingMap, countByKey, valueListMapC,
                optionMapByKey,
                listMapD, listMapE,
                sharedValues, objectListMapA, objectListMapB, objectListMapC)) {
            // Unlike the list loop there is no catch here, so a map field set to null or an
            // unmodifiable map throws and stops the loop, leaving the maps after it, among them
            // sharedValues and the objectListMap fields, uncleared.
            m.clear();
        }
    }
}
