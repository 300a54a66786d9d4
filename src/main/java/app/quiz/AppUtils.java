package app.quiz;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import dordelin.alldict.com.base.R;

/**
 * The app's two languages (ids 0 and 1) and small shared helpers. The instance keeps the newest
 * context for short messages and text-to-speech.
 */
public class AppUtils {

	private static final String[] LANGUAGE_CODES = {"en", "de"};

	/**
	 * Languages that have speech; listening exercises and speak buttons need it.
	 */
	private static final boolean[] SPEECH_LANGUAGES = {true, true};

	private static AppUtils instance = null;
	private Context context;

	private TextToSpeech tts;
	private boolean ttsReady;
	private String pendingText;

	private AppUtils(Context context) {
		this.context = context;
	}

	public static AppUtils getInstance(Context context) {
		if (instance == null)
			instance = new AppUtils(context);
		else
			instance.context = context;
		return instance;
	}

	/**
	 * The name of the prebuilt dictionary in assets, without ".db".
	 */
	public static String getDbName() {
		return "dictionary";
	}

	public static String getLanguageName(Context context, int langId) {
		return context.getString(langId == 0 ? R.string.native_lang_0 : R.string.native_lang_1);
	}

	public static String getLanguageCode(int langId) {
		return LANGUAGE_CODES[langId];
	}

	/**
	 * The other of the two languages: 0 gives 1, and 1 gives 0.
	 */
	public static int getOtherLangId(int langId) {
		return langId == 0 ? 1 : 0;
	}

	public static boolean isLanguageEnabled(int langId) {
		return langId >= 0 && langId < SPEECH_LANGUAGES.length && SPEECH_LANGUAGES[langId];
	}

	public static boolean isAllLanguages() {
		return isLanguageEnabled(0) && isLanguageEnabled(1);
	}

	/**
	 * Trims a name before it is stored.
	 */
	public static String sanitize(String text) {
		return text == null ? "" : text.trim();
	}

	/**
	 * Doubles single quotes so the text can stand inside a quoted SQL literal.
	 */
	public static String escapeSql(String text) {
		return text.replace("'", "''");
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyboard(Context context, View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
		                                 context.getResources().getDisplayMetrics());
	}

	public void showToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Speaks the text through the device's text-to-speech; a text given before the engine is
	 * ready is spoken once it is.
	 */
	public void speak(String text) {
		if (tts == null) {
			pendingText = text;
			tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					ttsReady = status == TextToSpeech.SUCCESS;
					if (ttsReady && pendingText != null) {
						tts.speak(pendingText, TextToSpeech.QUEUE_FLUSH, null, "word");
					}
					pendingText = null;
				}
			});
		} else if (ttsReady) {
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "word");
		} else {
			pendingText = text;
		}
	}
}
