package com.smart.plus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.smart.plus.common.AppContext;
import com.smart.plus.modules.mainpage.activity.MainActivity;

/**
 * 打开设置页面的广播接收器
 */

public class GoSettingsReceiver extends BroadcastReceiver {
    /**
     * The intent can arrive as null, so it is checked before its action is read. Only the one
     * action below opens the settings page; any other action, or none, is ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null){
            return;
        }

        String action = intent.getAction();
        if("com.zms.catwords.gosettings".equals(action)){
            startSettingsActivity();
        }
    }

    /**
     * The application context is used, so this method needs no activity of its own.
     */
    private void startSettingsActivity() {
        Intent intent = new Intent(AppContext.getContext(), MainActivity.class);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This extra is what tells this launch of MainActivity apart from an ordinary start.
        intent.putExtra("to_settings_activity", true);
        AppContext.getContext().startActivity(intent);
    }
}
