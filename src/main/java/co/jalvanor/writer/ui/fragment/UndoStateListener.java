/*
 * Runs after undo-history changes to refresh the editor's undo and redo menu items.
 */
package co.jalvanor.writer.ui.fragment;

/** After each undo-history change, the undo and redo items follow it once the menu exists. */
final class UndoStateListener implements Runnable {
    private final DocEditorFragment fragment;

    UndoStateListener(DocEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // undoItem is null until the options menu is built, so changes made before then are
        // ignored.
        if (fragment.undoItem != null) {
            fragment.updateUndoRedo();
        }
    }
}
