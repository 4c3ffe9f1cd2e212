// Stand-in for com.kennyc.view.MultiStateView (not served by the registry): a FrameLayout that
// shows one child per state. A child tagged "empty", "loading" or "error" is that state's view;
// the untagged child is the content.
package com.kennyc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Locale;

public class MultiStateView extends FrameLayout {
    public enum ViewState { CONTENT, LOADING, ERROR, EMPTY }

    private ViewState viewState = ViewState.CONTENT;

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewState getViewState() {
        return viewState;
    }

    public void setViewState(ViewState state) {
        viewState = state;
        applyState();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        applyState();
    }

    private void applyState() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Object tag = child.getTag();
            // Any other tag makes valueOf throw, while the library takes its state views from
            // layout attributes, not tags.
            ViewState childState = tag == null ? ViewState.CONTENT : ViewState.valueOf(tag.toString().toUpperCase(Locale.US));
            child.setVisibility(childState == viewState ? View.VISIBLE : View.GONE);
        }
    }
}
