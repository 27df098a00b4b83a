/*
 * _id is SQLite's rowid alias and is assigned on insert, so ordering by _id gives insertion order.
 */
package com.calrarix.audience.unionsdk.db;

/**
 * tracking_event_table: events waiting to be uploaded, in _id order.
 */
public class TrackingTable {
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS tracking_event_table ( _id INTEGER PRIMARY KEY, event_id TEXT ,event_value TEXT ,event_category TEXT ,event_extra TEXT ,client_time TEXT);";
}
