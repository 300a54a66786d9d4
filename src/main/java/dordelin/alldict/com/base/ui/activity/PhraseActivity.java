/*
 * Shows example sentences, each a source sentence and its translation, for a word read from the
 * intent. A single background thread downloads the page with Jsoup and cuts it apart with plain
 * string searches. The parsed examples reach the list on the UI thread, and a search view then
 * filters them case-insensitively. examples holds every parsed example and is locked while it is
 * filled and while a filter reads it. Users who have not paid get an interstitial ad loaded at
 * start and shown on leaving; the activity finishes once the ad is dismissed or cannot be shown.
 */
package dordelin.alldict.com.base.ui.activity;

import adapters.PhraseAdapter;

import android.app.SearchManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.quiz.AppUtils;
import app.quiz.Settings;

import model.Example;
import model.WordEntry;

import dialog.ExampleDialog;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.jsoup.Jsoup;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhraseActivity extends AppCompatActivity {

    private WordEntry query;
    /**
     * Replaced by a fresh list on each parse. The list shows copies or filtered subsets of it,
     * never the list itself.
     */
    private ArrayList<Example> examples = new ArrayList<>();
    private SearchView searchView;
    private PhraseAdapter adapter;
    private ProgressBar loadingBar;
    private RecyclerView resultList;
    private MenuItem searchItem;
    private ExecutorService executor;
    /**
     * Set only after an ad loads and cleared when it is dismissed or fails to show, so one ad is
     * shown at most once.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492904);

        // Views are bound before the recycler uses them, and the query is read before the title
        // and the download need it.
        bindViews();
        setupToolbar();
        setupRecycler();
        readIntentQuery();
        setupActionBar();

        executor = Executors.newSingleThreadExecutor();
        loadExamples();

        if (!Settings.getInstance(this).isPaid()) {
            loadInterstitial();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. finish() follows directly when no ad is loaded or
        // showing it throws; otherwise it comes from the ad callbacks.
        super.onBackPressed();
        showAdThenFinish();
    }

    private void showAdThenFinish() {
        try {
            if (interstitialAd != null) {
                interstitialAd.show(PhraseActivity.this);
            } else {
                Log.d("PhraseActivity", "Interstitial ad not ready");
                finish();
            }
        } catch (Exception e) {
            Log.e("PhraseActivity", "Error displaying interstitial", e);
            finish();
        }
    }

    private void setInterstitialCallback(InterstitialAd ad) {
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                interstitialAd = null;
                finish();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Log.d("PhraseActivity", "Interstitial ad shown");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                Log.w("PhraseActivity", "Failed to show interstitial ad: " + error.getMessage());
                interstitialAd = null;
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes through onBackPressed so it takes the same ad path as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (query != null) {
                getSupportActionBar().setTitle(query.getName());
            }
        }
    }

    private void bindViews() {
        loadingBar = findViewById(2131296787);
        resultList = findViewById(2131296814);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(2131296935);
        setSupportActionBar(toolbar);

        getWindow().setNavigationBarColor(resolveThemeColor(2130968867));
        getWindow().setStatusBarColor(resolveThemeColor(2130968869));
    }

    private void setupRecycler() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        resultList.setLayoutManager(manager);
    }

    private void readIntentQuery() {
        Bundle args = getIntent().getExtras();
        if (args != null) {
            // Without extras, query stays null: the title is left unset and loadExamples reports
            // nothing found.
            query = new WordEntry(args.getString("name"), args.getInt("langId"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131623949, menu);
        // searchItem must be set before setupSearch reads its action view.
        searchItem = menu.findItem(2131296353);
        setupSearch();
        return true;
    }

    private void setupSearch() {
        searchView = (SearchView) searchItem.getActionView();
        SearchManager manager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchView.setSearchableInfo(manager.getSearchableInfo(getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke refilters the list; submitting also takes focus off the field.
                filterExamples(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                filterExamples(query);
                searchView.clearFocus();
                return true;
            }
        });
    }

    private void loadExamples() {
        if (query == null) {
            showNotFound();
            return;
        }

        executor.execute(() -> {
            try {
                // fetchAndParse blocks on the network, so it runs on the executor; views are
                // touched only inside runOnUiThread.
                boolean success = fetchAndParse();
                runOnUiThread(() -> {
                    loadingBar.setVisibility(View.GONE);
                    if (success && !examples.isEmpty()) {
                        // The adapter gets a copy: replaceItems refills its list on each search,
                        // and examples must keep every example for the next one.
                        adapter = new PhraseAdapter(new ArrayList<>(examples), this);
                        resultList.setAdapter(adapter);
                    } else {
                        showNotFound();
                    }
                });
            } catch (Exception e) {
                Log.e("PhraseActivity", "Error loading data", e);
                runOnUiThread(() -> {
                    loadingBar.setVisibility(View.GONE);
                    showNotFound();
                });
            }
        });
    }

    private boolean fetchAndParse() {
        // A failed download and a parse error both return false, which the caller treats like an
        // empty result.
        String content = fetchPage();
        if (content == null) {
            Log.w("PhraseActivity", "Failed to fetch content from Glosbe");
            return false;
        }

        Log.d("PhraseActivity", "Content size: " + content.length());

        try {
            boolean success = parseExamples(content);
            Log.d("PhraseActivity", "Found examples: " + examples.size());
            return success;
        } catch (Exception e) {
            Log.e("PhraseActivity", "Error parsing examples", e);
            return false;
        }
    }

    private String fetchPage() {
        String langFrom = AppUtils.getLanguageCode(query.getLangId());
        String langTo = AppUtils.getLanguageCode(AppUtils.getOtherLangId(query.getLangId()));
        String phrase = Uri.encode(query.getName());
        // Builds a URL of the form {examples site}/{from}/{to}/{phrase}, with the phrase URI-encoded
        // and the target language opposite to the query's.
        String url = String.format("%s/%s/%s/%s", Settings.getInstance(this).getPhraseUrl(), langFrom, langTo, phrase);

        try {
            // The timeout is 30000 ms, and ignoreContentType keeps a non-HTML reply from throwing.
            // html() returns Jsoup's re-serialized document, which writes attribute values in
            // double quotes, the form the string searches in parseExamples expect. Any network or
            // HTTP error ends in the catch and yields null.
            return Jsoup.connect(url)
                    .userAgent("Mozilla/5.0 (iPhone; CPU iPhone OS 14_7_1 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/14.1.2 Mobile/15E148 Safari/604.1")
                    .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                    .header("Accept-Language", "en-US,en;q=0.9")
                    .referrer("https://www.google.com/")
                    .timeout(30000)
                    .ignoreContentType(true)
                    .followRedirects(true)
                    .get()
                    .html();
        } catch (Exception e) {
            Log.e("PhraseActivity", "Error fetching content from Glosbe: " + e.getMessage(), e);
            return null;
        }
    }

    private boolean parseExamples(String content) {
        examples = new ArrayList<>();

        // The section runs from the examples marker to the first closing section tag after it, or
        // to the end of the page when there is none.
        int startIndex = content.indexOf("id=\"tmem_first_examples\"");
        if (startIndex == -1) {
            Log.w("PhraseActivity", "Examples section not found");
            return false;
        }

        int endIndex = content.indexOf("</section>", startIndex);
        if (endIndex == -1) {
            endIndex = content.length();
        }

        String section = content.substring(startIndex, endIndex);
        Log.d("PhraseActivity", "Examples section size: " + section.length());

        // Element 0 is the text before the first block marker, so the loop starts at 1. A section
        // with three markers splits into four strings and yields blocks 1 to 3. A block that
        // throws is logged and skipped.
        String[] exampleBlocks = section.split("<div class=\"odd:bg-slate-100 px-1\">");
        Log.d("PhraseActivity", "Found example blocks: " + (exampleBlocks.length - 1));

        for (int i = 1; i < exampleBlocks.length; i++) {
            try {
                parseExampleBlock(exampleBlocks[i], i);
            } catch (Exception e) {
                Log.w("PhraseActivity", "Error processing block " + i + ": " + e.getMessage());
            }
        }

        return examples.size() > 0;
    }

    private void parseExampleBlock(String block, int blockIndex) {
        if (!block.contains("py-2 flex")) {
            return;
        }

        // The split leaves the text before the first half-width div in part 0, the source column
        // in part 1 and the target column in part 2. Fewer than three parts means a side is
        // missing; any further parts are ignored.
        String[] parts = block.split("<div class=\"w-1/2");
        if (parts.length < 3) {
            return;
        }

        String source = extractText(parts[1]);
        String target = extractText(parts[2]);

        Log.d("PhraseActivity", "Example " + blockIndex + " - Source: " + source + ", Target: " + target);

        // A pair is kept only when both sides still have text after trimming, so the empty string
        // extractText returns on error drops the block.
        if (!source.trim().isEmpty() && !target.trim().isEmpty()) {
            Example example = new Example(source, target);
            // a search on the UI thread may be reading the list meanwhile
            synchronized (examples) {
                examples.add(example);
            }
        }
    }

    private String extractText(String block) {
        try {
            // The split removed the start of the column's opening tag, so the first '>' closes it
            // and the text begins just after it. The text ends at the first closing div, so
            // anything after a nested div's close is dropped.
            int start = block.indexOf('>');
            if (start == -1) {
                return "";
            }
            int end = block.indexOf("</div>");
            if (end == -1) {
                end = block.length();
            }
            // If that '>' lies past the first closing div, substring throws and the catch returns
            // an empty string. Entities are decoded only after tags are stripped, so an
            // entity-encoded tag ends up as literal text rather than being removed.
            start++;
            // strips every tag except the highlight spans, then collapses whitespace
            return decodeEntities(highlightKeywords(block.substring(start, end)).replaceAll("<(?!/?span[^>]*>)[^>]+>", ""))
                    .replaceAll("\\s+", " ")
                    .trim();
        } catch (Exception e) {
            Log.w("PhraseActivity", "Error extracting text from block: " + e.getMessage());
            return "";
        }
    }

    /**
     * &amp; is replaced last, so text like "&amp;lt;" turns into "&lt;" and not into "<".
     */
    private String decodeEntities(String text) {
        // Only these five entities are decoded; any other entity stays as written.
        return text.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    private String highlightKeywords(String text) {
        if (text == null) return "";
        // Only strong tags with the keyword class open a highlight span, but every closing strong
        // tag becomes a closing span. The later tag strip keeps both.
        return text.replaceAll("<strong class=\"keyword\">", "<span style=\"background-color: #FFFF00\">")
                .replaceAll("</strong>", "</span>");
    }

    private void filterExamples(String text) {
        // Before a load finishes, or when nothing was found, the list is left as it is.
        if (examples == null || examples.isEmpty()) {
            return;
        }

        ArrayList<Example> filtered = new ArrayList<>();
        String lowerText = text.toLowerCase();

        // Locking a local reference keeps the lock and the loop on the same list, even if
        // parseExamples replaces the field meanwhile.
        ArrayList<Example> all = examples;
        synchronized (all) {
            for (Example example : all) {
                if (example.getAudio().toLowerCase().contains(lowerText) ||
                        example.getTranslation().toLowerCase().contains(lowerText)) {
                    filtered.add(example);
                }
            }
        }

        if (adapter != null) {
            adapter.replaceItems(filtered);
        } else {
            // When no adapter exists yet, the filtered list is shown through a new adapter that is
            // not stored in the field.
            resultList.setAdapter(new PhraseAdapter(filtered, this));
        }
    }

    private void showNotFound() {
        AppUtils.getInstance(this).showToast(getString(2131886347));
    }

    private int resolveThemeColor(int attr) {
        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(attr, tv, true);
        return tv.data;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executor != null && !executor.isShutdown()) {
            // shutdown accepts no new tasks but lets a running download finish.
            executor.shutdown();
        }
    }

    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // If the load fails, no ad is stored, so leaving simply finishes the activity.
        InterstitialAd.load(this, getString(2131886117),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        Log.w("PhraseActivity", "Failed to load interstitial ad: " + error.getMessage());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        // The callback is attached as soon as the ad loads, so dismissing it or
                        // failing to show it finishes the activity.
                        setInterstitialCallback(ad);
                    }
                });
    }

    public void showExampleDetail(Example example) {
        // Choosing a list copies the example and its translation into it as one word pair.
        ExampleDialog dialog = new ExampleDialog();
        // query is non-null here: examples are fetched, and so listed, only when it was set.
        dialog.setExample(example, query.getLangId());
        dialog.show(getFragmentManager(), "PhraseActivity");
    }
}
