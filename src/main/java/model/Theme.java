package model;

import android.graphics.Color;

import app.color.ThemeColors;

import dordelin.alldict.com.base.R;

/**
 * Colours and style of a screen shown in the colour of one list.
 */
public class Theme {
    private int color;

    private Theme(int color) {
        this.color = color;
    }

    /**
     * color is a list colour such as "#0a84bc".
     */
    public static Theme fromColor(String color) {
        // parseColor throws IllegalArgumentException for a string it cannot read.
        return new Theme(Color.parseColor(color));
    }

    public int accentColor() {
        return color;
    }

    public int activeColor() {
        return color;
    }

    public int inactiveColor() {
        return ThemeColors.withOverlayAlpha(Color.GRAY, color, 0.3f);
    }

    public int rimColor() {
        return ThemeColors.withAlpha(color, 64);
    }

    public int getBackgroundColor() {
        return ThemeColors.withOverlayAlpha(Color.WHITE, color, 0.08f);
    }

    /**
     * The style of the list colour (array_colors); the first colour and any other use AppTheme.
     */
    public int getStyleRes() {
        // The cases compare the parsed int with alpha included. parseColor of "#rrggbb" gives
        // alpha 0xFF, so a colour written with its own alpha falls through to AppTheme. A new list
        // colour needs its own case here, or it gets AppTheme.
        switch (color) {
            case 0xFFD32F2F:
                return R.style.AppTheme_Red;
            case 0xFF388E3C:
                return R.style.AppTheme_Green;
            case 0xFFF57C00:
                return R.style.AppTheme_Orange;
            case 0xFF7B1FA2:
                return R.style.AppTheme_Purple;
            case 0xFF5D4037:
                return R.style.AppTheme_Brown;
            default:
                return R.style.AppTheme;
        }
    }
}
