/*
 * Shows the two lesson languages as upper-case labels. It tints each label's background with the
 * theme's active or inactive color, depending on whether that lesson is enabled for the given
 * native language.
 */
package app.quiz;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import model.Theme;

public abstract class LabelHelper {

	private static void applyColor(TextView tv, Theme theme, boolean isEnabled) {

		// The label background must be a GradientDrawable; any other drawable makes this cast
		// throw ClassCastException.
		GradientDrawable shape = ((GradientDrawable) tv.getBackground());
		if (isEnabled) {
			shape.setColor(theme.activeColor());
		} else {
			shape.setColor(theme.inactiveColor());
		}

	}

	public static void bindLanguageLabels(TextView tvLesson0, TextView tvLesson1,
	                                      String nativeLang, Theme theme, Context context) {

		tvLesson0.setText(AppUtils.getLanguageName(context, 0).toUpperCase());
		tvLesson1.setText(AppUtils.getLanguageName(context, 1).toUpperCase());

		boolean isLesson0Enabled = Settings.getInstance(context).isLessonEnabled(0, nativeLang);
		boolean isLesson1Enabled = Settings.getInstance(context).isLessonEnabled(1, nativeLang);

		applyColor(tvLesson0, theme, isLesson0Enabled);
		applyColor(tvLesson1, theme, isLesson1Enabled);

	}

}
