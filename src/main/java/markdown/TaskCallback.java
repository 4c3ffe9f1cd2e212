/*
 * Bundles unrelated callbacks in one class: the constructor stores a target and a kind number, and
 * each interface method casts target to the type it expects, with kind choosing the case where one
 * method serves several. apply either posts a gzip-compressed JSON batch over HTTP and reads the
 * reply into an HttpResponse, or groups cursor rows by id into a map of sets. execute runs a read,
 * a write, a metrics reset or a rescheduling of active contexts, and then and thenOnSuccess finish
 * tasks. The remaining methods handle a billing product query, a folder picker result and a
 * deferred connector value.
 */
package markdown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import analytics.AnalyticsLogger;

import app.billing.tasks.DispatchRunnable;
import app.migration.MigrateCopyCoroutine;
import app.migration.MigrationState;
import app.migration.MigrationViewModel;

import async.Continuation;
import async.SuccessContinuation;
import async.Task;
import async.Tasks;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import cct.CctTransportBackend;

import cctmodel.BatchedLogRequest;
import cctmodel.LogResponse;
import cctmodel.LogResponseParser;

import co.jalvanor.writer.R;
import co.jalvanor.writer.ui.DonationActivity;
import co.jalvanor.writer.ui.migration.MigrationFragment;

import connector.Connector;
import connector.DeferredConnector;


import encoders.DataEncoder;
import encoders.EncodingException;

import eventstore.EventStore;

import inject.Deferred;
import inject.ValueProvider;

import installations.InstallationResult;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import jsonencoders.JsonDataEncoder;


import timber.log.Timber;

import logs.Logging;

import reports.ReportExecutors;
import reports.ReportFile;
import reports.ReportSender;

import retries.Retries;

import scheduling.WorkInitializer;

import store.StoreReader;
import store.StoreWriter;

import sync.SyncGuard;


import timing.MethodTimer;

import trace.TraceBuilder;

import transport.TransportContext;

import transportapi.PayloadEncoding;

import upload.Uploader;

public final class TaskCallback implements Retries.Function, ProductDetailsResponseListener, ActivityResultCallback, SyncGuard.CriticalSection, EventStore.Function, Deferred.Handler, Continuation, SuccessContinuation {
  /**
   * Each callback casts this to its own type, so a target of the wrong type fails with
   * ClassCastException.
   */
  public final Object target;
  /**
   * Selects the branch in apply, then and execute; the other callbacks ignore it.
   */
  public final int kind;

  public TaskCallback(Object source, int kind) {
    this.target = source;
    this.kind = kind;
  }

  /**
   * Passes the provided connector into the target's delegate.
   */
  @Override
  public void handle(ValueProvider task) {
    ((DeferredConnector) target).delegate.set((Connector) task.get());
  }

  /**
   * Kind 4 treats task as an HTTP request and any other kind treats it as a cursor. Every
   * throwable, checked ones included, is rethrown unchanged through sneakyThrow.
   */
  @Override
  public Object apply(Object task) {
    try {
      switch (kind) {
        case 4:
        CctTransportBackend backend = (CctTransportBackend) this.target;
        CctTransportBackend.HttpRequest request = (CctTransportBackend.HttpRequest) task;
        Objects.requireNonNull(backend);
        Logging.debug("CctTransportBackend", "Making request to: %s", request.url);
        HttpURLConnection connection = (HttpURLConnection) request.url.openConnection();
        // 30 s to connect; the read timeout comes from the backend.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(backend.readTimeout);
        connection.setDoOutput(true);
        // Redirects are not followed here; 301, 302 and 307 are returned below with their Location
        // URL.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection
            .setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.9"));
        connection.setRequestProperty("Content-Encoding", "gzip");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        String apiKey = request.apiKey;
        if (apiKey != null) {
          connection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        // The body is gzip-compressed to match the Content-Encoding header, and closing the
        // streams writes the gzip trailer before the response code is read.
        try (OutputStream outputStream = connection.getOutputStream();
            GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(outputStream)) {
          DataEncoder encoder = backend.dataEncoder;
          BatchedLogRequest payload = request.body;
          JsonDataEncoder jsonEncoder = (JsonDataEncoder) encoder;
          jsonEncoder.encode(payload, new BufferedWriter(
              new OutputStreamWriter(gZIPOutputStream)));
        } catch (ConnectException | UnknownHostException e) {
          Logging.error("CctTransportBackend");
          return new CctTransportBackend.HttpResponse(500, null, 0L);
        } catch (EncodingException | IOException e) {
          Logging.error("CctTransportBackend");
          return new CctTransportBackend.HttpResponse(400, null, 0L);
        }
        int responseCode = connection.getResponseCode();
        Logging.debug("CctTransportBackend", "Status Code: %d", responseCode);
        Logging.trace("CctTransportBackend", "Content-Type: %s",
            connection.getHeaderField("Content-Type"));
        Logging.trace("CctTransportBackend", "Content-Encoding: %s",
            connection.getHeaderField("Content-Encoding"));
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
          String headerField = connection.getHeaderField("Location");
          return new CctTransportBackend.HttpResponse(responseCode, new URL(headerField), 0L);
        } else if (responseCode != 200) {
          // Any other non-200 status is returned without reading a body.
          return new CctTransportBackend.HttpResponse(responseCode, null, 0L);
        } else {
          // A 200 body is decompressed only when the server marks it gzip, then parsed for the
          // wait time it carries.
          try (InputStream inputStream = connection.getInputStream();
              InputStream stream = "gzip".equals(connection.getHeaderField("Content-Encoding"))
                  ? new GZIPInputStream(inputStream) : inputStream) {
            return new CctTransportBackend.HttpResponse(responseCode, null,
                ((LogResponse) LogResponseParser.parse(new BufferedReader(new InputStreamReader(stream))))
                    .waitMillis);
          }
        }
        default:
        // Groups rows by the id in column 0: each id gets one set, created the first time it is
        // seen, and each row adds an entry built from columns 1 and 2. The result is the filled
        // map; apply itself returns null.
        Map map = (Map) this.target;
        Cursor cursor = (Cursor) task;
        PayloadEncoding encoding = EventStore.DEFAULT_ENCODING;
        while (cursor.moveToNext()) {
          long id = cursor.getLong(0);
          Set set = (Set) map.get(id);
          if (set == null) {
            set = new HashSet<>();
            map.put(id, set);
          }
          set.add(new EventStore.Entry(cursor.getString(1), cursor.getString(2), null));
        }
        return null;
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public Object then(Task task) {
    switch (kind) {
      case 13:
      Objects.requireNonNull((ReportSender) this.target);
      boolean deleted;
      if (task.isSuccessful()) {
        ReportFile report = (ReportFile) task.getResult();
        report.getReport();
        File file = report.getFile();
        file.delete();
        file.getPath();
        deleted = true;
      } else {
        task.getException();
        deleted = false;
      }
      return deleted;
      default:
      CountDownLatch latch = (CountDownLatch) this.target;
      ExecutorService executorService = ReportExecutors.EXECUTOR;
      latch.countDown();
      return null;
    }
  }

  @Override
  public Task thenOnSuccess(Object result) {
    com.google.firebase.remoteconfig.internal.ConfigFetchHandler.FetchResponse response = (com.google.firebase.remoteconfig.internal.ConfigFetchHandler.FetchResponse) this.target;
    InstallationResult installationResult = (InstallationResult) result;
    int[] codes = com.google.firebase.remoteconfig.internal.ConfigFetchHandler.BACKOFF_TIME_DURATIONS_IN_MINUTES;
    return Tasks.forResult(response);
  }

  /**
   * Response code 0 with at least one product logs each product and hands the list to the activity
   * on the UI thread; anything else sets view state 2 on the UI thread.
   */
  public void onProductDetailsResponse(BillingResult billingResult, List productDetailsList) {
    DonationActivity activity = (DonationActivity) this.target;
    int i = DonationActivity.DEFAULT_STATE;
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "this$0");
    if (billingResult.getResponseCode() == 0 && productDetailsList.size() > 0) {
      for (ProductDetails productInfo : (List<ProductDetails>) productDetailsList) {
        Timber.d("Product details: " + productInfo);
      }
      activity.runOnUiThread(new DispatchRunnable(activity, productDetailsList,1));
      return;
    }
    activity.runOnUiThread(() -> activity.setViewState(2));
  }

  @Override
  public Object execute() {

    switch (kind) {
      case 5:
      StoreReader task = (StoreReader) this.target;
      return task.read();
      case 6:
      ((Uploader) this.target).clientHealthMetricsStore.resetClientMetrics();
      return null;
      case 7:
      return ((StoreWriter) this.target).write();
      default: {
        WorkInitializer initializer = (WorkInitializer) this.target;
        Iterator<TransportContext> it = initializer.eventStore.loadActiveContexts().iterator();
        while (it.hasNext()) {
          initializer.scheduler.schedule(it.next(), 1);
        }
        return null;
      }
    }
  }

  @Override
  public void onActivityResult(Object obj) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter((MigrationFragment )this.target, "this$0");
    // Any result but RESULT_OK is ignored.
    if (((ActivityResult ) obj).getResultCode() == Activity.RESULT_OK) {
      Intent data = ((ActivityResult ) obj).getData();
       Uri treeUri = data == null ? null : data.getData();
      if (treeUri != null) {
        String lastPathSegment = treeUri.getLastPathSegment();
        boolean endsWithUpper = lastPathSegment != null
            && lastPathSegment.endsWith("Writer");
        boolean endsWithLower = false;
        if (!endsWithUpper)
          endsWithLower = lastPathSegment == null ? false : lastPathSegment.endsWith("writer");

        if (!endsWithUpper && !endsWithLower) {
          Toast.makeText(((MigrationFragment )this.target).requireContext(), R.string.migrate_invalid_folder, Toast.LENGTH_SHORT).show();
          AnalyticsLogger analytics = AnalyticsLogger.INSTANCE;
          analytics.logEvent("migration_invalid", null, null, null, null);
        } else {
          Context pickerContext = ((MigrationFragment )this.target).requireContext();
          // The tree id is the default; a URI that is itself a document URI uses its document id
          // instead.
          String docId = DocumentsContract.getTreeDocumentId(treeUri);
          if (DocumentsContract.isDocumentUri(pickerContext, treeUri) ) {
            docId = DocumentsContract.getDocumentId(treeUri);
          }
          Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, docId);
          androidx.documentfile.provider.DocumentFile pickedDir = androidx.documentfile.provider.DocumentFile.fromTreeUri(pickerContext, documentUri);
          Timber.d("onActivityResult(), pickedDir=" + pickedDir + ", treeUri=" + treeUri);
          AnalyticsLogger analytics = AnalyticsLogger.INSTANCE;
          analytics.logEvent("migration_valid", null, null, null, null);
          MigrationViewModel viewModel = ((MigrationFragment )this.target).getViewModel();
          Context context = ((MigrationFragment )this.target).requireContext();
          Objects.requireNonNull(viewModel);
          TraceBuilder trace = new TraceBuilder("MigrationViewModel", "migrate");
          trace.addArgument("context", context);
          trace.addArgument("pickedDir", pickedDir);
          trace.log();
          Long startTime = System.currentTimeMillis();
          // The state is set before the copy coroutine starts; the start time is passed on to the
          // exit log with the method name.
          viewModel.state.setValue(new MigrationState(2, null));
          // launch returns at once, so the exit log below times only starting the coroutine, not
          // the copy.
          kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(viewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, continuation) -> new MigrateCopyCoroutine(pickedDir, context, viewModel).migrate(continuation));
          MethodTimer.logExitSince(startTime.longValue(), "MigrationViewModel", "migrate", "void");
        }
      }
    }
  }

  // Rethrows any throwable, checked or not, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Erasure makes this cast unchecked, so the original throwable propagates; the
    // RuntimeException return type only lets callers write throw.
    throw (T) thrown;
  }
}
