/*
 * Slides the root layout up into view, tints the window with a gradient chosen by an intent extra,
 * then scans user apps on a background thread and posts the results back to the main thread. Once
 * loaded, it plays a clean animation over the size-sorted list. It then reveals a pager with a
 * size page and, as its second page, either a start-count list or a usage-access tip. Both list
 * pages share one selectedPackages list, so ticking a row on one page shows on the other. The
 * uninstall button sends a system uninstall request for each selected package, and
 * onActivityResult counts the returns before pruning both lists.
 */
package com.smart.plus.modules.deepCleanAndUninstall.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.plus.R;
import com.smart.plus.base.BaseActivity;
import com.smart.plus.common.AppContext;
import com.smart.plus.util.GradientColors;
import com.smart.plus.util.Logger;
import com.smart.plus.common.ThreadUtils;
import com.smart.plus.modules.deepCleanAndUninstall.boost.AccessibilityTipWindow;
import com.smart.plus.modules.deepCleanAndUninstall.boost.AccessibilityWatcher;
import com.smart.plus.modules.deepCleanAndUninstall.boost.AppEntityCache;
import com.smart.plus.modules.deepCleanAndUninstall.boost.ForceStopOverlay;
import com.smart.plus.modules.deepCleanAndUninstall.boost.UsageAccessMonitor;
import com.smart.plus.modules.deepCleanAndUninstall.scan.AppInfoLookup;
import com.smart.plus.modules.deepCleanAndUninstall.scan.AppScanner;
import com.smart.plus.modules.deepCleanAndUninstall.scan.GradientBackgrounds;
import com.smart.plus.modules.deepCleanAndUninstall.scan.RunningAppScanner;
import com.smart.plus.modules.deepCleanAndUninstall.bean.AppEntity;
import com.smart.plus.modules.deepCleanAndUninstall.view.AccessibilityDialog;
import com.smart.plus.modules.deepCleanAndUninstall.view.CleanItemAnimatorView;
import com.smart.plus.modules.deepCleanAndUninstall.view.UninstallDialog;
import com.smart.plus.modules.deepCleanAndUninstall.view.UsageStatsDialog;
import com.smart.plus.modules.storage.util.DensityUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 卸载和垃圾清理
 **/

public class UninstallAndCleanActivity extends BaseActivity {
    /**
     * Apps sorted by start times. Written on the background thread in loadApps and only read on
     * the main thread after the post, then pruned in onActivityResult.
     */
    private ArrayList<AppEntity> startCountApps;
    /**
     * Apps sorted by size. They feed both the clean animation and the first page, and the first
     * four are preselected.
     */
    private ArrayList<AppEntity> installedApps;

    private RelativeLayout backButtonLayout;
    private TextView resourceTab;

    private TextView startCountTab;


    private RelativeLayout rootLayout;
    private CleanItemAnimatorView cleanAnimatorView;
    private TextView deepBoostButton;
    private TextView uninstallButton;
    private ViewPager viewPager;
    private View indicatorLine;
    /**
     * Static, so it is computed once from the screen width at class load. Example: width 1080 px
     * and 12 dp = 36 px gives 1080/4 - 36 = 234 px for the left tab.
     */
    private static int leftIndicatorMargin = DensityUtils.getScreenWidth() / 4 - DensityUtils.dp2px(12.0F);
    /**
     * Integer math runs left to right: 1080/4 = 270, times 3 = 810, minus 36 = 774 px for the
     * right tab.
     */
    private static int rightIndicatorMargin = DensityUtils.getScreenWidth() / 4 * 3 - DensityUtils.dp2px(12.0F);
    /**
     * Distance the indicator moves between the two tabs, 774 - 234 = 540 px in the example, which
     * is about half the screen width.
     */
    private static int indicatorTravel = rightIndicatorMargin - leftIndicatorMargin;
    /**
     * Page where the last scroll came to rest. onPageScrolled uses it to tell which way a drag is
     * going.
     */
    private int currentTab;
    /**
     * True from the start of loading until the clean animation finishes. While it is set,
     * updateTabColors does nothing.
     */
    private boolean cleaning;
    /**
     * Stops loadApps from starting a second scan. It is cleared only after the lists are built, so
     * a load that ends in finish() leaves it set.
     */
    private boolean loading;
    private UninstallAndCleanActivity.AppListAdapter uninstallAdapter;
    private UninstallAndCleanActivity.AppListAdapter startCountAdapter;
    /**
     * At most one decimal digit and no trailing zeros, e.g. 12.34 becomes "12.3" and 5.0 becomes
     * "5".
     */
    private final DecimalFormat sizeFormat = new DecimalFormat("##.#");
    /**
     * Created in a field initializer while the activity is constructed on the main thread, so its
     * posts run on the main looper.
     */
    private Handler mainHandler = new Handler();
    /**
     * Package names ticked in either list. The adapters, the uninstall dialog and onActivityResult
     * all read this same list.
     */
    private ArrayList<String> selectedPackages = new ArrayList<>();
    /**
     * Number of uninstall requests that have not yet returned a result.
     */
    private int pendingUninstalls;
    public UninstallAndCleanActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.uninstall_and_clean_activity);
        // bindViews starts the background load, so the scan overlaps the slide-in animation and
        // the background setup.
        this.bindViews();
        this.animateRootIn();
        this.applyWindowBackground();
    }

    private void applyWindowBackground() {
        String color1;
        String color2;
        Intent intent = this.getIntent();

        if (intent != null) {
            // A missing extra gives -1, which falls through to the default blue pair, the same
            // pair used when there is no intent.
            int fromActivityColor = intent.getIntExtra("from_activity_color", -1);
            if (fromActivityColor == 0) {
                color1 = GradientColors.GREEN[0];
                color2 = GradientColors.GREEN[1];
            } else if (fromActivityColor == 1) {
                color1 = GradientColors.BLUE[0];
                color2 = GradientColors.BLUE[1];
            } else if (fromActivityColor == 2) {
                color1 = GradientColors.WHITE[0];
                color2 = GradientColors.WHITE[1];
            } else {
                color1 = "#35b5d7";
                color2 = "#258bcc";
            }
        } else {
            color1 = "#35b5d7";
            color2 = "#258bcc";
        }

        // setBackground exists only from API 16 (Jelly Bean), so older devices use the deprecated
        // setBackgroundDrawable with the same gradient.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            this.getWindow().getDecorView().setBackgroundDrawable(GradientBackgrounds.createGradient(color1, color2));
        } else {
            this.getWindow().getDecorView().setBackground(GradientBackgrounds.createGradient(color1, color2));
        }

    }

    private void bindViews() {
        this.rootLayout = (RelativeLayout) findViewById(R.id.rlRoot);
        this.setupTopBar();
        this.loadApps();
    }

    private void animateRootIn() {
        // The root starts one full screen height below its place and moves to y = 0 over 500 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{DensityUtils.getScreenHeight(), 0.0F}).setDuration(500L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                UninstallAndCleanActivity.this.rootLayout.setY(((Float) valueAnimator.getAnimatedValue()).floatValue());
            }
        });
        animator.start();
    }

    private void setupTopBar() {
        this.backButtonLayout = (RelativeLayout) this.findViewById(R.id.ripp);
        this.backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UninstallAndCleanActivity.this.finish();
            }
        });
        this.indicatorLine = this.findViewById(R.id.lineView);
        // The indicator starts under the left tab to match page 0, which the pager shows first.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.indicatorLine.getLayoutParams();
        layoutParams.leftMargin = leftIndicatorMargin;
        this.indicatorLine.setLayoutParams(layoutParams);
        this.resourceTab = (TextView) this.findViewById(R.id.tvResource);

        this.startCountTab = (TextView) this.findViewById(R.id.tvStartCount);

    }

    private void loadApps() {
        // A call made while a scan is already running is ignored.
        if (!this.loading) {
            this.loading = true;
            // Stays true until the clean animation's finish listener clears it, so page scrolls
            // during the animation cannot recolour the tabs.
            this.cleaning = true;
            // Cleared first so the preselection below starts from an empty list.
            this.selectedPackages.clear();
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // The running user apps are stored in the AppEntityCache singleton, not in
                    // this activity.
                    AppEntityCache.getInstance().setApps(RunningAppScanner.getRunningUserApps());
                    UninstallAndCleanActivity.this.installedApps = AppScanner.getUserAppsBySize();
                    UninstallAndCleanActivity.this.startCountApps = AppScanner.getUserAppsByStartTimes();
                    // Preselect the first four apps of the size list
                    for (int i = 0; i < UninstallAndCleanActivity.this.installedApps.size() && i < 4; ++i) {
                        UninstallAndCleanActivity.this.selectedPackages.add(UninstallAndCleanActivity.this.installedApps.get(i).pkgName);
                    }

                    // All view work happens in this posted runnable, on the main thread, after
                    // both lists exist.
                    UninstallAndCleanActivity.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only when both lists are empty does the screen close. If either has
                            // entries, the views are built.
                            if (UninstallAndCleanActivity.this.installedApps.size() == 0 && UninstallAndCleanActivity.this.startCountApps.size() == 0) {
                                UninstallAndCleanActivity.this.finish();
                            } else {
                                UninstallAndCleanActivity.this.setupAppLists();
                                UninstallAndCleanActivity.this.setupClickListeners();
                                UninstallAndCleanActivity.this.loading = false;
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The clean animator is given the size list, and its finish listener reveals the pager and the
     * buttons. Page 0 is always the size list. A second page is added only when there is
     * start-count data, or when that data is empty, the size list is not, and the device runs API
     * 21 or later. Otherwise the pager has one page.
     */
    private void setupAppLists() {
        this.cleanAnimatorView = (CleanItemAnimatorView) this.findViewById(R.id.rlCleanAnimator);
        this.cleanAnimatorView.setData(this.installedApps);
        this.cleanAnimatorView.setListener(new CleanItemAnimatorView.OnCleanFinishListener() {
            @Override
            public void onFinished() {
                UninstallAndCleanActivity.this.viewPager.setVisibility(View.VISIBLE);
                UninstallAndCleanActivity.this.cleanAnimatorView.setVisibility(View.GONE);
                UninstallAndCleanActivity.this.animateTopButtons();
                UninstallAndCleanActivity.this.cleaning = false;
            }
        });
        this.uninstallButton = (TextView) this.findViewById(R.id.tvUninstall);

        this.deepBoostButton = (TextView) this.findViewById(R.id.tvDeepBoost);

        this.viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        ArrayList<View> pages = new ArrayList<>();
        RecyclerView uninstallList = new RecyclerView(AppContext.getContext());
        LinearLayoutManager uninstallLayoutManager = new LinearLayoutManager(AppContext.getContext());
        // true shows the size column on this page.
        this.uninstallAdapter = new UninstallAndCleanActivity.AppListAdapter(true);
        this.uninstallAdapter.setItems(this.installedApps);
        uninstallList.setAdapter(this.uninstallAdapter);
        uninstallList.setLayoutManager(uninstallLayoutManager);
        pages.add(uninstallList);

        if (this.startCountApps.size() > 0) {
            RecyclerView startCountList = new RecyclerView(AppContext.getContext());
            LinearLayoutManager startCountLayoutManager = new LinearLayoutManager(AppContext.getContext());
            // false hides the size text, so this page shows only icon, name, tick and suggestion.
            this.startCountAdapter = new UninstallAndCleanActivity.AppListAdapter(false);
            this.startCountAdapter.setItems(this.startCountApps);
            startCountList.setAdapter(this.startCountAdapter);
            startCountList.setLayoutManager(startCountLayoutManager);
            pages.add(startCountList);
        }

        // Without start-count data, the second page asks for usage access instead
        if (this.startCountApps.size() == 0 && this.installedApps.size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View tipView = View.inflate(this, R.layout.frequency_tip, null);
            ((TextView) tipView.findViewById(R.id.tvOK)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    (new UsageStatsDialog(UninstallAndCleanActivity.this, new UsageStatsDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            UninstallAndCleanActivity.this.finish();
                            UninstallAndCleanActivity.this.openUsageAccessSettings();
                            UsageAccessMonitor.getInstance().startMonitoring();
                        }
                    })).show();
                }
            });
            pages.add(tipView);
        }

        this.viewPager.setAdapter(new UninstallAndCleanActivity.TabPagerAdapter(pages));
        this.viewPager.setCurrentItem(0);
        // The pager stays hidden during the clean animation. startCleaning is called last, after
        // the listener and the pages are ready.
        this.viewPager.setVisibility(View.GONE);
        this.cleanAnimatorView.startCleaning();
    }

    private void openUsageAccessSettings() {
        try {
            Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
            // Any exception, such as no screen handling this action, is swallowed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NO_HISTORY keeps the settings screen out of the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            this.startActivity(intent);
        } catch (Exception e) {
        }

    }

    private void animateTopButtons() {
        this.uninstallButton.setVisibility(View.VISIBLE);
        this.deepBoostButton.setVisibility(View.VISIBLE);
        // Both buttons slide together from 126 dp to 45 dp over 500 ms, after being made visible.
        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{DensityUtils.dp2px(126.0F), DensityUtils.dp2px(45.0F)}).setDuration(500L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float y = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                UninstallAndCleanActivity.this.uninstallButton.setY(y);
                UninstallAndCleanActivity.this.deepBoostButton.setY(y);
            }
        });
        animator.start();
    }


    /**
     * Any tab other than 0 is treated as the right tab. The dimmed colour #8cffffff is white at
     * alpha 0x8c, which is 140 of 255.
     */
    private void updateTabColors(int tab) {
        if (!this.cleaning) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.indicatorLine.getLayoutParams();
            if (tab == 0) {
                layoutParams.leftMargin = leftIndicatorMargin;
                this.resourceTab.setTextColor(Color.parseColor("#ffffff"));
                this.startCountTab.setTextColor(Color.parseColor("#8cffffff"));
            } else {
                layoutParams.leftMargin = rightIndicatorMargin;
                this.resourceTab.setTextColor(Color.parseColor("#8cffffff"));
                this.startCountTab.setTextColor(Color.parseColor("#ffffff"));
            }

            this.indicatorLine.setLayoutParams(layoutParams);
        }
    }


    private void setupClickListeners() {
        this.resourceTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tab taps move the pager and recolour at once. Drags recolour through
                // onPageScrolled instead.
                UninstallAndCleanActivity.this.viewPager.setCurrentItem(0);
                UninstallAndCleanActivity.this.updateTabColors(0);
            }
        });

        this.startCountTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UninstallAndCleanActivity.this.viewPager.setCurrentItem(1);
                UninstallAndCleanActivity.this.updateTabColors(1);
            }
        });
        this.deepBoostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The force-stop overlay shows only when this package appears among the enabled
                // accessibility services. Otherwise a dialog offers to open the accessibility
                // settings.
                if (UninstallAndCleanActivity.this.isAccessibilityEnabled()) {
                    ForceStopOverlay.getInstance().show();
                } else {
                    (new AccessibilityDialog(UninstallAndCleanActivity.this, new AccessibilityDialog.OnEnableListener() {
                        @Override
                        public void onEnable() {
                            Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                            // The tip window and the watcher start right after the settings
                            // launch.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            UninstallAndCleanActivity.this.startActivity(intent);
                            AccessibilityTipWindow.getInstance().show();
                            AccessibilityWatcher.getInstance().start();
                        }
                    })).show();
                }

            }
        });
        this.uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing selected, the tap does nothing.
                if (UninstallAndCleanActivity.this.selectedPackages.size() != 0) {
                    String appLabel = "";
                    Random random;
                    // With one selection, the label is that app's name taken from the size list,
                    // and the last match wins. A package not found there leaves the label as "".
                    if (UninstallAndCleanActivity.this.selectedPackages.size() == 1) {
                        for (int i = 0; i < UninstallAndCleanActivity.this.installedApps.size(); ++i) {
                            appLabel = UninstallAndCleanActivity.this.selectedPackages.get(0).equals(UninstallAndCleanActivity.this.installedApps.get(i).pkgName) ? UninstallAndCleanActivity.this.installedApps.get(i).appName + " " : appLabel;
                        }
                    } else {
                        // With several selections, the label is the count, e.g. "3 Apps ".
                        appLabel = UninstallAndCleanActivity.this.selectedPackages.size() + " Apps ";
                    }

                    random = new Random();
                    // The size label is a random 0–19 plus 10 per selected package. For example, 3
                    // packages with a random 7 gives " 37MB ".
                    String sizeLabel = " " + (random.nextInt(20) + UninstallAndCleanActivity.this.selectedPackages.size() * 10) + "MB ";
                    (new UninstallDialog(UninstallAndCleanActivity.this, appLabel, sizeLabel, new UninstallDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            UninstallAndCleanActivity.this.uninstallSelectedApps();
                        }
                    })).show();
                }

            }
        });

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int pixel) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) UninstallAndCleanActivity.this.indicatorLine.getLayoutParams();
                // While dragging, position is the left page of the pair. Both formulas give the
                // same margin, since right minus travel equals left. Example: width 1080, offset
                // 540 px: 234 + 540*540/1080 = 234 + 270 = 504. Multiplying before dividing keeps
                // integer precision.
                if (position == UninstallAndCleanActivity.this.currentTab) {
                    Logger.log("UninstallAndCleanActivi", " 向左划 position=" + position + "  pixel=" + pixel);
                    layoutParams.leftMargin = leftIndicatorMargin + indicatorTravel * pixel / DensityUtils.getScreenWidth();
                } else {
                    Logger.log("UninstallAndCleanActivi", " 向右划 position=" + position + "  pixel=" + pixel);
                    layoutParams.leftMargin = rightIndicatorMargin - indicatorTravel + indicatorTravel * pixel / DensityUtils.getScreenWidth();
                }

                // An offset of 0 means the pager has settled, so the tab and colours follow the
                // page it rests on.
                if (pixel == 0) {
                    UninstallAndCleanActivity.this.currentTab = position;
                    if (UninstallAndCleanActivity.this.currentTab == 0) {
                        UninstallAndCleanActivity.this.updateTabColors(0);
                    } else {
                        UninstallAndCleanActivity.this.updateTabColors(1);
                    }
                }

                UninstallAndCleanActivity.this.indicatorLine.setLayoutParams(layoutParams);
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    private boolean isAccessibilityEnabled() {
        boolean enabled = false;

        try {
            // The setting lists enabled service component names in one string, and this checks
            // whether our package name appears in it. A null string throws inside the try and
            // yields false.
            String services = Settings.Secure.getString(this.getContentResolver(), "enabled_accessibility_services");
            enabled = services.contains(this.getPackageName());
            return enabled;
        } catch (Exception e) {
            return enabled;
        }
    }

    /**
     * Each selected package gets its own system uninstall request, with its list index as the
     * request code. A failure for one package is printed, counts as returned, and the loop goes
     * on with the next.
     */
    private void uninstallSelectedApps() {
        // The counter is set before the loop so that each failed launch can take itself off the
        // count.
        this.pendingUninstalls = this.selectedPackages.size();
        for (int i = 0; i < this.selectedPackages.size(); ++i) {
            try {
                Uri uri = Uri.parse("package:" + this.selectedPackages.get(i));
                Intent intent = new Intent("android.intent.action.DELETE", uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The list index is used as the request code. onActivityResult ignores it and only
                // counts returns.
                this.startActivityForResult(intent, i);
            } catch (Exception e) {
                --this.pendingUninstalls;
                e.printStackTrace();
            }
        }
    }

    /**
     * The uninstall screens return in any order, the last started first, so the cleanup runs only
     * once every request sent by uninstallSelectedApps has returned. A package is removed from a
     * list only if it is no longer installed, so a cancelled uninstall keeps its row. The
     * selection is cleared whatever the outcome.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the last uninstall request returns, drop the apps that are gone from both lists
        if (--this.pendingUninstalls == 0) {
            for (int i = 0; i < this.selectedPackages.size(); ++i) {
                // Iterating backwards lets remove(j) run without skipping the element that slides
                // into index j.
                for (int j = this.installedApps.size() - 1; j >= 0; --j) {
                    // The installed check runs on every inner iteration. A row goes only if its
                    // package matches and no longer exists on the device.
                    boolean installed = AppInfoLookup.isPackageInstalled(this.selectedPackages.get(i));
                    if (this.selectedPackages.get(i).equals(this.installedApps.get(j).pkgName) && !installed) {
                        this.installedApps.remove(j);
                    }
                }
            }

            for (int i = 0; i < this.selectedPackages.size(); ++i) {
                for (int j = this.startCountApps.size() - 1; j >= 0; --j) {
                    boolean installed = AppInfoLookup.isPackageInstalled(this.selectedPackages.get(i));
                    if (this.selectedPackages.get(i).equals(this.startCountApps.get(j).pkgName) && !installed) {
                        this.startCountApps.remove(j);
                    }
                }
            }

            // The selection is emptied, so the next uninstall tap needs new ticks.
            this.selectedPackages.clear();
            this.uninstallAdapter.notifyDataSetChanged();
            // The start-count adapter exists only when that page was built as a list.
            if (this.startCountAdapter != null) {
                this.startCountAdapter.notifyDataSetChanged();
            }
        }

    }


    /**
     * Binds app rows for either page. setItems keeps the activity's own list, so removals in
     * onActivityResult show after notifyDataSetChanged. showSize chooses whether the size text is
     * shown.
     */
    private class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<AppEntity> items;
        private boolean showSize;

        public AppListAdapter(boolean showSize) {
            this.showSize = showSize;
        }

        public void setItems(ArrayList<AppEntity> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.app_item, parent, false);
            return new UninstallAndCleanActivity.AppListAdapter.AppViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The cast holds because onCreateViewHolder creates only AppViewHolder.
            final UninstallAndCleanActivity.AppListAdapter.AppViewHolder holder = (UninstallAndCleanActivity.AppListAdapter.AppViewHolder) viewHolder;
            final AppEntity app = this.items.get(position);
            holder.iconImage.setImageDrawable(app.appIcon);
            holder.nameText.setText(app.appName);
            String sizeText;
            if (this.showSize) {
                holder.percentText.setVisibility(View.VISIBLE);
                // Bytes are turned into MB, and below 1 MB into KB. Example: 524288 bytes is 0.5
                // MB, so it shows "512KB". 15938355 bytes shows "15.2MB".
                float sizeValue = (float) app.size / 1048576.0F;
                if (sizeValue < 1.0F) {
                    sizeValue = (float) app.size / 1024.0F;
                    sizeText = UninstallAndCleanActivity.this.sizeFormat.format(new Double(sizeValue)) + "KB";
                } else {
                    sizeText = UninstallAndCleanActivity.this.sizeFormat.format(new Double(sizeValue)) + "MB";
                }

                // A size of 0 shows the app's start count instead of "0KB".
                holder.percentText.setText(app.size == 0L ? "" + app.startTimes : sizeText);
            } else {
                holder.percentText.setVisibility(View.GONE);
            }

            // Views are recycled, so the tick is reset before checking the selection. Otherwise a
            // reused row could keep an old tick.
            holder.tickImage.setImageResource(R.drawable.untick_btn_w_44);
            int i = 0;

            while (i < UninstallAndCleanActivity.this.selectedPackages.size()) {
                String pkgName = UninstallAndCleanActivity.this.selectedPackages.get(i);
                if (pkgName.equals(app.pkgName)) {
                    holder.tickImage.setImageResource(R.drawable.tick_btn_w_44);
                }

                ++i;
            }

            // The suggestion label marks the first four rows on either page, the same count as the
            // preselection from the size list.
            if (position < 4) {
                holder.suggestText.setVisibility(View.VISIBLE);
            } else {
                holder.suggestText.setVisibility(View.GONE);
            }

            holder.itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a row toggles its package in the shared selection. Both adapters
                    // then refresh, so the same app's tick matches on the other page.
                    if (UninstallAndCleanActivity.this.selectedPackages.contains(app.pkgName)) {
                        holder.tickImage.setImageResource(R.drawable.untick_btn_w_44);
                        UninstallAndCleanActivity.this.selectedPackages.remove(app.pkgName);
                    } else {
                        holder.tickImage.setImageResource(R.drawable.tick_btn_w_44);
                        UninstallAndCleanActivity.this.selectedPackages.add(app.pkgName);
                    }

                    if (UninstallAndCleanActivity.this.uninstallAdapter != null) {
                        UninstallAndCleanActivity.this.uninstallAdapter.notifyDataSetChanged();
                    }

                    if (UninstallAndCleanActivity.this.startCountAdapter != null) {
                        UninstallAndCleanActivity.this.startCountAdapter.notifyDataSetChanged();
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // Before setItems is called, the list has no rows.
            return this.items == null ? 0 : this.items.size();
        }


        /**
         * Caches the row's child views, looked up once per inflated row.
         */
        private class AppViewHolder extends RecyclerView.ViewHolder {
            private ImageView tickImage;
            private RelativeLayout itemRoot;
            private ImageView iconImage;
            private TextView nameText;
            private TextView suggestText;
            private TextView percentText;

            public AppViewHolder(View itemView) {
                super(itemView);
                this.tickImage = (ImageView) itemView.findViewById(R.id.ivTick);
                this.itemRoot = (RelativeLayout) itemView.findViewById(R.id.rlRoot);
                this.iconImage = (ImageView) itemView.findViewById(R.id.ivIcon);
                this.nameText = (TextView) itemView.findViewById(R.id.tvAppName);
                this.suggestText = (TextView) itemView.findViewById(R.id.tvSuggest);
                this.percentText = (TextView) itemView.findViewById(R.id.tvPercent);

            }
        }
    }

    /**
     * Serves views that are built ahead of time. Each page view is its own key, so
     * isViewFromObject compares identity, and destroyItem removes the same view that
     * instantiateItem added.
     */
    private class TabPagerAdapter extends PagerAdapter {
        private List<View> pages;


        public TabPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(this.pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is added at child index 0 and returned as the key for this position.
            container.addView(this.pages.get(position), 0);
            return this.pages.get(position);
        }

        @Override
        public int getCount() {
            return this.pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


}
