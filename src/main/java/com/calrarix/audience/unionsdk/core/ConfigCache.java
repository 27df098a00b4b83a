/*
 * Holds a typed config object, loaded at construction first from preferences and, failing that,
 * from an encrypted asset file named by the key. A preference hit counts only when the number
 * stored under key + "version" matches the current app version code, and a successful asset load
 * writes that version. Parsing uses the default instance's runtime class as the Gson target.
 */
package com.calrarix.audience.unionsdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calrarix.audience.unionsdk.bean.BaseConfigBean;
import com.calrarix.audience.unionsdk.tracking.network.DesCipher;
import com.calrarix.audience.unionsdk.util.AppContextHolder;
import com.calrarix.audience.unionsdk.util.AppVersion;
import com.calrarix.audience.unionsdk.util.Logger;
import com.calrarix.audience.unionsdk.util.PrefsHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConfigCache <T extends BaseConfigBean> {

    private Context context;
    private String key;
    private volatile T config;
    private final AtomicBoolean loading = new AtomicBoolean(false);
    private long lastLoadTime;
    private T defaultConfig;

    public ConfigCache(final Context context, String key, T defaultValue) {
        // The context argument is ignored; the holder's context is used for asset access.
        this.context = AppContextHolder.getContext();
        this.key = key;
        defaultConfig = defaultValue;

        // Loading runs synchronously here; if both sources fail, getConfig returns null, since
        // defaultConfig only supplies the class and is never returned.
        load();
    }

    public T getConfig() {
        return config;
    }

    // Cached config first; falls back to the encrypted asset file.
    public void load() {
        boolean success = loadFromCache();
        if (!success) {
            success = loadFromAssets();
        }

        lastLoadTime = System.currentTimeMillis();
    }

    private boolean loadFromCache() {
        try {
            int version = PrefsHelper.getInt(key + "version", 0);
            String configJson = PrefsHelper.getString(key, "");
            // Example: a stored version of 0 (nothing saved) against version code 57 fails, so the
            // JSON is ignored until the version key matches again.
            if(!TextUtils.isEmpty(configJson) && version == AppVersion.getVersionCode(AppContextHolder.getContext())){
                Logger.logInfo("json" + configJson);

                // A parse failure leaves config null but still returns true, so the asset fallback
                // does not run.
                config = parseConfig(configJson);
                return true;
            }
        } catch (Exception e){

        }
        return false;
    }

    private boolean loadFromAssets() {
        try {
            InputStream inputStream = context.getAssets().open(key);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String encrypyString = new String(buffer, "UTF-8");
            Logger.logInfo("json encrypyString" + encrypyString);
            // Decrypts with a fixed key; an empty result returns false without touching config.
            String defaultConfigJson = DesCipher.decrypt(encrypyString, "CONFIG_KEY_PLACEHOLDER");
            Logger.logInfo("json" + defaultConfigJson);
            if (!android.text.TextUtils.isEmpty(defaultConfigJson)) {
                config = parseConfig(defaultConfigJson);
                PrefsHelper.putInt(key + "version", AppVersion.getVersionCode(AppContextHolder.getContext()));
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            Logger.logDebug("loadFromAssetFile exception"
                    + e);
            return false;
        }
    }

    private static Gson gson = new Gson();

    private T parseConfig(String defaultConfigJson) {
        T config = null;
        try{
            // The cast relies on defaultConfig being non-null and of the concrete bean type; a
            // null default makes getClass throw, which is caught here and yields null.
            config = gson.fromJson(defaultConfigJson, (Class<T>) defaultConfig.getClass());
        }catch (Exception e){
            Logger.logInfo("parse e "+ e);
        }
        return config;
    }
}
