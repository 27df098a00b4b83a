/*
 * Shows a read-only screen of device details: phone identity, uptime, CPU, battery, Wi-Fi, screen,
 * cameras, storage and RAM. onCreate asks for permissions, binds the views, fills them through
 * loadHardwareInfo and then wires the buttons. Most fields are read and set on the main thread.
 * Storage and RAM are read on a worker thread into four shared long fields, and message 1 hands
 * them to uiHandler for display. Uptime refreshes itself: updateUpTime posts tickRunnable, which
 * sends message 0, which calls updateUpTime again, until onDestroy removes the pending runnable.
 */
package com.smart.plus.modules.settings.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.plus.R;
import com.smart.plus.common.AppContext;
import com.smart.plus.utils.HardwareUtils;
import com.smart.plus.util.Logger;
import com.smart.plus.common.ThreadUtils;
import com.smart.plus.base.BaseActivity;
import com.smart.plus.modules.cpucool.CpuCoolActivity;
import com.smart.plus.modules.mainpage.activity.MainActivity;
import com.smart.plus.modules.mainpage.bean.SDCardInfo;
import com.smart.plus.modules.storage.StorageActivity;
import com.smart.plus.system.SystemInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BasicInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Requested together in one dialog by checkPermissions, but only READ_CONTACTS is tested to
     * decide whether to ask at all.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Supplies only the minutes and seconds of the uptime; updateUpTime prepends the hour count.
     */
    private SimpleDateFormat timeFormat;
    /**
     * One decimal place for screen inches and camera megapixels, e.g. 5.46 is shown as "5.5".
     */
    private DecimalFormat sizeFormat;
    private RelativeLayout titleLayout;
    private TextView manufacturerView;
    private TextView modelView;
    private TextView imeiView;
    private TextView versionView;
    private TextView systemOsVersionView;
    private TextView languageView;
    private TextView upTimeView;
    private ProgressBar storageProgress;
    private ProgressBar ramProgress;
    private TextView cpuModelView;
    private TextView cpuCoresView;
    private TextView frequencyView;
    private TextView batteryStatusView;
    private TextView batteryLevelView;
    private TextView temperatureView;
    private TextView voltageView;
    private TextView technologyView;
    private TextView wifiNameView;
    private TextView ipAddressView;
    private TextView wifiSpeedView;
    private TextView macAddressView;
    private TextView screenSizeView;
    private TextView resolutionView;
    private TextView brightnessView;
    private TextView frontCameraView;
    private TextView rearCameraView;
    private TextView cleanButton;
    private TextView boostButton;
    private TextView coolDownButton;
    private TextView storageUsedView;
    private TextView storageUnusedView;
    private TextView ramUsedView;
    private TextView ramUnusedView;
    /**
     * These four byte counts are written by the worker thread in loadStorageInfo and read on the
     * main thread when message 1 arrives. They stay 0 if the reads throw before assigning them.
     */
    private long storageFree = 0;
    private long storageTotal = 0;
    private long ramFree = 0;
    private long ramTotal = 0;
    /**
     * Built with no Looper argument, so it runs on the thread that creates the activity. Message 0
     * is the uptime tick and message 1 means storage and RAM figures are ready.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==0) {
                updateUpTime();
            } else if (msg.what==1) {
                String totalSize = Formatter.formatFileSize(getBaseContext(), storageTotal);
                long storageUsed =  storageTotal-storageFree;
                // The double cast keeps the fraction until the end, e.g. total 64 GB and free 16
                // GB gives 48/64*100 = 75.
                int storageUsedPtg = (int)((double)(storageTotal-storageFree)/(double)storageTotal*100);
                String storageUsedSize = Formatter.formatFileSize(getBaseContext(), storageUsed);
                storageProgress.setProgress(storageUsedPtg);
                storageUsedView.setText(storageUsedSize);
                // The used and total views sit side by side, so the pair reads like "48 GB/64 GB".
                storageUnusedView.setText("/"+totalSize);
                long ramUsed = ramTotal - ramFree;
                // Float division then truncation, e.g. 3 GB used of 4 GB gives 0.75*100 = 75.
                int ramUsedPtg = (int)(((float) ramUsed/ (float) ramTotal)*100);
                String ramTotalSize = Formatter.formatFileSize(getBaseContext(), ramTotal);
                String ramUsedSize = Formatter.formatFileSize(getBaseContext(), ramUsed);
                ramProgress.setProgress(ramUsedPtg);
                ramUsedView.setText(ramUsedSize);
                ramUnusedView.setText("/"+ramTotalSize);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * If READ_CONTACTS is missing, all five permissions are requested with request code 1. If it
     * is granted, the others are not checked or asked for. The request is asynchronous, so the
     * loading that follows in onCreate does not wait for the answer.
     */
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
        setContentView(R.layout.activity_basic_info);
        // The pattern starts with a colon, so the hour digits from updateUpTime join directly onto
        // it.
        timeFormat = new SimpleDateFormat(":mm:ss", Locale.US);
        // The uptime is a duration, so it is formatted without a zone offset, and its hours are
        // counted in updateUpTime so they go on past a day.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        sizeFormat = new DecimalFormat("0.0");
        checkPermissions();
        // findViews must run before loadHardwareInfo and setListeners, because both dereference
        // the view fields it assigns.
        findViews();
        loadHardwareInfo();
        setListeners();
    }

    /**
     * A single try covers every loader. An exception in one skips the loaders after it, e.g. if
     * loadBatteryInfo throws, Wi-Fi, screen and storage stay at their layout text.
     */
    private void loadHardwareInfo() {
        try {
            int cores = HardwareUtils.getCpuCores();
            int frequency = HardwareUtils.getCpuFrequency();
            cpuCoresView.setText(cores+"");
            cpuModelView.setText(HardwareUtils.getCpuModel()+ "");
            frequencyView.setText(frequency+ "MHZ");
            // The first call here starts the one-second uptime loop.
            updateUpTime();
            loadPhoneInfo();
            loadBatteryInfo();
            loadWifiInfo();
            loadScreenInfo();
            // Last in the chain, and it returns at once; its results arrive later through
            // uiHandler message 1.
            loadStorageInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The title bar acts as a back control. The three action buttons share this activity's
     * onClick, which dispatches by view id.
     */
    private void setListeners() {
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cleanButton.setOnClickListener(this);
        boostButton.setOnClickListener(this);
        coolDownButton.setOnClickListener(this);
    }

    private void findViews() { 
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        manufacturerView = (TextView) findViewById(R.id.tv_manufacturer);
        modelView = (TextView) findViewById(R.id.tv_model);
        imeiView = (TextView) findViewById(R.id.tv_imei);
        versionView = (TextView) findViewById(R.id.tv_version);
        systemOsVersionView = (TextView) findViewById(R.id.tv_system_os_version);
        languageView = (TextView) findViewById(R.id.tv_language);
        upTimeView = (TextView) findViewById(R.id.tv_UpTime);
        storageProgress = (ProgressBar) findViewById(R.id.pro_storage);
        ramProgress = (ProgressBar) findViewById(R.id.pro_ram);
        cleanButton = (TextView) findViewById(R.id.btn_clean);
        boostButton = (TextView) findViewById(R.id.btn_boost);

        cpuModelView = (TextView) findViewById(R.id.tv_cpu_model);
        cpuCoresView = (TextView) findViewById(R.id.tv_cpu_cores);
        frequencyView = (TextView) findViewById(R.id.tv_frequency);
        coolDownButton = (TextView) findViewById(R.id.btn_cool_down);

        batteryStatusView = (TextView) findViewById(R.id.tv_status);
        batteryLevelView = (TextView) findViewById(R.id.tv_level);
        temperatureView = (TextView) findViewById(R.id.tv_temperature);
        voltageView = (TextView) findViewById(R.id.tv_voltage);
        technologyView = (TextView) findViewById(R.id.tv_technology);
        wifiNameView = (TextView) findViewById(R.id.tv_wifi_name);
        ipAddressView = (TextView) findViewById(R.id.tv_ip);
        wifiSpeedView = (TextView) findViewById(R.id.tv_wifi_speed);
        macAddressView = (TextView) findViewById(R.id.tv_mac_Address);
        screenSizeView = (TextView) findViewById(R.id.tv_screen_size);
        resolutionView = (TextView) findViewById(R.id.tv_resolution);
        brightnessView = (TextView) findViewById(R.id.tv_brightness);
        frontCameraView = (TextView) findViewById(R.id.tv_front_camera);
        rearCameraView = (TextView) findViewById(R.id.tv_rearcamera);
        storageUsedView = (TextView) findViewById(R.id.tv_stroage_use);
        storageUnusedView = (TextView) findViewById(R.id.tv_storage_nouse);
        ramUsedView = (TextView) findViewById(R.id.tv_ram_use);
        ramUnusedView = (TextView) findViewById(R.id.tv_ram_nouse);

        // This heading label is set in code rather than taken from the layout.
        TextView textView = (TextView) findViewById(R.id.tv6);
        textView.setText("Screen & Camera");

    }

    /**
     * Build values and the default locale language fill the identity rows.
     */
    private void loadPhoneInfo() {
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String model_value = android.os.Build.MODEL; // 手机型号
            String brand_value = android.os.Build.MANUFACTURER; // 品牌
            // This is the JVM system property, not a Build field, so it can differ from the
            // release string shown in the version row.
            String os_value = System.getProperty("os.name");
            String osVersion_value = android.os.Build.VERSION.RELEASE;
            String language_value = Locale.getDefault().getLanguage();

            manufacturerView.setText(brand_value);
            modelView.setText(model_value);
            versionView.setText(osVersion_value);
            systemOsVersionView.setText(os_value);
            languageView.setText(language_value);
            // Read last: a SecurityException here, for example when READ_PHONE_STATE is not yet
            // granted, leaves only the IMEI blank.
            String imei = tm.getDeviceId(); // 需要动态权限申请
            imeiView.setText(imei);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * elapsedRealtime counts milliseconds since boot, including deep sleep. For example, now =
     * 90061000 gives 90061000/3600000 = 25 hours and ":01:01" from timeFormat, so the display is
     * "25:01:01". Each call schedules the next tick one second later.
     */
    private void updateUpTime() {
        long now = SystemClock.elapsedRealtime();
        String upTime = String.format(Locale.US, "%02d", now / 3600000) + timeFormat.format(new Date(now));
        upTimeView.setText(upTime);
        uiHandler.postDelayed(tickRunnable, 1000);
    }

    /**
     * Sends message 0 instead of updating directly, so each refresh goes through uiHandler's
     * dispatch.
     */
    Runnable tickRunnable = new Runnable() {
        public void run() {
            uiHandler.sendEmptyMessage(0);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending post of tickRunnable so the uptime loop does not keep scheduling
        // itself after the screen closes.
        if (tickRunnable != null)
            uiHandler.removeCallbacks(tickRunnable);
    }

    /**
     * Runs on a ThreadUtils worker. Message 1 is sent even after an exception, so the handler then
     * shows whatever the fields hold at that point.
     */
    private void loadStorageInfo(){
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SDCardInfo externalSdCardInfo = SystemInfo.getExternalStorageInfo();
                    SDCardInfo internalSdCardInfo = SystemInfo.getInternalStorageInfo(AppContext.get());
                    if(externalSdCardInfo!=null) {
                        // With an external volume, both volumes are summed, e.g. 10 GB free of 32
                        // GB internal plus 6 GB free of 32 GB external shows 16 GB free of 64 GB.
                        // Without one, only internal storage counts.
                        storageFree =  externalSdCardInfo.free + internalSdCardInfo.free;
                        storageTotal = externalSdCardInfo.total + internalSdCardInfo.total;
                    } else {
                        storageFree = internalSdCardInfo.free;
                        storageTotal = internalSdCardInfo.total;
                    }
                    ramFree = SystemInfo.getAvailableMemory(AppContext.get());
                    ramTotal = SystemInfo.getTotalMemory(AppContext.get());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uiHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky battery
     * intent without subscribing to updates. Each int extra defaults to -1 when absent, and the
     * checks below show that case as N/A.
     */
    private void loadBatteryInfo() {
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = AppContext.get().registerReceiver(null,batteryFilter);
        int batteryPercent = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL,-1);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS,-1);
        int voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE,-1);
        int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,-1);
        String technology = batteryStatus.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        Logger.debug("battery", "status:"+status);
        // Only discharging and not-charging read as "Discharging". Every other status, including
        // full, unknown or a missing -1, reads as "Charging".
        if (status == BatteryManager.BATTERY_STATUS_DISCHARGING ||
                status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
            batteryStatusView.setText("Discharging ");
        } else {
            batteryStatusView.setText("Charging");
        }
        // The level is shown as read, with a percent sign added.
        if (batteryPercent>=0) {
            batteryLevelView.setText(batteryPercent+"%");
        } else {
            batteryLevelView.setText("N/A");
        }
        if (temperature>0) {
            // temperature is reported in tenths of a degree Celsius
            int fahrenheitTenths = temperature*9/5+320;
            // Integer math: 315 shows 31°C, and fahrenheitTenths = 315*9/5+320 = 887 shows 88℉. A
            // missing extra (-1) and 0 both fall to N/A.
            temperatureView.setText(temperature/10+"°C/"+(fahrenheitTenths/10)+"℉");
        } else {
            temperatureView.setText("N/A");
        }
        // The voltage extra is in millivolts, e.g. 3850 shows "3850mV".
        if (voltage >0) {
            voltageView.setText(""+voltage+"mV");
        } else {
            voltageView.setText("N/A");
        }

        if (TextUtils.isEmpty(technology)) {
            technologyView.setText("N/A");
        } else {
            technologyView.setText(technology);
        }
    }

    /**
     * Every row comes from the current connection info. A zero address, missing SSID or
     * non-positive link speed shows N/A.
     */
    private void loadWifiInfo() {
        WifiManager wifi =  (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wifi.getConnectionInfo();

        // The MAC row shows the BSSID of the connected access point, not this device's own
        // address.
        String macAddress = wi.getBSSID();
        String ipAddress = HardwareUtils.formatIpAddress(wi.getIpAddress());
        String wifiOrSsid = wi.getSSID();
        if (TextUtils.isEmpty(ipAddress) || ipAddress.equals("0.0.0.0")) {
            ipAddressView.setText("N/A");
        } else {
            ipAddressView.setText(ipAddress);
        }
        // WifiManager reports "<unknown ssid>" when no SSID is available. Otherwise the name
        // arrives quoted, e.g. "\"HomeNet\"" becomes HomeNet after the substring below.
        if (TextUtils.isEmpty(wifiOrSsid)||wifiOrSsid.equals("<unknown ssid>")) {
            wifiNameView.setText("N/A");
        } else {
            // strip the surrounding quotes of the SSID
            wifiOrSsid=wifiOrSsid.substring(1,wifiOrSsid.length()-1);
            wifiNameView.setText(wifiOrSsid);
        }
        if (TextUtils.isEmpty(macAddress)) {
            macAddressView.setText("N/A");
        } else {
            macAddressView.setText(macAddress);
        }
        // Speed is in Mbps, e.g. 72 becomes "72Mbps".
        if (wi.getLinkSpeed() > 0) {
            wifiSpeedView.setText(wi.getLinkSpeed() + WifiInfo.LINK_SPEED_UNITS);
        } else {
            wifiSpeedView.setText("N/A");
        }
    }

    private void loadScreenInfo() {
        int brightness = HardwareUtils.getBrightness();
        if (brightness >0) {
            // Brightness runs from 0 to 255, e.g. 128 gives 128/255*100 = 50.19, truncated to 50%.
            int brightnessPtg =(int) (brightness/255.0f*100);
            brightnessView.setText(brightnessPtg+"%");
        } else {
            brightnessView.setText("N/A");
        }

        DisplayMetrics dm= new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (dm.widthPixels >0 && dm.heightPixels>0) {
            // Produces text like "1080* 1920" from the default display's metrics.
            String resolution = dm.widthPixels + "* "+dm.heightPixels;
            resolutionView.setText(resolution);
        } else {
            resolutionView.setText("N/A");
        }
        // Any non-positive size falls to N/A. Otherwise it is shown with one decimal, e.g. 5.46
        // becomes "5.5 inch".
        double screenSize = HardwareUtils.getScreenSizeInches(this);
        if (screenSize>0) {
            screenSizeView.setText(sizeFormat.format(screenSize)+ " inch");
        } else {
            screenSizeView.setText("N/A");
        }
        // Camera rows are filled last, after the screen rows.
        loadCameraInfo();
    }

    /**
     * The SDK level is parsed from the Build.VERSION.SDK string. On API 8 only the default camera
     * is opened. On API 9 and up, each camera is opened, its parameters are read and it is
     * released. Below API 8 nothing is probed, and both rows show N/A.
     */
    public void loadCameraInfo() {
        int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        String cameraPixelsBack = "N/A";
        String cameraPixelsFront = "N/A";
        if (sdkVersion == Build.VERSION_CODES.FROYO) {
            try {
                Camera camera = Camera.open();
                // Returning here skips the setText calls at the end, so both camera rows keep
                // their layout text.
                if (camera ==null) return;
                double cameraPixels = HardwareUtils.getCameraPixels(camera.getParameters());
                if (cameraPixels<=0) {
                    cameraPixelsBack = "N/A";
                } else {
                    cameraPixelsBack = sizeFormat.format(cameraPixels)+ " Mega Pixels";
                }

                camera.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD) {
            int numberOfCameras = Camera.getNumberOfCameras();
            // With no cameras the method also returns before setting either row.
            if (numberOfCameras ==0) return;
            // Any camera not facing back counts as front. With several of one facing, the last one
            // probed sets that row.
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing
                        == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    Camera camera = null;
                    try {
                        camera = Camera.open(i);
                        double cameraPixelsBacks = HardwareUtils.getCameraPixels(camera.getParameters());
                        if (cameraPixelsBacks<=0) {
                            cameraPixelsBack = "N/A";
                        } else {
                            cameraPixelsBack = sizeFormat.format(cameraPixelsBacks)+ " Mega Pixels";
                        }
                        Logger.debug("camera", "cameraPixelsback:"+cameraPixelsBack);
                        camera.release();
                    } catch (Throwable e) {
                    }
                } else {
                    Camera camera = null;
                    try {
                        camera = Camera.open(i);
                        double cameraPixelsFronts = HardwareUtils.getCameraPixels(camera.getParameters());
                        if (cameraPixelsFronts<=0) {
                            cameraPixelsFront = "N/A";
                        } else {
                            cameraPixelsFront = sizeFormat.format(cameraPixelsFronts) + " Mega Pixels";
                        }
                        camera.release();
                        Logger.debug("camera", "cameraPixelsfloat:"+cameraPixelsFront);
                    } catch (Throwable e) {
                    }
                }
            }
        }
        // Both rows default to N/A and are overwritten only by a successful probe.
        rearCameraView.setText(cameraPixelsBack);
        frontCameraView.setText(cameraPixelsFront);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clean:
                openStorageActivity();
                break;
            case R.id.btn_boost:
                openMainActivity();
                break;
            case R.id.btn_cool_down:
                openCpuCoolActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Unlike the other two targets, this one also finishes the current screen, so Back does not
     * return here. It passes the value 1 under "from_where_activity".
     */
    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("from_where_activity", 1);
        startActivity(intent);
        finish();
    }

    private void openStorageActivity() {
        Intent intent = new Intent(this, StorageActivity.class);
        startActivity(intent);
    }

    private void openCpuCoolActivity() {
        Intent intent = new Intent(this, CpuCoolActivity.class);
        startActivity(intent);
    }


}
