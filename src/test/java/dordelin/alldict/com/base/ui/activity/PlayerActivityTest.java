/*
 * Tests PlayerActivity together with PlayerService under Robolectric, using a list of four words
 * from TestSupport whose page order comes from Settings. The screen only queues service intents.
 * runService hands each of them to one service controller and idles the main looper so the
 * service's broadcasts reach the screen, and click pairs every button tap with this. The tests
 * read the pager's current fragment to see which word and translation are shown. They check the
 * shadow TextToSpeech for what was spoken and the latest toast for the interval, and tearDown
 * destroys the service if a test made one.
 */
package dordelin.alldict.com.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.quiz.AppUtils;
import app.quiz.Settings;
import database.AudioCache;
import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.TestSupport;
import dordelin.alldict.com.base.service.PlayerService;
import model.AudioClip;
import model.Favorite;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private Application app;
    private Favorite favorite;
    /**
     * Built from the first started intent and reused for all later ones, so every intent in a test
     * reaches the same service instance.
     */
    private ServiceController<PlayerService> service;
    private ActivityController<PlayerActivity> screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // Two pairs give four words, each shown with its partner as translation, e.g. katze=cat.
        favorite = TestSupport.newList("Animals", "cat", "katze", "dog", "hund");
        Settings.getInstance(app).setSpinnerPlayerOrder(2); // by name, descending: katze, hund, dog, cat
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    private PlayerActivity start() {
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("id", favorite.getId())
                .putExtra("name", favorite.getName()).putExtra("color", favorite.getColor()).putExtra("image", favorite.getImage());
        // The controller is kept so a test can destroy the screen and open a new one.
        screen = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        return screen.get();
    }

    /** Hands the intents the screen started to one PlayerService, as the system does, and delivers its broadcasts. */
    private void runService() {
        Intent intent;
        // Drains the queue, so intents started while an earlier one is handled are also run.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(PlayerService.class, intent).create();
            }
            // create() runs only onCreate, so every intent, the first one included, is still
            // delivered through startCommand.
            service.withIntent(intent).startCommand(0, 0);
            // Idling after each command runs what the service posted before the next intent is
            // handled.
            ShadowLooper.idleMainLooper();
        }
    }

    /** The word and translations on the pager's current page. */
    private String shown(PlayerActivity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Pages are found by the tag format FragmentPagerAdapter gives them,
        // android:switcher:<pager id>:<item>, here taken with the current item.
        View page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem()).getView();
        // Returns e.g. katze=cat for the first page in descending name order.
        return ((TextView) page.findViewById(R.id.wordText)).getText() + "="
                + ((TextView) page.findViewById(R.id.translationText)).getText();
    }

    private void click(PlayerActivity activity, int id) {
        activity.findViewById(id).performClick();
        runService();
    }

    @Test
    public void pagesFollowSortNextPreviousAndInterval() {
        PlayerActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("katze=cat", shown(activity));

        click(activity, R.id.button_next);
        // Next moves one page. The second Prev is tapped on page 0 and page 0 is still shown, so
        // Prev stops at the first page.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("hund=dog", shown(activity));
        click(activity, R.id.button_prev);
        click(activity, R.id.button_prev);
        assertEquals("katze=cat", shown(activity));

        Spinner sort = activity.findViewById(R.id.sort_spinner);
        sort.setSelection(0); // by name, ascending
        // Idling for a second lets the spinner's selection be delivered before the stored order is
        // read back.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, Settings.getInstance(app).getSpinnerPlayerOrder());
        // Ascending order is cat, dog, hund, katze, so page 0 now shows cat=katze.
        assertEquals("cat=katze", shown(activity));

        for (int i = 0; i < 7; i++) {
            click(activity, R.id.button_interval);
        }
        // After seven taps the toast reads 4.0, and the eighth brings it back to 0.0, so the
        // button cycles back to zero after 4.0.
        assertEquals("Interval (s): 4.0", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.button_interval);
        assertEquals("Interval (s): 0.0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speaksWordAndTranslationsThenNextPageAfterInterval() throws Exception {
        PlayerActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(2); // "dog": a selected page is played
        runService();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        long begin = System.currentTimeMillis();
        // The start time is taken before the engine reports success by hand, so the later check
        // measures from when speech could begin.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ShadowLooper.idleMainLooper();
        // The word and then its translation are spoken, and the pager has not moved yet.
        assertEquals(Arrays.asList("dog", "hund"), shadowOf(tts).getSpokenTextList());
        assertEquals(2, pager.getCurrentItem());

        // Waits at most 100 times 50 ms, about 5 seconds, for the pager to leave page 2, idling
        // the looper each round so delayed posts run.
        for (int i = 0; i < 100 && pager.getCurrentItem() == 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The interval is compared with elapsed milliseconds, so at least that long passed between
        // init and the page change.
        assertTrue(System.currentTimeMillis() - begin >= Settings.getInstance(app).getPlayerInterval());
        assertEquals(3, pager.getCurrentItem());
        runService();
        // The next page's word and translation arrive on the same TextToSpeech, so the engine
        // created for dog is the one that speaks again.
        assertEquals(Arrays.asList("dog", "hund", "cat", "katze"), shadowOf(tts).getSpokenTextList());
    }

    @Test
    public void nextAfterRebuiltPagesOrReopeningGoesToPageOne() {
        PlayerActivity activity = start();
        click(activity, R.id.button_next);
        click(activity, R.id.button_next);
        ((Spinner) activity.findViewById(R.id.mode_spinner)).setSelection(1); // "Word"
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The two Next taps reached page 2, and switching the mode spinner rebuilt the pages. This
        // Next shows hund=dog, page 1, so counting starts again from page 0.
        click(activity, R.id.button_next);
        assertEquals("hund=dog", shown(activity));

        screen.destroy();
        // Runs what the destroyed screen sent to the service before a new screen is opened.
        runService();
        activity = start();
        click(activity, R.id.button_next);
        // The reopened screen's first Next also shows hund=dog.
        assertEquals("hund=dog", shown(activity));
    }

    @Test
    public void middleButtonReleasesThePlayerItReplaces() {
        PlayerActivity activity = start();
        click(activity, R.id.button_next); // "hund" waits for its speech engine
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Caches a one-byte clip under hund and language 1's code, so the stream player finds it
        // locally.
        AudioCache.getInstance(app).addNewAudio(new AudioClip("hund", AppUtils.getLanguageCode(1), new byte[]{1}));
        // Every media source reports a 1000 ms duration and no preparation delay, so the shadow
        // player can prepare the cached clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(activity, R.id.button_player); // the stream player takes the cached recording, not the network
        // The speech engine that was waiting for hund is shut down once the stream player replaces
        // it.
        assertTrue(shadowOf(tts).isShutdown());
        screen.destroy(); // closing stops the recording
        // Delivers the stop the closing screen sent, so the service handles it before tearDown
        // destroys the service.
        runService();
    }
}
