/*
 * Plain record with public fields. newEvent is the only builder, and it sets all five fields at
 * once.
 */
package com.calrarix.audience.unionsdk.bean.trackingbean;

/**
 * One tracked event, as tracking_event_table stores it and the events upload sends it.
 */
public class Event {
    public String event_code;
    public String value;
    public String category;
    public String extra;
    public String client_time;

    /**
     * Takes its values in the table's column order. clientTime is text; TrackingIntentService
     * passes epoch milliseconds as a decimal string.
     */
    public static Event newEvent(String eventCode, String value, String category, String extra, String clientTime) {
        Event event = new Event();
        event.event_code = eventCode;
        event.value = value;
        event.category = category;
        event.extra = extra;
        event.client_time = clientTime;
        return event;
    }
}
