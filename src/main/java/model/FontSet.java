/*
 * Lists the font families the editor can use, each paired with its label, in one eagerly built
 * shared instance.
 */
package model;

import java.util.ArrayList;

/**
 * The font families the editor offers, each with the label shown for it.
 */
public final class FontSet {
    /**
     * Built once when the class loads; the list order is the order the constructor adds the fonts.
     */
    public static final FontSet instance = new FontSet();

    public final ArrayList<Font> fonts = new ArrayList<>();

    private FontSet() {
        // Each family is an Android system font family name, as accepted by Typeface.create, and
        // text is its label.
        fonts.add(new Font("serif", "Serif"));
        fonts.add(new Font("sans-serif", "Sans serif"));
        fonts.add(new Font("sans-serif-light", "Sans serif light"));
        fonts.add(new Font("sans-serif-condensed", "Sans serif condensed"));
        fonts.add(new Font("monospace", "Monospace"));
    }

    public static final class Font {
        public final String family;
        public final String text;

        public Font(String family, String text) {
            this.family = family;
            this.text = text;
        }
    }
}
