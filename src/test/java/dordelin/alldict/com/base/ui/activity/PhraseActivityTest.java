/*
 * Tests PhraseActivity against a local HttpServer that TestSupport.startStubServer starts under
 * the key phraseUrl before each test and that tearDown stops. open() starts the screen for an
 * English word and polls until the loading bar hides. One test then checks the example list: the
 * highlighted keyword, speech when a row is tapped, the toolbar search filter and leaving the
 * screen. The other test checks the not-found toast for a word without examples.
 */
package dordelin.alldict.com.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;


import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PhraseActivityTest {
    private Application app;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.startStubServer("phraseUrl");
    }

    @After
    public void tearDown() {
        // HttpServer.stop with a delay of 0 closes the server without waiting for exchanges still
        // in progress.
        server.stop(0);
    }

    /** Opens the examples of an English word and waits for the page to be loaded. */
    private PhraseActivity open(String name) throws InterruptedException {
        Intent intent = new Intent(app, PhraseActivity.class).putExtra("name", name).putExtra("langId", 0);
        PhraseActivity activity = Robolectric.buildActivity(PhraseActivity.class, intent).setup().get();
        View loading = activity.findViewById(R.id.loading_bar);
        // Polls at most 200 times with 25 ms between, about 5 seconds, idling the main looper each
        // round so results posted from the load can run. If the page never loads, open() returns
        // with the bar still visible and the assertions that follow fail.
        for (int i = 0; i < 200 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    @Test
    public void showsExamplesWithKeywordAndSearchNarrowsThem() throws Exception {
        PhraseActivity activity = open("cat");
        RecyclerView list = activity.findViewById(R.id.result_list);
        // Exact specs of 1080 by 1920 plus a layout give the list its size, so it creates child
        // rows and getChildAt(0) returns the first example.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        TextView phrase = row.findViewById(R.id.phraseText);
        assertEquals("The cat sleeps in the house.", phrase.getText().toString());
        assertEquals("Die Katze schläft im Haus.",
                ((TextView) row.findViewById(R.id.translationText)).getText().toString());
        Spanned text = (Spanned) phrase.getText();
        BackgroundColorSpan[] marks = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        assertEquals(1, marks.length);
        // In "The cat sleeps in the house." characters 4 to 7 (end exclusive) are "cat", so only
        // the keyword is marked, and only once.
        assertEquals(4, text.getSpanStart(marks[0]));
        assertEquals(7, text.getSpanEnd(marks[0]));

        // a tap speaks the sentence
        row.performClick();
        // The tap creates a TextToSpeech. The test itself reports a successful init to it through
        // the shadow's listener and only then reads what was spoken.
        ShadowTextToSpeech tts = Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("The cat sleeps in the house.", tts.getLastSpokenText());

        Toolbar toolbar = activity.findViewById(R.id.toolbar_phrase);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_find).getActionView();
        // One of the two rows matches despite the capitals, so the filter ignores case.
        search.setQuery("HUND", false);
        assertEquals(1, list.getAdapter().getItemCount());
        // the sentence as shown is searched, not its highlight markup
        search.setQuery("the cat", false);
        assertEquals(2, list.getAdapter().getItemCount());
        search.setQuery("span", false);
        assertEquals(0, list.getAdapter().getItemCount());
        // An empty query brings both rows back, so narrowing never drops rows from the underlying
        // list.
        search.setQuery("", false);
        assertEquals(2, list.getAdapter().getItemCount());

        // no interstitial loads for the unpaid user: leaving goes on
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wordWithoutExamplesSaysNotFound() throws Exception {
        open("aardvark");
        // The stub server has no examples for aardvark, so the latest toast must be the
        // examples_not_found string.
        assertEquals(app.getString(R.string.examples_not_found), ShadowToast.getTextOfLatestToast());
    }
}
