/*
 * Adapts MarkdownEditHelper's length callback to the fragment: each reported length goes straight
 * to DocEditorFragment.updateCharCount.
 */
package co.jalvanor.writer.ui.fragment;

import markdown.MarkdownEditHelper;

/** Shows the text's new length in the editor's count view. */
final class CharCountListener implements MarkdownEditHelper.LengthListener {
    private final DocEditorFragment fragment;

    CharCountListener(DocEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLengthChanged(int length) {
        fragment.updateCharCount(length);
    }
}
