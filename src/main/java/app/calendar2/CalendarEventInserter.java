/*
 * Adds one timed event to the device calendar through the CalendarContract content provider and
 * reports the outcome through a CalendarCallback. addEvent drives the flow in four steps. It takes
 * the id of the first calendar row, deletes existing events with the same title, inserts the new
 * event and, when asked, adds a 5-minute alert reminder for it. Each path through addEvent calls
 * exactly one callback method, so setListener must be called before addEvent.
 */
package app.calendar2;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;

import app.log.AppFacade;
import app.log.Logger;

import java.util.TimeZone;

/**
 * @desp: 添加日历事件Util
 */
public class CalendarEventInserter {


    /**
     * 获取要操作的日历id
     */
    private static int queryCalendarId() {
        // Queries all calendars with no filter and uses whichever row comes first; no account or
        // visibility is checked.
        Cursor userCursor = AppFacade.getAppContext().getContentResolver().query(
                Calendars.CONTENT_URI,
                null,
                null, null, null);


        // Returns -1 when the provider gives no cursor, has no calendars, or lacks the _ID column;
        // addEvent treats any negative id as no calendar.
        if (userCursor == null) {
            return -1;
        }
        try {
            int count = userCursor.getCount();

            if (count > 0) {
                userCursor.moveToFirst();

                int calIdCol = userCursor.getColumnIndex(Calendars._ID);
                if (calIdCol >= 0) {

                    return userCursor.getInt(calIdCol);
                }
            }
        } finally {
            userCursor.close();
        }

        return -1;
    }

    /**
     * 根据事件Title删除日历事件
     */
    private static void deleteEventsByTitle(String title) {
        // Loads every event in the provider and matches titles in Java, so the cost grows with the
        // whole calendar, not with the number of matches.
        Cursor cursor = AppFacade.getAppContext().getContentResolver().query(Events.CONTENT_URI, null, null, null, null);

        if (cursor == null) {
            return;
        }
        try {
            if (cursor.getCount() > 0) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    String calName = cursor.getString(cursor.getColumnIndexOrThrow(Events.TITLE));

                    // A null or empty title matches nothing, so no event is deleted in that case.
                    if (!TextUtils.isEmpty(title) && title.equals(calName)) {
                        int id = cursor.getInt(cursor.getColumnIndexOrThrow(Events._ID));
                        Uri deleteUri = ContentUris.withAppendedId(Events.CONTENT_URI, id);
                        int rows = AppFacade.getAppContext().getContentResolver().delete(deleteUri, null, null);
                        // The scan stops early only if a delete reports -1; otherwise every event
                        // with an equal title is removed.
                        if (rows == -1) {
                            return;
                        }
                    }

                }
            }
        } catch (IllegalArgumentException e) {
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing; it
            // is logged here and the cursor is still closed in finally.
            Logger.error("AddCalendarUtil", "deleteCalendarEvent failed!");
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    /**
     * 添加事件
     *
     * @param title       事件标题
     * @param description 事件描述
     * @param location    事件地点
     * @param startTime   开始时间
     * @param endTime     结束时间
     * @param isRemind    是否在5分钟前提醒
     */
    public void addEvent(String title, String description, String location,
                         long startTime, long endTime, boolean isRemind) {

        int calId = queryCalendarId();
        if (calId < 0) {
            listener.onNoCalendar();
            return;
        }

        // Removing same-title events first means that calling addEvent twice with one title leaves
        // a single event, the later one.
        deleteEventsByTitle(title);


        ContentValues event = new ContentValues();
        event.put(Events.CALENDAR_ID, calId); // 插入账户calId
        event.put(Events.TITLE, title);
        event.put(Events.DESCRIPTION, description);
        event.put(Events.EVENT_LOCATION, location);
        // DTSTART and DTEND are epoch milliseconds, and the event zone below is the device
        // default.
        event.put(Events.DTSTART, startTime);
        event.put(Events.DTEND, endTime);
        event.put(Events.ALL_DAY, 0); // 0不是全天事件，1全天事件
        event.put(Events.STATUS, 1);
        event.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // HAS_ALARM is set to 1 whether or not isRemind adds a reminder row.
        event.put(Events.HAS_ALARM, 1);
        Uri newEvent = AppFacade.getAppContext().getContentResolver().insert(Events.CONTENT_URI, event);//这里才真正的插入事件
        if (newEvent == null) {
            listener.onInsertFailed();
            return;
        }
        // parseId reads the trailing numeric segment of the returned URI, which the reminder row
        // needs as its EVENT_ID.
        long id = ContentUris.parseId(newEvent);    //事件插入成功后返回的id
        //事件提醒的设定
        if (isRemind) {
            ContentValues values = new ContentValues();
            values.put(Reminders.EVENT_ID, id);
            // 设置提前多长时间有提醒
            values.put(Reminders.MINUTES, 5);
            //提醒的方式
            values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
            Uri uri = AppFacade.getAppContext().getContentResolver().insert(Reminders.CONTENT_URI, values);
            if (uri == null) {
                // On this path the event itself stays inserted even though onInsertFailed is
                // reported.
                listener.onInsertFailed();
                return;
            }
        }

        listener.onSuccess();
    }

    public interface CalendarCallback {
        void onSuccess();

        void onNoCalendar();

        void onInsertFailed();
    }


    /**
     * Target of every addEvent outcome; it has no default value and is not checked for null.
     */
    private CalendarCallback listener;

    public void setListener(CalendarCallback listener) {
        this.listener = listener;
    }

}
