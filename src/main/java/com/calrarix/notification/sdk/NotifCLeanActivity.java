/*
 * Lists stored notifications grouped by package, lets the user clear them, then shows a result
 * page with ads. onCreate binds the views, loads the groups from DatabaseManager on a background
 * thread and requests a banner. The clean button starts the GroupAdapter animation. The adapter
 * reports each removed group through onGroupRemoved and the end through onAllCleared, which slides
 * in the result page and requests a result ad. Each removal and the final clear send an update
 * broadcast, and an incoming common-send broadcast reloads the list. The adLoaded and
 * hybridAdShown flags are shared by the ad callbacks, the handler and delayed runnables, and they
 * decide whether the tappable gif shows.
 */
package com.calrarix.notification.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrarix.audience.unionsdk.ad.AdErrorCallback;
import com.calrarix.audience.unionsdk.ad.AdInfo;
import com.calrarix.audience.unionsdk.ad.AdListCallback;
import com.calrarix.audience.unionsdk.UnionSdk;
import com.calrarix.audience.unionsdk.core.AdViewWrapper;
import com.calrarix.audience.unionsdk.core.HybridPlacement;
import com.calrarix.notification.sdk.adapter.GroupAdapter;
import com.calrarix.notification.sdk.bean.NotifCleanItem;
import com.calrarix.notification.sdk.bean.NotifResult;
import com.calrarix.notification.sdk.data.DatabaseManager;
import com.calrarix.notification.sdk.util.NotifUtils;
import com.calrarix.notification.sdk.view.CleanEndAdView;
import com.calrarix.notification.sdk.view.TickView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as the click listener for the clean button and the settings icon, and as the adapter's
 * callback target.
 */
public class NotifCLeanActivity extends NotifBaseActivity implements View.OnClickListener, GroupAdapter.ClearListener, GroupAdapter.GroupRemovedListener {

    private ListView listView;
    private GroupAdapter adapter;
    private RelativeLayout setLayout;
    private RelativeLayout cleanButtonLayout;
    private RelativeLayout emptyLayout;
    private LinearLayout cleanLayout;
    private RelativeLayout resultLayout;
    private RelativeLayout gifLayout;
    private RelativeLayout bannerContainer;
    private ProgressBar loadingBar;
    private TextView numberText;
    private RelativeLayout resultAdContainer;
    private RelativeLayout backgroundLayout;
    private ImageView settingsButton;
    private TextView resultDesc;
    private GifImageView cleanGifView;
    private GifDrawable gifDrawable;
    private TickView tickView;
    /**
     * Rebuilt from scratch on each load. Duplicate package names collapse into one entry, so there
     * is one group per distinct package, and HashMap order need not match the query order.
     */
    private Map<String, List<NotifCleanItem>> groupedResults = new HashMap<>();
    private RelativeLayout backLayout;
    /**
     * Read from the launching intent. Index 0 tints the background and goes to the settings
     * screen. showResultPage reads indices 0 and 1 and substitutes a two-entry default when the
     * array is null.
     */
    private String[] colors;
    private int screenHeight;
    ObjectAnimator resultAdSlideAnimator;
    ObjectAnimator hybridAdSlideAnimator;
    /**
     * Starts at 5 and drops by one on each gif tap. updateGifFrame picks a frame from the value
     * before the decrement, and handler message 2 keeps the gif hidden once it reaches 0. Example:
     * the first tap shows gif_4 and leaves 4; the fifth tap hides the gif and leaves 0.
     */
    private int gifCountdown = 5;
    // 1: show the gif layout; 2: show or hide the clickable gif depending on the ad state
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    gifLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // An exhausted countdown keeps the gif invisible. Otherwise the gif comes back
                    // enabled only if the latest result-ad request produced an ad. swapAdView
                    // posts this message about 2 s after the swapped ad begins its entrance.
                    if (gifCountdown == 0) {
                        cleanGifView.setVisibility(View.INVISIBLE);
                    } else {
                        if (adLoaded) {
                            gifDrawable.start();
                            cleanGifView.setEnabled(true);
                            cleanGifView.setVisibility(View.VISIBLE);
                        } else {
                            cleanGifView.setVisibility(View.GONE);
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Number of package groups from the last successful load, lowered by onGroupRemoved.
     */
    private int resultCount = 0;
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // The button and list are unhidden before the reload because onGroupRemoved hides them
            // at zero. If the reload finds no rows, onPostExecute switches back to the empty
            // layout.
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                cleanButtonLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                cleanLayout.setVisibility(View.VISIBLE);
                loadCleanResults();
            }
        }
    };
    /**
     * True once the latest loadResultAd got an ad of either kind. It is reset at each request and
     * on failure.
     */
    private boolean adLoaded = false;
    /**
     * True only when the latest result arrived as a wrapper view rather than a native list.
     */
    private boolean hybridAdShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews has to run before loadCleanResults, because onPreExecute touches loadingBar on
        // the main thread right away.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notif_clean_main);
        initViews();
        loadCleanResults();
        loadBannerAd();
    }


    @Override
    protected void onResume() {
        super.onResume();
        registerUpdateReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
    }

    private void loadBannerAd() {
        // The banner view arrives through onAdViewLoaded. A null wrapper or null view adds
        // nothing, and onAdFailed leaves the container empty.
        UnionSdk.requestAd(HybridPlacement.notificatoin_banner_ad, new AdErrorCallback() {
            @Override
            public void onAdViewLoaded(AdViewWrapper mAdViewWrapper) {
                if (null != mAdViewWrapper && null != mAdViewWrapper.getView()) {
                    bannerContainer.addView(mAdViewWrapper.getView());
                }
            }

            @Override
            public void onAdFailed(int errorCode) {
            }
        });
    }

    /**
     * Only getAllNotifications runs on the thread pool. onPostExecute then queries each package's
     * messages on the main thread.
     */
    private void loadCleanResults() {

        new AsyncTask<String, Integer, ArrayList<NotifResult>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected ArrayList<NotifResult> doInBackground(String... params) {
                ArrayList<NotifResult> results = DatabaseManager.getInstance(NotifCLeanActivity.this).getAllNotifications();
                // A null list and an empty list both become null, so onPostExecute has a single
                // empty case.
                if (results == null || results.size() <= 0) {
                    return null;
                } else {
                    return results;
                }
            }

            @Override
            protected void onPostExecute(final ArrayList<NotifResult> results) {
                super.onPostExecute(results);
                // In the empty case the previous adapter and count stay as they were.
                if (results == null) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    cleanLayout.setVisibility(View.GONE);
                } else {
                    groupedResults.clear();
                    for (int i = 0; i < results.size(); i++) {
                        final String packageName = results.get(i).packageName;
                        List<NotifCleanItem> messages = DatabaseManager.getInstance(NotifCLeanActivity.this).getMessages(packageName);
                        groupedResults.put(packageName, messages);
                    }
                    // Example: rows for packages a, b, a give two groups, so resultCount is 2 and
                    // the text reads "(2)".
                    resultCount = groupedResults.size();
                    numberText.setText("(" + groupedResults.size() + ")");
                    // A fresh adapter is built on each load, with this activity passed as its
                    // callback target.
                    adapter = new GroupAdapter(NotifCLeanActivity.this, groupedResults, NotifCLeanActivity.this);
                    listView.setAdapter(adapter);
                }
                // The spinner is hidden in both branches.
                loadingBar.setVisibility(View.GONE);
            }

        }
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initViews() {
        // Serves as the starting offset when the ad containers slide in from below the screen.
        screenHeight = NotifUtils.getScreenHeight(this);

        listView = (ListView) findViewById(R.id.mListView);
        cleanButtonLayout = (RelativeLayout) findViewById(R.id.notifCleanBtn);
        setLayout = (RelativeLayout) findViewById(R.id.notifCleanSetRl);
        emptyLayout = (RelativeLayout) findViewById(R.id.notifCleanNullRl);
        cleanLayout = (LinearLayout) findViewById(R.id.notifCleanRl);
        resultLayout = (RelativeLayout) findViewById(R.id.notifCleanResultRl);
        gifLayout = (RelativeLayout) findViewById(R.id.notifCleanGif);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar);
        bannerContainer = (RelativeLayout) findViewById(R.id.notifCleanBannerRl);
        resultAdContainer = (RelativeLayout) findViewById(R.id.notifCleanResultAd);

        backgroundLayout = (RelativeLayout) findViewById(R.id.bgLayout);
        settingsButton = (ImageView) findViewById(R.id.notifCleanSetIv);
        cleanButtonLayout.setOnClickListener(this);
        settingsButton.setOnClickListener(this);

        colors = NotifUtils.getColors(getIntent());
        // Only the first color is used here. Without colors the layout keeps its own background.
        if (colors != null && colors.length > 0) {
            backgroundLayout.setBackgroundColor(Color.parseColor(colors[0]));
        }
        tickView = (TickView) findViewById(R.id.tickView);
        numberText = (TextView) findViewById(R.id.notifCleanNumTv);
        resultDesc = (TextView) findViewById(R.id.notifCleanResultDesc);

        backLayout = (RelativeLayout) findViewById(R.id.rlBack);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        cleanGifView = (GifImageView) findViewById(R.id.gifImageView);
        // Expects the layout's drawable to be a GifDrawable. This reference keeps pointing at that
        // first drawable after updateGifFrame sets new image resources, and the handler and the
        // hybrid runnable start and stop it.
        gifDrawable = (GifDrawable) cleanGifView.getDrawable();
        gifCountdown = 5;

        // Disabling and hiding the gif blocks repeat taps until handler message 2 enables it
        // again. The tap then advances the frame and the countdown and requests a new ad with a
        // smooth swap of the current one.
        cleanGifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cleanGifView.setEnabled(false);
                cleanGifView.setVisibility(View.INVISIBLE);
                updateGifFrame(gifCountdown);
                gifCountdown--;

                if (resultAdContainer != null) {

                    resultAdContainer.setVisibility(View.VISIBLE);
                    loadResultAd(true);
                }
            }
        });
    }


    /**
     * Maps the countdown value before its decrement: 5 to gif_4, 4 to gif_3, 3 to gif_2, 2 to
     * gif_1. Values 1 and 0 hide the view and stop the gif, and any other value does nothing.
     */
    private void updateGifFrame(int index) {
        switch (index) {
            case 5:
                cleanGifView.setImageResource(R.drawable.gif_4);
                break;
            case 4:
                cleanGifView.setImageResource(R.drawable.gif_3);
                break;
            case 3:
                cleanGifView.setImageResource(R.drawable.gif_2);
                break;
            case 2:
                cleanGifView.setImageResource(R.drawable.gif_1);
                break;
            case 1:
                cleanGifView.setVisibility(View.GONE);
                gifDrawable.stop();
                break;
            case 0:
                cleanGifView.setVisibility(View.GONE);
                gifDrawable.stop();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.notifCleanBtn) {
            // The adapter animates the clearing and calls onAllCleared when done. The count shows
            // 0 at once. While the list is still loading there is no adapter yet, and the tap
            // does nothing.
            if (adapter == null) {
                return;
            }
            adapter.setAnimate(true, NotifCLeanActivity.this);
            numberText.setText("(0)");
        } else if (id == R.id.notifCleanSetIv) {
            // Only the first color is passed on, under the "colorId" extra.
            Intent intent = new Intent(this, NotifSelectActivity.class);
            if (colors != null && colors.length > 0) {
                intent.putExtra("colorId", colors[0]);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onAllCleared() {
        // Order: hide the list, open the result page (which also requests the result ad), then
        // broadcast the update.
        cleanLayout.setVisibility(View.GONE);
        showResultPage();
        sendUpdateBroadcast();
    }

    /**
     * Requests the result ad without a smooth swap, so the ad is added directly and slides in
     * after 300 ms. Meanwhile the result layout drops from one screen height above over 500 ms,
     * the tick plays, and the description fades in when the drop ends.
     */
    private void showResultPage() {
        if (bannerContainer != null) bannerContainer.setVisibility(View.GONE);
        loadResultAd(false);
        setLayout.setVisibility(View.GONE);
        // Starts at zero so that fadeInResultDesc fades the text in from invisible.
        resultDesc.setAlpha(0f);
        resultLayout.setVisibility(View.VISIBLE);
        resultLayout.setBackgroundResource(R.color.write);
        int screenHeight = NotifUtils.getScreenHeight(this);
        if (colors == null) colors = new String[]{"#FF4592EA", "#FF1A75DE"};
        // The gradient runs from color 0 at the top to color 1 at the bottom.
        int[] color = new int[]{Color.parseColor(colors[0]), Color.parseColor(colors[1])};
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                color);
        // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            resultLayout.setBackgroundDrawable(gd);
        } else {
            resultLayout.setBackground(gd);
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(resultLayout,
                "translationY", new float[]{-screenHeight, 0.0F});
        animator.setDuration(500);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        tickView.setVisibility(View.VISIBLE);
        tickView.playAnimation();
        // Adding the listener after start still catches the end, because the drop runs for 500 ms
        // after this call.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                fadeInResultDesc();
            }
        });
    }


    /**
     * Slides the container up from one screen height below over 1 s, then sends message 1 after 3
     * s to show the gif layout. From onAdsLoaded that is about 300 + 1000 + 3000 = 4.3 s.
     */
    private void showResultAd() {
        if (resultAdContainer != null) resultAdContainer.setVisibility(View.VISIBLE);

        resultAdSlideAnimator = ObjectAnimator.ofFloat(resultAdContainer,
                "translationY", new float[]{screenHeight, 0.0F});
        resultAdSlideAnimator.setDuration(1000);
        resultAdSlideAnimator.setInterpolator(new LinearInterpolator());
        resultAdSlideAnimator.start();
        resultAdSlideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                handler.sendEmptyMessageDelayed(1, 3000);
            }
        });
    }

    /**
     * Same slide as showResultAd, for the hybrid view. It is called only from onAdViewLoaded, which
     * sets hybridAdShown first. The gif therefore stays hidden unless a later loadResultAd resets
     * the flags within the 3 s delay.
     */
    private void showHybridAdAnimation() {
        if (null == resultAdContainer) return;
        resultAdContainer.setVisibility(View.VISIBLE);

        hybridAdSlideAnimator = ObjectAnimator.ofFloat(resultAdContainer,
                "translationY", new float[]{screenHeight, 0.0F});
        hybridAdSlideAnimator.setDuration(1000);
        hybridAdSlideAnimator.setInterpolator(new LinearInterpolator());
        hybridAdSlideAnimator.start();
        hybridAdSlideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null == gifDrawable || null == cleanGifView)
                            return;
                        if (adLoaded && !hybridAdShown) {
                            cleanGifView.setVisibility(View.VISIBLE);
                            // Rewinds to the first frame and plays a single loop.
                            gifDrawable.reset();
                            gifDrawable.setLoopCount(1);
                            gifDrawable.start();
                        } else {
                            cleanGifView.setVisibility(View.GONE);
                        }
                    }
                }, 3000);
            }
        });
    }


    /**
     * Starts a 1 s fade of the description from 0 to 1 at once. It also registers a tick listener:
     * onShown starts the same fade again and onComplete shows the ad container.
     */
    public void fadeInResultDesc() {

        ValueAnimator fadeAnim = ValueAnimator.ofFloat(0f, 1f);
        fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                // The boxed animated value is unboxed to a float alpha.
                final float value = (float) animation.getAnimatedValue();
                resultDesc.setAlpha(value);
            }

        });
        fadeAnim.setDuration(1000);

        tickView.setListener(new TickView.TickListener() {
            @Override
            public void onShown() {
                fadeAnim.start();
            }

            @Override
            public void onComplete() {
                // Makes the ad container visible once the tick animation finishes.
                resultAdContainer.setVisibility(View.VISIBLE);
            }
        });

        fadeAnim.start();

    }

    @Override
    public void onGroupRemoved() {
        // Example: with 2 groups the first removal shows "(1)". The second reaches 0, which hides
        // the button and list and shows the empty layout.
        resultCount--;

        if (resultCount == 0) {
            cleanButtonLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            cleanLayout.setVisibility(View.GONE);
        } else {
            numberText.setText("(" + resultCount + ")");
        }

        // One broadcast is sent for each removed group.
        sendUpdateBroadcast();
    }


    public void registerUpdateReceiver() {
        IntentFilter intentToReceiveFilter = new IntentFilter();
        // Only this action reaches updateReceiver.
        intentToReceiveFilter.addAction("com.notifications.common.send");
        registerReceiver(updateReceiver, intentToReceiveFilter);
    }

    public void sendUpdateBroadcast() {
        // Sent after each group removal and once more after everything is cleared.
        Intent intent = new Intent("com.notifications.update.receiver");
        sendBroadcast(intent);
    }

    /**
     * Both flags are reset before each request. Three outcomes follow: a native list shows a
     * CleanEndAdView, a wrapper view from onAdViewLoaded shows the hybrid ad, and a failure
     * hides the container.
     */
    public void loadResultAd(final boolean smoothTransition) {
        // Both flags are reset so that only this request's callbacks decide the gif and ad state.
        hybridAdShown = false;
        adLoaded = false;
        Log.d("NotifClean", "------getMainAd");
        UnionSdk.requestAdList(HybridPlacement.notificatoin_result_ad, new AdListCallback() {
            @Override
            public void onAdsLoaded(List<AdInfo> ads) {
                // Only the first ad in the list is used.
                AdInfo adInfo = ads.get(0);
                final CleanEndAdView adView = new CleanEndAdView(NotifCLeanActivity.this);
                adView.bindAd(adInfo);
                adLoaded = true;
                // On the result page the container's content is replaced and slid in after 300 ms.
                // A gif tap instead fades out the current ad and swaps in the new one.
                if (!smoothTransition) {
                    resultAdContainer.removeAllViews();
                    resultAdContainer.addView(adView);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showResultAd();
                        }
                    }, 300);
                } else {
                    swapAdView(resultAdContainer, adView);
                }
            }

            @Override
            public void onAdViewLoaded(AdViewWrapper mAdViewWrapper) {
                adLoaded = true;
                hybridAdShown = true;
                Log.d("NotifClean", "------hybirdad");
                // The gif is hidden as soon as a hybrid view arrives.
                cleanGifView.setVisibility(View.GONE);
                if (null != resultAdContainer) {
                    resultAdContainer.setVisibility(View.VISIBLE);
                    resultAdContainer.removeAllViews();
                    // The view wraps its content with 15 dp margins on the left and right.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = NotifUtils.dpToPx(15.0F);
                    params.rightMargin = NotifUtils.dpToPx(15.0F);
                    resultAdContainer.addView(mAdViewWrapper.getView(), params);
                    showHybridAdAnimation();
                }
            }

            @Override
            public void onAdFailed(int errorCode) {
                // With adLoaded false, a later handler message 2 or the hybrid runnable keeps the
                // gif hidden.
                adLoaded = false;
                Log.d("NotifClean", "------onAdError");
                if (null != resultAdContainer)
                    resultAdContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Expects the container's first child to be a CleanEndAdView. With no child, nothing is added.
     * After the old view fades out, the new view replaces it and plays its entrance, and 1 s plus
     * 1 s later message 2 decides whether the gif returns.
     */
    private void swapAdView(final RelativeLayout parent, final CleanEndAdView newView) {
        CleanEndAdView currentView = (CleanEndAdView) parent.getChildAt(0);
        if (null != currentView) {
            currentView.setListener(new CleanEndAdView.DismissListener() {

                @Override
                public void onDismissed() {
                    parent.removeAllViews();
                    parent.addView(newView);
                    newView.startEntranceAnimation();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessageDelayed(2, 1000);
                        }
                    }, 1000);
                }
            });
            currentView.fadeOutAndNotify();
        }
    }

}
