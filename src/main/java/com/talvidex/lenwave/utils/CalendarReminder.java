/*
 * Links the app's sport reminders to the system calendar content provider and keeps a copy of them
 * in a local table. addEvent, deleteEvent, queryEvents and updateReminder each work on the
 * calendar, then report through a callback on the calling thread. addEvent, deleteEvent and
 * updateReminder also keep the local Remind rows, keyed by remind_eventId, in step through
 * saveRemind, deleteRemindByEventId and updateHasAlarm. The static block fixes the three URI
 * strings once, and the constructor opens the FinalDb store that every local-table method needs.
 */
package com.talvidex.lenwave.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.db.access.DbFactory;
import com.talvidex.lenwave.entities.Remind;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.tsz.afinal.FinalDb;

public class CalendarReminder {
    private static String calendarsUri="";
    private static String eventsUri="";
    private static  String remindersUri="";

    static {
        // Build.VERSION.SDK is the API level as a string; from level 8 on, the
        // com.android.calendar authority is used, and below that the older calendar authority.
        if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
            calendarsUri = "content://com.android.calendar/calendars";
            eventsUri="content://com.android.calendar/events";
            remindersUri="content://com.android.calendar/reminders";
        }else {
            calendarsUri = "content://calendar/calendars";
            eventsUri="content://calendar/events";
            remindersUri="content://calendar/reminders";
        }
    }

    /**
     * Local store for Remind rows, opened by DbFactory in the constructor and shared by all the
     * local-table methods.
     */
    private FinalDb db;
    public  CalendarReminder(Context context){
        db = DbFactory.createSportDb(context);
    }

    /**
     * Receives the outcome of addEvent; on success the id is the new calendar event's id, parsed
     * from the inserted URI.
     */
    public interface InsertCallback{
        void onSuccess(String message,long id);
        void onFailure(String message);
    }


    public interface DeleteCallback{
        void onSuccess();
        void onFailure(String message);
    }

    public interface QueryCallback{
        void onSuccess(List<Remind> reminds);
        void onFailure(String message);
    }


    public interface UpdateCallback{
        void onSuccess();

        void onFailure(String message);
    }

    /*
    * 添加日历事件
    * */
    public void addEvent(Context context, String title, String description,String location, Date begin, Date end, int remindTime, InsertCallback callback) {
        // 获取日历账户列表
        Cursor userCursor = context.getContentResolver().query(Uri.parse(calendarsUri),null,null , null, null);
        // Two queries over the calendars table: the unfiltered one only tells whether any calendar
        // account exists, and the visible=1 one supplies the calendar the event goes into. Both
        // cursors are closed on every early return.
        Cursor visibleCursor = context.getContentResolver().query(Uri.parse(calendarsUri),null,"visible=1" , null, null);
        if (userCursor.getCount() <= 0) { //用户未添加日历账户
            userCursor.close();
            visibleCursor.close();
            callback.onFailure(context.getString(R.string.calender_no_user));
            return;
        }
        userCursor.moveToFirst();
        if (visibleCursor.getCount() <= 0) { //没有可见的用户日历账户
            userCursor.close();
            visibleCursor.close();
            callback.onFailure(context.getString(R.string.calender_no_visible_user));
            return;
        }
        visibleCursor.moveToFirst();
        // The first visible calendar is taken, so with several visible calendars the provider's
        // row order decides which one receives the event.
        String calId = visibleCursor.getString(visibleCursor.getColumnIndex(CalendarContract.Calendars._ID));
        userCursor.close();
        visibleCursor.close();
        ContentValues eValues = new ContentValues();
        // Only non-null, non-empty text and non-null dates are written; any column left out is up
        // to the provider's own defaults or checks.
        if (title!=null&&!title.isEmpty())
        eValues.put(CalendarContract.Events.TITLE, title); //日历事件名称
        if (description!=null&&!description.isEmpty())
        eValues.put(CalendarContract.Events.DESCRIPTION, description); //日历描述
        if (calId!=null&&!calId.isEmpty())
        eValues.put(CalendarContract.Events.CALENDAR_ID, calId);  //日历账户
        if (location!=null&&!location.isEmpty())
        eValues.put(CalendarContract.Events.EVENT_LOCATION, location); //日历地址
        // Start and end are stored as epoch milliseconds from Date.getTime(), and EVENT_TIMEZONE
        // below takes the device's default zone id.
        if (begin != null)
        eValues.put(CalendarContract.Events.DTSTART, begin.getTime());//日历事件开始时间
        if (end != null)
        eValues.put(CalendarContract.Events.DTEND, end.getTime());//日历事件结束时间
        eValues.put(CalendarContract.Events.HAS_ALARM, 1);  //是否需要提醒
        eValues.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID()); //日历事件的时区

        /***实际添加日历事件到系统中***/
        Uri eventUri = context.getContentResolver().insert(Uri.parse(eventsUri), eValues);
        if (eventUri == null) { // the provider refused the event
            callback.onFailure(context.getString(R.string.calender_insert_fail));
            return;
        }
        // The inserted URI ends in the new row id, so a path ending in 42 gives 42; that id links
        // the reminder row and the local Remind row to this event.
        long eventId = Long.parseLong(eventUri.getLastPathSegment());

        /***添加事件提醒***/
        // minutes:事件开始前多少分钟提醒
        // method:提醒方式
        // 提醒方式 {0:未设定,1:alert,2:email,3:sms}
        ContentValues rValues = new ContentValues();
        rValues.put(CalendarContract.Reminders.EVENT_ID, eventId);
        // remindTime is in minutes before DTSTART, so 10 raises the alert ten minutes before
        // begin.
        rValues.put(CalendarContract.Reminders.MINUTES, remindTime);
        rValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

        Uri remindUri = context.getContentResolver().insert(Uri.parse(remindersUri), rValues);
        // A local Remind with hasAlarm 1 and the begin date is written only when the reminder row
        // was created; if that insert returned null, the event added above stays in the calendar
        // and only onFailure is called.
        if (remindUri != null) {

            Remind r = new Remind();
            r.setHasAlarm(1);
            r.setHasDelete(0);
            r.setRemind_date(begin);
            r.setRemind_eventId((int)eventId);
            saveRemind(r);
            callback.onSuccess(context.getString(R.string.calender_insert_success), eventId);
            return;
        }
        //添加闹钟提醒失败
        callback.onFailure(context.getString(R.string.calender_insert_fail));


    }

    /*
    * 删除日历事件
    * */
    public void deleteEvent(Context context, long eventId, DeleteCallback callback) {
        ContentResolver cr = context.getContentResolver();
        ContentValues eValues = new ContentValues();
        // The event is deleted by id through the platform Events URI, then every reminder row for
        // that event; only the event delete count decides success.
        int event=cr.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null);
        int remind = cr.delete(Uri.parse(remindersUri), "event_id=" + eventId, null);
        if(event>0){

            // The local Remind row is dropped only after the provider reported at least one
            // deleted event row.
            deleteRemindByEventId((int)eventId);
            callback.onSuccess();
        }else{
            callback.onFailure(context.getString(R.string.calender_delete_fail));
        }

    }

    /*
    *查找提醒的日历事件
    * */
    public void queryEvents(Context context, QueryCallback callback) {
        // 获取日历账户列表
        Cursor userCursor = context.getContentResolver().query(Uri.parse(calendarsUri),null,null , null, null);
        Cursor visibleCursor = context.getContentResolver().query(Uri.parse(calendarsUri),null,"visible=1" , null, null);
        if (userCursor.getCount() <= 0) { //用户未添加日历账户
            userCursor.close();
            visibleCursor.close();
            callback.onFailure(context.getString(R.string.calender_no_user));
            return;
        }
        userCursor.moveToFirst();
        if (visibleCursor.getCount() <= 0) { //没有可见的用户日历账户
            userCursor.close();
            visibleCursor.close();
            callback.onFailure(context.getString(R.string.calender_no_visible_user));
            return;
        }
        visibleCursor.moveToFirst();
        String calId = visibleCursor.getString(visibleCursor.getColumnIndex(CalendarContract.Calendars._ID));
        userCursor.close();
        visibleCursor.close();
        // Lists only the events in the first visible calendar whose description equals the app
        // name string; an event added with any other description is not returned.
        Cursor eventCursor = context.getContentResolver().query(Uri.parse(eventsUri), null, "calendar_id='" + calId + "' and description= '" +context.getString(R.string.app_name)+"'", null, null);
        List<Remind> reminds = new ArrayList<>();
        reminds.clear();
        while (eventCursor.moveToNext()) {
            Remind remind = new Remind();
            long id=eventCursor.getLong(eventCursor.getColumnIndex(CalendarContract.Events._ID));
            long dt=eventCursor.getLong(eventCursor.getColumnIndex(CalendarContract.Events.DTSTART));
            remind.setRemind_date(new Date(dt));
            remind.setRemind_eventId((int) id);//日历事件ID
            remind.setHasDelete(0);
            // One reminders query per event; any reminder row at all, whatever its minutes, counts
            // as an alarm.
            Cursor alarmCursor = context.getContentResolver().query(Uri.parse(remindersUri), null,"event_id="+id, null, null,null);//查找是否设置提醒
            if (alarmCursor.getCount() > 0) {
                remind.setHasAlarm(1);//设置是否提醒
            }else{
                remind.setHasAlarm(0);//设置是否提醒
            }
            alarmCursor.close();
            reminds.add(remind);
        }
        eventCursor.close();

        // If no event matches, onSuccess receives an empty list instead of onFailure being called.
        callback.onSuccess(reminds);
    }




    /*
    *打开/关闭日历提醒，通过查询在独立提醒表里面的这个提醒数据库
    * */
    public void updateReminder(Context context, int eventId, boolean isSaveChecked, UpdateCallback callback) {
        // 获取日历账户列表
        Cursor userCursor = context.getContentResolver().query(Uri.parse(calendarsUri),null,null , null, null);
        // Same calendar account guard as addEvent; the visible calendar's id is not needed here
        // because the event is looked up by its own _id.
        Cursor visibleCursor = context.getContentResolver().query(Uri.parse(calendarsUri),null,"visible=1" , null, null);
        if (userCursor.getCount() <= 0) { //用户未添加日历账户
            userCursor.close();
            visibleCursor.close();
            callback.onFailure(context.getString(R.string.calender_no_user));
            return;
        }
        userCursor.moveToFirst();
        if (visibleCursor.getCount() <= 0) { //没有可见的用户日历账户
            userCursor.close();
            visibleCursor.close();
            callback.onFailure(context.getString(R.string.calender_no_visible_user));
            return;
        }
        visibleCursor.moveToFirst();
        userCursor.close();
        visibleCursor.close();
        Cursor eventCursor = context.getContentResolver().query(Uri.parse(eventsUri), null, "_id=" + eventId, null, null);
        // A null or empty cursor counts as a missing event.
        boolean noEvent = eventCursor == null || eventCursor.getCount() <= 0;
        if (eventCursor != null) eventCursor.close();
        if (noEvent) { //查询返回空值
            callback.onFailure(context.getString(R.string.calender_fail_no_event_id));
            return;
        }
        // Enabling adds a new alert reminder at 0 minutes, which fires at the event start.
        // Disabling removes every reminder row of the event, and zero removed rows counts as
        // failure.
        if (isSaveChecked) {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Reminders.EVENT_ID, eventId);
            // 提前0分钟有提醒
            values.put(CalendarContract.Reminders.MINUTES, 0);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            Uri uri = context.getContentResolver().insert(Uri.parse(remindersUri), values);
            if (uri == null) { //添加闹钟提醒失败直接返回
                callback.onFailure(context.getString(R.string.calender_update_fail));
                return;
            }
            // The local hasAlarm flag changes only after the provider call succeeded, so a failed
            // insert or delete leaves the stored flag as it was.
            updateHasAlarm(eventId,1);
            callback.onSuccess();
        }else
        {
            int rows = context.getContentResolver().delete(Uri.parse(remindersUri), "event_id=" + eventId, null);
            if (rows <= 0) { //删除闹钟提醒失败直接返回
                callback.onFailure(context.getString(R.string.calender_update_fail));
                return;
            }
            updateHasAlarm(eventId,0);
            callback.onSuccess();
        }
    }

    /*
    * 保存一个提醒到sqlite数据库
    * */
    public boolean saveRemind(Remind remind) {
        // Upsert keyed on remind_eventId: an existing row with that id is updated in place,
        // otherwise a new row is saved; true is returned in both branches.
        String where = "remind_eventId = " + remind.getRemind_eventId();
        List<Remind> reminds = db.findAllByWhere(Remind.class, where );
        if (reminds!=null && reminds.size()>0){
            db.update(remind, "remind_eventId = "  + remind.getRemind_eventId());
        }else{
            db.save(remind);
        }
        return true;
    }

    /*
    * 获取sqlite数据库所有的日历提醒信息
    * */
    public List<Remind> getAllReminds() {
        // Callers get null, not an empty list, when the table has no rows.
        List<Remind> reminds=db.findAll(Remind.class);
        if (reminds!=null && reminds.size()>0)
            return reminds;
        return null;
    }

    /*
    * 删除一个日历提醒信息根据EventId
    * */
    public boolean deleteRemindByEventId(int eventId){
        String where = "remind_eventId = " + eventId;
        db.deleteByWhere(Remind.class,where);
        return true;
    }

    /*
    * 更新一个日历提醒是否提醒
    * */
    public boolean updateHasAlarm(int eventId,int hasAlarm){
        String where = "remind_eventId = " + eventId;
        List<Remind> reminds =db.findAllByWhere(Remind.class, where );
        if (reminds!=null && reminds.size()>0)
        {
            // Only the first matching row is changed, and no row is created when the event id has
            // none.
            Remind r =reminds.get(0);
            r.setHasAlarm(hasAlarm);
            db.update(r, "remind_eventId = "  + eventId);
        }
        return false;
    }

    /*删除所有提醒表*/
    public boolean deleteAllReminds(){
        db.deleteAll(Remind.class);
        return true;
    }


}
