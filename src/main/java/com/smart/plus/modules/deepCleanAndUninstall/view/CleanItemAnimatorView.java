/*
 * Animates a list of apps as rows that slide up, one at a time, from the bottom of this layout
 * into stacked slots. startCleaning inflates the first row and animates it. When each row's
 * animation ends, it posts a message whose handler adds and animates the next row, so
 * currentIndex, the child views and the handler form one chain. The chain stops when the list runs
 * out or when the next slot would start at or below the view's height, and OnCleanFinishListener
 * is then told. Rows 0 to 3 are shown ticked with a suggestion label, and later rows are shown
 * unticked.
 */
package com.smart.plus.modules.deepCleanAndUninstall.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.plus.R;
import com.smart.plus.common.AppContext;
import com.smart.plus.modules.deepCleanAndUninstall.bean.AppEntity;
import com.smart.plus.modules.storage.util.DensityUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CleanItemAnimatorView extends RelativeLayout {

    public CleanItemAnimatorView(Context context) {
        super(context);
    }

    public CleanItemAnimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CleanItemAnimatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Index into entities of the row being added or animated. addItemView reads it and
     * onAnimationEnd advances it.
     */
    private int currentIndex;

    private ArrayList<AppEntity> entities;

    private final DecimalFormat sizeFormat = new DecimalFormat("##.#");

    private int itemHeight = DensityUtils.dpToPx(60.0F);

    private int baseDuration = 800;
    private int durationStep = 80;

    /**
     * Runs the next step of the chain. removeMessages(0) drops any further queued step messages,
     * so one handled message adds exactly one row.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            removeMessages(0);
            addItemView();
            animateCurrentItem();
        }
    };

    public void setData(ArrayList<AppEntity> entities){
        this.entities = entities;
    }

    public void startCleaning(){
        // Resets to the first entity. With a null or empty list nothing is added and the finish
        // listener is not called.
        currentIndex = 0;
        if(entities == null || entities.size() == 0){
            return;
        }

        addItemView();
        animateCurrentItem();
    }

    /**
     * Inflates a row for the entity at currentIndex, appends it as the last child and fills in its
     * icon, name, tick and size. The row starts INVISIBLE so that it does not appear at its
     * default position before the animator moves it.
     */
    private void addItemView(){
        View rootView = View.inflate(AppContext.getContext(), R.layout.app_item, null);
        addView(rootView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.setVisibility(INVISIBLE);

        RelativeLayout rlRoot = (RelativeLayout)rootView.findViewById(R.id.rlRoot);
        ImageView ivTick = (ImageView) rootView.findViewById(R.id.ivTick);
        ImageView ivIcon = (ImageView) rootView.findViewById(R.id.ivIcon);
        TextView tvAppName = (TextView) rootView.findViewById(R.id.tvAppName);
        TextView tvSuggest = (TextView) rootView.findViewById(R.id.tvSuggest);
        TextView tvPercent = (TextView) rootView.findViewById(R.id.tvPercent);

        AppEntity entity = entities.get(currentIndex);
        ivIcon.setImageDrawable(entity.appIcon);
        tvAppName.setText(entity.appName);
        if(currentIndex < 4) {
            tvSuggest.setVisibility(VISIBLE);
            ivTick.setImageResource(R.drawable.tick_btn_w_44);
        } else {
            tvSuggest.setVisibility(GONE);
            ivTick.setImageResource(R.drawable.untick_btn_w_44);
        }

        // Converts the size in bytes to MB, and shows it in KB when it is under 1 MB. For example,
        // 512000 bytes is about 0.49 MB, so it becomes 500 KB and "##.#" prints "500KB", while
        // 1572864 bytes prints "1.5MB".
        float size = (float) entity.size / (1024 * 1024);

        String sizeStr;
        if(size < 1){
            size = (float) entity.size / 1024;
            sizeStr = sizeFormat.format(new Double(size)) + "KB";
        } else {
            sizeStr = sizeFormat.format(new Double(size)) + "MB";
        }
        tvPercent.setText(sizeStr);
    }

    /**
     * Always moves the last child, which is the row that addItemView has just appended.
     */
    private void animateCurrentItem(){
        // The row moves from the view's bottom to itemHeight * index. Duration shrinks by 80 ms
        // per row: row 0 takes 800 ms, row 5 takes 400 ms, and rows from 10 on take 0 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(this.getHeight(), itemHeight * currentIndex)
                .setDuration(Math.max(0, baseDuration - durationStep * currentIndex));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float)valueAnimator.getAnimatedValue();
                getChildAt(getChildCount() - 1).setY(value);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Becomes visible only now, once the animator controls its Y.
                getChildAt(getChildCount() - 1).setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                currentIndex++;
                // Example: with itemHeight at 120 px and a view 600 px tall, currentIndex is 5
                // after the fifth row and 600 >= 600, so the chain ends even if more entities
                // remain.
                if(currentIndex >= entities.size() || itemHeight * currentIndex >= getHeight()){
                    if(listener != null){
                        listener.onFinished();
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        });
        valueAnimator.start();
    }

    private OnCleanFinishListener listener;

    public void setListener(OnCleanFinishListener listener) {
        this.listener = listener;
    }

    public interface OnCleanFinishListener{
        void onFinished();
    }
}
