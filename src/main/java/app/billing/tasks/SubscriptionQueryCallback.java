/*
 * Serves several callbacks through one set of generic fields whose roles depend on the constructor
 * and method used. As the subscription-purchases listener it merges subscription results into the
 * in-app list and hands them to the BillingManager. As a scheduler it wraps a Runnable or Callable
 * with a completer for the scheduled executor. As a deferred handler it opens a native session,
 * and as a critical section it marks uploaded events as sent and sets the context's next call
 * time.
 */
package app.billing.tasks;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;

import executors.CompletingRunnable;
import executors.CompletingTask;
import executors.DelegatingExecutor;
import executors.ScheduledFutureWrapper;

import inject.Deferred;
import inject.ValueProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

import nativecrash.NativeComponent;

import reports.SessionData;

import sync.SyncGuard;

import text.Concat;

import timing.MethodTimer;

import trace.TraceBuilder;

import transport.TransportContext;

import upload.Uploader;

public final class SubscriptionQueryCallback implements PurchasesResponseListener, SyncGuard.CriticalSection, ScheduledFutureWrapper.Scheduler, Deferred.Handler {
  /**
   * Set to 0 by the purchase constructor and 1 by the uploader constructor; schedule treats 2 as
   * the Runnable form and every other value as the Callable form.
   */
  public final int mode;

  /**
   * Start time of the purchase flow, session start time in handle, or delay in schedule and
   * execute.
   */
  public final long startTime;

  /**
   * arg1 to arg3 hold the inputs of whichever callback is used, and each method casts them to its
   * own types.
   */
  public final Object arg1;

  public final Object arg2;

  public final Object arg3;

  /**
   * Takes the mode explicitly so schedule can be set up for either the Runnable or the Callable
   * form.
   */
  public SubscriptionQueryCallback(Object arg1, Object arg2, long startTime, Object arg3, int mode) {
    this.mode = mode;
    this.arg1 = arg1;
    this.arg2 = arg2;
    this.startTime = startTime;
    this.arg3 = arg3;
  }

  @Override
  public void handle(ValueProvider provider) {
    String sessionId = (String)this.arg1;
    String generator = (String)this.arg2;
    long startedAt = this.startTime;
    // The provider is resolved only when the handler fires, and the session then opens with the
    // stored id, generator, start time and session data.
    SessionData sessionData = (SessionData)this.arg3;
    ((NativeComponent)provider.get()).openSession(sessionId, generator, startedAt, sessionData);
  }

  @Override
  public ScheduledFuture schedule(ScheduledFutureWrapper.Completer completer) {
    switch (this.mode) {
      case 2: {
        DelegatingExecutor executor = (DelegatingExecutor)this.arg1;
        Runnable runnable = (Runnable)this.arg2;
        long delay = this.startTime;
        TimeUnit timeUnit = (TimeUnit)this.arg3;
        // Mode 2 wraps the Runnable, together with the completer, in a CompletingRunnable, and
        // passes the delay and unit to the underlying scheduled executor.
        return executor.scheduledExecutor.schedule(new CompletingRunnable(executor, runnable, completer, 1), delay, timeUnit);
      }
      default: {
        DelegatingExecutor executor = (DelegatingExecutor)this.arg1;
        Callable callable = (Callable)this.arg2;
        long delay = this.startTime;
        TimeUnit timeUnit = (TimeUnit)this.arg3;
        // Other modes wrap the Callable with the completer in a CompletingTask, using the same
        // delay and unit.
        return executor.scheduledExecutor.schedule(new CompletingTask(executor, callable, completer), delay, timeUnit);
      }
    }
  }

  @Override
  public void onQueryPurchasesResponse(BillingResult subsBillingResult, List subsList) {
    long startTime = this.startTime;
    ArrayList purchases = (ArrayList)this.arg1;
    BillingManager manager = (BillingManager)this.arg2;
    BillingResult billingResult = (BillingResult)this.arg3;
    Timber.i(new StringBuilder("Querying purchases and subscriptions elapsed time: ").append(System.currentTimeMillis() - startTime).append("ms").toString());
    // A subscription error is only logged, and the in-app purchases still go forward. For example,
    // two in-app purchases and a failed subscription query still deliver a list of two.
    if (subsBillingResult.getResponseCode() == 0) {
      purchases.addAll(subsList);
    } else {
      Timber.e("Got an error response trying to query subscription purchases");
    }
    TraceBuilder trace = new TraceBuilder("BillingManager", "onQueryPurchasesFinished");
    trace.addArgument("result", billingResult);
    trace.addArgument("purchases", purchases);
    trace.log();
    long currentTimeMillis = System.currentTimeMillis();
    // Success depends on the in-app result: with code 0 and a live client, the manager's stored
    // purchases are cleared and the merged list is re-delivered through onPurchasesUpdated with a
    // fresh OK result. Otherwise nothing is delivered.
    if (manager.billingClient != null && billingResult.getResponseCode() == 0) {
      Timber.d("Query inventory was successful.");
      manager.purchases.clear();
      BillingResult.Builder okBuilder = BillingResult.newBuilder();
      okBuilder.setResponseCode(0);
      BillingResult okResult = okBuilder.setDebugMessage("").build();
      manager.onPurchasesUpdated(okResult, purchases);
    } else {
      Timber.w(Concat.append(new StringBuilder("Billing client was null or result code ("), billingResult.getResponseCode(), " was bad - quitting"));
    }
    MethodTimer.logExitSince(currentTimeMillis, "BillingManager", "onQueryPurchasesFinished", "void");
  }

  @Override
  public Object execute() {
    Uploader uploader = (Uploader)this.arg1;
    Iterable iterable = (Iterable)this.arg2;
    TransportContext context = (TransportContext)this.arg3;
    long delay = this.startTime;
    // Marks the events as sent first, then sets the next call time to the uploader clock plus the
    // delay.
    uploader.eventStore.recordSuccess(iterable);
    uploader.eventStore.recordNextCallTime(context, uploader.clock.getTime() + delay);
    return null;
  }

  public SubscriptionQueryCallback(long startTime, ArrayList purchases, BillingManager manager, BillingResult result) {
    this.mode = 0;
    this.startTime = startTime;
    this.arg1 = purchases;
    this.arg2 = manager;
    this.arg3 = result;
  }

  public SubscriptionQueryCallback(Uploader uploader, Iterable iterable, TransportContext context, long delay) {
    this.mode = 1;
    this.arg1 = uploader;
    this.arg2 = iterable;
    this.arg3 = context;
    this.startTime = delay;
  }
}
