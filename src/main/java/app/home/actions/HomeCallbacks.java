/*
 * Bundles several unrelated callbacks in one class: the int type chosen at construction picks
 * which body runs, and receiver and argument carry that body's inputs. Type 0 handles the home
 * toolbar menu and type 1 opens a tapped document or folder. The SyncGuard section records upload
 * success for type 2 and dropped-event counts otherwise. The task continuation drives a remote
 * config fetch for type 5, which chains a type 6 continuation to store the outcome; any other type
 * finishes a realtime HTTP stream connection. The Deferred handler ignores the type.
 */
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
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigServerException;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.remoteconfig.internal.ConfigMetadataClient;
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient;
import com.chad.library.adapter.base.BaseQuickAdapter;
import timing.MethodTimer;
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

public final class HomeCallbacks implements Toolbar.OnMenuItemClickListener,
        BaseQuickAdapter.OnItemClickListener,
        sync.SyncGuard.CriticalSection,
        inject.Deferred.Handler,
        async.Continuation {
    // selects which callback body runs
    public final int type;
    /**
     * Second input of the chosen body: a DocListAdapter for type 1, the fetch parameter map for
     * type 5, the fetch time for type 6, the event list for type 2, a dropped-count map for the
     * other execute body, the connection task for the other then body, and the second Deferred
     * handler.
     */
    public final Object argument;
    /**
     * The object the body acts on: the HomeFragment for menu and item clicks, a ConfigFetchHandler
     * for types 5 and 6, an Uploader in execute, a ConfigRealtimeHttpClient in the other then
     * body, and the first Deferred handler.
     */
    public final Object receiver;

    /**
     * Callers must pair receiver and argument with the classes the type expects; a mismatch only
     * shows up as a ClassCastException when the callback fires.
     */
    public HomeCallbacks(Object receiver, Object argument, int type) {
        this.type = type;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public void handle(inject.ValueProvider value) {
        inject.Deferred.Handler first = (inject.Deferred.Handler) this.receiver;
        inject.Deferred.Handler second = (inject.Deferred.Handler) this.argument;
        // Both handlers get the same value, first before second; if the first throws, the second
        // is not called.
        first.handle(value);
        second.handle(value);
    }

    @Override
    public Object then(async.Task task) {
        // Every throwable, checked or not, leaves through sneakyThrow unchanged, so the task
        // framework sees the original exception.
        try {
            int type = this.type;
            Date date = null;
            HttpURLConnection connection = null;
            switch (type) {
                case 5: {
                    ConfigFetchHandler handler = (ConfigFetchHandler) this.receiver;
                    Map params = (Map) this.argument;
                    long currentTimeMillis = System.currentTimeMillis();
                    Date now = new Date(currentTimeMillis);
                    // A cached result is considered only after a successful task; on failure the
                    // code goes straight to the backoff check and a new fetch.
                    if (task.isSuccessful()) {
                        ConfigMetadataClient metadata = handler.frcMetadata;
                        long lastFetchMillis = metadata.frcMetadata.getLong("last_fetch_time_in_millis", -1L);
                        Date lastFetchTime = new Date(lastFetchMillis);
                        boolean cacheValid;
                        // A stored time equal to LAST_FETCH_TIME_NO_FETCH_YET counts as no cache.
                        if (lastFetchTime.equals(ConfigMetadataClient.LAST_FETCH_TIME_NO_FETCH_YET)) {
                            cacheValid = false;
                        } else {
                            long time = lastFetchTime.getTime();
                            long expiry = TimeUnit.SECONDS.toMillis(0L) + time;
                            cacheValid = now.before(new Date(expiry));
                        }
                        // A valid cache answers with a FetchResponse stamped with the current
                        // time, status 2 and no config, so no network call is made.
                        if (cacheValid) {
                            return async.Tasks.forResult(new ConfigFetchHandler.FetchResponse(now, 2, null,
                                    null));
                        }
                    }
                    Date backoffEnd = handler.frcMetadata.getBackoffMetadata().backoffEndTime;
                    // While the stored backoff end lies in the future the fetch is refused; for
                    // example, with 90 seconds left, formatElapsedTime puts 01:30 in the message.
                    if (now.before(backoffEnd)) {
                        date = backoffEnd;
                    }
                    async.Task fetchTask;
                    if (date != null) {
                        long remaining = date.getTime() - now.getTime();
                        String message = String.format("Fetch is throttled. Please wait before calling fetch again: %s",
                                DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(remaining)));
                        long time = date.getTime();
                        fetchTask = async.Tasks.forException(new FirebaseRemoteConfigFetchThrottledException(message, time));
                    } else {
                        // The installation id and token are requested together, and
                        // FetchContinuation runs on the handler's executor once both tasks
                        // complete, whether or not they succeeded.
                        async.Task<String> idTask = handler.firebaseInstallations.getId();
                        async.Task<InstallationTokenResult> tokenTask = handler.firebaseInstallations.getToken(false);
                        fetchTask = async.Tasks.whenAllComplete(idTask, tokenTask).continueWithTask(handler.executor, new ConfigFetchHandler.FetchContinuation(handler, idTask, tokenTask, now, params));
                    }
                    // Whichever path was taken, a type 6 continuation records the outcome with the
                    // same now timestamp.
                    return fetchTask.continueWithTask(handler.executor, new HomeCallbacks(handler, now, 6));
                }
                case 6: {
                    ConfigFetchHandler handler = (ConfigFetchHandler) this.receiver;
                    Date fetchTime = (Date) this.argument;
                    // Success stores status -1 and this fetch's time, which the type 5 cache check
                    // later reads back as last_fetch_time_in_millis.
                    if (task.isSuccessful()) {
                        ConfigMetadataClient metadata = handler.frcMetadata;
                        Object lock = metadata.frcInfoLock;
                        // Each metadata write holds frcInfoLock, so it does not interleave with
                        // other code that holds the same lock.
                        synchronized (lock) {
                            metadata.frcMetadata.edit().putInt("last_fetch_status", -1)
                                    .putLong("last_fetch_time_in_millis", fetchTime.getTime()).apply();
                        }
                    } else {
                        Exception exception = task.getException();
                        if (exception != null) {
                            // A throttled failure stores status 2 and any other exception stores
                            // status 1; a failed task with no exception leaves the status
                            // untouched.
                            boolean throttled = exception instanceof FirebaseRemoteConfigFetchThrottledException;
                            ConfigMetadataClient metadata = handler.frcMetadata;
                            if (throttled) {
                                Object lock = metadata.frcInfoLock;
                                synchronized (lock) {
                                    metadata.frcMetadata.edit().putInt("last_fetch_status", 2).apply();
                                }
                            } else {
                                Object lock = metadata.frcInfoLock;
                                synchronized (lock) {
                                    metadata.frcMetadata.edit().putInt("last_fetch_status", 1).apply();
                                }
                            }
                        }
                    }
                    // The incoming task is returned unchanged, so callers see the fetch's own
                    // result or exception.
                    return task;
                }
                default: {
                    // Runs after the task that opened the realtime HTTP connection; every exit
                    // path closes the stream and clears the running flag before deciding between
                    // reporting an error and retrying.
                    ConfigRealtimeHttpClient client = (ConfigRealtimeHttpClient) this.receiver;
                    async.Task connectionTask = (async.Task) this.argument;
                    Integer responseCode = null;
                    FirebaseRemoteConfigServerException serverException;
                    // An IOException anywhere below breaks to the code after this block. Any other
                    // throwable is saved and breaks out of rethrown, to be rethrown after cleanup.
                    failed: {
                        Throwable error;
                        rethrown: {
                            try {
                                // A failed connection task is turned into an IOException, so it
                                // takes the same retry path as a network error.
                                if (!connectionTask.isSuccessful()) {
                                    Exception exception = connectionTask.getException();
                                    throw new IOException(exception);
                                }
                                client.setIsHttpConnectionRunning(true);
                                connection = (HttpURLConnection) connectionTask.getResult();
                            } catch (IOException e) {
                                break failed;
                            } catch (Throwable e) {
                                error = e;
                                break rethrown;
                            }
                            try {
                                // If getResponseCode throws, responseCode stays null, and the
                                // cleanup treats that as retryable.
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
                                // On a 200 response the retry budget resets to 8 and realtime
                                // backoff is cleared before notifications are read from the open
                                // connection.
                                if (responseCode.intValue() == 200) {
                                    synchronized (client) {
                                        // httpRetriesRemaining is written while holding the client's monitor.
                                        client.httpRetriesRemaining = 8;
                                    }
                                    client.metadataClient.setRealtimeBackoffMetadata(0, ConfigMetadataClient.NO_BACKOFF_TIME);
                                    client.startAutoFetch(connection).listenForNotifications();
                                }
                            } catch (IOException e) {
                                break failed;
                            } catch (Throwable e) {
                                error = e;
                                break rethrown;
                            }
                            // Normal exit: a retryable code records the failure time for backoff
                            // and schedules a reconnect, and so does a 200 code; only the case in
                            // the comment below reports an error without a retry.
                            client.closeRealtimeHttpStream(connection);
                            client.setIsHttpConnectionRunning(false);
                            boolean retryable = client.isStatusCodeRetryable(responseCode);
                            if (retryable) {
                                long currentTimeMillis = System.currentTimeMillis();
                                client.updateBackoffMetadataWithLastFailedStreamConnectionTime(new Date(currentTimeMillis));
                            }
                            // Only a non-200 code for which isStatusCodeRetryable returned false produces a
                            // server error; for 403 the message comes from the error stream.
                            if (!retryable && responseCode.intValue() != 200) {
                                String message = String.format("Unable to connect to the server. Try again in a few minutes. HTTP status code: %d",
                                        responseCode);
                                String errorMessage = responseCode.intValue() == 403 ? client.parseForbiddenErrorResponseMessage(connection.getErrorStream()) : message;
                                int statusCode = responseCode;
                                serverException = new FirebaseRemoteConfigServerException(statusCode, errorMessage, 2);
                                client.propagateErrors(serverException);
                                return async.Tasks.forResult(null);
                            }
                            client.retryHttpConnectionWhenBackoffEnds();
                            return async.Tasks.forResult(null);
                        }
                        // Unexpected-throwable exit: the same cleanup and decision as the
                        // IOException path, then the saved throwable is rethrown instead of
                        // returning a result.
                        client.closeRealtimeHttpStream(connection);
                        client.setIsHttpConnectionRunning(false);
                        int retry;
                        if (responseCode != null && !client.isStatusCodeRetryable(responseCode)) {
                            retry = 0;
                        } else {
                            retry = 1;
                        }
                        if (retry != 0) {
                            long currentTimeMillis = System.currentTimeMillis();
                            client.updateBackoffMetadataWithLastFailedStreamConnectionTime(new Date(currentTimeMillis));
                        }
                        // retry is 0 only when responseCode is non-null, so intValue here cannot
                        // meet null.
                        if (retry == 0 && responseCode.intValue() != 200) {
                            String message = String.format("Unable to connect to the server. Try again in a few minutes. HTTP status code: %d",
                                    responseCode);
                            String errorMessage = responseCode.intValue() == 403 ? client.parseForbiddenErrorResponseMessage(connection.getErrorStream()) : message;
                            int statusCode = responseCode;
                            client.propagateErrors(new FirebaseRemoteConfigServerException(statusCode, errorMessage, 2));
                        } else {
                            client.retryHttpConnectionWhenBackoffEnds();
                        }
                        throw error;
                    }
                    // IOException exit, reached from any of the three try blocks above.
                    client.closeRealtimeHttpStream(connection);
                    client.setIsHttpConnectionRunning(false);
                    int retry;
                    // For example, a connection lost before any response leaves responseCode null,
                    // which gives retry 1: the failure time is recorded and a reconnect is
                    // scheduled.
                    if (responseCode != null && !client.isStatusCodeRetryable(responseCode)) {
                        retry = 0;
                    } else {
                        retry = 1;
                    }
                    if (retry != 0) {
                        long currentTimeMillis = System.currentTimeMillis();
                        client.updateBackoffMetadataWithLastFailedStreamConnectionTime(new Date(currentTimeMillis));
                    }
                    // The retry != 0 test comes first, so responseCode is dereferenced only when
                    // it is known to be non-null.
                    if (retry != 0 || responseCode.intValue() == 200) {
                        client.retryHttpConnectionWhenBackoffEnds();
                    } else {
                        String message = String.format("Unable to connect to the server. Try again in a few minutes. HTTP status code: %d",
                                responseCode);
                        String errorMessage = responseCode.intValue() == 403 ? client.parseForbiddenErrorResponseMessage(connection.getErrorStream()) : message;
                        int statusCode = responseCode;
                        serverException = new FirebaseRemoteConfigServerException(statusCode, errorMessage, 2);
                        client.propagateErrors(serverException);
                    }
                    // This path ends with a successful null result; errors reach listeners through
                    // propagateErrors, not through the task.
                    return async.Tasks.forResult(null);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Object execute() {
        // Both bodies return null; type 2 marks the given events as sent, and any other type
        // records dropped counts.
        switch (this.type) {
            case 2: {
                upload.Uploader uploader = (upload.Uploader) this.receiver;
                Iterable events = (Iterable) this.argument;
                uploader.eventStore.recordSuccess(events);
                return null;
            }
            default: {
                upload.Uploader uploader = (upload.Uploader) this.receiver;
                Map counts = (Map) this.argument;
                // Each entry's key is a log source and its value the number of events dropped from
                // it as invalid payloads; for example, an entry "a" to 3 records three drops for
                // a.
                for (Map.Entry entry : (Set<Map.Entry>) counts.entrySet()) {
                    uploader.clientHealthMetricsStore.recordLogEventDropped(((Integer) entry.getValue()).intValue(), metrics.DroppedEvents.Reason.INVALID_PAYLOD, (String) entry.getKey());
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
        // The receiver must be the HomeFragment; the view model's current sortOrder preselects the
        // matching row in the sort dialog.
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
            // listFiles returns null when the directory is missing or unreadable, so a null result
            // and an empty array both end with a toast and no dialog.
            if (backups == null || backups.length == 0) {
                Toast.makeText(context, R.string.restore_no_backup, Toast.LENGTH_SHORT).show();
                return true;
            }
            ArrayList<String> names = new ArrayList<>();
            for (File backup : backups) {
                names.add(backup.getName());
            }
            // The holder starts at the first name to match the preselected row 0, so confirming
            // without tapping a row restores the first backup; both restore listeners share this
            // holder.
            Ref.ObjectRef<Object> selected = new Ref.ObjectRef<>();
            selected.element = names.get(0);
            new AlertDialog.Builder(context)
                    .setTitle(R.string.action_restore)
                    .setSingleChoiceItems(names.toArray(new String[0]), 0, new RestoreDialogClickListener(selected, names, 0))
                    .setNegativeButton(R.string.confirm_negativeButtonLabel, null)
                    .setPositiveButton(R.string.confirm_positiveButtonLabel, new RestoreDialogClickListener(selected, fragment, 1))
                    .show();
        } else if (id == R.id.toggleDarkMode) {
            // The new dark-mode state is the inverse of the current check mark; the check mark is
            // then read back from StoragePaths.theme instead of being flipped directly.
            StoragePaths.setState(context, !item.isChecked());
            item.setChecked(StoragePaths.theme == 1);
        } else if (id == R.id.showWhatsNewId) {
            // Opens the app's own store page, with the package name as the id, through
            // ActivityLauncher.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            ActivityLauncher.launch(context, intent);
        } else if (id == R.id.action_settings) {
            NavHostFragment.findNavController(fragment).navigate(R.id.settingsFragment);
        } else {
            // Unknown ids return false to report the item as unhandled.
            return false;
        }
        return true;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Type 1 body: the argument is the list adapter and the receiver is the HomeFragment, as
        // set by the two-argument constructor.
        BaseQuickAdapter docListAdapter = (DocListAdapter) this.argument;
        HomeFragment homeFragment = (HomeFragment) this.receiver;
        Document document = (Document) docListAdapter.getItem(position);
        // Positions without a document are ignored.
        if (document != null) {
            if (Intrinsics.areEqual(document.mimeType, "vnd.android.document/directory")) {
                TraceBuilder traceBuilder = new TraceBuilder("HomeFragment", "openFolder");
                traceBuilder.addArgument("doc", document);
                traceBuilder.log();
                long startTime = System.currentTimeMillis();
                HomeViewModel homeViewModel = homeFragment.getViewModel();
                String folderPath = document.getFilePath();
                // A directory whose path is null opens the app's root directory instead; the trace
                // and the timer wrap only the openFolder call.
                homeViewModel.openFolder((folderPath == null) ? FileUtils.getAppRootDir() : folderPath);
                MethodTimer.logExit(
                        "HomeFragment",
                        "openFolder",
                        System.currentTimeMillis() - startTime,
                        "void"
                );
            } else {
                String filePath = document.getFilePath();
                // Files open for editing in DocEditorActivity through a file URI; a document
                // without a path does nothing.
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

    /**
     * Shortcut for type 1, with the adapter as argument and the fragment as receiver.
     */
    public HomeCallbacks(DocListAdapter adapter, HomeFragment fragment) {
        this.type = 1;
        this.argument = adapter;
        this.receiver = fragment;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so throw sneakyThrow(x) compiles;
        // the cast does nothing at runtime, and the original throwable, not a RuntimeException, is
        // what propagates.
        throw (T) thrown;
    }
}
