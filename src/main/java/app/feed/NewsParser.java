/*
 * Static helpers turn JSON response strings from the news feed into HashMaps, lists, NewsItem and
 * ColumnArticle objects. Most copy each JSON field into a HashMap under its lowercased name, and
 * several rewrite newsDate from seconds to minutes precision. The three grouping parsers fill
 * lists and maps owned by the caller: timestampArray keeps each date key in first-seen order,
 * dateMapArray maps a key to its items, and allArray, where given, keeps every item in input
 * order. Every method catches JSONException, prints it and keeps whatever it had built before the
 * failure.
 */
package app.feed;

import android.text.TextUtils;

import app.news.NewsContentManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.news.ColumnArticle;
import app.news2.NewsItem;

public class NewsParser {

    /**
     * Reads the "topic_latest" array and groups runs of consecutive items that share a timestamp.
     * Example with timestamps A, A, B: items 0 and 1 build one list; item 2 sees B as new, so that
     * list is stored under A and a fresh one starts; being last, item 2 stores its list under B. A
     * timestamp already in timestampArray, even one added before this call, joins the current run
     * instead of starting a new one.
     */
    public static void parseTopicLatest(String response, List<String> timestampArray, Map<String, ArrayList<HashMap<String, Object>>> dateMapArray, List<HashMap<String, Object>> allArray) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = null;
            jsonArray = (JSONArray) jsonObject.get("topic_latest");
            int length = jsonArray.length();
            ArrayList<HashMap<String, Object>> topiclist = new ArrayList<>();
            // carried over to the next item when it has no timestamp
            boolean exists = false;
            for (int i = 0; i < length; i++) {
                HashMap<String, Object> map = new HashMap<>();
                JSONObject job = (JSONObject) jsonArray.get(i);
                Iterator<String> keys = job.keys();
                String key1 = null;
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key.toLowerCase(), job.get(key));

                    if (key.equals("timestamp")) {
                        key1 = job.getString(key);
                        if (!timestampArray.contains(key1)) {
                            timestampArray.add(key1);
                            exists = false;
                        } else {
                            exists = true;
                        }

                    }
                }

                // a new timestamp closes the group of the previous one
                if (!exists && i != 0) {
                    // The previous run's timestamp is second from the end because the new one was
                    // just appended.
                    dateMapArray.put(timestampArray.get(timestampArray.size() - 2), topiclist);
                    topiclist = new ArrayList<>();
                }
                // Reset after every item, so exists is false only for an item that just added a
                // new timestamp; an item without one stays in the current run.
                exists = true;
                topiclist.add(map);
                // The last item flushes the group still open, under the timestamp of this item, or
                // under the last recorded timestamp when this item has none.
                if (i == length - 1) {
                    if (key1 == null && !timestampArray.isEmpty()) {
                        key1 = timestampArray.get(timestampArray.size() - 1);
                    }
                    dateMapArray.put(key1, topiclist);
                }
                allArray.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses an array of objects mapping an author key to an array of section objects, each
     * section name mapping to an array of articles. For each author it puts into authorMap, which
     * is changed in place and returned, a map of allKey to an article-id index, typeKey to each
     * section's article list, and sectionKey to section names in input order. An empty or null
     * response returns null and leaves authorMap untouched.
     */
    public static Map<String, Map<String, Object>> parseAuthorTopics(Map<String, Map<String, Object>> authorMap, String response) {
        Map<String, Map<String, Object>> resutlMap = authorMap;
        JSONArray jsonArr = null;
        if (TextUtils.isEmpty(response)) return null;
        try {
            jsonArr = new JSONArray(response);
            int length = jsonArr.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = jsonArr.getJSONObject(i);
                Iterator<String> keys1 = obj.keys();
                while (keys1.hasNext()) {
                    String key1 = keys1.next();
                    JSONArray arr1 = obj.getJSONArray(key1);
                    int length1 = arr1.length();
                    Map<String, Object> newmap = new HashMap<>();
                    Map<String, ColumnArticle> indexmap = new HashMap<>();
                    Map<String, List<ColumnArticle>> typemap = new HashMap<>();
                    List<String> sections = new ArrayList<>();
                    // An author with an empty array still gets an entry, but its map holds none of
                    // the three keys.
                    if (arr1.length() > 0) {
                        for (int j = 0; j < length1; j++) {
                            JSONObject job = arr1.getJSONObject(j);
                            Iterator<String> keys2 = job.keys();
                            while (keys2.hasNext()) {
                                String key2 = keys2.next();
                                JSONArray arr2 = job.getJSONArray(key2);
                                List<ColumnArticle> list2 = new ArrayList<>();
                                for (int k = 0; k < arr2.length(); k++) {
                                    JSONObject obj2 = arr2.getJSONObject(k);
                                    // A missing author, title, image or share_url throws and ends
                                    // the whole parse through the catch below.
                                    String author = obj2.getString("author");
                                    String title = obj2.getString("title");
                                    String image = obj2.getString("image");
                                    String shareUrl = obj2.getString("share_url");
                                    // Two articles with the same title and author keep only the
                                    // later one in indexmap, though both stay in their section
                                    // list.
                                    String id = title + NewsContentManager.dashSeparator + author;
                                    ColumnArticle item = new ColumnArticle(author, title, image, key2, id, shareUrl);
                                    list2.add(item);
                                    indexmap.put(id, item);
                                }
                                sections.add(key2);
                                typemap.put(key2, list2);
                            }
                        }
                        newmap.put(NewsContentManager.allKey, indexmap);
                        newmap.put(NewsContentManager.typeKey, typemap);
                        newmap.put(NewsContentManager.sectionKey, sections);
                    }
                    resutlMap.put(key1, newmap);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resutlMap;
    }

    /**
     * Reads "rows" and groups by the day part of newsDate, fetching the stored list for a known
     * day, so rows of one day join one list even when not adjacent. Rows with no newsDate go into
     * none of the three outputs.
     */
    public static void parseNewsRows(String response, List<String> timestampArray, Map<String, ArrayList<HashMap<String, Object>>> dateMapArray, List<HashMap<String, Object>> allArray) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = null;
            jsonArray = (JSONArray) jsonObject.get("rows");
            int length = jsonArray.length();
            ArrayList<HashMap<String, Object>> newslist = new ArrayList<>();
            boolean exits = false;
            for (int i = 0; i < length; i++) {
                HashMap<String, Object> map = new HashMap<>();
                JSONObject job = (JSONObject) jsonArray.get(i);
                Iterator<String> keys = job.keys();
                String key = null;
                while (keys.hasNext()) {
                    String field = keys.next();
                    map.put(field.toLowerCase(), job.get(field));
                    if (field.equals("newsDate")) {

                        // The raw value was already copied under "newsdate"; on success it is
                        // overwritten with the same time cut to minutes (yyyy-MM-dd HH:mm:ss to
                        // yyyy-MM-dd HH:mm), and on ParseException the raw string stays.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date d = sdf.parse(job.get(field).toString());
                            sdf.applyPattern("yyyy-MM-dd HH:mm");
                            map.put("newsdate", sdf.format(d));
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                        // group by the day part of the date
                        key = job.getString(field);
                        // The key is taken from the raw string, not the reformatted one:
                        // everything before the first space, the yyyy-MM-dd part.
                        key = key.substring(0, key.indexOf(" "));

                        if (!timestampArray.contains(key)) {
                            timestampArray.add(key);
                            exits = false;
                        } else {
                            exits = true;
                        }
                    }
                }
                // A new day starts a fresh list; a known day appends to the list already stored
                // for it.
                if (!exits) {
                    newslist = new ArrayList<>();
                } else {
                    newslist = dateMapArray.get(key);
                }
                if (key != null) {
                    newslist.add(map);
                    dateMapArray.put(key, newslist);
                    allArray.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the "result" array into NewsItem objects and groups consecutive items by the day part
     * of "date", with the same run logic as parseTopicLatest. The headline, and refId and lang
     * when present, come from the child object named by node; an item without that child throws
     * and ends the parse.
     */
    public static void parseTopicResults(String response, String node, List<String> timestampArray, Map<String, List<NewsItem>> dateMapArray) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            JSONArray jsonArray = null;
            jsonArray = jsonObject.getJSONArray("result");
            int length = jsonArray.length();
            ArrayList<NewsItem> newslist = new ArrayList<>();
            boolean exits = false;
            for (int i = 0; i < length; i++) {
                NewsItem mNewsItem = new NewsItem();
                String key = null;

                mNewsItem.setNewsDate(jsonArray.getJSONObject(i).getString("date"));
                // An empty date leaves key null, so the item joins the current run and
                // timestampArray is not changed.
                if (!TextUtils.isEmpty(mNewsItem.getNewsDate())) {
                    key = mNewsItem.getNewsDate();
                    key = key.substring(0, key.indexOf(" "));
                    if (!timestampArray.contains(key)) {
                        timestampArray.add(key);
                        exits = false;
                    } else {
                        exits = true;
                    }
                }
                mNewsItem.setType(jsonArray.getJSONObject(i).getString("typeId"));
                mNewsItem.setHeadline(jsonArray.getJSONObject(i).getJSONObject(node).getString("msg"));
                if (jsonArray.getJSONObject(i).getJSONObject(node).has("refId"))
                    mNewsItem.setRefId(jsonArray.getJSONObject(i).getJSONObject(node).getString("refId"));
                if (jsonArray.getJSONObject(i).getJSONObject(node).has("lang"))
                    mNewsItem.setLanguage(jsonArray.getJSONObject(i).getJSONObject(node).getString("lang"));

                // The finished run is stored under the previous day, second from the end because
                // the new day was just appended.
                if (!exits && i != 0) {
                    if (timestampArray.size() - 2 >= 0 && timestampArray.size() > timestampArray.size() - 2)
                        dateMapArray.put(timestampArray.get(timestampArray.size() - 2), newslist);
                    newslist = new ArrayList<>();
                }
                exits = true;
                newslist.add(mNewsItem);
                if (i == length - 1) {
                    // The last item stores its run under its own day, or under the last recorded
                    // day when it has none; with no day recorded at all the run is dropped.
                    if (key != null) {
                        dateMapArray.put(key, newslist);
                    } else {
                        if (timestampArray.size() >= 1)
                            dateMapArray.put(timestampArray.get(timestampArray.size() - 1), newslist);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first element of "topic_detail" as a map with lowercased keys; an empty array or
     * a parse failure gives an empty map, and only a null response gives null.
     */
    public static HashMap<String, Object> parseTopicDetail(String response) {
        if (response == null) {
            return null;
        }

        HashMap<String, Object> map = new HashMap<>();
        try {
            JSONObject obj = new JSONObject(response);
            JSONArray arr = (JSONArray) obj.get("topic_detail");
            if (arr.length() > 0) {
                obj = arr.getJSONObject(0);
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key.toLowerCase(), obj.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Flattens each "rows" element into a map with lowercased keys, in input order, with the same
     * newsDate rewrite as parseNewsRows and no grouping.
     */
    public static ArrayList<HashMap<String, Object>> parseNewsList(String response) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = (JSONArray) jsonObject.get("rows");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject job = jsonArray.getJSONObject(i);
                Iterator<String> keys = job.keys();
                HashMap<String, Object> hashMap = new HashMap<>();
                while (keys.hasNext()) {
                    String key = keys.next();
                    hashMap.put(key.toLowerCase(), job.get(key));
                    if (key.equals("newsDate")) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date d = sdf.parse(job.get(key).toString());
                            sdf.applyPattern("yyyy-MM-dd HH:mm");
                            hashMap.put("newsdate", sdf.format(d));
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                list.add(hashMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }


    /**
     * Returns the rows named in the bookmark string, in bookmark order. Rows are matched by refid,
     * "_" and language, so each bookmark entry between "|" separators must have that form; rows
     * whose headline, refid or language is an empty string are skipped and can never match.
     */
    public static ArrayList<HashMap<String, Object>> parseNewsByRefs(String response) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();

        HashMap<String, HashMap<String, Object>> map = new HashMap<>();

        try {
            JSONObject job = new JSONObject(response);
            JSONArray jsonArray = (JSONArray) job.get("rows");
            JSONObject jon = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jon = jsonArray.getJSONObject(i);
                Iterator<String> keys = jon.keys();
                HashMap<String, Object> obj = null;
                while (keys.hasNext()) {
                    if (obj == null) {
                        obj = new HashMap<>();
                    }

                    String key = keys.next();
                    obj.put(key.toLowerCase(), jon.get(key));
                    if (key.equals("newsDate")) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date d = sdf.parse(jon.get(key).toString());
                            sdf.applyPattern("yyyy-MM-dd HH:mm");
                            obj.put("newsdate", sdf.format(d));
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                if ("".equals(obj.get("headline")) || "".equals(obj.get("refid")) || "".equals(obj.get("language"))) {
                    continue;
                }

                list.add(obj);
                // A later row with the same refid and language replaces the earlier one.
                map.put(obj.get("refid") + "_" + obj.get("language"), obj);
            }

            // keep only the bookmarked items, in bookmark order
            list.clear();
            // split takes a regex, so the pipe is escaped; empty segments, as from a leading or
            // doubled pipe, are skipped below.
            String[] refIds = NewsContentManager.getBookmarks().split("\\|");
            for (String refId : refIds) {
                if (refId.length() > 0) {
                    list.add(map.get(refId));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Copies each top-level field into the map under its lowercased name, reading every value with
     * getString; a null response gives null, and a parse failure leaves the fields read so far.
     */
    public static HashMap<String, Object> parseMapFields(String response) {
        if (response == null) {
            return null;
        }

        HashMap<String, Object> map = new HashMap<>();
        try {
            JSONObject obj = new JSONObject(response);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key.toLowerCase(), obj.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }

}
