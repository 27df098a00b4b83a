/*
 * Lists the notifications of one app, showing each item's content and trimmed time in a row
 * inflated from a layout. GroupAdapter builds one of these for each group row and passes the list
 * stored under that app's key. The rows therefore show that list as it is held, not a snapshot.
 */
package com.calrarix.notification.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrarix.notification.sdk.ResourceIds;
import com.calrarix.notification.sdk.bean.NotifCleanItem;

import java.util.ArrayList;
import java.util.List;

public class ChildNotifAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the list it receives, which may be null;
     * getCount then reports zero.
     */
    private List<NotifCleanItem> items = new ArrayList<>();

    private Context context;

    public ChildNotifAdapter(Context context, List<NotifCleanItem> list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids are not stable if the list changes.
        return i;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ChildHolder holder;
        // A fresh row gets a new ChildHolder stored in the view's tag; a recycled row reuses the
        // holder it already carries.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceIds.layout.notif_clan_child_item, parent, false);
            holder = new ChildHolder();
            holder.contentView = (TextView) convertView.findViewById(ResourceIds.id.notif_clean_item_content);
            holder.timeView = (TextView) convertView.findViewById(ResourceIds.id.notif_clean_item_time);
            holder.pointView = convertView.findViewById(ResourceIds.id.child_item_point);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        holder.contentView.setText(items.get(pos).content);
        // getTime() must return a non-null string here, because trim is called on it.
        holder.timeView.setText(items.get(pos).getTime().trim());
        return convertView;
    }

    private static class ChildHolder {
        private TextView contentView;
        private TextView timeView;
        private View pointView;
    }
}
