/*
 * Opens a popup of document actions when a button inside a home list row is clicked. Each click
 * builds a fresh PopupMenu anchored on the clicked view and inflates the action menu. It then
 * hands the choice, with the path read from the view's tag, to a FileMenuItemListener bound to the
 * home fragment.
 */
package home;

import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.home.actions.FileMenuItemListener;
import co.jalvanor.writer.R;
import co.jalvanor.writer.ui.adapter.DocListAdapter;
import co.jalvanor.writer.ui.home.HomeFragment;

/**
 * Child clicks of the home list. The row's overflow button carries the document's path as its tag
 * and opens the per-document menu: details, share, delete, rename, move.
 */
public final class DocItemChildClickListener implements BaseQuickAdapter.OnItemChildClickListener {
    public final DocListAdapter adapter;
    public final RecyclerView recyclerView;
    public final HomeFragment fragment;
    public final int type;

    public DocItemChildClickListener(DocListAdapter adapter, RecyclerView recyclerView, HomeFragment fragment, int type) {
        this.adapter = adapter;
        this.recyclerView = recyclerView;
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
        popupMenu.inflate(R.menu.menu_doc_actions);
        // A tag that is not a String makes this cast throw, while a null tag passes through as a
        // null path.
        popupMenu.setOnMenuItemClickListener(new FileMenuItemListener(fragment, (String) view.getTag()));
        popupMenu.show();
    }
}
