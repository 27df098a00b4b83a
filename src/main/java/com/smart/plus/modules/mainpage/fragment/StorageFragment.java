/*
 * Shows a storage summary: a row of up to five cached app icons that appear one after another
 * before a clean button rises into view, and a progress circle with storage figures. Each resume
 * starts a background AsyncTask. It sums per-package sizes through a hidden PackageManager method,
 * waiting on a latch, then reads internal, external and system partition sizes into fields. When
 * the task ends, the main thread waits 1.5 seconds, reconciles the buckets in balanceSizes, fills
 * the text views and passes the chart its items. Tapping the icon row or the clean image opens
 * StorageActivity.
 */
package com.smart.plus.modules.mainpage.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.plus.R;
import com.smart.plus.common.AppContext;
import com.smart.plus.base.BaseFragment;
import com.smart.plus.modules.mainpage.bean.SDCardInfo;
import com.smart.plus.modules.storage.StorageActivity;
import com.smart.plus.modules.storage.apps.AppEntity2;
import com.smart.plus.modules.storage.apps.AppListUtils;
import com.smart.plus.modules.storage.util.DensityUtils;
import com.smart.plus.modules.storage.fragment.views.ProgressCirCle;
import com.smart.plus.modules.storage.fragment.views.StorageSizeItem;
import com.calrarix.audience.unionsdk.view.TextViewNoPadding;
import com.smart.plus.system.SystemInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The size fields are written by the scan's pool thread and by binder callbacks, then read on the
 * main thread once the task has finished.
 */
public class StorageFragment extends BaseFragment implements OnClickListener {

	private ProgressCirCle progressCircle;
	/**
	 * Free bytes of internal storage, plus external storage when SystemInfo reports a card.
	 */
	private long freeSize = 0;
	/**
	 * Internal total, plus the external total when a card is present, plus the system partition
	 * size.
	 */
	private long totalSize = 0;
	private long availableMemory = 0;
	private long systemSize = 0;
	private TextView appsSizeText, mediaSizeText, systemSizeText, freeSizeText;
	private TextView cleanAppsDesc;
	private List<StorageSizeItem> sizeItems = new ArrayList<>();
	/**
	 * The figure shown as text for the system bucket; balanceSizes can lower it, clamped at 0.
	 */
	private long otherSize = 0;
	private RelativeLayout appContainer;
	/**
	 * Number of icons in appContainer, from 0 to 5; they sit at child indices 1 to appCount, after
	 * the placeholder at index 0.
	 */
	private int appCount;
	private ImageView cleanImage;
	private RelativeLayout cleanButton;
	private long remainderSize = 0;
	/**
	 * A float, so the byte arithmetic in the scan and in balanceSizes is done in float.
	 */
	private float appsSize = 0;
	private TextView appsUnitText, mediaUnitText, systemUnitText, freeUnitText;
	/**
	 * Sum built up by PackageSizeObserver callbacks during scanPackageSizes.
	 */
	private long cacheSize = 0;
	/**
	 * Counts the size results still to come in a scan; each request that fails counts too.
	 */
	private CountDownLatch pendingSizes;

	/**
	 * Lets startScan skip a new scan while one runs, and lets onDestroyView cancel it.
	 */
	private AsyncTask scanTask;

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_storage_main, container,
				false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		cleanButton = (RelativeLayout) view.findViewById(R.id.btn_clcean);
		cleanImage = (ImageView) view.findViewById(R.id.clean_img);
		appContainer = (RelativeLayout) view.findViewById(R.id.app_container);
		progressCircle = (ProgressCirCle) view
				.findViewById(R.id.progressCircle);
		appsSizeText = (TextView) view.findViewById(R.id.apps_tv_size);
		mediaSizeText = (TextView) view.findViewById(R.id.media_tv_size);
		systemSizeText = (TextView) view.findViewById(R.id.system_tv_size);
		freeSizeText = (TextView) view.findViewById(R.id.free_tv_size);
		cleanAppsDesc = (TextView) view.findViewById(R.id.clean_apps_desc);
		appsUnitText = (TextView) view.findViewById(R.id.apps_tv_unit);
		mediaUnitText = (TextView) view.findViewById(R.id.media_tv_unit);
		systemUnitText = (TextView) view.findViewById(R.id.system_tv_unit);
		freeUnitText = (TextView) view.findViewById(R.id.free_tv_unit);

		cleanImage.setOnClickListener(this);
		appContainer.setOnClickListener(this);
		ArrayList<AppEntity2> cachedApps = AppListUtils.getCachedApps(50);

		containerParams = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);

		if (cachedApps != null) {
			appCount = cachedApps.size();
		}
		// Clearing first keeps child indices fixed: the placeholder added next is index 0, and
		// icons follow at 1 to appCount, which the animation methods rely on.
		appContainer.removeAllViews();
		if (appCount > 5) {
			appCount = 5;
		}
		// With 5 icons the container is 7 widths of 22dp; otherwise it is one width per icon plus
		// one, so 3 icons give 4 × 22dp = 88dp, converted to pixels.
		if (appCount > 4) {
			containerParams.width = AppListUtils.dpToPx(22) * 7;
			TextViewNoPadding placeholder = new TextViewNoPadding(getActivity());
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					AppListUtils.dpToPx(22), AppListUtils.dpToPx(22));
			params1.topMargin = AppListUtils.dpToPx(7);
			placeholder.setTextColor(Color.WHITE);
			placeholder.setText("...");
			// Stays hidden until animateIconIn(0) makes it visible as the last step of the icon
			// chain.
			placeholder.setVisibility(View.GONE);
			appContainer.addView(placeholder, params1);
		} else {
			containerParams.width = (appCount + 1) * AppListUtils.dpToPx(22);
			TextViewNoPadding placeholder = new TextViewNoPadding(getActivity());
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					AppListUtils.dpToPx(22), AppListUtils.dpToPx(22));
			params1.topMargin = AppListUtils.dpToPx(7);
			placeholder.setTextColor(Color.WHITE);
			placeholder.setText("");
			placeholder.setVisibility(View.GONE);
			appContainer.addView(placeholder, params1);
		}
		appContainer.setLayoutParams(containerParams);

		for (int i = 0; i < appCount; i++) {
			ImageView img = new ImageView(getActivity());
			img.setScaleType(ScaleType.FIT_XY);
			img.setImageDrawable(cachedApps.get(i).getAppIcon());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					AppListUtils.dpToPx(22), AppListUtils.dpToPx(22));
			// Raw pixels, unlike the sizes converted from dp.
			params.rightMargin = 10;
			// Each icon stays invisible until its own animation step makes it visible.
			img.setVisibility(View.INVISIBLE);
			appContainer.addView(img, params);
		}

		// The chain starts at the last icon and walks down to index 0; with no icons the clean
		// button shows at once.
		if (appCount > 0) {
			cleanAppsDesc.setVisibility(View.VISIBLE);
			revealLastIcon(appCount);
		} else {
			showCleanButton();
		}
	}

	LinearLayout.LayoutParams containerParams;

	/**
	 * Slides one child to the right over 500ms, then recurses to the child before it, ending with
	 * the clean button after index 0. If the child at index is missing it returns, and the chain
	 * and the clean button stop there.
	 */
	public void animateIconIn(final int index) {

		if (appContainer.getChildCount() == 0
				|| appContainer.getChildAt(index) == null) {
			return;
		}
		appContainer.getChildAt(index).setVisibility(View.VISIBLE);
		int finish;
		int start;
		// The last icon does not move; its fade and scale come from revealLastIcon.
		if (index == appCount) {
			start = 0;
			finish = 0;

		} else {
			// With appCount 3, index 2 slides from 0 to 27dp, index 1 from 27dp to 54dp and the
			// placeholder at 0 from 54dp to 81dp, each starting where the child after it began.
			int x = appCount - 1 - index;
			start = DensityUtils.dpToPx(27) * x;
			finish = DensityUtils.dpToPx(27) * (appCount - index);
		}
		ValueAnimator translateAnim = ValueAnimator.ofFloat(start, finish)
				.setDuration(500);

		translateAnim
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						appContainer.getChildAt(index).setX(
								(float) valueAnimator.getAnimatedValue());
					}
				});

		translateAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if (index > 0) {
					animateIconIn(index - 1);
				} else {
					showCleanButton();
				}
			}
		});

		translateAnim.start();

	}

	/**
	 * Slides the clean image up from the screen height to y 0 while fading it in; both 500ms
	 * animations run together.
	 */
	private void showCleanButton() {
		cleanImage.setVisibility(View.VISIBLE);

		ValueAnimator translateAnim = ValueAnimator.ofFloat(
				DensityUtils.getScreenHeight(), 0).setDuration(500);

		translateAnim
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						cleanImage.setY((float) valueAnimator.getAnimatedValue());
					}
				});

		ValueAnimator alphaAnim = ValueAnimator.ofFloat(
				0, 1).setDuration(500);

		alphaAnim
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						cleanImage.setAlpha((float) valueAnimator.getAnimatedValue());
					}
				});

		alphaAnim.start();
		translateAnim.start();
	}

	/**
	 * Fades and scales the icon at index from 0 to 1 over 1500ms, then hands off to animateIconIn.
	 * It acts only when index equals appCount, as it does when called from onViewCreated.
	 */
	private void revealLastIcon(final int index) {
		if (appContainer.getChildAt(index) == null) {
			return;
		}
		appContainer.getChildAt(index).setVisibility(View.VISIBLE);
		if (index == appCount) {
			ValueAnimator alphaAnim = ValueAnimator.ofFloat(0, 1)
					.setDuration(1500);

			alphaAnim
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(
								ValueAnimator valueAnimator) {
							appContainer.getChildAt(appCount).setAlpha(
									(float) valueAnimator.getAnimatedValue());
						}
					});
			alphaAnim.start();

			ValueAnimator scaleAnim = ValueAnimator.ofFloat(0, 1)
					.setDuration(1500);

			scaleAnim
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(
								ValueAnimator valueAnimator) {
							appContainer.getChildAt(appCount).setScaleX(
									(float) valueAnimator.getAnimatedValue());
							appContainer.getChildAt(appCount).setScaleY(
									(float) valueAnimator.getAnimatedValue());
						}
					});

			scaleAnim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					// The listener never calls showCleanButton, but onViewCreated calls this only
					// with appCount above 0, so animateIconIn always follows.
					if (index > 0) {
						animateIconIn(index - 1);
					}
				}
			});

			scaleAnim.start();

		}
	}

	@SuppressWarnings("unchecked")
	private void startScan() {
		// A finished or pending task is replaced; a running one is left alone, so rapid resumes do
		// not stack scans.
		if (scanTask == null
				|| scanTask.getStatus() != AsyncTask.Status.RUNNING) {

			scanTask = new AsyncTask<String, Integer, Object[]>() {

				@Override
				protected void onPostExecute(Object[] result) {
					displayResult(result);
				}

				@Override
				protected Object[] doInBackground(String... params) {
					return scanInBackground(params);
				}

				protected Object[] scanInBackground(String... path) {
					// Blocks this pool thread for up to 30 seconds while the package sizes arrive.
					scanPackageSizes();
					Log.d("wwq","allData: "+cacheSize);
					Log.d("wwq","----getCache finished");
					try {
						SDCardInfo sdcard = SystemInfo.getExternalStorageInfo();
						SDCardInfo internal = SystemInfo.getInternalStorageInfo(AppContext.getContext());
						// Without an external card, only internal figures count.
						if (sdcard != null) {
							freeSize = sdcard.free + internal.free;
							totalSize = sdcard.total + internal.total;
						} else {
							freeSize = internal.free;
							totalSize = internal.total;
						}
						availableMemory = SystemInfo
								.getAvailableMemory(AppContext.getContext());
						// The system partition counts whole, as used storage, in the total.
						StatFs system = new StatFs(Environment.getRootDirectory().getPath());
						systemSize = system.getBlockCountLong() * system.getBlockSizeLong();
						totalSize += systemSize;
						// otherSize starts equal to the system partition's size and may later be
						// lowered by balanceSizes.
						otherSize = systemSize;

					} catch (Exception e) {
						e.printStackTrace();
					}

					// Whatever remains of used storage after cache and the system partition are
					// taken out.
					appsSize = totalSize - freeSize - cacheSize
							- systemSize;
					// If cache and system exceed used space, the result is clamped to 0; for
					// example total 64, free 20, cache 50, system 4 gives -10, so 0.
					if (appsSize<0){
						appsSize = 0;
					}

					// The result is not used; displayResult reads the fields instead.
					return null;
				}

				protected void displayResult(Object[] result) {
					// This Handler is created in onPostExecute on the main thread, so the delayed
					// runnable also runs there after 1500ms.
					new Handler().postDelayed(new Runnable() {

						@SuppressWarnings("deprecation")
						@Override
						public void run() {

							String totalSizeText = Formatter.formatFileSize(getActivity(),
									totalSize);
							String usedSizeText = Formatter
									.formatFileSize(getActivity(), totalSize
											- freeSize);

							progressCircle.setSizeText(totalSizeText,
									usedSizeText);
							// Must run before the texts below, because it changes appsSize and
							// otherSize.
							balanceSizes();

							// The apps unit text shows cacheSize and the media unit text shows
							// appsSize; the system text shows otherSize.
							appsUnitText.setText(Formatter.formatFileSize(getActivity(),
									cacheSize));
							mediaUnitText.setText(Formatter.formatFileSize(getActivity(),
									(long) appsSize));
							systemUnitText.setText(""
									+ Formatter.formatFileSize(getActivity(), otherSize));
							freeUnitText.setText(""
									+ Formatter.formatFileSize(getActivity(), freeSize));

							Log.d("wwq", "==:  "
									+ (long) (totalSize - cacheSize - appsSize
											- otherSize - freeSize));
							buildSizeItems();
							progressCircle.setData(sizeItems);

						}
					}, 1500);

				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		}
	}

	/**
	 * Refills the same list object in place, and that list is passed to setData after each scan.
	 */
	private void buildSizeItems() {
		// The chart segments are given in this order: free, apps, cache, system.
		sizeItems.clear();
		sizeItems.add(new StorageSizeItem(freeSize));
		sizeItems.add(new StorageSizeItem(appsSize));
		sizeItems.add(new StorageSizeItem(cacheSize));

		sizeItems.add(new StorageSizeItem(systemSize));
	}

	/**
	 * Puts whatever total is not covered by free, apps, system and cache into one bucket. For
	 * example, total 64, free 20, apps 30, system 4 and cache 2 leave 8, so appsSize becomes 38.
	 * A negative remainder reduces only otherSize, which is the value shown as text. The chart
	 * uses systemSize.
	 */
	private void balanceSizes() {
		// In the clamped case from the scan, total 64, free 20, apps 0, system 4, cache 50 gives
		// -10. otherSize then goes from 4 to -6, clamped to 0, and appsSize is unchanged.
		remainderSize = (long) (totalSize - freeSize - appsSize
				- systemSize - cacheSize);
		Log.d("wwq","tempValue: "+remainderSize);
		if (remainderSize > 0) {
			appsSize = appsSize+remainderSize;
		} else {
			otherSize = otherSize + remainderSize;
			if (otherSize<0){
				otherSize = 0;
			}
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.app_container:
		case R.id.clean_img:
			Intent intent = new Intent(getActivity(), StorageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			// Zero resource ids turn off the transition animation, together with the flag on the
			// intent.
			getActivity().overridePendingTransition(0, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("pppp", "storage ---onResume");
		// Every resume rescans, so the figures refresh each time the page returns to the front.
		startScan();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (scanTask != null
				&& scanTask.getStatus() == AsyncTask.Status.RUNNING) {
			// cancel(true) interrupts the worker, so a pending latch wait ends with
			// InterruptedException, which is caught. AsyncTask then skips onPostExecute for the
			// cancelled task.
			scanTask.cancel(true);
		}

	}

	// 获取缓存 start.
	private void scanPackageSizes() {

		// Reset because the observers only add to it.
		cacheSize = 0;

		PackageManager pm = getActivity()
				.getPackageManager();

		List<PackageInfo> packages = pm.getInstalledPackages(0);
		// One count per installed package; with no packages the wait below returns at once.
		pendingSizes = new CountDownLatch(packages.size());
		for (PackageInfo packageInfo : packages) {
			String pkgName = packageInfo.packageName;

			try {
				// Hidden API; sizes are reported asynchronously to the observer.
				Method getPackageSizeInfo = PackageManager.class
						.getDeclaredMethod("getPackageSizeInfo", String.class,
								IPackageStatsObserver.class);

				getPackageSizeInfo.invoke(pm, pkgName,
						new PackageSizeObserver());
			} catch (Exception e) {
				e.printStackTrace();
				// A failed request will never call the observer, so it counts down here instead,
				// and the wait does not run to its timeout.
				pendingSizes.countDown();
			}
		}
		Log.d("wwq","----getCache");
		// Waits for the results, so that the scan reads the whole sum.
		try {
			// Returns after 30 seconds even if some callbacks have not arrived; then cacheSize
			// holds a partial sum, and later callbacks still add to it.
			pendingSizes.await(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * A new instance is passed for each package, and all of them add into the same cacheSize.
	 */
	class PackageSizeObserver extends IPackageStatsObserver.Stub {
		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
			// Runs once per package, asynchronously, on a binder thread, while scanPackageSizes
			// waits for all of them. The dataSize is added, not the cache size, and the succeeded
			// flag is ignored.
			synchronized (StorageFragment.this) {
				cacheSize = pStats.dataSize + cacheSize;
			}
			// Counting down after the add means the scan thread, once await returns, sees every
			// sum added before it.
			pendingSizes.countDown();
		}
	}
	// 获取缓存 end.
}
