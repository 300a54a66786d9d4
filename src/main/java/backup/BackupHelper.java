package backup;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import dordelin.alldict.com.base.ui.activity.BackupActivity;

import app.error.ErrorCodeException;
import app.quiz.Settings;
import database.WordDatabase;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Saves the user database ("user_data": lists, words, lessons, results, history) at the backup
 * service under the e-mail kept in Settings, brings it back from there, or exports it to a file in
 * Downloads. One job runs at a time; while it runs its status message key is kept, so a new
 * BackupActivity shows it again, and at its end the latest BackupActivity shows the result.
 */
public class BackupHelper {
    private static final String DB_NAME = "user_data";
    private static BackupHelper instance;
    private Context context;
    private String messageKey;

    /** The work of one job off the UI thread; it returns what is left to do on the UI thread. */
    private interface Job {
        Runnable run() throws Exception;
    }

    public static BackupHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BackupHelper();
        }
        instance.context = context;
        return instance;
    }

    public void backup() {
        final byte[] data = readUserData();
        start("backup_progress", () -> {
            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), data);
            call(new Request.Builder().url(serviceUrl("backup")).post(body).build()).close();
            return null;
        });
    }

    public void restore() {
        start("restore_progress", () -> {
            final byte[] data;
            try (Response response = call(new Request.Builder().url(serviceUrl("restore")).build())) {
                data = response.body().bytes();
            }
            return () -> {
                WordDatabase database = WordDatabase.getInstance(context);
                database.close();
                context.deleteDatabase(DB_NAME);
                try {
                    write(context.getDatabasePath(DB_NAME), data);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } finally {
                    database.reset();
                }
            };
        });
    }

    public void export() {
        final byte[] data = readUserData();
        start("export_progress", () -> {
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            folder.mkdirs();
            write(new File(folder, "backup_" + DB_NAME + ".db"), data);
            return null;
        });
    }

    public boolean shouldShowMessage() {
        return messageKey != null;
    }

    public String getMessageKey() {
        return messageKey;
    }

    /**
     * The database's bytes, read on the UI thread; it is closed first so that every change is in
     * its file. Null when it cannot be read, and the job then fails.
     */
    private byte[] readUserData() {
        WordDatabase database = WordDatabase.getInstance(context);
        database.close();
        try (BufferedSource source = Okio.buffer(Okio.source(context.getDatabasePath(DB_NAME)))) {
            return source.readByteArray();
        } catch (IOException e) {
            Log.e("BackupHelper", "Cannot read the user database", e);
            return null;
        } finally {
            database.reset();
        }
    }

    private static void write(File file, byte[] data) throws IOException {
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.write(data);
        }
    }

    private String serviceUrl(String path) throws IOException {
        String email = Settings.getInstance(context).getEmail();
        return Settings.getInstance(context).getBackupUrl() + "/" + path + "?email=" + URLEncoder.encode(email, "UTF-8");
    }

    private static Response call(Request request) throws IOException, ErrorCodeException {
        Response response = new OkHttpClient().newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new ErrorCodeException("The backup service answered " + response.code(), response.code());
        }
        return response;
    }

    private void start(String key, final Job job) {
        messageKey = key;
        ((BackupActivity) context).showStatusMessage();
        new Thread(() -> {
            Runnable rest = null;
            boolean success = true;
            try {
                rest = job.run();
            } catch (Exception e) {
                Log.e("BackupHelper", "Backup job failed", e);
                success = false;
            }
            final Runnable last = rest;
            final boolean done = success;
            new Handler(Looper.getMainLooper()).post(() -> {
                boolean result = done;
                try {
                    if (last != null) {
                        last.run();
                    }
                } catch (RuntimeException e) {
                    Log.e("BackupHelper", "Restore failed", e);
                    result = false;
                }
                finish(result);
            });
        }).start();
    }

    private void finish(boolean success) {
        messageKey = null;
        BackupActivity activity = (BackupActivity) context;
        activity.hideProgress();
        if (!activity.isFinishing()) {
            activity.showResultDialog(success);
        }
    }
}
