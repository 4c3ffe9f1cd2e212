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
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.n_2;
import androidx.fragment.app.o_2;
import androidx.fragment.app.p_2;
import androidx.lifecycle.LifecycleOwner;

import analytics.AnalyticsLogger;
import base.BaseFragment;
import app.eventloop.Checks;
import co.jalvanor.writer.R;
import contracts.StartForResultContract;
import coroutines2.CoroutineUtils;
import databinding.MigrationBinding;
import app.document.ViewHelper;
import functions.Function0;
import home.HomeViewModel;
import lazy.Lazy;
import listeners.ToggleClickListener;
import markdown.TaskCallback;
import migration.BackPressCallback;
import app.migration.MigrationViewModel;
import app.migration.SetupViewModelsCoroutine;
import runtime.Lambda;
import runtime.Reflection;
import viewbinding.ViewBinding;
import viewutil.ViewBindings;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Migration screen with progress views and a setup button. It owns the launcher that starts
 * another activity for a result.
 */
public final class MigrationFragment extends BaseFragment {
    public static final int $stable;
    public ActivityResultLauncher<Intent> resultLauncher;
    public boolean migrationStarted;
    public final Lazy migrationViewModel;
    public final Lazy activityViewModel;

    static {
        $stable = 0;
    }

    /**
     * Both view models are created lazily on first access. migrationViewModel lives in this
     * fragment's own store. activityViewModel lives in the activity's store, so it is shared
     * across that scope and needs the fragment attached when first read.
     */
    public MigrationFragment() {
        final class FactoryProvider extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                return ViewBindings.getDefaultViewModelProviderFactory(MigrationFragment.this);
            }

            public FactoryProvider() {
                super(0);
            }
        }

        FactoryProvider factoryProvider = new FactoryProvider();
        FragmentOwnerProvider ownerProvider = new FragmentOwnerProvider(this);
        this.migrationViewModel = ViewHelper.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(MigrationViewModel.class), new OwnerStoreProvider(ownerProvider), factoryProvider);
        final class ActivityFactoryProvider extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                return ViewBindings.getDefaultViewModelProviderFactory(MigrationFragment.this);
            }

            public ActivityFactoryProvider() {
                super(0);
            }
        }

        ActivityFactoryProvider activityFactoryProvider = new ActivityFactoryProvider();
        this.activityViewModel = ViewHelper.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(HomeViewModel.class), new ActivityStoreProvider(this), activityFactoryProvider);
    }

    /**
     * Valid only while binding is set. The cast relies on inflateBinding below having produced it.
     */
    public static final MigrationBinding getBinding(MigrationFragment fragment) {
        ViewBinding viewBinding = fragment.binding;
        Checks.g(viewBinding);
        return (MigrationBinding) viewBinding;
    }

    public final MigrationViewModel getViewModel() {
        return (MigrationViewModel) migrationViewModel.getValue();
    }

    @Override
    public ViewBinding inflateBinding(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.migration, viewGroup, false);
        int i2 = R.id.image;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.image);
        if (imageView != null) {
            i2 = R.id.progress_desc_txt;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.progress_desc_txt);
            if (textView != null) {
                i2 = R.id.progress_txt;
                ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, R.id.progress_txt);
                if (progressBar != null) {
                    i2 = R.id.setup_btn;
                    Button button = (Button) ViewBindings.findChildViewById(view, R.id.setup_btn);
                    if (button != null) {
                        i2 = R.id.textView2;
                        TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.textView2);
                        if (textView2 != null) {
                            return new MigrationBinding((ConstraintLayout) view, imageView, textView, progressBar, button, textView2);
                        }
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(i2);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Checks.j(view, "view");
        // Registers the activity result launcher; only allowed until the fragment is created
        StartForResultContract contract = new StartForResultContract();
        TaskCallback callback = new TaskCallback(this, 3);
        n_2 registryProvider = new n_2(this);
        if (m > 1) {
            throw new IllegalStateException("Fragment " + this
                    + " is attempting to registerForActivityResult after being created. Fragments must call registerForActivityResult() before they are created (i.e. initialization, onAttach(), or onCreate()).");
        }
        // One reference object is handed to both the registration and the launcher, so the two
        // have to be built as a pair.
        AtomicReference reference = new AtomicReference<>();
        o_2 registration = new o_2(this, registryProvider, reference, contract, callback);
        if (m >= 0) {
            registration.a();
        } else {
            h0.add(registration);
        }
        this.resultLauncher = new p_2(this, reference, contract);
        ViewBinding viewBinding = this.binding;
        Checks.g(viewBinding);
        ((MigrationBinding) viewBinding).actionView.setOnClickListener(new ToggleClickListener(this, 3));
        // The callback is tied to this fragment's lifecycle, so the dispatcher drops it when the
        // fragment is destroyed.
        OnBackPressedDispatcher onBackPressedDispatcher = requireActivity().r;
        Checks.i(onBackPressedDispatcher, "requireActivity().onBackPressedDispatcher");
        BackPressCallback backPressCallback = new BackPressCallback(this);
        onBackPressedDispatcher.addCallback(this, new androidx.activity.e_2(backPressCallback, true, true));
        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
        Checks.i(lifecycleOwner, "viewLifecycleOwner");
        // This runs in the view lifecycle scope. The coroutine is cancelled when the view is
        // destroyed and launched again for each new view.
        CoroutineUtils.launch(ViewBindings.getLifecycleScope(lifecycleOwner), null, 0, new SetupViewModelsCoroutine(this, null), 3, null);
        // Logged on every view creation, including after a configuration change or a return from
        // the back stack.
        AnalyticsLogger.logEvent(AnalyticsLogger.instance, "migration_imp", null, null, null, null, 30);
    }
}
