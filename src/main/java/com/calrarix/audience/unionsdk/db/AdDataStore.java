/*
 * Keeps ads and tracking events in the SQLite database opened through AdDatabaseHelper. There are
 * three tables: a clink table keyed by offer id, pubnative_data keyed by campaign id, and a
 * tracking event table read by row id. Each method first checks the database handle and does
 * nothing when opening failed; the two ad list readers return null then. The ad readers skip rows
 * whose package is installed and stop at a limit. The savers update the row with the same key or
 * insert a new one inside a transaction. Events are added one at a time, read in batches of up to
 * 50 after a given row id, and deleted by the ids gathered while reading.
 */
package com.calrarix.audience.unionsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrarix.audience.unionsdk.bean.ClinkInfo;
import com.calrarix.audience.unionsdk.bean.trackingbean.Event;
import com.calrarix.audience.unionsdk.pubnative.PubNativeAd;
import com.calrarix.audience.unionsdk.util.AppVersion;
import com.calrarix.audience.unionsdk.util.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AdDataStore {

    /**
     * Opened once in the constructor and used for reads and writes alike; null if opening failed.
     */
    private SQLiteDatabase database;

    private AdDatabaseHelper helper;

    private Context appContext;

    private static AdDataStore instance;

    /**
     * Synchronized so that concurrent first callers share one instance; later calls ignore the
     * context they pass.
     */
    public static synchronized AdDataStore getInstance(Context context) {
        if (instance == null) {
            instance = new AdDataStore(context);
        }
        return instance;
    }

    /**
     * Stores the application context for installed-package lookups. Any failure opening the
     * database is printed and leaves database null, which makes every later call a no-op.
     */
    public AdDataStore(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        try {
            if (helper == null) {
                helper = AdDatabaseHelper.getInstance(appContext);
            }
            if (database == null) {
                database = helper.getReadableDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the rows in query order and skips installed packages; skipped rows do not count toward
     * the limit. With limit 2 and rows A (installed), B, C, D, the result is B and C. -1 returns
     * every uninstalled row, and so does 0, since the size check only runs after an add. An
     * exception partway through returns the rows read so far.
     */
    public List<ClinkInfo> getClinkList(int limit) {
        if (database == null) {
            return null;
        }
        List<ClinkInfo> infos = new ArrayList<>();
        // The installed-package set is fetched once per call, before the query.
        HashSet<String> packages = AppVersion.getInstalledPackages(appContext);
        Cursor cursor = null;
        try {
            cursor = database.query("clink_table", new String[]{"*"}, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // 已安装的应用跳过
                    if (packages.contains(cursor.getString(cursor.getColumnIndex(ClinkTable.PACKAGE_NAME)))) {
                        cursor.moveToNext();
                        continue;
                    }

                    ClinkInfo adData = new ClinkInfo();
                    adData.title = cursor.getString(cursor.getColumnIndex(ClinkTable.TITLE));
                    adData.desc = cursor.getString(cursor.getColumnIndex(ClinkTable.DESC));
                    adData.offerId = cursor.getString(cursor.getColumnIndex(ClinkTable.OFFER_ID));
                    adData.iconUrl = cursor.getString(cursor.getColumnIndex(ClinkTable.ICON_URL));
                    adData.bannerUrl = cursor.getString(cursor.getColumnIndex(ClinkTable.BANNER_URL));
                    adData.impressionUrl = cursor.getString(cursor.getColumnIndex(ClinkTable.IMPRESSION_URL));
                    adData.clickUtrl = cursor.getString(cursor.getColumnIndex(ClinkTable.CLICK_URL));
                    adData.payout = cursor.getString(cursor.getColumnIndex(ClinkTable.PAYOUT));
                    adData.payModel = cursor.getString(cursor.getColumnIndex(ClinkTable.PAY_MODEL));
                    adData.packageName = cursor.getString(cursor.getColumnIndex(ClinkTable.PACKAGE_NAME));
                    infos.add(adData);
                    cursor.moveToNext();
                    // The check runs only after a row is added, so the loop stops as soon as the
                    // list reaches the limit.
                    if (limit != -1 && limit == infos.size()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return infos;
    }

    /**
     * Upsert keyed by offer id. A query inside the transaction chooses update or insert, so saving
     * the same offer id twice rewrites one row instead of adding a duplicate. On update, all ten
     * columns are overwritten.
     */
    public void saveClink(ClinkInfo adData) {
        if (database == null) {
            return;
        }
        try {
            database.beginTransaction();
            /**查询在数据库中是否存在**/
            Cursor cursor = database.query("clink_table", new String[]{"*"}, ClinkTable.OFFER_ID + "=?", new String[]{adData.offerId}, null, null, null);
            boolean isExist = false;
            if (cursor != null && cursor.getCount() > 0) {
                isExist = true;
            }
            if (cursor != null) {
                cursor.close();
            }

            ContentValues values = new ContentValues();
            values.put(ClinkTable.TITLE, adData.title);
            values.put(ClinkTable.DESC, adData.desc);
            values.put(ClinkTable.OFFER_ID, adData.offerId);
            values.put(ClinkTable.ICON_URL, adData.iconUrl);
            values.put(ClinkTable.BANNER_URL, adData.bannerUrl);
            values.put(ClinkTable.IMPRESSION_URL, adData.impressionUrl);
            values.put(ClinkTable.CLICK_URL, adData.clickUtrl);
            values.put(ClinkTable.PAYOUT, adData.payout);
            values.put(ClinkTable.PAY_MODEL, adData.payModel);
            values.put(ClinkTable.PACKAGE_NAME, adData.packageName);
            if (isExist) {
                database.update("clink_table", values, ClinkTable.OFFER_ID + " =? ", new String[]{adData.offerId});
            } else {
                database.insert("clink_table", null, values);
            }
            // Marked successful only when no exception was thrown; otherwise endTransaction in
            // finally rolls the change back.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes by offer id only the rows that getClinkList(-1) returns, so clinks for installed
     * packages stay in the table. All deletes share one transaction, so a failure partway rolls
     * back every one.
     */
    public void clearClinks() {
        if (database == null) {
            return;
        }
        List<ClinkInfo> ads = getClinkList(-1);
        try {
            database.beginTransaction();
            for (int i = 0; i < ads.size(); i++) {
                ClinkInfo adData = ads.get(i);
                database.delete("clink_table", ClinkTable.OFFER_ID + "=?", new String[]{adData.offerId});
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                database.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Synchronized with fetchEvents and deleteEvents, so an insert cannot interleave with a batch
     * read or delete on this instance. client_time is taken from AppVersion at insert time, not
     * from the event.
     */
    public synchronized void insertEvent(Event event) {
        if (database == null) {
            return;
        }
        try {
            Logger.logInfo("db sendEvent");
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("event_id", event.event_code);
            values.put("event_value", event.value);
            values.put("event_category", event.category);
            values.put("event_extra", event.extra);
            values.put("client_time", AppVersion.getClientTime());
            database.insert("tracking_event_table", null, values);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logError("sendEvent exception" + e);
        } finally {
            try {
                database.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills both lists in parallel: holder gets each row's _id and events gets the matching Event
     * at the same position, so holder can later go to deleteEvents. Null lists throw, but only
     * after the database check.
     */
    public synchronized void fetchEvents(List<Event> events, List<Long> holder, Long indexId) {

        if (database == null) {
            return;
        }
        Logger.logError("fetchAllEvents");
        if (events == null || holder == null) {
            throw new NullPointerException();
        }
        // A negative start is clamped, e.g. indexId -5 becomes 0 and the selection is "_id>0".
        indexId = indexId < 0 ? 0 : indexId;
        String selection = "_id" + ">" + indexId;
        Cursor cursor = database.query("tracking_event_table",
                new String[]{"event_id", "event_value", "event_category", "event_extra", "client_time", "_id"},
                selection, null, null, null, "_id", "50");
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Indexes follow the projection order: 5 is _id, and 0 to 4 are event id,
                    // value, category, extra and client time.
                    holder.add(cursor.getLong(5));
                    events.add(Event.newEvent(cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4)));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Each id is deleted inside one transaction, so either all the listed rows go or none do.
     */
    public synchronized void deleteEvents(List<Long> indexes) {
        if (database == null) {
            return;
        }
        try {
            if (indexes != null && indexes.size() != 0) {
                database.beginTransaction();
                for (long id : indexes) {
                    database.delete("tracking_event_table", "_id" + "=" + id, null);
                }
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                database.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /***************************PubNative Ad Operations**********************************/

    public List<PubNativeAd> getPubnativeAds(int limit) {
        // Same walk as getClinkList over pubnative_data: installed packages are skipped, and -1
        // (or 0) means no limit. The package_name column fills storeId, and cid fills campaignId.
        if (database == null) {
            return null;
        }
        List<PubNativeAd> resultList = new ArrayList<>();
        HashSet<String> packages = AppVersion.getInstalledPackages(appContext);
        try {
            Cursor cursor = database.query("pubnative_data", new String[]{"*"}, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    if (packages.contains(cursor.getString(cursor.getColumnIndex("package_name")))) {
                        Logger.logInfo("is installed");
                        cursor.moveToNext();
                        continue;
                    }
                    PubNativeAd ad = new PubNativeAd();
                    ad.title = cursor.getString(cursor.getColumnIndex("title"));
                    ad.description = cursor.getString(cursor.getColumnIndex("description"));
                    ad.clickUrl = cursor.getString(cursor.getColumnIndex("click_url"));
                    ad.bannerUrl = cursor.getString(cursor.getColumnIndex("banner_url"));
                    ad.iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
                    ad.ctaText = cursor.getString(cursor.getColumnIndex("cta_text"));
                    ad.points = cursor.getString(cursor.getColumnIndex("points"));
                    ad.impressionUrl = cursor.getString(cursor.getColumnIndex("impression_url"));
                    ad.revenueModel = cursor.getString(cursor.getColumnIndex("revenue_model"));
                    ad.campaignId = cursor.getString(cursor.getColumnIndex("cid"));
                    ad.storeId = cursor.getString(cursor.getColumnIndex("package_name"));
                    resultList.add(ad);

                    cursor.moveToNext();
                    if (limit != -1 && limit == resultList.size()) {
                        break;
                    }
                }
                // Logs the total row count, skipped rows included, not the number returned.
                Logger.logInfo("getCacheAdData CursorCount: " + cursor.getCount());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Logger.logDebug(e);
        }
        return resultList;
    }

    /**
     * Same upsert as saveClink, keyed by cid = campaignId. storeId is stored as package_name,
     * which the readers check against installed apps.
     */
    public void saveAd(PubNativeAd ad) {
        Logger.logInfo("updatePubnativeAdToDatabase");
        if (database == null) {
            return;
        }
        try {
            database.beginTransaction();
            Cursor cursor = database.query("pubnative_data", new String[]{"*"}, "cid=?", new String[]{ad.campaignId}, null, null, null);
            boolean isExist = false;
            if (cursor != null && cursor.getCount() > 0) {
                isExist = true;
            }
            if (cursor != null) {
                cursor.close();
            }

            ContentValues values = new ContentValues();
            values.put("title", ad.title);
            values.put("description", ad.description);
            values.put("click_url", ad.clickUrl);
            values.put("banner_url", ad.bannerUrl);
            values.put("icon_url", ad.iconUrl);
            values.put("cta_text", ad.ctaText);
            values.put("points", ad.points);
            values.put("impression_url", ad.impressionUrl);
            values.put("revenue_model", ad.revenueModel);
            values.put("package_name", ad.storeId);
            values.put("cid", ad.campaignId);
            if (isExist) {
                database.update("pubnative_data", values, "cid =? ", new String[]{ad.campaignId});
            } else {
                database.insert("pubnative_data", null, values);
                Logger.logInfo("insert ad database");
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logDebug(e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes every row with this campaign id, outside any transaction.
     */
    public void deleteAd(PubNativeAd ad) {
        if (database == null) {
            return;
        }
        try {
            database.delete("pubnative_data", "cid=?", new String[]{ad.campaignId});
        } catch (Exception e) {
            Logger.logDebug(e);
        }
    }

    /**
     * Like clearClinks: only the rows getPubnativeAds(-1) returns are deleted, so ads for
     * installed packages remain.
     */
    public void clearAds() {
        if (database == null) {
            return;
        }
        List<PubNativeAd> ads = getPubnativeAds(-1);
        try {
            database.beginTransaction();
            for (int i = 0; i < ads.size(); i++) {
                PubNativeAd adData = ads.get(i);
                database.delete("pubnative_data", "cid=?", new String[]{adData.campaignId});
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                database.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
