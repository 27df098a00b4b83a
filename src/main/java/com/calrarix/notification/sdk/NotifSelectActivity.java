/*
 * Lists the device's launchable apps, except this package, each with a selected flag. The list
 * sits behind an on/off switch stored under the preference key notifkey, which defaults to true.
 * Loading runs on the AsyncTask thread pool while a spinner shows. The selected flags come from
 * DatabaseManager when it holds any rows; otherwise every app is marked selected. The result is
 * sorted with NameComparator, entries for one fixed package are moved to the top, and the list is
 * handed to AppListAdapter. Turning the switch off shows an overlay and disables the list, and
 * turning it on reverses both.
 */
package com.calrarix.notification.sdk;

import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calrarix.notification.sdk.adapter.AppListAdapter;
import com.calrarix.notification.sdk.bean.AppItem;
import com.calrarix.notification.sdk.bean.AppModel;
import com.calrarix.notification.sdk.data.DatabaseManager;
import com.calrarix.notification.sdk.util.NameComparator;
import com.calrarix.notification.sdk.util.NotifUtils;
import com.calrarix.notification.sdk.util.PrefsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class NotifSelectActivity extends NotifBaseActivity {

    private ListView appListView;
    private View disabledView;
    private ImageButton switchButton;
    private LinearLayout selectDescLayout;
    private ProgressBar progressBar;
    private RelativeLayout barLayout, backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layout.notif_clean_app_select);
        initViews();
        loadApps();
    }

    private void initViews() {
        appListView = (ListView) findViewById(ResourceIds.id.listview);
        disabledView = findViewById(ResourceIds.id.unEnableView);
        switchButton = (ImageButton) findViewById(ResourceIds.id.imageButton);
        selectDescLayout = (LinearLayout) findViewById(ResourceIds.id.selectDesc);
        barLayout = (RelativeLayout) findViewById(ResourceIds.id.notifSelectBarRl);
        backLayout = (RelativeLayout) findViewById(ResourceIds.id.rlBack);
        // The bar color is set only when the intent carries one.
        String color = NotifUtils.getColorExtra(getIntent());
        if (color != null){
            barLayout.setBackgroundColor(Color.parseColor(color));
        }
        progressBar = (ProgressBar)findViewById(ResourceIds.id.progressbar);
        Log.d("notif_debug","--------------------"+ !PrefsUtil.getBoolean(this, "notifkey", true));
        // Restores the off state when the screen opens: the off icon, the visible overlay and a
        // disabled list.
        if (!PrefsUtil.getBoolean(this,"notifkey", true)) {
            switchButton.setBackgroundResource(ResourceIds.drawable.close_switch_btn_94);
            PrefsUtil.putBoolean(this, "notifkey", false);
            disabledView.setVisibility(View.VISIBLE);
            appListView.setEnabled(false);
        }
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap reads the stored value and writes the opposite, so the preference, not
                // the icon, decides the state.
                if (PrefsUtil.getBoolean(NotifSelectActivity.this, "notifkey", true)) {
                    switchButton.setBackgroundResource(ResourceIds.drawable.close_switch_btn_94);
                    PrefsUtil.putBoolean(NotifSelectActivity.this, "notifkey", false);
                    disabledView.setVisibility(View.VISIBLE);
                    appListView.setEnabled(false);
                } else {
                    switchButton.setBackgroundResource(ResourceIds.drawable.open_switch_btn_79);
                    PrefsUtil.putBoolean(NotifSelectActivity.this, "notifkey", true);
                    // Only the on branch re-enables the description layout.
                    selectDescLayout.setEnabled(true);
                    disabledView.setVisibility(View.GONE);
                    appListView.setEnabled(true);
                }
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadApps() {
        // This is a raw AsyncTask, so its types are Object. The overrides cast to String[] and
        // List<AppItem>.
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The spinner is shown on the UI thread before the background work starts.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected List<AppItem> doInBackground(Object[] params) {
                // The cast holds because the String[] passed to executeOnExecutor is taken as the
                // varargs array itself. Its contents are not used.
                return queryApps((String[])params);
            }

            @Override
            protected void onPostExecute(Object result) {
                showApps((List<AppItem>) result);
            }

            protected List<AppItem> queryApps(String... args) {
                List<AppItem> appList = new ArrayList<>();
                List<ResolveInfo> appInfo = NotifUtils.getLaunchableApps(getPackageManager());

                // If the database holds any rows, each app gets its own flag from it. An empty
                // table marks every app selected, which matches the default the dispatcher seeds.
                ArrayList<AppModel> selectedAppList = DatabaseManager.getInstance(NotifSelectActivity.this).getSelectedApps();

                if (appList != null && selectedAppList.size() > 0) {
                    Log.d("notif_debug", "--2--" + new Date().toString());
                    for (ResolveInfo resolveInfo : appInfo) {
                        if (resolveInfo.activityInfo.packageName
                                .equalsIgnoreCase(getPackageName())) {
                            continue;
                        }
                        AppItem item = new AppItem();
                        item.setIcon(resolveInfo.activityInfo.loadIcon(getPackageManager()));
                        item.setLabel(resolveInfo.activityInfo.loadLabel(getPackageManager())
                                .toString());
                        item.setPackageName(resolveInfo.activityInfo.packageName);
                        // Makes one database query for each listed app.
                        item.setSelected(DatabaseManager.getInstance(NotifSelectActivity.this)
                                .isAppSelected(resolveInfo.activityInfo.packageName));
                        appList.add(item);
                    }
                } else {
                    for (ResolveInfo resolveInfo : appInfo) {
                        //过滤掉当前app
                        if (resolveInfo.activityInfo.packageName
                                .equalsIgnoreCase(getPackageName())) {
                            continue;
                        }
                        AppItem item = new AppItem();
                        item.setIcon(resolveInfo.activityInfo.loadIcon(getPackageManager()));
                        item.setLabel(resolveInfo.activityInfo.loadLabel(getPackageManager())
                                .toString());
                        item.setPackageName(resolveInfo.activityInfo.packageName);
                        item.setSelected(true);
                        appList.add(item);
                    }
                }

                // Sorting with NameComparator comes first, so the entries left behind keep that
                // order after the move.
                Collections.sort(appList, new NameComparator());
                List<AppItem> facebookItems = new ArrayList<>();

                // move the Facebook entries to the front of the list
                for (AppItem item : appList){
                    if (item.getPackageName().equals("com.facebook.katana")){
                        // Inserting at index 0 reverses the sorted order of the matches. For
                        // example, a sorted list [A, X1, B, X2] becomes [X2, X1, A, B].
                        facebookItems.add(0, item);
                    }
                }
                // Calling removeAll and then addAll at index 0 puts the matches ahead of every
                // other entry.
                appList.removeAll(facebookItems);
                appList.addAll(0, facebookItems);

                return appList;
            }

            protected void showApps(List<AppItem> list) {
                super.onPostExecute(list);
                // A null or empty list leaves the adapter unset, but the spinner is hidden in both
                // cases.
                if (list != null && list.size() > 0) {
                    appListView.setAdapter(new AppListAdapter(appListView,
                            NotifSelectActivity.this,
                            list));
                }
                progressBar.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
    }
}
