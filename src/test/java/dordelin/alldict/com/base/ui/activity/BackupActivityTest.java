/*
 * Exercises BackupActivity against the local HTTP server whose address setUp stores under
 * "backupUrl". The tests cover refusing a malformed e-mail, a backup followed by a restore into an
 * emptied database, a restore for an e-mail the server does not know, and an export into
 * Downloads. The data tests first add one list named Trip holding one word pair. run then clicks a
 * button, waits while BackupHelper still reports a pending message, and returns the latest
 * dialog's title, which the tests compare with the success or failure strings.
 */
package dordelin.alldict.com.base.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.quiz.Settings;
import backup.BackupHelper;
import database.WordDatabase;
import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.TestSupport;
import model.Favorite;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {
    private Application app;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.startStubServer("backupUrl");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The e-mail is saved in Settings before the activity is built; with an empty one, the
     * activity shows the dialog that invalidEmailIsRefused fills in.
     */
    private BackupActivity open(String email) {
        Settings.getInstance(app).setEmail(email);
        return Robolectric.buildActivity(BackupActivity.class).setup().get();
    }

    /** Presses a button of the screen and waits for BackupHelper's job; the result dialog's title. */
    private String run(BackupActivity activity, int button) throws InterruptedException {
        activity.findViewById(button).performClick();
        // Polls up to 200 rounds of 25 ms and idles the main looper each round so the job's result
        // can post its dialog. The loop stops once shouldShowMessage turns false.
        for (int i = 0; i < 200 && BackupHelper.getInstance(activity).shouldShowMessage(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    private void addTripList() {
        TestSupport.newList("Trip", "house", "Haus");
    }

    /**
     * Returns Trip's word count, or -1 when no list has that name, which is how the restore test
     * shows the list is gone.
     */
    private int tripWords() {
        for (Object o : WordDatabase.getInstance(app).getFavorites(null)) {
            if (((Favorite) o).getName().equals("Trip")) {
                return ((Favorite) o).getWordCount();
            }
        }
        return -1;
    }

    @Test
    public void invalidEmailIsRefused() {
        BackupActivity activity = open("");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText("not an e-mail");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Text that is not an e-mail is not stored, and the screen's e-mail field stays empty.
        assertEquals("", Settings.getInstance(app).getEmail());
        assertEquals("", ((TextView) activity.findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void backupThenRestoreOnFreshDatabase() throws Exception {
        addTripList();
        BackupActivity activity = open("me@example.org");
        assertEquals(app.getString(R.string.backup_success), run(activity, R.id.backup));

        WordDatabase database = WordDatabase.getInstance(app);
        // Closing the database, deleting the "user_data" file and resetting leaves no local lists,
        // so Trip can only come back from the server.
        database.close();
        app.deleteDatabase("user_data");
        database.reset();
        assertEquals(-1, tripWords());

        assertEquals(app.getString(R.string.backup_success), run(activity, R.id.restore));
        // After the restore, Trip again holds its one word.
        assertEquals(1, tripWords());
    }

    @Test
    public void restoreOfUnknownEmailFailsAndKeepsData() throws Exception {
        addTripList();
        BackupActivity activity = open("nobody@example.org");
        // A failed restore must leave the local Trip list untouched.
        assertEquals(app.getString(R.string.backup_failed), run(activity, R.id.restore));
        assertEquals(1, tripWords());
    }

    @Test
    public void exportWritesTheLists() throws Exception {
        addTripList();
        BackupActivity activity = open("me@example.org");
        assertEquals(app.getString(R.string.backup_success), run(activity, R.id.export));

        // The export is written to the public Downloads folder as backup_user_data.db, a SQLite
        // file opened read-only here to count the Trip row.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "backup_user_data.db");
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            assertEquals(1, DatabaseUtils.longForQuery(copy,
                    "SELECT count(*) FROM favorite WHERE name = ?", new String[]{"Trip"}));
        } finally {
            copy.close();
        }
    }
}
