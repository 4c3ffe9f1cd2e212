/*
 * Bundles several unrelated one-shot tasks into one Runnable. The kind field picks the task, and
 * the two Object fields carry that task's inputs, which run casts back to concrete types. The
 * tasks cover acknowledging a purchase, filling donation price labels, finishing a scheduled job,
 * completing a once-only deferred provider, adding to a lazily resolved set, delivering an event,
 * running work under a thread factory's settings, completing a future from a Callable, and forcing
 * an upload before releasing a latch. Callers must pair each kind with arguments of the matching
 * types, or the casts throw ClassCastException.
 */
package app.billing.tasks;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.database.SQLException;
import android.os.Process;
import android.os.StrictMode;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

import co.jalvanor.writer.ui.DonationActivity;

import com.android.billingclient.api.Purchase;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import components.DeferredProvider;
import components.LazySet;

import databinding.DonationBinding;

import events.Event;
import events.EventHandler;

import executors.CustomThreadFactory;
import executors.ScheduledFutureWrapper;

import inject.Deferred;
import inject.ValueProvider;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

import reports.ReportPayload;

import sender.ReportSender;

import timing.MethodTimer;

import trace.TraceBuilder;

import transport.DefaultTransport;
import transport.RuntimeHolder;
import transport.TransportContext;

import transportapi.EventTransport;
import transportapi.SendPriority;

import transportlog.TransportLog;

public final class DispatchRunnable implements Runnable {
  /**
   * Selects the branch in run: 0 through 7 pick specific tasks, and every other value falls
   * through to the forced upload.
   */
  public final int kind;

  /**
   * First input, whose type depends on kind, for example the Purchase for kind 0 or the
   * DonationActivity for kind 1.
   */
  public final Object arg1;

  /**
   * Second input, paired with arg1 by kind, such as the BillingManager for kind 0 or the
   * CountDownLatch in the default branch.
   */
  public final Object arg2;

  /**
   * Stores the inputs without checking them, so a type mismatch only shows up when run casts them.
   */
  public DispatchRunnable(Object arg1, Object arg2, int kind) {
    this.kind = kind;
    this.arg1 = arg1;
    this.arg2 = arg2;
  }

  @Override
  public final void run() {
    // Each kind runs a different task on the two stored arguments.
    switch (this.kind) {
      case 0: {
        Purchase purchase = (Purchase) this.arg1;
        BillingManager manager = (BillingManager) this.arg2;
        Timber.d("Acknowledging purchase: %s", purchase);
        BillingClient client = manager.billingClient;
        // With no billing client the acknowledgement is skipped without any error.
        if (client != null) {
          // Reads "token" first and falls back to "purchaseToken". The billing client answers the
          // acknowledgement through the listener.
          String token = purchase.getPurchaseToken();
          // A null token stops the task with IllegalArgumentException before anything is sent.
          if (token == null) {
            throw new IllegalArgumentException("Purchase token must be set");
          }
          AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
          // The shared ACKNOWLEDGE callback receives the outcome, so no per-call state is kept
          // here.
          StaticCallbacks listener = StaticCallbacks.ACKNOWLEDGE;
          client.acknowledgePurchase(params, listener);
        }
        return;
      }
      case 1: {
        DonationActivity activity = (DonationActivity) this.arg1;
        List list = (List) this.arg2;
        int state = DonationActivity.DEFAULT_STATE;
        // Switches the activity to view state 1 before any price is filled in.
        activity.setViewState(1);
        // This trace entry and the timer call after the loop bracket the work: the product list is
        // logged on entry and the elapsed milliseconds on exit.
        TraceBuilder trace = new TraceBuilder("DonationActivity", "updateProducts");
        trace.addArgument("list", list);
        trace.log();
        long startTime = System.currentTimeMillis();
        // A product without a one-time offer throws here. That leaves the remaining prices unset
        // and skips the MethodTimer.logExit call.
        for (ProductDetails product : (List<ProductDetails>) list) {
          ProductDetails.OneTimePurchaseOfferDetails offer = product.getOneTimePurchaseOfferDetails();
          Objects.requireNonNull(offer);
          String price = offer.getFormattedPrice();
          TextView priceView;
          // Each known product id maps to one price label; for example, id writer.premium.pizza
          // with formatted price "$5.00" sets pizzaPrice to "$5.00".
          switch (product.getProductId()) {
            case "writer.premium.coffee": {
              DonationBinding binding = activity.binding;
              binding.coffeePrice.setText(price);
              priceView = activity.binding.coffeePrice;
              break;
            }
            case "writer.premium.dinner": {
              DonationBinding binding = activity.binding;
              binding.dinnerPrice.setText(price);
              priceView = activity.binding.dinnerPrice;
              break;
            }
            case "writer.premium.pizza": {
              DonationBinding binding = activity.binding;
              binding.pizzaPrice.setText(price);
              priceView = activity.binding.pizzaPrice;
              break;
            }
            case "writer.premium.toast": {
              DonationBinding binding = activity.binding;
              binding.toastPrice.setText(price);
              priceView = activity.binding.toastPrice;
              break;
            }
            case "writer.premium.beer": {
              DonationBinding binding = activity.binding;
              binding.beerPrice.setText(price);
              priceView = activity.binding.beerPrice;
              break;
            }
            case "writer.premium.coke": {
              DonationBinding binding = activity.binding;
              binding.cokePrice.setText(price);
              priceView = activity.binding.cokePrice;
              break;
            }
            default:
              // An unknown id skips the rest of the loop body, so no label is set or tagged for
              // it.
              continue;
          }
          // Stores the ProductDetails on the label it just priced, so the view carries its
          // product.
          priceView.setTag(product);
        }
        MethodTimer.logExit("DonationActivity", "updateProducts", System.currentTimeMillis() - startTime, "void");
        return;
      }
      case 2: {
        JobService service = (JobInfoSchedulerService) this.arg1;
        JobParameters params = (JobParameters) this.arg2;
        int n3 = JobInfoSchedulerService.m;
        // Reports the job done with needsReschedule set to false, so the scheduler does not retry
        // it.
        service.jobFinished(params, false);
        return;
      }
      case 3: {
        DeferredProvider provider = (DeferredProvider) this.arg1;
        ValueProvider value = (ValueProvider) this.arg2;
        // A delegate still equal to the EMPTY sentinel means nothing has been provided yet, so any
        // second call throws.
        if (provider.delegate != DeferredProvider.EMPTY) {
          throw new IllegalStateException("provide() can be called only once.");
        }
        Deferred.Handler handler;
        // The handler is taken and cleared, and the delegate replaced, under the provider's lock,
        // so the swap happens as one step.
        synchronized (provider) {
          handler = provider.handler;
          provider.handler = null;
          provider.delegate = value;
        }
        // The handler runs after the lock is released and receives the newly provided value.
        handler.handle(value);
        return;
      }
      case 4: {
        LazySet lazySet = (LazySet) this.arg1;
        ValueProvider value = (ValueProvider) this.arg2;
        Object item = value;
        synchronized (lazySet) {
          Set target;
          // While values is null the set is unresolved, so the provider itself is queued in
          // providers. Once values exists, the provider is resolved with get and its result is
          // added directly; for example, resolved values {A} plus a provider returning B gives {A,
          // B}.
          if (lazySet.values == null) {
            target = lazySet.providers;
          } else {
            target = lazySet.values;
            item = value.get();
          }
          target.add(item);
        }
        return;
      }
      case 5: {
        Map.Entry entry = (Map.Entry) this.arg1;
        // Only the entry's key, an EventHandler, is used; the entry's value is ignored.
        Event event = (Event) this.arg2;
        ((EventHandler) entry.getKey()).handle(event);
        return;
      }
      case 6: {
        CustomThreadFactory factory = (CustomThreadFactory) this.arg1;
        Runnable runnable = (Runnable) this.arg2;
        // The priority and any StrictMode policy are applied to the current thread before the task
        // runs, so the task executes under them. A null policy leaves the thread's existing policy
        // in place.
        Process.setThreadPriority(factory.priority);
        StrictMode.ThreadPolicy policy = factory.threadPolicy;
        if (policy != null) {
          StrictMode.setThreadPolicy(policy);
        }
        runnable.run();
        return;
      }
      case 7: {
        Callable callable = (Callable) this.arg1;
        ScheduledFutureWrapper.Completer completer = (ScheduledFutureWrapper.Completer) this.arg2;
        // The callable's result, or any Exception it throws, completes the future; Errors are not
        // caught and propagate out of run.
        try {
          Object result = callable.call();
          ((ScheduledFutureWrapper.Resolver) completer).set(result);
        } catch (Exception exception) {
          ((ScheduledFutureWrapper.Resolver) completer).setException(exception);
        }
        return;
      }
      default: {
        ReportSender reportSender = (ReportSender) this.arg1;
        CountDownLatch latch = (CountDownLatch) this.arg2;
        try {
          EventTransport<ReportPayload> transport = reportSender.transport;
          SendPriority priority = SendPriority.HIGHEST;
          if (transport instanceof DefaultTransport) {
            // Rebuilds the transport's context at HIGHEST priority and hands it straight to the
            // runtime's uploader.
            TransportContext context = ((DefaultTransport) transport).context.withPriority(priority);
            RuntimeHolder.getInstance().uploader.upload(context, 1);
          } else {
            // Any other transport type only logs a warning and sends nothing.
            TransportLog.warn("ForcedSender", "Expected instance of `TransportImpl`, got `%s`.", transport);
          }
        } catch (SQLException sQLException) {
          // database errors are ignored; the latch is released either way
        }
        // Counting down after the try lets a waiting caller resume after an upload or an
        // SQLException. Any other runtime exception leaves run before this line, and the latch is
        // not released.
        latch.countDown();
        return;
      }
    }
  }
}
