package app.quiz;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * Turns a colour resource or a theme attribute into a colour.
 */
public abstract class ColorResolver {

	/**
	 * An attribute is resolved against the context's theme (an attribute that points to a colour
	 * resource gives that colour); any other id is read as a colour resource.
	 */
	public static int resolve(Context context, int resId) {
		if ("attr".equals(context.getResources().getResourceTypeName(resId))) {
			TypedValue value = new TypedValue();
			context.getTheme().resolveAttribute(resId, value, true);
			return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
		}
		return ContextCompat.getColor(context, resId);
	}
}
