/*
 * Turns theme attributes into colour values and mixes colours. Lookups go through ThemeAttributes;
 * a resolved TypedValue that names a resource is read through ContextCompat, otherwise its inline
 * data is the colour, and the OrDefault variants fall back when the attribute does not resolve.
 * The blending helpers scale alpha and composite an overlay on a background with ColorUtils.
 */
package app.color;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.core.graphics.ColorUtils;
import theme.ThemeAttributes;
import androidx.core.content.ContextCompat;

/**
 * ThemeColors is a utility class for theme and color operations.
 * Provides convenience methods for getting colors from theme attributes.
 */
public abstract class ThemeColors {
    
    @ColorInt
    public static int withAlpha(@ColorInt int color, int alpha) {
        // Scales the colour's existing alpha rather than replacing it: with 128 as the factor, an
        // opaque colour (255) gets 255*128/255 = 128, and one already at 128 gets 16384/255 = 64
        // after integer division.
        return ColorUtils.setAlphaComponent(color, Color.alpha(color) * alpha / 255);
    }
    
    @ColorInt
    public static int getColorOrDefault(@NonNull Context context,
                                @AttrRes int attributeColor,
                                @ColorInt int defaultColor) {
        // resolveColor yields null only when the attribute does not resolve in the context's
        // theme, and that is the only case that falls back.
        Integer color = resolveColor(context, attributeColor);
        return color != null ? color : defaultColor;
    }
    
    @ColorInt
    public static int getColorByName(@NonNull Context context, 
                            @AttrRes int attributeColor,
                            @NonNull String attributeColorName) {
        TypedValue typedValue = ThemeAttributes.resolveOrThrow(context,
                attributeColor, attributeColorName);
        
        return resolveTypedColor(context, typedValue);
    }
    
    @ColorInt
    public static int getViewColor(@NonNull View view, @AttrRes int attributeColor) {
        return resolveTypedColor(view.getContext(), ThemeAttributes.resolveOrThrow(view, attributeColor));
    }

    @ColorInt
    public static int getViewColorOrDefault(@NonNull View view, @AttrRes int attributeId, @ColorInt int defaultColor) {
        // Unlike getViewColor, this reads the attribute from the view's context, not through the
        // view overload of ThemeAttributes.
        return getColorOrDefault(view.getContext(), attributeId, defaultColor);
    }
    
    @ColorInt
    public static Integer resolveColor(@NonNull Context context, @AttrRes int attributeId) {
        TypedValue typedValue = ThemeAttributes.resolve(context, attributeId);
        return typedValue != null ? resolveTypedColor(context, typedValue) : null;
    }
    
    @Nullable
    public static ColorStateList getColorStateListOrDefault(@NonNull Context context,
                                                            @AttrRes int attributeId,
                                                            @NonNull ColorStateList defaultColor) {
        TypedValue typedValue = ThemeAttributes.resolve(context, attributeId);
        // A resolved attribute without a resource id becomes a single-colour list from its inline
        // data, even when that data is 0.
        ColorStateList colorStateList = typedValue != null ? resolveTypedColorStateList(context, typedValue) : null;
        return colorStateList != null ? colorStateList : defaultColor;
    }
    
    @Nullable
    public static ColorStateList resolveColorStateList(@NonNull Context context, @AttrRes int attributeId) {
        TypedValue typedValue = ThemeAttributes.resolve(context, attributeId);
        if (typedValue == null) {
            return null;
        }
        
        if (typedValue.resourceId != Resources.ID_NULL) {
            return ContextCompat.getColorStateList(context, typedValue.resourceId);
        }
        
        // Here inline data of 0 (fully transparent) counts as no colour and yields null, unlike
        // getColorStateListOrDefault.
        if (typedValue.data != 0) {
            return ColorStateList.valueOf(typedValue.data);
        }
        
        return null;
    }
    
    public static boolean isLight(@ColorInt int color) {
        // Fully transparent counts as not light; otherwise relative luminance above 0.5 means
        // light, so white (1.0) is light and black (0.0) is not.
        return color != Color.TRANSPARENT && ColorUtils.calculateLuminance(color) > 0.5;
    }
    
    /**
     * Draws overlay on top of background; the argument order is reversed for compositeColors.
     */
    @ColorInt
    public static int overlayColor(@ColorInt int background, @ColorInt int overlay) {
        return ColorUtils.compositeColors(overlay, background);
    }
    
    @ColorInt
    public static int withOverlayAlpha(@ColorInt int background,
                                @ColorInt int overlay,
                                @FloatRange(from = 0, to = 1) float overlayAlpha) {
        // Multiplies the overlay's own alpha by the fraction: an overlay with alpha 200 at 0.5
        // gets round(100.0) = 100 before compositing.
        int alpha = Math.round(Color.alpha(overlay) * overlayAlpha);
        return overlayColor(background, ColorUtils.setAlphaComponent(overlay, alpha));
    }

    @ColorInt
    public static int blendViewColors(@NonNull View view, @AttrRes int colorId, @AttrRes int overlayColorId,
                               @FloatRange(from = 0, to = 1) float overlayAlpha) {
        // Reads colorId as the background and overlayColorId as the overlay, both from the view's
        // theme.
        return withOverlayAlpha(getViewColor(view, colorId), getViewColor(view, overlayColorId), overlayAlpha);
    }
    
    @ColorInt
    private static int resolveTypedColor(@NonNull Context context, @NonNull TypedValue value) {
        // A reference to a colour resource is looked up; otherwise the attribute held an inline
        // colour in data.
        if (value.resourceId != Resources.ID_NULL) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return value.data;
    }
    
    private static ColorStateList resolveTypedColorStateList(@NonNull Context context, @NonNull TypedValue value) {
        if (value.resourceId != Resources.ID_NULL) {
            return ContextCompat.getColorStateList(context, value.resourceId);
        }
        return ColorStateList.valueOf(value.data);
    }
}
