/*
 * Column names are constants so that inserts and queries use the same strings as CREATE_TABLE_SQL.
 * Each name pairs with one ClinkInfo field.
 */
package com.calrarix.audience.unionsdk.db;

/**
 * Columns of clink_table, the cached Clink offers.
 */
public class ClinkTable {
    public static final String TITLE = "title";
    public static final String DESC = "desc";
    public static final String OFFER_ID = "offer_id";
    public static final String ICON_URL = "icon_url";
    public static final String BANNER_URL = "banner_url";
    public static final String IMPRESSION_URL = "impression_url";
    public static final String CLICK_URL = "click_url";
    public static final String PAYOUT = "payout";
    public static final String PAY_MODEL = "pay_model";
    public static final String PACKAGE_NAME = "package_name";

    /**
     * IF NOT EXISTS lets this run on every database open without failing. It never alters an
     * existing table, so a new column also needs an ALTER TABLE. _id is SQLite's rowid alias and
     * is assigned on insert. Every column is TEXT, payout included.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS clink_table ( _id INTEGER PRIMARY KEY, "
            + TITLE + " TEXT ," + DESC + " TEXT ," + OFFER_ID + " TEXT ," + ICON_URL + " TEXT ," + BANNER_URL + " TEXT ,"
            + IMPRESSION_URL + " TEXT ," + CLICK_URL + " TEXT ," + PAYOUT + " TEXT ," + PAY_MODEL + " TEXT ,"
            + PACKAGE_NAME + " TEXT);";
}
