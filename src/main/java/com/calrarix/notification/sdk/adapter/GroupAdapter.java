/*
 * Shows one row per key of a map of notifications, each with the app's icon and label, a nested
 * list of its notifications and a close button. Tapping close deletes that app's messages from the
 * database, drops the row and calls the GroupRemovedListener. setAnimate(true, listener) redraws
 * the list, and each visible row schedules a slide-out staggered by its position. When the
 * animation of the row at the last index ends, the adapter empties its keys and the map, clears
 * all stored messages and calls the ClearListener. The map is shared by reference, so clearing it
 * here also empties the caller's map.
 */
package com.calrarix.notification.sdk.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrarix.notification.sdk.ResourceIds;
import com.calrarix.notification.sdk.bean.NotifCleanItem;
import com.calrarix.notification.sdk.data.DatabaseManager;
import com.calrarix.notification.sdk.util.NotifUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupAdapter extends BaseAdapter {

    private Context context;

    /**
     * Each key is passed to NotifUtils with the PackageManager to get the row's icon and label;
     * its value is the list shown in that row's nested list.
     */
    private Map<String, List<NotifCleanItem>> childMap;

    private List<String> groups = new ArrayList<>();

    private PackageManager packageManager;

    /**
     * Once set, this stays true until setAnimate changes it, so every getView call meanwhile
     * schedules another slide-out for its row.
     */
    private boolean animate = false;

    private ClearListener listener;

    private GroupRemovedListener removeListener;

    public GroupAdapter(Context context, Map<String, List<NotifCleanItem>> map, GroupRemovedListener removeListener) {
        this.context = context;
        this.childMap = map;
        this.removeListener = removeListener;
        // Row order follows the map's key iteration; single-row removals change groups only, and
        // the map is emptied by the clear-all path and before each reload that finds notifications.
        for (String key : childMap.keySet()) {
            groups.add(key);
        }
        packageManager = context.getPackageManager();
        Log.d("wwq", "大小： " + groups.size() + "maps: " + childMap.size());
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int i) {
        return groups.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        final GroupHolder holder;
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = LayoutInflater.from(context).inflate(ResourceIds.layout.notif_clean_item, parent, false);
            holder.container = (RelativeLayout) convertView.findViewById(ResourceIds.id.ll_rt);
            holder.childList = (ListView) convertView.findViewById(ResourceIds.id.notif_clean_item_listview);
            holder.iconView = (ImageView) convertView.findViewById(ResourceIds.id.notif_clean_item_icon);
            holder.titleView = (TextView) convertView.findViewById(ResourceIds.id.notif_clean_item_name);
            holder.closeView = (ImageView) convertView.findViewById(ResourceIds.id.notif_clean_close);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // The delay grows with the adapter position, so the row at position 3 starts 600 ms after
        // getView binds it.
        if (animate) {
            // Rows slide out one after another, 200 ms apart
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateRemove(holder.container, pos);
                }
            }, pos * 200);
        }
        holder.iconView.setImageDrawable(NotifUtils.getAppIcon(packageManager, groups.get(pos)));
        holder.titleView.setText(NotifUtils.getAppLabel(packageManager, groups.get(pos)).trim());
        // Each bind gets a new child adapter, so a recycled row never shows the previous group's
        // notifications.
        holder.childList.setAdapter(new ChildNotifAdapter(context, childMap.get(groups.get(pos))));
        holder.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pos is captured at bind time. Each bind replaces the listener, and
                // notifyDataSetChanged re-binds the rows, so after a removal each close button
                // indexes the current list.
                DatabaseManager.getInstance(context).deleteMessagesForApp(groups.get(pos));
                groups.remove(pos);
                notifyDataSetChanged();
                if (removeListener != null) {
                    removeListener.onGroupRemoved();
                }
            }
        });
        return convertView;
    }

    /**
     * Passing true starts the clear-all sequence: the redraw calls getView for each visible row,
     * and each call schedules that row's slide-out.
     */
    public void setAnimate(boolean animate, ClearListener listener) {
        this.animate = animate;
        this.listener = listener;
        notifyDataSetChanged();
    }

    private void animateRemove(final RelativeLayout container, final int pos) {
        // The row slides from x = 0 to minus (screen width + 16 dp), fully past the left edge.
        // With a 1080 px screen and 48 px for 16 dp, the end value is -1128.
        ValueAnimator animator = ValueAnimator.ofInt(0, -NotifUtils.getScreenWidth(context) - NotifUtils.dpToPx(16.0F));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // ofInt yields Integer values, so the value is unboxed to int before setX takes it
                // as a float.
                container.setX((int) valueAnimator.getAnimatedValue());
            }

        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The last row finishing its animation clears everything
                if (pos == groups.size() - 1) {
                    groups.clear();
                    childMap.clear();
                    DatabaseManager.getInstance(context).clearMessages();
                    if (listener != null) {
                        listener.onAllCleared();
                    }
                }
            }
        });
        // Each row's slide takes 300 ms.
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Called once the last row's animation has emptied the adapter and the map and cleared the
     * stored messages.
     */
    public interface ClearListener {
        public void onAllCleared();
    }

    /**
     * Called after one row is removed through its close button.
     */
    public interface GroupRemovedListener {
        public void onGroupRemoved();
    }

    private static class GroupHolder {
        private RelativeLayout container;

        private ListView childList;

        private TextView titleView;

        private ImageView iconView;

        private ImageView closeView;
    }
}
