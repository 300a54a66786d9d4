/*
 * Resolves attribute ids against a context's theme, either returning null on a miss or throwing
 * with a readable attribute name.
 */
package theme;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

/**
 * Looks up theme attributes of a context's theme.
 */
public abstract class ThemeAttributes {

    /**
     * Null when the theme does not set the attribute.
     */
    public static TypedValue resolve(Context context, int attributeId) {
        TypedValue typedValue = new TypedValue();
        // resolveRefs true follows references, so a value that points at another resource or
        // attribute comes back as its final value.
        if (context.getTheme().resolveAttribute(attributeId, typedValue, true)) {
            return typedValue;
        }
        return null;
    }

    public static TypedValue resolveOrThrow(Context context, int attributeId, String attributeName) {
        TypedValue typedValue = resolve(context, attributeId);
        if (typedValue == null) {
            throw new IllegalArgumentException("The theme of " + context.getClass().getName()
                    + " does not set the attribute " + attributeName);
        }
        return typedValue;
    }

    public static TypedValue resolveOrThrow(View view, int attributeId) {
        // The name for the message is the resource entry name of the id, e.g. colorPrimary for
        // R.attr.colorPrimary.
        return resolveOrThrow(view.getContext(), attributeId,
                view.getResources().getResourceEntryName(attributeId));
    }
}
