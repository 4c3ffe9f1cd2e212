/*
 * Hands back the fragment itself as the store owner; OwnerStoreProvider wraps it to reach the
 * fragment's own ViewModelStore.
 */
package co.jalvanor.writer.ui.migration;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FragmentOwnerProvider extends Lambda implements Function0 {
    public final Fragment fragment;

    @Override
    public Object invoke() {
        return this.fragment;
    }

    public FragmentOwnerProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
