/*
 * Base for helper views inside a ConstraintLayout that can pass their own visibility and elevation
 * on to referenced views. Changing elevation or visibility calls f with the parent whenever the
 * parent is a ConstraintLayout, and g calls f with a given container. On attach, the referenced
 * views take this view's visibility and have its elevation added to their translation Z, each only
 * when the matching flag is set.
 */
package app.view;

import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class ConstraintGroupView extends androidx.constraintlayout.widget.b_2 {
    public boolean applyVisibility;
    public boolean applyElevation;

    @Override
    public void setElevation(float elevation) {
        super.setElevation(elevation);
        ViewParent parent = this.getParent();
        if (parent != null && parent instanceof ConstraintLayout) {
            this.f((ConstraintLayout)parent);
        }

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        ViewParent parent = this.getParent();
        if (parent != null && parent instanceof ConstraintLayout) {
            this.f((ConstraintLayout)parent);
        }

    }

    @Override
    public void g(ConstraintLayout container) {
        this.f(container);
    }

    @Override
    public void i(AttributeSet attrs) {
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Nothing is applied when neither flag is set, or when the parent is not a
        // ConstraintLayout.
        if (this.applyVisibility || this.applyElevation) {
            ViewParent viewParent = this.getParent();
            if (viewParent instanceof ConstraintLayout) {
                ConstraintLayout constraintLayout = (ConstraintLayout)viewParent;
                int visibility = this.getVisibility();
                float elevation = this.getElevation();
                int index = 0;

                // Walks the first n entries of m as view ids and looks each one up through the
                // parent's c. Ids with no view are skipped.
                for(int count = this.n; index < count; ++index) {
                    int id = this.m[index];
                    View viewAtId = constraintLayout.c(id);
                    if (viewAtId != null) {
                        if (this.applyVisibility) {
                            viewAtId.setVisibility(visibility);
                        }

                        // Elevation is added to the existing translation Z rather than replacing
                        // it, so a view at 2 with elevation 4 ends at 6. Zero or negative
                        // elevation changes nothing.
                        if (this.applyElevation && elevation > 0.0F) {
                            viewAtId.setTranslationZ(viewAtId.getTranslationZ() + elevation);
                        }
                    }
                }

            }
        }
    }

    protected ConstraintGroupView() {
        super(null);
    }
}
