package backup;

import android.content.Context;

// SKELETON: to be written
public class BackupHelper {
    public static BackupHelper getInstance(Context context) {
        return new BackupHelper();
    }

    public void backup() {
    }

    public void restore() {
    }

    public void export() {
    }

    public boolean shouldShowMessage() {
        return false;
    }

    public String getMessageKey() {
        return null;
    }
}
