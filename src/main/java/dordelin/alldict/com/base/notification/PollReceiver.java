package dordelin.alldict.com.base.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PollReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        poll(context);
    }

    public static void poll(Context context){
    }

    public static void schedule(Context context){
    }

    // SKELETON: to be written
    public static void scheduleAlarm(Context context){
    }

    public static void cancelAlarm(Context context){
    }
}
