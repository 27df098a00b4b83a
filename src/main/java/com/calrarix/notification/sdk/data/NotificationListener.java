/*
 * Acts as the system notification listener. On KitKat or later, each non-ongoing notification from
 * a package in selected_app, while the notifkey preference is on (true when unset), is cancelled
 * from the shade and handed to ThreadUtil.execute, whose task stores its package, HH:mm time, id
 * and text when it has a title or text, broadcasts it within this app and redraws a summary. The
 * summary, fixed id 112, shows how many notifications are stored with icons of up to four distinct
 * source packages, and tapping its rl_noti view opens NotifCLeanActivity. An update-action
 * broadcast received while the service runs also redraws it.
 */
package com.calrarix.notification.sdk.data;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.calrarix.notification.sdk.NotifCLeanActivity;
import com.calrarix.notification.sdk.ResourceIds;
import com.calrarix.notification.sdk.bean.AppModel;
import com.calrarix.notification.sdk.bean.NotifResult;
import com.calrarix.notification.sdk.util.NotifUtils;
import com.calrarix.notification.sdk.util.PrefsUtil;
import com.calrarix.notification.sdk.util.ThreadUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

@SuppressLint("OverrideAbstract")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class NotificationListener extends NotificationListenerService {
    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d("wwq", "onCreate---");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.notifications.update.receiver");
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy()
    {
        // Must pair with the registration in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Runs on the main thread for this registration, so the summary, including its
            // database read and icon loading, is rebuilt there.
            if (intent.getAction().equals("com.notifications.update.receiver"))
            {
                showNotification();
            }
        }

    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d("wwq", "onStartCommand---");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Log.d("wwq", "onNotificationPosted---");
        saveNotification(sbn);
        super.onNotificationPosted(sbn);
    }

    /**
     * Holds one posted notification so its data can still be read after the original has been
     * cancelled from the shade; run stores it, broadcasts it, then redraws the summary, in that
     * order.
     */
    private class NotificationTask implements Runnable {
        private StatusBarNotification notification;

        public NotificationTask(StatusBarNotification notification) {
            this.notification = notification;
        }

        @Override
        public void run() {
            Bundle extras = notification.getNotification().extras;
            String packName = notification.getPackageName();
            // The notification's post time, not the time this task runs, is what gets stored.
            String timeStamp = formatTime(notification.getPostTime());
            int id = notification.getId();
            // A null default keeps absent extras null, and TextUtils.isEmpty treats null and empty
            // alike.
            String title = Objects.toString(extras.getCharSequence(Notification.EXTRA_TITLE), null);
            String message = Objects.toString(extras.getCharSequence(Notification.EXTRA_TEXT), null);

            // Dropped only when title and text are both empty; the title is used just for this
            // test, so a title-only notification is stored with null content.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) {
                return;
            }

            NotifResult item = new NotifResult();
            item.packageName=packName;
            item.time=timeStamp;
            item.id=id;
            item.content=message;
            // Stored before the broadcast and redraw, so the count in showNotification already
            // includes this item.
            DatabaseManager.getInstance(getBaseContext()).insertNotification(item);

            Intent msg = new Intent();
            // NotifResult is Serializable, so the whole item travels as the notifData extra;
            // setPackage keeps delivery inside this app.
            msg.putExtra("notifData", item);
            msg.setAction("com.notifications.common.send");
            msg.setPackage(getPackageName());
            getApplicationContext().sendBroadcast(msg);

            showNotification();
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn)
    {
        super.onNotificationRemoved(sbn);
    }

    public void saveNotification(StatusBarNotification sbn) {
        Log.d("wwq", "getData");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!sbn.isOngoing()) {
                if (PrefsUtil.getBoolean(this, "notifkey", true)) {
                    if (isAppSelected(sbn.getPackageName())) {
                        Log.d("wwq", "runListener");
                        // The task is queued before cancelling and keeps its own reference to sbn,
                        // so cancelling does not take away the data it reads.
                        ThreadUtil.execute(new NotificationTask(sbn));
                        // Key-based cancel exists from Lollipop on; older releases cancel by
                        // package, tag and id.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            cancelNotification(sbn.getKey());
                        } else {
                            cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
                        }
                    }
                }
            }
        }
    }

    /**
     * Formats epoch milliseconds as 24-hour HH:mm in the default time zone, dropping the date;
     * e.g. a post at 14:05 local time gives 14:05. A new formatter per call keeps threads from
     * sharing one SimpleDateFormat, which is not thread-safe.
     */
    public static String formatTime(long time) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        return timeFormat.format(new Date(time));
    }

    /**
     * Loads the whole selected_app list for each check and matches package names exactly, case
     * included; an empty list or a failed read gives false.
     */
    private boolean isAppSelected(String packname) {
        DatabaseManager database = DatabaseManager.getInstance(this);
        ArrayList<AppModel> apps = database.getSelectedApps();
        for (AppModel app : apps) {
            if (app.getPackageName().equals(packname)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the single summary from all stored rows; it is called from NotificationTask and
     * from the update broadcast.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showNotification() {
        ArrayList<NotifResult> data = DatabaseManager.getInstance(getBaseContext()).getAllNotifications();

        int currentVersion = Build.VERSION.SDK_INT;
        try {
            NotificationManager notificationDatamManager =
                    (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
            // The old summary with fixed id 112 is cancelled first; if no package qualifies below,
            // nothing is posted again and it stays gone.
            notificationDatamManager.cancel(112);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this);
            RemoteViews contentView =
                    new RemoteViews(getPackageName(), ResourceIds.layout.layout_notification_listener);

            mBuilder.setSmallIcon(ResourceIds.drawable.clean_bg_logo);
            mBuilder.setWhen(System.currentTimeMillis());

            mBuilder.setContent(contentView);
            mBuilder.setColor(Color.WHITE);
            mBuilder.setAutoCancel(true);
            Notification mNotification = mBuilder.build();
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            // The number is every stored row, any rows of this app's own package included, while
            // the icons below leave that package out.
            contentView.setTextViewText(ResourceIds.id.tv_notification_number, String.valueOf(data.size()));

            Intent intent = new Intent(this, NotifCLeanActivity.class);
            intent.putExtra("colorId", new String[]{"#FF4592EA", "#FF1A75DE"});
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // extras on every rebuild.
            PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The count of distinct packages picks the layout: one to three fill that many icon
            // slots and clear tv_numbers, four or more fill four slots and add an ellipsis. E.g.
            // rows from A, B, A, C give [A, B, C]: three icons, no ellipsis.
            List<String> packages = getDistinctPackages(data);
            // Type 1 is used for one
            if (packages.size() > 0 && packages.size() == 1) {
                    // An uninstalled package gets the default icon, as on the clean screen.
                    Bitmap appOneIcon = getAppIcon(packages.get(0));
                if (appOneIcon != null) {
                    contentView.setImageViewBitmap(ResourceIds.id.iv_icon_one, appOneIcon);
                }
                contentView.setTextViewText(ResourceIds.id.tv_numbers, "");
            }
            // Type 2 is used for two
            else if (packages.size() > 0 && packages.size() == 2) {
                Bitmap appOneIconTwo = getAppIcon(packages.get(0));
                if (appOneIconTwo != null) {
                    contentView.setImageViewBitmap(ResourceIds.id.iv_icon_one, appOneIconTwo);
                }

                Bitmap appTwoIconTwo = getAppIcon(packages.get(1));
                if (appTwoIconTwo != null) {
                    contentView.setImageViewBitmap(ResourceIds.id.iv_icon_two, appTwoIconTwo);
                }
                contentView.setTextViewText(ResourceIds.id.tv_numbers, "");
            }
            // Type 3 is used for three
            else if (packages.size() > 0 && packages.size() == 3) {
                Bitmap appOneIconThree = getAppIcon(packages.get(0));
                if (appOneIconThree != null) {
                    contentView.setImageViewBitmap(ResourceIds.id.iv_icon_one, appOneIconThree);
                }

                Bitmap appTwoIconThree = getAppIcon(packages.get(1));
                if (appTwoIconThree != null) {
                    contentView.setImageViewBitmap(ResourceIds.id.iv_icon_two, appTwoIconThree);
                }

                Bitmap appThreeIconThree = getAppIcon(packages.get(2));
                if (appThreeIconThree != null) {
                    contentView.setImageViewBitmap(ResourceIds.id.iv_icon_tree, appThreeIconThree);
                }
                contentView.setTextViewText(ResourceIds.id.tv_numbers, "");
            }
            // Type 4 is used for more than three
            else if (packages.size() >= 4) {
                Bitmap appOneIconFour = getAppIcon(packages.get(0));
                if (appOneIconFour != null) {
                    contentView.setImageViewBitmap(ResourceIds.id.iv_icon_one, appOneIconFour);
                }
                Bitmap appTwoIconFour = getAppIcon(packages.get(1));
                if (appTwoIconFour != null) {
                    contentView.setImageViewBitmap(ResourceIds.id.iv_icon_two, appTwoIconFour);
                }
                Bitmap appThreeIconFour = getAppIcon(packages.get(2));
                if (appThreeIconFour != null) {
                    contentView.setImageViewBitmap(ResourceIds.id.iv_icon_tree, appThreeIconFour);
                }
                Bitmap appFourIconFour = getAppIcon(packages.get(3));
                if (appFourIconFour != null) {
                    contentView.setImageViewBitmap(ResourceIds.id.iv_icon_four, appFourIconFour);
                }

                contentView.setTextViewText(ResourceIds.id.tv_numbers, "\u2026");

            }
            contentView.setOnClickPendingIntent(ResourceIds.id.rl_noti, pi);

            // Built again after all RemoteViews changes so the posted notification carries the
            // count, icons and click target.
            mNotification = mBuilder.build();
            Log.d("wwq", "notificationDatamManager.notify");
            // With no stored rows, or only rows from this app, nothing is posted and the summary
            // cancelled above stays hidden.
            if (packages.size() > 0) {
                Log.d("wwq", "========zoule1");

                Log.d("wwq", "========zoule2");
                notificationDatamManager.notify(112, mNotification);
            }
        } catch (Exception e) {
            Log.e("wwq", "showNotification failed", e);
        }
    }

    /**
     * Returns an app image icon using the specific package name
     */
    private Bitmap getAppIcon(String packageName) {
        // Callers treat a null result as no icon and skip that slot.
        return NotifUtils.drawableToBitmap(NotifUtils.getAppIcon(getPackageManager(), packageName));
    }

    /**
     * Returns a list of distinct packages, leaving out this app's own package
     */
    private List<String> getDistinctPackages(ArrayList<NotifResult> notificationData) {
        // Keeps first-seen order and drops repeats with an exact contains check, while this app's
        // own package is excluded ignoring case; the list order sets which icon goes in which
        // slot.
        List<String> packages = new ArrayList<>();
        for (NotifResult item : notificationData) {
            if (!packages.contains(item.packageName) && !item.packageName.equalsIgnoreCase(getPackageName())) {
                packages.add(item.packageName);
            }
        }
        return packages;
    }
}
