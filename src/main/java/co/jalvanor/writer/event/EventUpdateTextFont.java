/*
 * An immutable event carrying the name of the chosen font family.
 */
package co.jalvanor.writer.event;

public final class EventUpdateTextFont {
    private final String fontFamily;

    public EventUpdateTextFont(String fontFamily) {
        super();
        this.fontFamily = fontFamily;
    }

    public final String getFontFamily() {
        return fontFamily;
    }
}
