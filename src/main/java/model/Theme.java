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

    public int getStyleRes() {
        return R.style.AppTheme;
    }
}
