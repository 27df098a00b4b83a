/*
 * Shows a list of apps, each with an icon, a label and a check image, and lets a tap toggle
 * whether that app is selected. The constructor registers the adapter as the ListView's click
 * listener, so no other setup is needed. A tap flips the item's selected flag, stores or deletes
 * the app through DatabaseManager, shows a short toast and redraws the list. getView then picks
 * the check image from the new flag. The item list is held by reference, so the caller sees the
 * flags it changes.
 */
package com.calrarix.notification.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrarix.notification.sdk.ResourceIds;
import com.calrarix.notification.sdk.bean.AppItem;
import com.calrarix.notification.sdk.bean.AppModel;
import com.calrarix.notification.sdk.data.DatabaseManager;

import java.util.List;

public class AppListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context context;

    private ListView listView;

    private List<AppItem> items;

    public AppListAdapter(ListView listView, Context context, List<AppItem> items) {
        this.context = context;
        this.items = items;
        this.listView = listView;
        // Once registered, this adapter handles row clicks; a later setOnItemClickListener on the
        // same ListView would replace it.
        this.listView.setOnItemClickListener(this);
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names a row slot, not a particular app.
        return i;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and searched. A recycled row carries its ViewHolder in its
        // tag, so every view below must be reset on each call.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResourceIds.layout.notif_select_item, parent, false);
            holder.iconView = (ImageView) convertView.findViewById(ResourceIds.id.notif_app_cion);
            holder.nameView = (TextView) convertView.findViewById(ResourceIds.id.notif_app_name);
            holder.checkView = (ImageView) convertView.findViewById(ResourceIds.id.notif_app_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.iconView.setImageDrawable(items.get(pos).getIcon());
        holder.nameView.setText(items.get(pos).getLabel());
        // Both branches set the check image, because a recycled row still shows the image from its
        // previous item.
        if (items.get(pos).isSelected()) {
            holder.checkView.setImageResource(ResourceIds.drawable.notification_btn_g_36);
        } else {
            holder.checkView.setImageResource(ResourceIds.drawable.notification_btn_e_36);
        }
        return convertView;
    }

    /**
     * One toast is reused across taps, so rapid taps update its text instead of queueing one toast
     * per tap.
     */
    private Toast toast;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A selected app becomes unselected and its package is deleted from the database. The
        // other path builds an AppModel from the label and package name and inserts it.
        if (items.get(position).isSelected()) {
            items.get(position).setSelected(false);
            if (toast == null) {
                toast = Toast.makeText(context, items.get(position).getLabel() + " notification will not be blocked", Toast.LENGTH_SHORT);
            } else {
                toast.setText(items.get(position).getLabel() + " notification will not be blocked");
            }
            DatabaseManager.getInstance(context).deleteSelectedApp(items.get(position).getPackageName());
        } else {
            if (toast == null) {
                toast = Toast.makeText(context, items.get(position).getLabel() + " notification will be blocked", Toast.LENGTH_SHORT);
            } else {
                toast.setText(items.get(position).getLabel() + " notification will be blocked");
            }
            items.get(position).setSelected(true);
            AppModel model = new AppModel();
            model.setLabel(items.get(position).getLabel());
            model.setPackageName(items.get(position).getPackageName());
            DatabaseManager.getInstance(context).insertSelectedApp(model);
        }
        // The toast is non-null here on both paths, since each branch creates or updates it.
        toast.show();
        // The redraw makes getView swap the check image for the tapped row.
        notifyDataSetChanged();
    }

    /**
     * Holds the three child views of one row, so getView skips findViewById on recycled rows.
     */
    public class ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private ImageView checkView;
    }

}
