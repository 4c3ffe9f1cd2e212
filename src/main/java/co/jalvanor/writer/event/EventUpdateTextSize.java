/*
 * An immutable event carrying the new text size as a float.
 */
package co.jalvanor.writer.event;

public final class EventUpdateTextSize {
    private final float fontSize;

    public EventUpdateTextSize(float fontSize) {
        super();
        this.fontSize = fontSize;
    }

    public final float getFontSize() {
        return fontSize;
    }
}
