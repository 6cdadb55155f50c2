/*
 * Turns expanded script keys into extras for a calendar edit intent. The start and end strings are
 * parsed with one pattern taken from date_format; unless local is true they are read as GMT and
 * converted to the device time zone. The end time comes from end_date when that key has a value,
 * otherwise from the start plus a duration in minutes. Title, location and notes are always sent,
 * blank when unset, and the all-day flag is set only when neither end_date nor duration exists.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.util.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Opens the calendar event editor prefilled with the script's event values.
 */
public class AddCalendarEventScript extends Script {

    private static final String TAG = AddCalendarEventScript.class.getSimpleName();

    //Constants
    private static final String CALENDAR_INTENT = "vnd.android.cursor.item/event";

    //Action Keys
    public static final String EVENT_ALL_DAY = "allDay";
    public static final String EVENT_BEGIN_TIME = "beginTime";
    public static final String EVENT_TITLE = "title";
    public static final String EVENT_END_TIME = "endTime";
    public static final String EVENT_LOCATION = "eventLocation";
    public static final String EVENT_DESCRIPTION = "description";

    /**
     * Created by initTimeFormats on the first exec and reused after that. Both use the date_format
     * pattern, one fixed to GMT and one to the device zone.
     */
    private DateFormat gmtFormat;
    private DateFormat localFormat;

    public AddCalendarEventScript() {
        super();
    }

    @Override
    public String getType() {
        return "event_add";
    }

    @Override
    public boolean exec(Activity context, View anchor) {

        initTimeFormats();

        Intent intent = new Intent(Intent.ACTION_EDIT);

        intent.setType(CALENDAR_INTENT);

        Date startDate = getStartDate();
        // The start and end extras are each left out of the intent when their value is absent or
        // cannot be parsed.
        Long startTime = startDate != null ? startDate.getTime() : null;
        if(startTime != null) {
            intent.putExtra(EVENT_BEGIN_TIME, startTime);
        }

        Long stopTime = getStopTime();
        if(stopTime != null) {
            intent.putExtra(EVENT_END_TIME, stopTime);
        }

        intent.putExtra(EVENT_ALL_DAY, isAllDay());
        intent.putExtra(EVENT_TITLE, getTitle());
        intent.putExtra(EVENT_LOCATION, getLocation());
        intent.putExtra(EVENT_DESCRIPTION, getNotes());

        context.startActivity(intent);

        return true;

    }

    private String getDuration() {
        return expandKey("duration");
    }

    private String getEndDate() {
        return expandKey("end_date");
    }

    private String getTitle() {
        return Util.blankIfNull(expandKey("title"));
    }

    private String getNotes() {
        return Util.blankIfNull(expandKey("notes"));
    }

    private String getLocation() {
        return Util.blankIfNull(expandKey("location"));
    }

    private String getDateFormat() {
        return Util.blankIfNull(expandKey("date_format"));
    }

    private boolean isLocalTimeZone() {
        return Util.getBool(expandKey("local"));
    }

    private Date getStartDate()  {
        Date startDate = null;
        String startDateStr = expandKey("start_date");

        if(!TextUtils.isEmpty(startDateStr)) {
            String startDateLocal = startDateStr;
            try {

                // When local is false, the string is parsed as GMT, written out in the device
                // zone, and parsed again locally, which keeps the same instant. For example, 12:00
                // GMT on a device at GMT-5 becomes 07:00 local.
                if (!isLocalTimeZone()) {
                    Date temp = gmtFormat.parse(startDateStr);
                    startDateLocal = localFormat.format(temp);
                }
                startDate = localFormat.parse(startDateLocal);
            } catch (ParseException e) {
                LogMgr.error(TAG, e);
            }
        }

        return startDate;

    }

    private Long getStopTime() {
        Long time = null;
        String endDateStr = getEndDate();
        // end_date takes priority; duration is used only when end_date is empty and a start date
        // was parsed. For example, a duration of "90" with a 10:00 start gives 11:30, returned in
        // milliseconds.
        if(TextUtils.isEmpty(endDateStr)) {

            String intervalStr = getDuration();
            Date startDate = getStartDate();

            if(!TextUtils.isEmpty(intervalStr) && startDate != null) {

                int duration = Util.zeroIfNotValid(intervalStr);

                Calendar cal = Calendar.getInstance();
                cal.setTime(startDate);
                cal.add(Calendar.MINUTE, duration);
                time = cal.getTimeInMillis();
            }
        } else if (!TextUtils.isEmpty(endDateStr)) {
            String endDateLocal = endDateStr;
            try {
                if (!isLocalTimeZone()) {
                    Date temp = gmtFormat.parse(endDateStr);
                    endDateLocal = localFormat.format(temp);
                }
                Date endDate = localFormat.parse(endDateLocal);
                time = endDate.getTime();
            } catch (ParseException e) {
                LogMgr.error(TAG, e);
            }
        }

        return time;

    }

    /**
     * This tests for null, not emptiness, so a key that expands to an empty string still clears
     * the all-day flag.
     */
    private boolean isAllDay() {
        return (getEndDate() == null) && (getDuration() == null);
    }

    private void initTimeFormats() {
        // The formats are built once per instance, so a change to date_format after the first exec
        // is not seen by this script object.
        if(gmtFormat == null && localFormat == null) {
            gmtFormat = new SimpleDateFormat(getDateFormat());
            gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

            localFormat = new SimpleDateFormat(getDateFormat());
            localFormat.setTimeZone(Calendar.getInstance().getTimeZone());
        }
    }

}
