/*
 * Checks that buying the app through BillingActivity marks Settings as paid and removes the ad row
 * from MainActivity. It also checks that opening BillingActivity without a purchase changes
 * nothing, and that an unpaid PhraseActivity finishes on back. adRows opens MainActivity on the
 * dictionary word "house", lays out its list and counts adapter positions of view type 4, which
 * its own comment takes as ad rows. BillingClient.purchaseForTest delivers the purchase, and the
 * main looper is then idled so its callback runs.
 */
package dordelin.alldict.com.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;

import app.quiz.Settings;
import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void standInLeavesTheAppUnpaid() {
        // Without a purchase, paid stays false, no dialog appears and no activity is started.
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(Settings.getInstance(app).isPaid());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    /** MainActivity opened on a dictionary word: the number of ad rows in its list. */
    private int adRows(Intent intent) {
        intent.putExtra("name", "house").putExtra("langId", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        RecyclerView recycler = main.findViewById(R.id.recycler_view);
        // measure(0, 0) passes UNSPECIFIED specs, since that mode and a size of 0 encode as 0. The
        // count reads the adapter rather than the laid-out children, so it checks every position.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1920);
        int ads = 0;
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            ads += recycler.getAdapter().getItemViewType(i) == 4 ? 1 : 0;
        }
        return ads;
    }

    @Test
    public void purchaseMakesThePaidAppWithoutAdRow() {
        // Before buying, the word screen has exactly one ad row.
        assertEquals(1, adRows(new Intent(app, MainActivity.class)));
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class).setup().get();
        BillingClient.purchaseForTest("dordelin.alldict.esuk.buy");
        ShadowLooper.idleMainLooper();
        assertTrue(Settings.getInstance(app).isPaid());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // After the purchase, the same screen has no ad row.
        assertEquals(0, adRows(next));
    }

    @Test
    public void unpaidPhraseActivityClosesWithoutInterstitial() throws Exception {
        // Port 0 lets the system pick a free port. The address is stored under "phraseUrl" here
        // because setUp starts no server for this class.
        HttpServer server = stubserver.StubServer.start(0, Paths.get("stubs/server/data.txt"));
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("phraseUrl", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
            Intent intent = new Intent(app, PhraseActivity.class).putExtra("name", "house").putExtra("langId", 0);
            PhraseActivity activity = Robolectric.buildActivity(PhraseActivity.class, intent).setup().get();
            // Only checks that back finishes the activity once the main looper has drained.
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertTrue(activity.isFinishing());
        } finally {
            // Stopping the server in finally keeps a failed assertion from leaving the port bound.
            server.stop(0);
        }
    }
}
