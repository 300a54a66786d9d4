package dordelin.alldict.com.base.notification;

import android.app.IntentService;
import android.content.Intent;

public class ScheduledService extends IntentService {

    public ScheduledService() {
        super("ScheduledService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
