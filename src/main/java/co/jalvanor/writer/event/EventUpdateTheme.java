/*
 * Carries no data, so a receiver learns only from its type.
 */
package co.jalvanor.writer.event;

public final class EventUpdateTheme {
}
