/*
 * Runs a junk-clean screen with two entry paths. When TimeUtils reports the key clean_current_time
 * as expired, it slides in five category headers one after another and then starts a JunkCleaner
 * scan. JunkScanCallback fills the first five of six JunkGroup entries shown in an expandable list
 * and widens a progress bar. Otherwise it only slides up a tick panel. Pressing clean records the
 * time, sums the selected sizes, opens a bin lid and flies app icons into it; the last icon posts
 * MSG_SHOW_CLEANED to uiHandler, which closes the lid, fades the bin and raises the result panel.
 * Animators gathered in runningAnimators and messages pending in uiHandler are what onDestroy
 * cancels.
 */
package com.smart.plus.modules.storage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.calrarix.audience.unionsdk.view.TextViewNoPadding;
import com.smart.plus.R;
import com.smart.plus.base.BaseActivity;
import com.smart.plus.common.AppContext;
import com.smart.plus.util.Logger;
import com.smart.plus.modules.cpucool.view.TickView;
import com.smart.plus.modules.storage.apps.AppEntity2;
import com.smart.plus.modules.storage.apps.AppListUtils;
import com.smart.plus.modules.storage.data.BaseItem;
import com.smart.plus.modules.storage.data.InstalledAppItem;
import com.smart.plus.modules.storage.util.CleanCallback;
import com.smart.plus.modules.storage.util.DensityUtils;
import com.smart.plus.modules.storage.util.FileDataSource;
import com.smart.plus.modules.storage.util.FileSizeUtils;
import com.smart.plus.modules.storage.util.JunkCleaner;
import com.smart.plus.modules.storage.util.TimeUtils;
import com.smart.plus.modules.storage.views.AutoExpandableListView;
import com.smart.plus.modules.storage.views.JunkCleanAdapter;
import com.smart.plus.modules.storage.views.JunkView;
import com.smart.plus.modules.storage.views.SelectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Acts as its own click listener for the back and clean buttons and as the adapter's
 * SelectionListener, so both routes read and change the same junkGroups state.
 */
public class StorageActivity extends BaseActivity implements
		View.OnClickListener, SelectionListener {
	private RelativeLayout searchingLayout;
	private JunkCleanAdapter junkAdapter;
	private JunkCleaner junkScanner;
	/**
	 * Indexed by the type given in initJunkList, 0 to 5. JunkScanCallback writes cache results to
	 * 0, apk to 1, residual to 2, path to 3 and process to 4, so reordering initJunkList would
	 * send results to the wrong group.
	 */
	private ArrayList<JunkGroup> junkGroups = new ArrayList<JunkGroup>();
	private Map<Integer, JunkView> junkViews = new HashMap<Integer, JunkView>();
	private LinearLayout adContainer;
	private RelativeLayout totalInfoLayout;
	private TextViewNoPadding totalSizeView, sizeUnitView;
	/**
	 * Sum of selected item sizes as computed by computeSelectedSize, without the 1024 factor the
	 * size labels apply; it feeds the result size text.
	 */
	private long totalSize = 0;
	private AutoExpandableListView expandableList;
	/**
	 * Boxed flag, unboxed in onClick; set true when the header sequence starts the scanner and set
	 * false on the main thread in onFinished.
	 */
	private Boolean scanRunning = Boolean.valueOf(false);
	public static final int MSG_SHOW_CLEANED = 1;
	public static final int MSG_SCAN_FAKE_DELAY = 2;
	public static final int MSG_SHOW_RESULT_VIEW = 3;
	public static final int MSG_FINISH_COMPLETE = 4;
	public static final int MSG_SCAN_FINISHED = 5;
	public static final int MSG_COMPUTE_TOTAL_SIZE = 6;
	public static final int MSG_UPDATE_APP_LIST = 7;
	private TextView scanProgressBar;
	private RelativeLayout initLayout;
	private TextView cleanFilePath;
	public TextView headerName;
	private RelativeLayout cleanButtonLayout;
	private TextView cleanButtonText;
	private int stage = 5;
	private RelativeLayout backButton;
	/**
	 * Icons for the fly-in: replaced in onCreate with 3 or 4 entries from
	 * AppListUtils.getSystemApps, then extended by startCleanAnimation with one entry per memory
	 * item.
	 */
	private ArrayList<AppEntity2> cleanedItems=new ArrayList<AppEntity2>();
	private ArrayList<AppEntity2> selectedItems=new ArrayList<AppEntity2>();
	public ImageView indicatorIcon;
	private RelativeLayout optimalLayout;
	private TickView optimalTick;
	private TextView backTitle;
	/**
	 * Replaced by the list from the latest onProcessUpdate, which by then also holds the appended
	 * InstalledAppItem.
	 */
	private List<BaseItem> memoryItems = new ArrayList<BaseItem>();
	/**
	 * Every ValueAnimator registered here is cancelled in onDestroy if it is still running.
	 */
	private List<ValueAnimator> runningAnimators = new ArrayList<ValueAnimator>();
	LinearLayout itemContainer;
	/**
	 * A quarter of totalSize, set in computeSelectedSize; for example 8000 gives 2000.
	 */
	long animationStep = 0L;
	private ImageView scanIndicator;

	// clean result
	private RelativeLayout resultAnimBg;
	private RelativeLayout appContainer;
	private LinearLayout cleanResultLayout;
	private RelativeLayout cleanResultSizeLayout;
	private RelativeLayout residualBg;
	private ImageView residualOpenIcon;
	private TextView cleanResultSizeValue;
	private TextView resultSizeText;
	private TickView finishedTick;
	private TextView resultSizeDetail;
	private ValueAnimator headerAnimator;
	private TextView cleanResultDesc;
	private long initialTotalSize = 0L;
	/**
	 * Created while the activity is constructed on the main thread, so every case runs there and
	 * may touch views. Being public, other code can post these message codes to it.
	 */
	public Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				return;
			case MSG_SHOW_CLEANED:
				cleanResultDesc.setText("Cleaned");
				playResultAnimation();

				return;
			// Shows the indicator, then moves on to the cleaned state 100 ms later.
			case MSG_SCAN_FAKE_DELAY:
				scanIndicator.setVisibility(View.VISIBLE);
				uiHandler.sendEmptyMessageDelayed(MSG_SHOW_CLEANED, 100L);

				return;
			// Drops pending cleaned and fake-delay messages so the result sequence does not start
			// twice, then reruns the clean animation.
			case MSG_SHOW_RESULT_VIEW:
				uiHandler.removeMessages(MSG_SHOW_CLEANED);
				uiHandler.removeMessages(MSG_SCAN_FAKE_DELAY);
				resultAnimBg.setVisibility(View.VISIBLE);
				resultSizeText.setText(FileSizeUtils.formatSize(totalSize));
				startCleanAnimation();

				return;
			case MSG_FINISH_COMPLETE:
				finish();
				return;
			// Same stop path as the back button: the listener is detached before cancel so the
			// scanner sends no more updates, then a fresh callback runs onFinished to mark all
			// groups done and show the clean button.
			case MSG_SCAN_FINISHED:
				if (junkScanner != null) {
					junkScanner.setListener(null);
					junkScanner.cancel();
					new JunkScanCallback().onFinished();
				}
				return;
			}

		};
	};
	/**
	 * Screen size in pixels, read once when the activity is constructed.
	 */
	private int screenHeight = DensityUtils.getScreenHeight();
	/**
	 * Full width the scan progress bar reaches at 100 scanned items.
	 */
	private final int progressMaxWidth = DensityUtils.getScreenWidth();
	/**
	 * Count of onItemScanned calls; each adds one percent of progressMaxWidth to the bar.
	 */
	private int scanProgress = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.junk_clean_content);
		searchingLayout = (RelativeLayout) findViewById(R.id.searching_layout);
		adContainer = (LinearLayout) findViewById(R.id.adview);
		totalInfoLayout = (RelativeLayout) findViewById(R.id.total_info);
		totalSizeView = (TextViewNoPadding) findViewById(R.id.total_size_view);
		sizeUnitView = (TextViewNoPadding) findViewById(R.id.size_unit_view);
		backButton = (RelativeLayout) findViewById(R.id.rlBack);
		initLayout = (RelativeLayout) findViewById(R.id.init_rl_view);
		scanProgressBar = (TextView) findViewById(R.id.clean_file_path_bg);
		expandableList = (AutoExpandableListView) findViewById(R.id.pinnedheaderlistview);
		cleanFilePath = (TextView) findViewById(R.id.clean_file_path);
		cleanButtonLayout = (RelativeLayout) findViewById(R.id.cleanBtn);
		cleanButtonText = (TextView) findViewById(R.id.cleanTv);
		cleanResultSizeLayout = (RelativeLayout) findViewById(R.id.rl_clean_result_size);
		optimalLayout = (RelativeLayout) findViewById(R.id.clean_optimal_layout);
		optimalTick = (TickView) findViewById(R.id.clean_optimal_tick);
		backTitle = (TextView) findViewById(R.id.clean_back_title);
		backButton.setOnClickListener(this);
		cleanButtonText.setOnClickListener(this);
		stage = 5;
		bindResultViews();
		// A clean time that has not yet expired skips the scan and only shows the tick panel.
		if (TimeUtils.isExpired("clean_current_time")) {
			initJunkList();
			optimalLayout.setVisibility(View.GONE);
			initLayout.setVisibility(View.VISIBLE);
			// nextInt(2) gives 0 or 1, so 3 or 4 system apps are fetched as icons for the fly-in
			// animation.
			int count = new Random().nextInt(2) + 3;
			 cleanedItems =
			 AppListUtils.getSystemApps(count);
			 Logger.log("dev", "runApp2:   "+cleanedItems.size());
		} else {
			initLayout.setVisibility(View.GONE);
			if (adContainer != null) {
			}
			startEntryAnimation();
		}
	}


	private void bindResultViews() {
		resultAnimBg = (RelativeLayout) findViewById(R.id.claan_result_anim_bg);
		appContainer = (RelativeLayout) findViewById(R.id.app_container);
		cleanResultLayout = (LinearLayout) findViewById(R.id.clean_result_ll);
		residualBg = (RelativeLayout) findViewById(R.id.residualBg);
		residualOpenIcon = (ImageView) findViewById(R.id.ivResidualOpen);
		finishedTick = (TickView) findViewById(R.id.iv_clean_finished);
		cleanResultSizeValue = (TextView) findViewById(R.id.clean_result_size);
		resultSizeDetail = (TextView) findViewById(R.id.clean_result_unit);
		cleanResultDesc = (TextView) findViewById(R.id.clean_result_desc);
	}

	/**
	 * Must run before any scan: the groups, adapter and scanner it sets up are used by the
	 * callbacks and by initItemContainer. It calls initItemContainer last, and that header chain
	 * is what eventually starts the scan.
	 */
	private void initJunkList() {
		junkGroups.add(new JunkGroup(
				getString(R.string.app_cache_junk), 0));
		junkGroups.add(new JunkGroup(
				getString(R.string.apk_cache_junk), 1));
		junkGroups.add(new JunkGroup(
				getString(R.string.res_cache_junk), 2));
		junkGroups.add(new JunkGroup(
				getString(R.string.ad_cache_junk), 3));
		junkGroups.add(new JunkGroup(getString(R.string.mem_cache_junk),
				4));
		// Sixth group with an empty title. No scan callback writes to it, and onFinished marks it
		// scanned but not complete.
		junkGroups.add(new JunkGroup(
				"", 5));

		expandableList.setHeaderView(getLayoutInflater().inflate(
				R.layout.junk_clean_headeritem, expandableList, false));
		junkAdapter = new JunkCleanAdapter(this, junkGroups, expandableList);
		expandableList.setAdapter(junkAdapter);
		// Kept disabled during the scan; onFinished enables it.
		expandableList.setEnabled(false);
		junkAdapter.setSelectionListener(this);
		// Toggles the tapped item, recomputes the group's all-selected flag, redraws the list and
		// refreshes the size labels. Returning false leaves the event to the list's default
		// handling.
		expandableList.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent,
					View view, int pos, int sub, long id) {
				JunkGroup junkGroup = junkGroups.get(pos);
				BaseItem item = junkGroup.items.get(sub);
				item.setSelected(!item.isSelected());
				junkGroup.refreshChecked();
				junkAdapter.notifyDataSetChanged();
				onSelectionChanged(false);
				return false;
			}
		});
		// The scanner keeps a JunkScanCallback as its listener; its updates are what fill
		// junkGroups.
		FileDataSource ds = new FileDataSource(getApplicationContext());
		junkScanner = new JunkCleaner(this,
				ds);
		junkScanner.setListener(new JunkScanCallback());
		initItemContainer();

	}

	/**
	 * Sums only selected items, so a deselected item adds nothing; with nothing selected,
	 * totalSize and animationStep are both 0.
	 */
	private void computeSelectedSize() {
		long size = 0;
		for (JunkGroup group : junkGroups) {
			for (BaseItem item : group.items) {
				if (item.isSelected()) {
					size += item.getSize();
				}
			}
		}
		totalSize = size;
		animationStep = totalSize / 4;
		initialTotalSize = totalSize;
		uiHandler.sendEmptyMessageDelayed(MSG_COMPUTE_TOTAL_SIZE, 300L);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// While a scan runs, item icons are recycled and the scanner is stopped before finishing;
		// after the scan only finish is called.
		case R.id.rlBack:
			if (scanRunning) {
				for (JunkGroup group : junkGroups) {
					for (BaseItem item : group.items) {
						item.recycleIcon();
					}
				}
				if (junkScanner != null) {
					junkScanner.setListener(null);
					junkScanner.cancel();
					new JunkScanCallback().onFinished();
				}
			}
			finish();
			break;
		// Order here: switch the adapter to selection mode, store the clean time that onCreate
		// checks with isExpired, start the on-screen sequence, then ask the scanner to clean the
		// selected items.
		case R.id.cleanTv:
			
			junkAdapter.setSelectionMode(true);
			TimeUtils.recordTime("clean_current_time");
			startCleanAnimation();
			junkScanner.cleanSelected();
			break;
		default:
			break;
		}
	}

	/**
	 * computeSelectedSize runs first because the size text below reads the totalSize it sets.
	 */
	private void startCleanAnimation() {
		computeSelectedSize();
		resultAnimBg.setVisibility(View.VISIBLE);
		backTitle.setText("Junk Files");
		resultSizeDetail.setText("" + FileSizeUtils.formatSize(totalSize));
		cleanResultDesc.setText("Cleaning");
		backButton.setVisibility(View.VISIBLE);
		// Each call appends, so calling this method twice adds the memory items twice.
		for (int i = 0; i < memoryItems.size(); i++) {
			cleanedItems.add(new AppEntity2(memoryItems
					.get(i).getName(), new BitmapDrawable(memoryItems.get(i)
					.getIcon())));
		}
		startResultRotation(cleanedItems);

	}

	/**
	 * Slides the tick panel up from the bottom edge to y 0 while fading it in, both over 1000 ms;
	 * both animators are registered so onDestroy can cancel them.
	 */
	public void startEntryAnimation() {
		backTitle.setText("Junk Files");
		optimalLayout.setVisibility(View.VISIBLE);
		optimalTick.startAnimation();
		ValueAnimator yAnimator = ValueAnimator.ofFloat(
				DensityUtils.getScreenHeight(), 0).setDuration(1000L);
		yAnimator.addUpdateListener(new AnimatorUpdateListener() {

			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				optimalLayout.setY(((Float) valueAnimator
						.getAnimatedValue()).floatValue());
			}
		});
		ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0, 1).setDuration(
				1000L);
		alphaAnimator.addUpdateListener(new AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				optimalLayout.setAlpha(((Float) valueAnimator
						.getAnimatedValue()).floatValue());
			}
		});
		alphaAnimator.start();
		yAnimator.start();
		runningAnimators.add(alphaAnimator);
		runningAnimators.add(yAnimator);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if ((headerAnimator != null) && (headerAnimator.isRunning())) {
			// Without its listener, the cancel slides in no further header and starts no scan.
			headerAnimator.removeAllListeners();
			headerAnimator.cancel();
		}
		// Drops every pending message and runnable so no delayed handler code runs against views
		// of a finished activity.
		uiHandler.removeCallbacksAndMessages(null);
		// Recycles item icons in every group; when no scan ran the groups are empty and this loop
		// does nothing.
		for (JunkGroup group : junkGroups) {
			for (BaseItem item : group.items) {
				item.recycleIcon();
			}
		}
		// Cancel runs before the listeners are removed, so each AnimatorListener still gets its
		// end callback; removeAllListeners leaves update listeners attached.
		if ((runningAnimators != null) && (0 < runningAnimators.size())) {
			for (int i = 0; i < runningAnimators.size(); i++) {
				if ((runningAnimators.get(i) != null)
						&& (runningAnimators.get(i)
								.isRunning())) {
					runningAnimators.get(i).cancel();
					runningAnimators.get(i).removeAllListeners();
				}
			}
		}
		// junkScanner exists only when initJunkList ran, so the adapter release and the ad view
		// clearing happen only on that path.
		if (junkScanner != null) {
			junkScanner.cancel();
			junkAdapter.releaseReferences();
			stage = 0;
			if (adContainer != null) {
				adContainer.removeAllViews();
				adContainer = null;
			}
		}

	}

	/**
	 * Recomputes the label from all selected items on every change; isLockItem is not read. The
	 * sum is multiplied by 1024 before formatSizeParts splits it into number and unit text.
	 */
	@Override
	public void onSelectionChanged(boolean isLockItem) {
		long size = 0L;
		for (JunkGroup group : junkGroups) {
			for (BaseItem item : group.items) {
				if (item.isSelected()) {

					size += item.getSize();
				}
			}
		}
		String[] sizeParts = FileSizeUtils
				.formatSizeParts(1024L * size);
		totalSizeView.setText(sizeParts[0]);
		sizeUnitView.setText(sizeParts[1]);

	}

	/**
	 * Home goes to onBackPressed, which finishes, and then falls out of the switch to return true;
	 * other items go to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		default:
			return super.onOptionsItemSelected(menuItem);
		case android.R.id.home:

			onBackPressed();

		}

		return true;

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Opens the bin lid: turns residualOpenIcon to -135 degrees over one second and holds it there
	 * with fill-after, and its end starts the icon flight. The listener is set right after
	 * startAnimation, before the first frame runs the animation.
	 */
	private void startResultRotation(final ArrayList<AppEntity2> items) {
		// The pivot x type is ABSOLUTE, so 0.7 is in pixels from the left edge, while the pivot y
		// is 70% of the icon's height.
		RotateAnimation rotateAnim = new RotateAnimation(0f, -135f,
				Animation.ABSOLUTE, 0.7f, Animation.RELATIVE_TO_SELF,
				0.7f);
		rotateAnim.setDuration(1000);
		rotateAnim.setFillAfter(true);
		residualOpenIcon.startAnimation(rotateAnim);
		rotateAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animateItemsToTarget(items);

			}
		});
	}

	/**
	 * Turns the lid back from -135 to 0 degrees with the same pivot, then fades residualBg out
	 * over one second. When the fade ends it hides the background and starts the tick and result
	 * panel animations.
	 */
	private void playResultAnimation() {
		RotateAnimation rotateAnim = new RotateAnimation(-135f, 0f,
				Animation.ABSOLUTE, 0.7f, Animation.RELATIVE_TO_SELF,
				0.7f);
		rotateAnim.setDuration(1000);
		rotateAnim.setFillAfter(true);
		residualOpenIcon.startAnimation(rotateAnim);
		rotateAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1, 0)
						.setDuration(1000L);
				alphaAnimator
						.addUpdateListener(new AnimatorUpdateListener() {
							public void onAnimationUpdate(
									ValueAnimator valueAnimator) {
								residualBg
										.setAlpha(((Float) valueAnimator
												.getAnimatedValue())
												.floatValue());
							}
						});
				alphaAnimator.addListener(new AnimatorListenerAdapter() {
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						residualBg.setVisibility(View.GONE);
						finishedTick.setVisibility(View.VISIBLE);
						finishedTick.startAnimation();
						// startY is the panel's position when the fade ends; onAnimationStart puts
						// the panel back there just before the first update moves it.
						final float startY = cleanResultLayout.getY();
						// Moves the result panel from 60% of the screen height minus 10dp up to a
						// quarter of the height in 800 ms, with integer division. For example,
						// height 1920 with 10dp as 30 px runs from 1122 to 480.
						ValueAnimator yAnimator = ValueAnimator
								.ofFloat(
										screenHeight * 6 / 10
												- DensityUtils.dpToPx(10f),
										screenHeight / 4).setDuration(800L);
						yAnimator
								.addUpdateListener(new AnimatorUpdateListener() {

									public void onAnimationUpdate(
											ValueAnimator valueAnimator) {
										cleanResultLayout
												.setY(((Float) valueAnimator
														.getAnimatedValue())
														.floatValue());
									}
								});
						yAnimator
								.addListener(new AnimatorListenerAdapter() {
									public void onAnimationEnd(
											Animator animator) {
										super.onAnimationEnd(animator);
									}

									public void onAnimationStart(
											Animator animator) {
										super.onAnimationStart(animator);
										cleanResultLayout.setY(startY);
									}
								});
						ValueAnimator alphaAnimator = ValueAnimator
								.ofFloat(0, 1).setDuration(800L);
						alphaAnimator
								.addUpdateListener(new AnimatorUpdateListener() {

									public void onAnimationUpdate(
											ValueAnimator valueAnimator) {
										finishedTick
												.setAlpha(((Float) valueAnimator
														.getAnimatedValue())
														.floatValue());
									}
								});
						alphaAnimator.addListener(new AnimatorListenerAdapter() {
							public void onAnimationEnd(
									Animator animation) {
								super.onAnimationEnd(animation);
							}

							public void onAnimationStart(
									Animator animation) {
								super.onAnimationStart(animation);
							}
						});
						yAnimator.start();
						alphaAnimator.start();
						runningAnimators.add(yAnimator);
						runningAnimators.add(alphaAnimator);
					};
				});
				alphaAnimator.start();
			}
		});
	}

	/**
	 * Flies each named app icon from a random spot near the top of the screen towards the bin and
	 * fades it out. The target point is the horizontal centre plus 10dp and 140dp above the bottom
	 * edge. Each icon stops 40dp up and left of that point, one icon size. With no named items
	 * nothing starts and MSG_SHOW_CLEANED is never sent, so the result animation does not
	 * play.
	 */
	private void animateItemsToTarget(final ArrayList<AppEntity2> items) {
		Point point = new Point(AppListUtils.getScreenWidth() / 2
				+ AppListUtils.dpToPx(10F),
				AppListUtils.getScreenHeight()
						- DensityUtils.dpToPx(140f));
		final ArrayList<AnimatorSet> animatorSets = new ArrayList<AnimatorSet>();
		ArrayList<Integer> integers = new ArrayList<Integer>();
		// Counts items with a non-empty app name; icons are then built for the first that many
		// positions in items.
		int availableSlots = 0;
		for (int i = 0; i < items.size(); i++) {
			if (!TextUtils.isEmpty(items.get(i).getAppName())) {
				availableSlots++;
			}
		}
		int remaining = availableSlots;
		// Splits the count into batches: each pass adds a batch of 1, and a leftover of 1 is added
		// at the end. So n named items yield n batches of one icon each; for example 3 gives [1,
		// 1, 1].
		while (true) {
			if (remaining < 2) {
				if (remaining != 0) {
					integers.add(Integer.valueOf(remaining));
				}

				for (int k = 0; k < availableSlots; k++) {

					final ImageView icon = new ImageView(AppContext.getContext());

					icon.setScaleType(ScaleType.FIT_XY);
					// Uses the entry's own drawable; the view is 40dp square and FIT_XY stretches
					// the drawable to fill it.
					icon.setImageDrawable(items.get(k).getAppIcon());

					android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(
							AppListUtils.dpToPx(40F),
							AppListUtils.dpToPx(40F));
					appContainer.addView(icon, lp);
					Point startPoint = AppListUtils.randomPoint(
							AppListUtils.getScreenWidth(),
							AppListUtils.dpToPx(50F));
					new Random();
					icon.setX(startPoint.x);
					icon.setY(startPoint.y);
					// Hidden until its set starts, so icons waiting on a later delay do not show
					// at their start spot.
					icon.setVisibility(View.GONE);
					AnimatorSet animSet = new AnimatorSet();
					ValueAnimator xAnim = ValueAnimator
							.ofFloat(
									startPoint.x,
									point.x
											- AppListUtils.dpToPx(40F));
					xAnim.addUpdateListener(new AnimatorUpdateListener() {
						public void onAnimationUpdate(
								ValueAnimator valueAnimator) {
							icon.setX(((Float) valueAnimator
									.getAnimatedValue()).floatValue());
						}
					});
					xAnim.setDuration(1200);
					ValueAnimator yAnim = ValueAnimator
							.ofFloat(startPoint.y,
									point.y
											- AppListUtils.dpToPx(40F));
					yAnim.addUpdateListener(new AnimatorUpdateListener() {

						public void onAnimationUpdate(
								ValueAnimator valueAnimator) {
							icon.setY(((Float) valueAnimator
									.getAnimatedValue()).floatValue());
						}
					});
					yAnim.setDuration(1200);
					// Its update listener does nothing, so it only runs alongside the others for
					// the same 1200 ms.
					ValueAnimator xScaleAnim = ValueAnimator.ofFloat(1f, 0f);
					xScaleAnim.addUpdateListener(new AnimatorUpdateListener() {

						public void onAnimationUpdate(
								ValueAnimator valueAnimator) {
						}
					});
					xScaleAnim.setDuration(1200);
					ValueAnimator alphaAnim = ValueAnimator.ofFloat(1f, 0f);
					alphaAnim.addUpdateListener(new AnimatorUpdateListener() {

						public void onAnimationUpdate(
								ValueAnimator valueAnimator) {
							icon.setAlpha(((Float) valueAnimator
									.getAnimatedValue()).floatValue());
						}
					});
					alphaAnim.setDuration(1200);
					animSet.play(xAnim).with(yAnim).with(xScaleAnim)
							.with(alphaAnim);
					// On end the view is removed from appContainer, so no flown icon stays in the
					// layout.
					animSet.addListener(new AnimatorListenerAdapter() {
						public void onAnimationStart(Animator animation) {
							super.onAnimationStart(animation);
							icon.setVisibility(View.VISIBLE);
						}

						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							appContainer.removeView(icon);
						}
					});
					animSet.setInterpolator(new DecelerateInterpolator());
					animatorSets.add(animSet);
					// Only the four animators are registered, not the set; onDestroy cancels them
					// one by one.
					runningAnimators.add(xAnim);
					runningAnimators.add(yAnim);
					runningAnimators.add(alphaAnim);
					runningAnimators.add(xScaleAnim);
				}

				// With no named items there are no batches, so the method returns without posting
				// any start.
				if (integers.size() == 0)
					return;
				int startIndex = 0;

				// each batch starts 200 ms after the previous one; the last icon triggers the result
				for (int i = 0; i < integers.size(); i++) {

					int iteration = integers.get(i).intValue();
					for (int index = startIndex; index < startIndex + iteration; index++) {
						final int inIndex = index;
						uiHandler.postDelayed(new Runnable() {

							public void run() {
								animatorSets.get(inIndex).start();
								// The icon with the last index posts MSG_SHOW_CLEANED 1500 ms
								// after it starts, which lets its 1200 ms flight finish first. For
								// example, with 4 icons they start at 0, 200, 400 and 600 ms, and
								// the result shows at about 2100 ms.
								if (inIndex == animatorSets.size() - 1)
									uiHandler
											.sendEmptyMessageDelayed(
													MSG_SHOW_CLEANED, 1500L);
							}
						}, i * 200);
					}
					startIndex += iteration;
				}
				return;
			}
			integers.add(Integer.valueOf(1));
			remaining--;
		}
	}

	/**
	 * Inner class, so every instance, including the fresh ones built only to call onFinished,
	 * reads and writes the activity's fields. Each update replaces one group's item list, sets its
	 * size with totalSize and marks it complete once progress reaches 100 or more.
	 */
	public class JunkScanCallback extends CleanCallback {

		@Override
		protected void onCacheUpdate(int progress, List<BaseItem> list) {
			junkGroups.get(0).items = list;
			junkGroups.get(0).size = totalSize(list);
			if (progress >= 100) {
				junkGroups.get(0).complete = true;
			}
			refreshTotalSize();
		}

		@Override
		protected void onPathUpdate(int progress, List<BaseItem> list) {
			junkGroups.get(3).items = list;
			junkGroups.get(3).size = totalSize(list);
			if (progress >= 100) {
				junkGroups.get(3).complete = true;
			}
			refreshTotalSize();
		}

		@Override
		protected void onApkUpdate(int progress, List<BaseItem> list) {
			junkGroups.get(1).items = list;
			junkGroups.get(1).size = totalSize(list);
			if (progress >= 100) {
				junkGroups.get(1).complete = true;
			}
			refreshTotalSize();
		}

		@Override
		protected void onResidualUpdate(int progress, List<BaseItem> list) {
			junkGroups.get(2).items = list;
			junkGroups.get(2).size = totalSize(list);
			if (progress >= 100) {
				junkGroups.get(2).complete = true;
			}
			refreshTotalSize();
		}

		@Override
		protected void onProcessUpdate(int progress, List<BaseItem> list) {
			// The memory list is also kept in memoryItems for the fly-in. An InstalledAppItem with
			// empty strings is added to that same list, so both holders see it.
			Logger.log("dev", "memorySize: " + list.size());
			memoryItems = list;
			list.add(new InstalledAppItem(StorageActivity.this, "", ""));
			junkGroups.get(4).items = list;
			junkGroups.get(4).size = totalSize(list);
			if (progress >= 100) {
				junkGroups.get(4).complete = true;
			}
			refreshTotalSize();
		}

		@Override
		protected void onItemScanned(final String message) {
			// Posted to the main thread because it changes layout params and text.
			runOnUiThread(new Runnable() {
				public void run() {
					scanProgress++;
					LayoutParams layoutParams = (LayoutParams) scanProgressBar
							.getLayoutParams();
					// The width grows by one percent of the screen width per item: 50 items give
					// half the width and 100 the full width. The formula keeps growing past 100.
					layoutParams.width = (int) (1.0f * progressMaxWidth
							* scanProgress / 100);
					scanProgressBar.setLayoutParams(layoutParams);
					cleanFilePath.setText(getString(R.string.junk_search)
							+ message);
				}
			});
		}

		/**
		 * Group flags are set on the calling thread and the view work is posted with
		 * runOnUiThread. removeMessages drops a pending MSG_SCAN_FINISHED so the stop path does
		 * not run onFinished again after a normal end.
		 */
		@Override
		protected void onFinished() {
			for (JunkGroup g : junkGroups) {
				g.scanned = true;
			}
			junkGroups.get(0).complete = true;
			junkGroups.get(1).complete = true;
			junkGroups.get(2).complete = true;
			junkGroups.get(3).complete = true;
			junkGroups.get(4).complete = true;
			uiHandler.removeMessages(MSG_SCAN_FINISHED);
			runOnUiThread(new Runnable() {
				public void run() {
					// scanRunning is set true when the scanner starts and false here. As a result
					// the back button cancels the scanner only while a scan is running.
					scanRunning = false;
					expandableList.setEnabled(true);
					junkAdapter.notifyDataSetChanged();
					cleanFilePath.setText("");
					animateProgressBar();
					showCleanButton();
				}

				
			});
		}

		private void animateProgressBar() {
			// Widens the bar from its current width to screenHeight pixels over 500 ms.
			ValueAnimator animator = ValueAnimator.ofInt(
					(int) (1.0f * progressMaxWidth * scanProgress / 100),
					screenHeight).setDuration(500L);
			animator.addUpdateListener(new AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					LayoutParams lp = (LayoutParams) scanProgressBar
							.getLayoutParams();
					lp.width = ((Integer) valueAnimator.getAnimatedValue())
							.intValue();
					scanProgressBar.setLayoutParams(lp);
				}
			});
			animator.start();

		}

		
		/**
		 * Adds the size of every group and multiplies by 1024 before formatSizeParts, as
		 * onSelectionChanged does. The labels are set on the main thread together with a list
		 * refresh.
		 */
		private void refreshTotalSize() {
			long size = 0;
			for (JunkGroup g : junkGroups) {
				size += g.size;
			}
			String[] sizeParts = FileSizeUtils
					.formatSizeParts(1024L * size);
			final String total=sizeParts[0];
			final String unit=sizeParts[1];
			runOnUiThread(new Runnable() {
				public void run() {
					totalSizeView.setText(total);
					sizeUnitView.setText(unit);
					junkAdapter.notifyDataSetChanged();
				}
			});
		}

	}

	/**
	 * The button starts one own height below its place and slides up into it in 500 ms.
	 */
	private void showCleanButton() {
		cleanButtonLayout.setVisibility(View.VISIBLE);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(500L);
		cleanButtonLayout.startAnimation(translateAnimation);
	}

	/**
	 * Builds five hidden headers from junk_clean_headeritem, each with the icon for its position
	 * and the name at the same index of R.array.Junkname, then starts the slide-in at index 0. The
	 * array needs at least five entries.
	 */
	public void initItemContainer() {
		expandableList.setVisibility(View.GONE);
		itemContainer = (LinearLayout) findViewById(R.id.item_container);
		itemContainer.setVisibility(View.VISIBLE);
		itemContainer.removeAllViews();
		for (int i = 0; i < 5; i++) {
			View header = View.inflate(this, R.layout.junk_clean_headeritem,
					null);
			indicatorIcon = (ImageView) header.findViewById(R.id.indicator);
			headerName = (TextView) header.findViewById(R.id.headerName);
			setIndicatorIcon(indicatorIcon, i);
			headerName.setText(getResources()
					.getStringArray(R.array.Junkname)[i]);
			header.setVisibility(View.GONE);
			itemContainer.addView(header);

		}
		animateHeaderItem(0);
	}

	/**
	 * Recursive step: slides header index from the screen bottom to index times 60dp, so header 2
	 * lands at 120dp, in 400 ms, and its end calls the next index. Past the last child getChildAt
	 * returns null, the list takes over, the scanner starts and scanRunning is set, about 2000 ms
	 * after the first header.
	 */
	private void animateHeaderItem(final int index) {
		if (itemContainer.getChildAt(index) == null) {
			expandableList.setVisibility(View.VISIBLE);
			itemContainer.setVisibility(View.GONE);
			if (junkScanner != null) {
				junkScanner.start();
			}
			scanRunning = true;
		} else {
			itemContainer.getChildAt(index).setVisibility(View.VISIBLE);
			// Kept in a field so onDestroy can stop the chain.
			headerAnimator = ValueAnimator.ofFloat(
					DensityUtils.getScreenHeight(),
					index * DensityUtils.dpToPx(60f)).setDuration(400L);
			headerAnimator
					.addUpdateListener(new AnimatorUpdateListener() {

						public void onAnimationUpdate(
								ValueAnimator valueAnimator) {
							itemContainer
									.getChildAt(index)
									.setY(((Float) valueAnimator
											.getAnimatedValue()).floatValue());

						}
					});
			headerAnimator.addListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					animateHeaderItem(index + 1);

				};
			});
			headerAnimator.start();
		}
	}

	/**
	 * Positions 0 to 4 get their own icon; any other position leaves the image unchanged.
	 */
	private void setIndicatorIcon(ImageView icon, int postiton) {
		switch (postiton) {
		case 0:
			icon.setImageResource(R.drawable.cachetick_ico_w_44);
			break;
		case 1:
			icon.setImageResource(R.drawable.obsolete_ico_w_44);
			break;
		case 2:
			icon.setImageResource(R.drawable.residual_ico_w_44);
			break;
		case 3:
			icon.setImageResource(R.drawable.ad_ico_w_44);
			break;
		case 4:
			icon.setImageResource(R.drawable.memory_ico_w_44);
			break;
		default:
			break;
		}
	}

	/**
	 * One list section: its items and their summed size, with flags for all items selected,
	 * progress reaching 100, and scan end.
	 */
	public static class JunkGroup {
		public long size;
		public int type;
		public String title;
		/**
		 * Starts true and is recomputed only by refreshChecked.
		 */
		public boolean checked = true;
		public boolean complete = false;
		public boolean scanned = false;
		public List<BaseItem> items = new ArrayList<BaseItem>();

		public JunkGroup(String title, int type) {
			this.title = title;
			this.type = type;
		}

		/**
		 * True only when every item is selected, so an empty list gives true.
		 */
		public boolean refreshChecked() {
			boolean flag = true;
			for (BaseItem item : items) {
				if (!item.isSelected())
					flag = false;
			}

			checked = flag;
			return checked;
		}

	}
}
