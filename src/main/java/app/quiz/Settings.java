/*
 * Singleton over the default SharedPreferences that holds the app's user settings: lesson flags
 * per native language, spinner positions, player options, purchase and rating state, service
 * addresses and the rating due time. Each setter writes one key with apply, which stores in the
 * background, and each getter reads that key with a fixed default. It also shows the
 * native-language choice dialog on the most recent context passed to getInstance.
 */
package app.quiz;

import dordelin.alldict.com.base.R;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

@SuppressWarnings("deprecation")
public class Settings {

	private static Settings instance = null;
	private SharedPreferences prefs;
	private Context context;

	private Settings(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.context = context;
	}

	/**
	 * The preferences come from the first context, but each call replaces the stored context, so
	 * dialogs open on the caller's latest one.
	 */
	public static Settings getInstance(Context context) {
		if (instance == null)
			instance = new Settings(context);
		else
			instance.context = context;
		return instance;
	}

	/**
	 * Turning a lesson off also turns its paired lesson on if that one was off too, so this call
	 * never leaves both off; turning a lesson on touches only that lesson. For example, with
	 * lesson 0 on and its pair off, 0 goes off and the pair goes on.
	 */
	public void toggleLesson(final int lesson, String nativeLang) {
		if (isLessonEnabled(lesson, nativeLang)) {
			prefs.edit().putBoolean("lesson_" + nativeLang + lesson, false).apply();
			int pairedLesson = AppUtils.getOtherLangId(lesson);
			if (!isLessonEnabled(pairedLesson, nativeLang)) {
				prefs.edit().putBoolean("lesson_" + nativeLang + pairedLesson, true).apply();
			}
		} else {
			prefs.edit().putBoolean("lesson_" + nativeLang + lesson, true).apply();
		}
	}

	public void setLastSpinnerFavorite(int position) {
		prefs.edit().putInt("lastSpinnerFavorite", position).apply();
	}

	public void setLastSpinnerHistory(int position) {
		prefs.edit().putInt("lastSpinnerHistory", position).apply();
	}

	public void setLastSpinnerLearnWords(int position) {
		prefs.edit().putInt("lastSpinnerLearnWords", position).apply();
	}

	public void setLastSpinnerWords(int position) {
		prefs.edit().putInt("lastSpinnerWords", position).apply();
	}

	public void setNewWordDirection(int direction) {
		prefs.edit().putInt("newWordDirection", direction).apply();
	}

	public void setPaid(boolean paid) {
		prefs.edit().putBoolean("isPaid", paid).apply();
	}

	/**
	 * Steps the value by 500 and wraps past 4000 to 0. From the default 500 it runs 1000, 1500 and
	 * so on to 4000, then 0; the new value is stored and returned.
	 */
	public int cyclePlayerInterval() {
		int next = getPlayerInterval() + 500;
		if (next > 4000) {
			next = 0;
		}
		prefs.edit().putInt("playerInterval", next).apply();
		return next;
	}

	public void setRated(boolean rated) {
		prefs.edit().putBoolean("rate", rated).apply();
	}

	public void setSpinnerPlayerOrder(int order) {
		prefs.edit().putInt("spinnerPlayerOrder", order).apply();
	}

	public void setSpinnerPlayerType(int type) {
		prefs.edit().putInt("spinnerPlayerType", type).apply();
	}

	/**
	 * Shows only while no native language is stored; the dialog cannot be cancelled, so the user
	 * must pick language 0 or 1, which is then stored as the id.
	 */
	public void promptNativeLanguage(final String colorString) {
		if (getNativeLangId() == -1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.choose_lang);
			builder.setCancelable(false);
			builder.setNegativeButton(R.string.native_lang_0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					setNativeLangId(0);
				}
			});
			builder.setPositiveButton(R.string.native_lang_1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					setNativeLangId(1);
				}
			});
			final AlertDialog dialog = builder.create();
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					// colorString goes through Color.parseColor, which throws
					// IllegalArgumentException for a string it cannot parse.
					dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
					        .setTextColor(Color.parseColor(colorString));
					dialog.getButton(AlertDialog.BUTTON_POSITIVE)
					        .setTextColor(Color.parseColor(colorString));
				}
			});
			dialog.show();
		}
	}

	/**
	 * Addresses of the outside services, one key each: the examples site, the translation service
	 * and the backup service; the last two have no known default, so they stay off until set.
	 */
	public String getPhraseUrl() {
		return prefs.getString("phraseUrl", "https://glosbe.com");
	}

	public String getTranslationUrl() {
		return prefs.getString("translationUrl", "");
	}

	public String getBackupUrl() {
		return prefs.getString("backupUrl", "");
	}

	public String getEmail() {
		return prefs.getString("email", "");
	}

	public long getInterval() {
		// -1 marks an unset value; the first read stores now plus 864000 seconds (ten days) and
		// returns it, so later reads get that same due time.
		long interval = prefs.getLong("interval", -1);
		if (interval == -1) {
			interval = System.currentTimeMillis() / 1000 + (3600 * 24 * 10);
			setInterval(interval);
		}
		return interval;
	}

	public int getEnabledLesson(String lang) {
		final boolean lesson0 = isLessonEnabled(0, lang);
		final boolean lesson1 = isLessonEnabled(1, lang);
		// Returns the single enabled lesson, or -1 when both or neither are enabled; for example,
		// only lesson 1 enabled gives 1.
		return (lesson0 && lesson1) ? -1 : (lesson0 ? 0 : (lesson1 ? 1 : -1));
	}

	public int getLastSpinnerFavorite() {
		return prefs.getInt("lastSpinnerFavorite", 1);
	}

	public int getLastSpinnerHistory() {
		return prefs.getInt("lastSpinnerHistory", 2);
	}

	public int getLastSpinnerLearnWords() {
		return prefs.getInt("lastSpinnerLearnWords", 0);
	}

	public int getLastSpinnerWords() {
		return prefs.getInt("lastSpinnerWords", 0);
	}

	public int getNativeLangId() {
		// The id is kept as a string, hence the parse; -1 means no language has been chosen yet.
		return Integer.parseInt(prefs.getString("nativeLangId", "-1"));
	}

	public int getNewWordDirection() {
		return prefs.getInt("newWordDirection", 0);
	}

	public float getPlaySpeed() {
		// Stored as a string and parsed; the default 1 plays at unchanged speed.
		return Float.parseFloat(prefs.getString("playSpeed", "1"));
	}

	public int getPlayerInterval() {
		return prefs.getInt("playerInterval", 500);
	}

	public int getSpinnerPlayerOrder() {
		return prefs.getInt("spinnerPlayerOrder", 4);
	}

	public int getSpinnerPlayerType() {
		return prefs.getInt("spinnerPlayerType", 0);
	}

	public boolean isAutoPlay() {
		return prefs.getBoolean("autoPlay", true);
	}

	public boolean isLessonEnabled(int lessonNum, String nativeLang) {
		// Lessons default to enabled; the key joins the native language and lesson number, so "en"
		// and 0 give "lesson_en0".
		return prefs.getBoolean("lesson_" + nativeLang + lessonNum, true);
	}

	public void setNativeLangId(int langId) {
		prefs.edit().putString("nativeLangId", "" + langId).apply();
	}

	public boolean isPaid() {
		return prefs.getBoolean("isPaid", false);
	}

	public boolean isRated() {
		return prefs.getBoolean("rate", false);
	}

	public boolean isSearchButtonShown() {
		return prefs.getBoolean("searchBtn", false);
	}

	public boolean isKeyboardShown() {
		return prefs.getBoolean("showKeyboard", false);
	}

	public void setAutoPlay(boolean autoPlay) {
		prefs.edit().putBoolean("autoPlay", autoPlay).apply();
	}

	public void setDbVersion(int dbVersion) {
		prefs.edit().putInt("dbVersion", dbVersion).apply();
	}

	public void setEmail(String email) {
		prefs.edit().putString("email", email).apply();
	}

	public void setInterval(Long interval) {
		prefs.edit().putLong("interval", interval).apply();
	}
}
