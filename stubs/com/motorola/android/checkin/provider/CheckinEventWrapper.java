package com.motorola.android.checkin.provider;

import android.content.ContentResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Motorola platform's check-in event (com.motorola.android.checkin.provider.CheckinEventWrapper),
 * which is not served to this build. An event holds a tag, name, version, time and named values; publish()
 * keeps the event in a list that can be read back with published(), in place of handing it to the check-in
 * provider.
 */
public class CheckinEventWrapper {

    private static final List<CheckinEventWrapper> PUBLISHED = Collections.synchronizedList(new ArrayList<>());

    private final String tag;
    private final String eventName;
    private final String version;
    private final long time;
    private final Map<String, String> values = new LinkedHashMap<>();

    public CheckinEventWrapper(String tag, String eventName, String version, long time) {
        this.tag = tag;
        this.eventName = eventName;
        this.version = version;
        this.time = time;
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    public void publish(ContentResolver resolver) {
        PUBLISHED.add(this);
    }

    /** The events published so far in this process, oldest first. */
    public static List<CheckinEventWrapper> published() {
        return PUBLISHED;
    }

    public String getTag() {
        return tag;
    }

    public String getEventName() {
        return eventName;
    }

    public String getVersion() {
        return version;
    }

    public long getTime() {
        return time;
    }

    public Map<String, String> getValues() {
        return values;
    }
}
