package app.home.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.fragment.NavHostFragment;

import androidx.appcompat.widget.Toolbar;

import app.view.FileUtils;
import app.document.Document;
import app.document.WriterBackupFilter;
import co.jalvanor.writer.R;
import kotlin.jvm.internal.Ref;
import settings.StoragePaths;
import kotlin.jvm.internal.Intrinsics;
import co.jalvanor.writer.ui.DocEditorActivity;
import co.jalvanor.writer.ui.adapter.DocListAdapter;
import co.jalvanor.writer.ui.home.HomeFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import coroutines2.CoroutineUtils;
import trace.TraceBuilder;
import launcher.ActivityLauncher;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * One class backs several single-method callbacks; type decides which body runs and what the two
 * Object fields hold.
 */
public final class HomeCallbacks implements Toolbar.OnMenuItemClickListener,
        BaseQuickAdapter.OnItemClickListener,
        i2.b_2.a_2,
        j5.a_2.a_3,
        e3.a_2 {
    // selects which callback body runs
    public final int type;
    /**
     * Its runtime type depends on type; each branch casts it, so a mismatch throws
     * ClassCastException.
     */
    public final Object argument;
    public final Object receiver;

    public HomeCallbacks(Object receiver, Object argument, int type) {
        this.type = type;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public void a(j5.b_2 value) {
        // Forwards the value to both held callbacks, receiver first.
        j5.a_2.a_3 first = (j5.a_2.a_3) this.receiver;
        j5.a_2.a_3 second = (j5.a_2.a_3) this.argument;
        first.a(value);
        second.a(value);
    }

    @Override
    public Object d(e3.h_2 task) {
        try {
            int type = this.type;
            Date date = null;
            HttpURLConnection connection = null;
            switch (type) {
                // Type 5 checks the cached fetch, then the backoff end, then starts a fetch with
                // the params map.
                case 5: {
                    com.google.firebase.remoteconfig.internal.b_2 handler = (com.google.firebase.remoteconfig.internal.b_2) this.receiver;
                    Map params = (Map) this.argument;
                    long currentTimeMillis = System.currentTimeMillis();
                    Date now = new Date(currentTimeMillis);
                    if (task.j()) {
                        com.google.firebase.remoteconfig.internal.c metadata = handler.g;
                        // -1 when no fetch time was stored.
                        long lastFetchMillis = metadata.a.getLong("last_fetch_time_in_millis", -1L);
                        Date lastFetchTime = new Date(lastFetchMillis);
                        boolean cacheValid;
                        // A stored time equal to c.e counts as no cache.
                        if (lastFetchTime.equals(com.google.firebase.remoteconfig.internal.c.e)) {
                            cacheValid = false;
                        } else {
                            long time = lastFetchTime.getTime();
                            // The expiry adds zero seconds, so the cache counts only while now is
                            // before the stored fetch time itself.
                            long expiry = TimeUnit.SECONDS.toMillis(0L) + time;
                            cacheValid = now.before(new Date(expiry));
                        }
                        if (cacheValid) {
                            return e3.k_2.e(new com.google.firebase.remoteconfig.internal.b_2.a_2(now, 2, null,
                                    null));
                        }
                    }
                    Date backoffEnd = handler.g.a().b;
                    // While now is before the backoff end, no fetch is tried and the task fails
                    // carrying that end time.
                    if (now.before(backoffEnd)) {
                        date = backoffEnd;
                    }
                    e3.h_2 fetchTask;
                    if (date != null) {
                        long remaining = date.getTime() - now.getTime();
                        // The wait is shown in whole seconds, e.g. 90,500 ms left becomes 90 s and
                        // prints "01:30".
                        String message = String.format("Fetch is throttled. Please wait before calling fetch again: %s",
                                DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(remaining)));
                        long time = date.getTime();
                        fetchTask = e3.k_2.d(new q5.g_2(message, time));
                    } else {
                        e3.h_2<String> idTask = handler.a.a();
                        e3.h_2<k5.h_2> tokenTask = handler.a.b(false);
                        fetchTask = e3.k_2.g(idTask, tokenTask).e(handler.c_3, new r5.f_2(handler, idTask, tokenTask, now, params));
                    }
                    // Chains a type-6 callback with now, so the time stored later is when this
                    // call started, not when the fetch ended.
                    return fetchTask.e(handler.c_3, new HomeCallbacks(handler, now, 6));
                }
                case 6: {
                    com.google.firebase.remoteconfig.internal.b_2 handler = (com.google.firebase.remoteconfig.internal.b_2) this.receiver;
                    Date fetchTime = (Date) this.argument;
                    // Status written: -1 on success, 2 when throttled, 1 for other failures; a
                    // failed task with no exception writes nothing.
                    if (task.j()) {
                        com.google.firebase.remoteconfig.internal.c metadata = handler.g;
                        Object lock = metadata.b;
                        synchronized (lock) {
                            // Status and fetch time are written together under the metadata lock.
                            metadata.a.edit().putInt("last_fetch_status", -1)
                                    .putLong("last_fetch_time_in_millis", fetchTime.getTime()).apply();
                        }
                    } else {
                        Exception exception = task.f();
                        if (exception != null) {
                            boolean throttled = exception instanceof q5.g_2;
                            com.google.firebase.remoteconfig.internal.c metadata = handler.g;
                            if (throttled) {
                                Object lock = metadata.b;
                                synchronized (lock) {
                                    metadata.a.edit().putInt("last_fetch_status", 2).apply();
                                }
                            } else {
                                Object lock = metadata.b;
                                synchronized (lock) {
                                    metadata.a.edit().putInt("last_fetch_status", 1).apply();
                                }
                            }
                        }
                    }
                    // The task is returned unchanged, so later steps see the original result or
                    // failure.
                    return task;
                }
                default: {
                    // The default branch reads the connection result and runs the same cleanup on
                    // every exit.
                    com.google.firebase.remoteconfig.internal.d_2 client = (com.google.firebase.remoteconfig.internal.d_2) this.receiver;
                    e3.h_2 connectionTask = (e3.h_2) this.argument;
                    Integer responseCode = null;
                    q5.h_2 serverException;
                    // An IOException breaks to failed, which cleans up and completes normally; any
                    // other Throwable breaks to rethrown, which cleans up and throws it again.
                    failed: {
                        Throwable error;
                        rethrown: {
                            try {
                                // A failed connection task becomes an IOException so it takes the
                                // failed path.
                                if (!connectionTask.j()) {
                                    Exception exception = connectionTask.f();
                                    throw new IOException(exception);
                                }
                                client.i(true);
                                connection = (HttpURLConnection) connectionTask.g();
                            } catch (IOException e) {
                                break failed;
                            } catch (Throwable e) {
                                error = e;
                                break rethrown;
                            }
                            try {
                                responseCode = connection.getResponseCode();
                            } catch (IOException e) {
                                break failed;
                            } catch (Throwable e) {
                                error = e;
                                break rethrown;
                            }
                            try {
                                if (false) {
                                    throw (IOException) null;
                                }
                                if (responseCode.intValue() == 200) {
                                    synchronized (client) {
                                        // c is written while holding the client's monitor.
                                        client.c = 8;
                                    }
                                    client.o.d(0, com.google.firebase.remoteconfig.internal.c.f);
                                    client.k(connection).c();
                                }
                            } catch (IOException e) {
                                break failed;
                            } catch (Throwable e) {
                                error = e;
                                break rethrown;
                            }
                            client.b(connection);
                            client.i(false);
                            boolean retryable = client.d(responseCode);
                            if (retryable) {
                                long currentTimeMillis = System.currentTimeMillis();
                                client.l(new Date(currentTimeMillis));
                            }
                            // Only a non-200 code for which d returned false produces a server
                            // error; for 403 the message comes from the error stream.
                            if (!retryable && responseCode.intValue() != 200) {
                                String message = String.format("Unable to connect to the server. Try again in a few minutes. HTTP status code: %d",
                                        responseCode);
                                String errorMessage = responseCode.intValue() == 403 ? client.f(connection.getErrorStream()) : message;
                                int statusCode = responseCode;
                                serverException = new q5.h_2(statusCode, errorMessage, 2);
                                client.g(serverException);
                                return e3.k_2.e(null);
                            }
                            client.h();
                            return e3.k_2.e(null);
                        }
                        client.b(connection);
                        client.i(false);
                        int retry;
                        // responseCode is null when the failure came before a response; that sets
                        // retry, so intValue() below is reached only with a code.
                        if (responseCode != null && !client.d(responseCode)) {
                            retry = 0;
                        } else {
                            retry = 1;
                        }
                        if (retry != 0) {
                            long currentTimeMillis = System.currentTimeMillis();
                            client.l(new Date(currentTimeMillis));
                        }
                        if (retry == 0 && responseCode.intValue() != 200) {
                            String message = String.format("Unable to connect to the server. Try again in a few minutes. HTTP status code: %d",
                                    responseCode);
                            String errorMessage = responseCode.intValue() == 403 ? client.f(connection.getErrorStream()) : message;
                            int statusCode = responseCode;
                            client.g(new q5.h_2(statusCode, errorMessage, 2));
                        } else {
                            client.h();
                        }
                        // The original Throwable is thrown again after cleanup and passes through
                        // the catch below.
                        throw error;
                    }
                    client.b(connection);
                    client.i(false);
                    int retry;
                    // Same rule on the failed path: a missing code sets retry, which keeps a null
                    // code away from intValue().
                    if (responseCode != null && !client.d(responseCode)) {
                        retry = 0;
                    } else {
                        retry = 1;
                    }
                    if (retry != 0) {
                        long currentTimeMillis = System.currentTimeMillis();
                        client.l(new Date(currentTimeMillis));
                    }
                    if (retry != 0 || responseCode.intValue() == 200) {
                        client.h();
                    } else {
                        String message = String.format("Unable to connect to the server. Try again in a few minutes. HTTP status code: %d",
                                responseCode);
                        String errorMessage = responseCode.intValue() == 403 ? client.f(connection.getErrorStream()) : message;
                        int statusCode = responseCode;
                        serverException = new q5.h_2(statusCode, errorMessage, 2);
                        client.g(serverException);
                    }
                    return e3.k_2.e(null);
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword here only ends the path.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Object e() {
        switch (this.type) {
            case 2: {
                g2.i_2 uploader = (g2.i_2) this.receiver;
                Iterable events = (Iterable) this.argument;
                // Type 2 hands the whole iterable over in one call.
                uploader.c.d(events);
                return null;
            }
            default: {
                g2.i_2 uploader = (g2.i_2) this.receiver;
                Map counts = (Map) this.argument;
                // Each value must be an Integer and each key a String; one call per entry, with
                // the count first.
                for (Map.Entry entry : (Set<Map.Entry>) counts.entrySet()) {
                    uploader.i.e(((Integer) entry.getValue()).intValue(), d2.c.a_2.INVALID_PAYLOD, (String) entry.getKey());
                }
                return null;
            }
        }
    }

    /**
     * Type 0: the home toolbar's menu.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        HomeFragment fragment = (HomeFragment) this.receiver;
        Context context = fragment.requireContext();
        HomeViewModel viewModel = fragment.getViewModel();
        int id = item.getItemId();
        if (id == R.id.action_sort) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.action_sort)
                    .setSingleChoiceItems(R.array.sort_orders, viewModel.sortOrder, new HomeDialogClickListener(fragment, 0))
                    .show();
        } else if (id == R.id.action_backup) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.backup_confirm)
                    .setNegativeButton(R.string.confirm_negativeButtonLabel, null)
                    .setPositiveButton(R.string.confirm_positiveButtonLabel, new HomeDialogClickListener(fragment, 1))
                    .show();
        } else if (id == R.id.action_restore) {
            // the backups lie in the external storage's root
            File[] backups = new File(StoragePaths.externalPath).listFiles(WriterBackupFilter.INSTANCE);
            if (backups == null || backups.length == 0) {
                Toast.makeText(context, R.string.restore_no_backup, Toast.LENGTH_SHORT).show();
                return true;
            }
            ArrayList<String> names = new ArrayList<>();
            for (File backup : backups) {
                names.add(backup.getName());
            }
            Ref.ObjectRef<Object> selected = new Ref.ObjectRef<>();
            selected.element = names.get(0);
            new AlertDialog.Builder(context)
                    .setTitle(R.string.action_restore)
                    .setSingleChoiceItems(names.toArray(new String[0]), 0, new RestoreDialogClickListener(selected, names, 0))
                    .setNegativeButton(R.string.confirm_negativeButtonLabel, null)
                    .setPositiveButton(R.string.confirm_positiveButtonLabel, new RestoreDialogClickListener(selected, fragment, 1))
                    .show();
        } else if (id == R.id.toggleDarkMode) {
            StoragePaths.setState(context, !item.isChecked());
            item.setChecked(StoragePaths.theme == 1);
        } else if (id == R.id.showWhatsNewId) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            ActivityLauncher.launch(context, intent);
        } else if (id == R.id.action_settings) {
            NavHostFragment.findNavController(fragment).navigate(R.id.settingsFragment);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        BaseQuickAdapter docListAdapter = (DocListAdapter) this.argument;
        HomeFragment homeFragment = (HomeFragment) this.receiver;
        // A null item is ignored.
        Document document = (Document) docListAdapter.getItem(position);
        if (document != null) {
            // Directories open in place, and a null path falls back to the root path.
            if (Intrinsics.areEqual(document.mimeType, "vnd.android.document/directory")) {
                TraceBuilder traceBuilder = new TraceBuilder("HomeFragment", "openFolder");
                traceBuilder.putArg("doc", document);
                traceBuilder.start();
                long startTime = System.currentTimeMillis();
                HomeViewModel homeViewModel = homeFragment.getViewModel();
                String folderPath = document.getFilePath();
                homeViewModel.openFolder((folderPath == null) ? FileUtils.getAppRootDir() : folderPath);
                CoroutineUtils.logTiming(
                        "HomeFragment",
                        "openFolder",
                        System.currentTimeMillis() - startTime,
                        "void"
                );
            } else {
                String filePath = document.getFilePath();
                // Files with no path are ignored; others open in the editor by file Uri, with the
                // not-unknown-source extra set.
                if (filePath != null) {
                    Context context = homeFragment.requireContext();
                    Intent intent = new Intent(context, DocEditorActivity.class);
                    intent.setAction("android.intent.action.EDIT");
                    intent.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
                    intent.setData(Uri.fromFile(new File(filePath)));
                    ActivityLauncher.launch(context, intent);
                }
            }
        }
    }

    public HomeCallbacks(DocListAdapter adapter, HomeFragment fragment) {
        // This constructor fixes type 1: onItemClick expects the adapter as argument and the
        // fragment as receiver.
        this.type = 1;
        this.argument = adapter;
        this.receiver = fragment;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call, so a checked exception passes without a
        // throws clause; nothing is ever returned.
        throw (T) thrown;
    }
}
