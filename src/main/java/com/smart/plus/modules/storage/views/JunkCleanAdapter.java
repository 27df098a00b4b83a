/*
 * Drives an expandable list of junk groups, where each group header shows a title, a total size, a
 * type icon and a loading/tick selector, and each child row shows one item with its name, size,
 * icon and tick. Selection moves both ways. Toggling a child flips that item, then either clears
 * the group's checked flag or lets refreshChecked recompute it. Toggling a group flips the group
 * flag and copies it to every item. Each toggle refreshes the list and reports false to the
 * SelectionListener. The AutoExpandableListView callbacks feed a pinned header and per-group
 * states, and selection mode collapses groups and slides completed headers off screen.
 */
package com.smart.plus.modules.storage.views;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.plus.R;
import com.smart.plus.modules.storage.StorageActivity;
import com.smart.plus.modules.storage.data.BaseItem;
import com.smart.plus.modules.storage.util.DensityUtils;
import com.smart.plus.modules.storage.util.FileSizeUtils;

import java.util.ArrayList;

/**
 * The type Junk clean adapter.
 */
public class JunkCleanAdapter extends BaseExpandableListAdapter implements
		ExpandableListView.OnChildClickListener,
		AutoExpandableListView.ExpandableStateListener {

	/**
	 * Set by casting the constructor's context, so a context that is not an Activity fails with
	 * ClassCastException at construction; it is used only to obtain the inflater.
	 */
	private Activity activity;

	/**
	 * Used to collapse, select and query groups and to register this adapter as the child click
	 * listener; releaseReferences clears it.
	 */
	private AutoExpandableListView listView;

	/**
	 * Optional; while null, selection toggles are not reported.
	 */
	private SelectionListener selectionListener;

	/**
	 * The constructor replaces this empty list with the caller's list, so the adapter reads the
	 * shared list live and every position argument indexes into it.
	 */
	private ArrayList<StorageActivity.JunkGroup> groups = new ArrayList<>();

	/**
	 * Set to the position of the group header most recently bound while selection mode is on.
	 */
	private int pendingGroup = 0;

	// holder of the most recently bound child view
	private ChildViewHolder lastTag = null;

	/**
	 * While true, every notifyDataSetChanged collapses all groups, and binding a completed group
	 * header starts its slide-out animation.
	 */
	private boolean selectionMode = false;

	private LayoutInflater inflater;

    // hold the state to expand the group or not
	private SparseIntArray groupStates = new SparseIntArray();

	/**
	 * Screen width in pixels, read once at construction; animateHeaderOffset moves a header left
	 * by this plus 16 dp so it ends fully off screen.
	 */
	private final int headerOffset = DensityUtils.getScreenWidth();

	/**
	 * Assigned only when getGroupView recycles a view, not when it inflates a new one.
	 */
	private GroupViewHolder headerHolder;

	public JunkCleanAdapter(Context context, ArrayList<StorageActivity.JunkGroup> groups,
			AutoExpandableListView listView) {
		activity = (Activity) context;
		this.listView = listView;
        this.groups = groups;
        inflater = LayoutInflater.from(activity);
	}

    /**
     * After this call, notifyDataSetChanged does nothing because groups is null, but the other
     * methods that read groups or listView must not be called.
     */
    public void releaseReferences() {
        listView = null;
        activity = null;
        groups = null;
    }

	/**
	 * Caches a header's views in its tag so that recycled headers skip the findViewById lookups.
	 */
	public static class GroupViewHolder{
		public RelativeLayout layout;
		public TextView nameView;
		public TextView sizeView;
		public TextView unitView;
		public CacheLoadingView selectorView;
		public ImageView indicatorView;
		public ImageView arrowView;
	}

	/**
	 * Caches a child row's views in its tag for reuse in the same way.
	 */
	public static class ChildViewHolder{
		public RelativeLayout layout;
		public TextView name;
		public TextView size;
		public TextView unit;
		public ImageView selector;
		public ImageView icon;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).items.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		// make the data in this position final
		final BaseItem item = groups.get(groupPosition).items.get(childPosition);

		final ChildViewHolder viewHolder;
		// A recycled view must be one this method inflated, because its tag is cast to
		// ChildViewHolder.
		if (convertView != null) {
			viewHolder = (ChildViewHolder) convertView.getTag();
		} else {
			// use the layout to create view
			convertView = inflater.inflate(R.layout.junk_clean_groupitem, parent, false);
			viewHolder = new ChildViewHolder();

			viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.listitemlayout);
			viewHolder.name = (TextView) convertView.findViewById(R.id.cacheName);
			viewHolder.size = (TextView) convertView.findViewById(R.id.fileSize);
			viewHolder.unit = (TextView) convertView.findViewById(R.id.clean_item_unit);
			viewHolder.selector = (ImageView) convertView.findViewById(R.id.selector);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.junkicon);
			convertView.setTag(viewHolder);
		}

		// set all data for this item
		// in group 4, items without a name are hidden
		if (groupPosition == 4) {
			if (TextUtils.isEmpty(item.getName())){
				convertView.setVisibility(View.INVISIBLE);
			}else{
				convertView.setVisibility(View.VISIBLE);
			}
		}else{
			// Set explicitly because a recycled row may still be INVISIBLE from a nameless group-4
			// item.
			convertView.setVisibility(View.VISIBLE);
		}

		viewHolder.name.setText(item.getName());
		// The item size is scaled by 1024 before formatting and truncated to long, so a size of
		// 2.5 is passed as 2560.
		String[] sizeParts = FileSizeUtils.formatSizeParts((long)(item.getSize() * 1024.0));
		viewHolder.size.setText(sizeParts[0] + "");
		viewHolder.unit.setText(sizeParts[1] + "");

		lastTag = viewHolder;

		// A new listener is attached on each bind, replacing the recycled one, so the click acts
		// on this row's item and group; deselecting clears the group flag at once, while selecting
		// lets refreshChecked decide whether the whole group is now checked.
		viewHolder.selector.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d("wwq", "---------------------------");
				boolean toCheckStatus = item.isSelected() ? false : true;
				item.setSelected(toCheckStatus);
				if (!toCheckStatus) {
					groups.get(groupPosition).checked = false;
				} else {
					groups.get(groupPosition).refreshChecked();
				}
				// Rebinds the rows so the group header tick follows the new group flag; in
				// selection mode it also collapses every group.
				notifyDataSetChanged();

				if (item.isSelected()) {
					lastTag.selector.setImageResource(R.drawable.tick_btn_w_44);
				} else {
					lastTag.selector.setImageResource(R.drawable.ntick_btn_w_44);
				}

				if (selectionListener!= null){
					selectionListener.onSelectionChanged(false);
				}
			}
		});

		// The tick is set on every bind because a recycled holder still shows the previous item's
		// state.
		if (item.isSelected()) {
			viewHolder.selector.setImageResource(R.drawable.tick_btn_w_44);
		} else {
			viewHolder.selector.setImageResource(R.drawable.ntick_btn_w_44);
		}
		ImageView iconImageView = (ImageView) convertView.findViewById(R.id.junkicon);
        Bitmap icon = item.getIcon();
        // Clearing the drawable stops a recycled row from showing the previous item's icon.
        if (icon != null) {
            iconImageView.setImageBitmap(icon);
        } else {
            iconImageView.setImageDrawable(null);
        }
		return convertView;
	}

	/**
	 * Maps group types 0 to 4 to their icons; any other value leaves the icon the view already
	 * had.
	 */
	private void setHeaderIcon(GroupViewHolder viewHolder, int position){
		switch (position){
		case 0:
			viewHolder.indicatorView.setImageResource(R.drawable.cachetick_ico_w_44);
			break;
		case 1:
			viewHolder.indicatorView.setImageResource(R.drawable.obsolete_ico_w_44);
			break;
		case 2:
			viewHolder.indicatorView.setImageResource(R.drawable.residual_ico_w_44);
			break;
		case 3:
			viewHolder.indicatorView.setImageResource(R.drawable.ad_ico_w_44);
			break;
		case 4:
			viewHolder.indicatorView.setImageResource(R.drawable.memory_ico_w_44);
			break;
		default:
			break;
		}
	}

	/**
	 * Entering or leaving selection mode rebinds the list at once, so the collapse and the header
	 * slide-out run immediately.
	 */
	public void setSelectionMode(boolean state){
		this.selectionMode = state;
		notifyDataSetChanged();
	}

	// does nothing while there are no groups
	@Override
	public void notifyDataSetChanged() {
		// The null check also covers the state after releaseReferences.
		if (groups != null && groups.size() != 0) {
			if (selectionMode){
				for(int i=0; i<groups.size(); i++){
					// Runs on every refresh while in selection mode, including the refreshes fired
					// by selection clicks.
					listView.collapseGroup(i);
				}
			}
			super.notifyDataSetChanged();
		}
	}

	/**
	 * ************************************************ The methods below are default
	 * overrides.***************************************************
	 */

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
							 ViewGroup parent) {
		final StorageActivity.JunkGroup junkGroup = groups.get(groupPosition);

		GroupViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (GroupViewHolder) convertView.getTag();
			headerHolder = viewHolder;
		} else {
			convertView = inflater.inflate(R.layout.junk_clean_headeritem, parent, false);

			viewHolder = new GroupViewHolder();
			viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.pinnedheaderlayout);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.headerName);
			viewHolder.sizeView = (TextView) convertView.findViewById(R.id.fileSize);
			viewHolder.unitView = (TextView) convertView.findViewById(R.id.clean_header_total_unit);
			viewHolder.selectorView = (CacheLoadingView) convertView.findViewById(R.id.selector);
			viewHolder.indicatorView = (ImageView) convertView.findViewById(R.id.indicator);
			viewHolder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);

			convertView.setTag(viewHolder);
		}

		// set all data for this item
		// group 5 is always hidden
		if (groupPosition == 5) {
			// Returns without binding data or listeners, so a hidden group-5 header keeps whatever
			// content its recycled view had.
			convertView.setVisibility(View.INVISIBLE);
		}else{
			convertView.setVisibility(View.VISIBLE);

			// The icon follows the group's type field, not its list position.
			setHeaderIcon(viewHolder, junkGroup.type);
			viewHolder.nameView.setText(junkGroup.title);
			// Multiplying by 1024L makes the product long before formatting.
			String[] sizeParts = FileSizeUtils.formatSizeParts(junkGroup.size * 1024L);
			// An empty group shows "0 B" once its scan is complete and blank text while it is
			// still loading.
			if (junkGroup.size <= 0) {
				if (junkGroup.complete){
					viewHolder.sizeView.setText("0");
					viewHolder.unitView.setText("B");
				}else{
					viewHolder.sizeView.setText("");
					viewHolder.unitView.setText("");
				}
			} else {
				viewHolder.sizeView.setText(sizeParts[0] + "");
				viewHolder.unitView.setText(sizeParts[1] + "");
			}

			// Only completed groups get the click listener, selection-mode handling, tick image
			// and arrow.
			if (junkGroup.complete) {
				if (!viewHolder.selectorView.getFinishLoading()) {
					viewHolder.selectorView.setFinishLoading(true);
				}

				viewHolder.selectorView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The group flag is flipped and copied to every item, so a partly selected
						// group becomes either fully selected or fully cleared.
						junkGroup.checked = junkGroup.checked ? false : true;
						for (BaseItem item : junkGroup.items) {
							item.setSelected(junkGroup.checked);
						}

						notifyDataSetChanged();

						if (selectionListener != null) {
							selectionListener.onSelectionChanged(false);
						}
					}
				});

				if(selectionMode){
					// State 1 comes from setGroupState; such a group is selected and collapsed
					// before its header slides out.
					if(getGroupState(groupPosition) == 1){
						listView.setSelectedGroup(groupPosition);
						listView.collapseGroup(groupPosition);
					}
					pendingGroup = groupPosition;
					// The holder is captured now because the delayed runnable runs after this bind
					// returns.
					final GroupViewHolder capturedHolder = viewHolder;
					// stagger the slide-out animation per group
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// The delay grows by 50 ms per position, so group 0 starts at once and
							// group 3 starts after 150 ms.
							animateHeaderOffset(capturedHolder);
						}
					}, 50 * groupPosition);
				}

				// The tick is shown only after the group has been scanned; before that, the
				// selector keeps its loading look.
				if (junkGroup.scanned) {
					if (junkGroup.checked) {
						viewHolder.selectorView.setImageResource(R.drawable.tick_btn_w_44);
					} else {
						viewHolder.selectorView.setImageResource(R.drawable.ntick_btn_w_44);
					}
				}
				if (isExpanded) {
					viewHolder.arrowView.setImageResource(R.drawable.arrow_down_w_23);
				} else {
					viewHolder.arrowView.setImageResource(R.drawable.arrow_right_w_23);
				}
			}
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		// Pinned-header state: 2 (pushed up) for the last child (with 3 children, position 2), 0
		// (gone) for position -1 in a collapsed group, and 1 (visible) otherwise.
		int childCount = getChildrenCount(groupPosition);
		// The childCount check matters because in an empty group childCount - 1 is -1, which would
		// otherwise make the group row itself report state 2.
		if ((childCount != 0) && (childPosition == (childCount - 1))) {
			return 2;
		} else if ((childPosition == -1)
				&& (!listView.isGroupExpanded(groupPosition))) {
			return 0;
		}
		return 1;
	}

	/**
	 * Builds a new holder on each call instead of using a tag, marks loading as finished and shows
	 * the size parts even when the size is zero or below.
	 */
	@Override
	public void bindHeaderView(View view, int groupPosition,
			int childPosition, int alpha) {
		final StorageActivity.JunkGroup junkGroup = groups.get(groupPosition);
		GroupViewHolder viewHolder = new GroupViewHolder();
		viewHolder.nameView = (TextView) view.findViewById(R.id.headerName);
		viewHolder.sizeView = (TextView) view.findViewById(R.id.fileSize);
		viewHolder.unitView = (TextView) view.findViewById(R.id.clean_header_total_unit);
		viewHolder.selectorView =(CacheLoadingView) view.findViewById(R.id.selector);
		viewHolder.indicatorView = (ImageView) view.findViewById(R.id.indicator);

		viewHolder.selectorView.setFinishLoading(true);
		viewHolder.nameView.setText(junkGroup.title);
		String[] sizeParts = FileSizeUtils.formatSizeParts(junkGroup.size * 1024L);
		viewHolder.sizeView.setText(sizeParts[0] + "");
		viewHolder.unitView.setText(sizeParts[1] + "");
		if (junkGroup.checked) {
			viewHolder.selectorView.setImageResource(R.drawable.tick_btn_w_44);
		} else {
			viewHolder.selectorView.setImageResource(R.drawable.ntick_btn_w_44);
		}

		// set header icon
		setHeaderIcon(viewHolder, junkGroup.type);

		// Needed because the texts changed on a view that is drawn as a pinned header.
		view.requestLayout();
		// Registers this adapter as the child click listener again on each header bind.
		listView.setOnChildClickListener(this);
	}

	@Override
	public void setGroupState(int groupPosition, int state) {
		// Values are read back by getGroupState; selection-mode binding acts on 1.
		groupStates.put(groupPosition, state);
	}

	@Override
	public int getGroupState(int groupPosition) {
		// Positions that were never stored read as 0.
		if(groupStates.indexOfKey(groupPosition) >= 0) {
			return groupStates.get(groupPosition);
		}else{
			return 0;
		}
	}

	/**
	 * Does the same flip as the header click, but it also sets the selector image on the given
	 * view directly before refreshing the list.
	 */
	@Override
	public void toggleGroupSelection(View view, int targetGroup) {
		StorageActivity.JunkGroup junkGroup = groups.get(targetGroup);
		CacheLoadingView selectorView = (CacheLoadingView) view.findViewById(R.id.selector);

		junkGroup.checked = junkGroup.checked ? false : true;
		for (BaseItem item : junkGroup.items) {
			item.setSelected(junkGroup.checked);
		}

		if (junkGroup.checked) {
			selectorView.setImageResource(R.drawable.tick_btn_w_44);
		} else {
			selectorView.setImageResource(R.drawable.ntick_btn_w_44);
		}

		notifyDataSetChanged();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		// Uses the same toggle rule as the child selector listener.
		BaseItem item = groups.get(groupPosition).items.get(childPosition);

		boolean toCheckStatus = item.isSelected() ? false : true;
		item.setSelected(toCheckStatus);
		if (!toCheckStatus) {
			groups.get(groupPosition).checked = false;
		} else {
			groups.get(groupPosition).refreshChecked();
		}
		if(selectionListener!=null){
			selectionListener.onSelectionChanged(false);
		}
		notifyDataSetChanged();
		// Returning true marks the click as consumed.
		return true;
	}

	public void setSelectionListener(SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	/**
	 * Animates the header's x from 0 to minus (screen width plus 16 dp) over 500 ms. With a 1080
	 * px screen and 16 dp equal to 48 px, it ends at -1128.
	 */
	public void animateHeaderOffset(final GroupViewHolder holder){
		ValueAnimator animator = ValueAnimator.ofInt(0,
				(-headerOffset - DensityUtils.dpToPx(16.0F)));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
			int val = (Integer)animation.getAnimatedValue();
				holder.layout.setX(val);
			}
		});
		animator.setDuration(500);
		animator.start();
	}
}
