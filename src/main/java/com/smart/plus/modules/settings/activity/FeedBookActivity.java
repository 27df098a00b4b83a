/*
 * Lets the user type feedback, shows a running 400-character countdown and posts the text as JSON.
 * onCreate asks for permissions, binds views, sets the counter and wires the listeners. Sending
 * checks connectivity on the main thread, then a worker builds a FeedBackBean, posts it through
 * HttpUtils and parses a FeedBackResultBean. The worker reports the outcome to resultHandler as
 * message 0 for success or 1 for failure. Success closes the screen with a custom thanks toast,
 * and failure shows an error toast.
 */
package com.smart.plus.modules.settings.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.smart.plus.R;
import com.smart.plus.utils.HttpUtils;
import com.smart.plus.util.Logger;
import com.smart.plus.common.ThreadUtils;
import com.smart.plus.base.BaseActivity;
import com.smart.plus.modules.mainpage.bean.FeedBackBean;
import com.smart.plus.modules.mainpage.bean.FeedBackResultBean;

import java.util.Locale;

public class FeedBookActivity extends BaseActivity {
    /**
     * Requested together by checkPermissions. Only READ_CONTACTS is tested to decide whether to
     * ask.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_PHONE_STATE
    };
    private RelativeLayout titleLayout;
    private EditText contentEdit;
    private TextView numberView;
    private RelativeLayout sendLayout;
    /**
     * 400 minus the current text length, recomputed after every edit.
     */
    private int remainingWords;

    private void checkPermissions () {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,PERMISSIONS,1);
            }else{
                Logger.info("dev", "权限申请ok");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_book);
        checkPermissions();
        findViews();
        initWordCount();
        setListeners();
    }

    /**
     * Runs before setListeners, so clearing the field here does not reach the watcher. With an
     * empty initial field the counter reads 400.
     */
    private void initWordCount() {
        remainingWords = 400 - contentEdit.getText().length();
        numberView.setText(remainingWords+ " "+getResources().getString(R.string.sendwords));
        contentEdit.setText("");
    }

    private void setListeners() {
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logger.debug("dev", "beforeTextChanged:"+s.toString());
                Logger.debug("dev", "beforeTextChangedcount:"+count);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.debug("dev", "onTextChanged:"+s.toString());
                Logger.debug("dev", "onTextChangeddcount:"+count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // e.g. 25 characters typed leaves 375.
                remainingWords = 400-s.length();
                numberView.setText(remainingWords + " "+getResources().getString(R.string.sendwords));
                Logger.debug("dev", "afterTextChanged:"+s.toString());
                Logger.debug("dev", "afterTextChanged:"+s.length());
            }
        });
        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }

    /**
     * 提交反馈
     */
    private void submitFeedback() {
        // 检查网络连接
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active or connected network, failure is reported at once and no request is made.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo!=null && networkInfo.isConnected()) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // The field is read on the worker thread.
                    if (contentEdit!=null) {
                        CharSequence con = contentEdit.getText().toString();
                        // Empty text ends the task quietly, with no message sent and no toast
                        // shown.
                        if (TextUtils.isEmpty(con)) return;
                        try {
                            Gson gson = new Gson();
                            String sendContent = gson.toJson(buildFeedBackBean());

                            // 请求网络
                            HttpUtils httpClientUtil = HttpUtils.getInstance();
                            // post returns the response body as a string, which is parsed as JSON
                            // below.
                            String requestResult = httpClientUtil.post("http://feedback.app.example/apps/feedback/add", sendContent);

                            FeedBackResultBean feedBackResultBean = gson.fromJson(
                                    requestResult, FeedBackResultBean.class);
                            Logger.debug("dev", "feedBackResultBean:"+feedBackResultBean.ret);
                            // Only ret 0 counts as success. Any other ret, a parse failure, or a
                            // null result that makes the ret access throw leads to message 1.
                            if (feedBackResultBean.ret == 0){
                                resultHandler.sendEmptyMessage(0);
                            }   else {
                                resultHandler.sendEmptyMessage(1);
                            }
                        } catch (Exception e) {
                            resultHandler.sendEmptyMessage(1);
                            e.printStackTrace();
                        }
                    }

                }
            });
        } else {
            resultHandler.sendEmptyMessage(1);
        }
    }
    /**
     * 构建FeedBackBean
     */
    private FeedBackBean buildFeedBackBean() {
        FeedBackBean bean = new FeedBackBean();
        try {
            bean.model = Build.MODEL;
            bean.pack_name = getPackageName();
            bean.pack_ver =getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            bean.os ="Android";
            bean.os_ver =Build.VERSION.RELEASE;
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            bean.device_id = wifiManager.getConnectionInfo().getBSSID();
            bean.language = Locale.getDefault().getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        bean.content = contentEdit.getText().toString().trim();
        Logger.debug("dev", "bean:"+bean.toString());
        return bean;
    }

    /**
     * Created on the main thread, so its toasts and finish run there. Message 0 closes the screen
     * and then shows the thanks toast, and anything else shows the error toast.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==0) {
                finish();
               showThanksToast(getResources().getString(R.string.submitted_thanks_for_your_feedback));
            } else {
                Toast.makeText(getBaseContext(),
                        getResources().getString(R.string.submitted_error),Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * 显示反馈成功的toast
     */
    private void showThanksToast(String text) {
        // Builds the toast from a custom layout whose tv_text view carries the message.
        Toast toast = new Toast(this);
        View view = View.inflate(this, R.layout.layout_send_okview, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_text);
        textView.setText(text);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    private void findViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        contentEdit = (EditText) findViewById(R.id.et_text);
        numberView = (TextView) findViewById(R.id.tv_number);
        sendLayout = (RelativeLayout) findViewById(R.id.rl_send);
    }


}
