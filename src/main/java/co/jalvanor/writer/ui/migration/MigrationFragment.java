/*
 * Wires up a screen with two lazily built view models, one kept in the fragment's own store and
 * HomeViewModel in the host activity's store, both made by the fragment's default factory.
 * inflateBinding checks each required child view in turn and builds the binding. onViewCreated
 * registers an activity result launcher, a click listener and a back-press callback, then starts
 * SetupViewModelsCoroutine in the view lifecycle scope and logs an impression event.
 */
package co.jalvanor.writer.ui.migration;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.OnBackPressedDispatcherKt;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.LifecycleOwner;

import analytics.AnalyticsLogger;
import base.BaseFragment;
import co.jalvanor.writer.R;
import databinding.MigrationBinding;
import kotlin.jvm.functions.Function0;
import app.home.actions.HomeViewModel;
import kotlin.Lazy;
import listeners.ToggleClickListener;
import markdown.TaskCallback;
import migration.BackPressCallback;
import app.migration.MigrationViewModel;
import app.migration.SetupViewModelsCoroutine;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MigrationFragment extends BaseFragment {
    public static final int $stable;
    /**
     * Assigned in onViewCreated, so it is null before the view first exists.
     */
    public ActivityResultLauncher<Intent> resultLauncher;
    public boolean migrationStarted;
    /**
     * Neither lazy creates its view model until getValue is first called, and that must happen
     * while the fragment is attached, since both store providers need the fragment or its
     * activity.
     */
    public final Lazy migrationViewModel;
    public final Lazy activityViewModel;

    static {
        $stable = 0;
    }

    public MigrationFragment() {
        final class FactoryProvider extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                return MigrationFragment.this.getDefaultViewModelProviderFactory();
            }

            public FactoryProvider() {
                super(0);
            }
        }

        // Both factory lambdas return the fragment's default factory, so the two view models
        // differ only in which store keeps them.
        FactoryProvider factoryProvider = new FactoryProvider();
        FragmentOwnerProvider ownerProvider = new FragmentOwnerProvider(this);
        // Fragment scope: the store comes from this fragment through FragmentOwnerProvider, so the
        // instance is cleared together with the fragment.
        this.migrationViewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(MigrationViewModel.class), new OwnerStoreProvider(ownerProvider), this::getDefaultViewModelCreationExtras, factoryProvider);
        final class ActivityFactoryProvider extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                return MigrationFragment.this.getDefaultViewModelProviderFactory();
            }

            public ActivityFactoryProvider() {
                super(0);
            }
        }

        ActivityFactoryProvider activityFactoryProvider = new ActivityFactoryProvider();
        // Activity scope: any other component asking the activity's store for HomeViewModel
        // receives this same instance.
        this.activityViewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(HomeViewModel.class), new ActivityStoreProvider(this), this::getDefaultViewModelCreationExtras, activityFactoryProvider);
    }

    /**
     * checkNotNull throws NullPointerException when the binding field is null, so call this only
     * while a binding is set.
     */
    public static final MigrationBinding getBinding(MigrationFragment fragment) {
        ViewBinding viewBinding = fragment.binding;
        Intrinsics.checkNotNull(viewBinding);
        return (MigrationBinding) viewBinding;
    }

    public final MigrationViewModel getViewModel() {
        // The first call creates the fragment-scoped view model; later calls return the cached
        // one.
        return (MigrationViewModel) migrationViewModel.getValue();
    }

    @Override
    public ViewBinding inflateBinding(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.migration, viewGroup, false);
        // missingId advances before each lookup, so the exception names the first absent child; a
        // layout lacking setup_btn reports that ID.
        int missingId = R.id.image;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.image);
        if (imageView != null) {
            missingId = R.id.progress_desc_txt;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.progress_desc_txt);
            if (textView != null) {
                missingId = R.id.progress_txt;
                ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, R.id.progress_txt);
                if (progressBar != null) {
                    missingId = R.id.setup_btn;
                    Button button = (Button) ViewBindings.findChildViewById(view, R.id.setup_btn);
                    if (button != null) {
                        missingId = R.id.textView2;
                        TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.textView2);
                        if (textView2 != null) {
                            // The layout root must be a ConstraintLayout, or the cast throws
                            // ClassCastException.
                            return new MigrationBinding((ConstraintLayout) view, imageView, textView, progressBar, button, textView2);
                        }
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Registers the activity result launcher; only allowed until the fragment is created
        this.resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new TaskCallback(this, 3));
        ViewBinding viewBinding = this.binding;
        Intrinsics.checkNotNull(viewBinding);
        ((MigrationBinding) viewBinding).fileAction.setOnClickListener(new ToggleClickListener(this, 3));
        OnBackPressedDispatcher onBackPressedDispatcher = requireActivity().getOnBackPressedDispatcher();
        Intrinsics.checkNotNullExpressionValue(onBackPressedDispatcher, "requireActivity().onBackPressedDispatcher");
        BackPressCallback backPressCallback = new BackPressCallback(this);
        // Tied to this fragment's lifecycle, the callback runs only while the fragment is started
        // and is removed when the fragment is destroyed.
        OnBackPressedDispatcherKt.addCallback(onBackPressedDispatcher, this, true, backPressCallback);
        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(lifecycleOwner, "viewLifecycleOwner");
        // The view lifecycle scope cancels this coroutine when the view is destroyed; the next
        // onViewCreated launches it again.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(lifecycleOwner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new SetupViewModelsCoroutine(this).setupViewModels(continuation));
        AnalyticsLogger.INSTANCE.logEvent("migration_imp", null, null, null, null);
    }
}
