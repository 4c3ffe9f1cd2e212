/*
 * Collects unrelated helpers. dispatchResume resumes a continuation: a DispatchedResumer is handed
 * to its dispatcher, queued on an active unconfined event loop, or run inline with its thread
 * context applied and cancellation checked, and any other continuation is resumed directly.
 * setFrame and setViewFlags reach hidden View members by reflection, looking each up once and
 * caching it in static fields. applyTransition keeps a card host's CardBackground in step with its
 * padding flags and sets matching shadow insets.
 */
package app.document;

import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.view.View;

import androidx.fragment.app.m_2;

import supplier.SupplierScope;
import supplier.SupplierScopes;
import supplier.ValueSupplier;

import functions.PerfLog;
import functions.ValueProducer;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.concurrent.CancellationException;

import app.eventloop.CancellableResult;
import app.eventloop.EventLoopBase;
import app.eventloop.EventLoopHolder;
import app.eventloop.Job;
import app.eventloop.UndispatchedCompletion;
import app.eventloop.UndispatchedContexts;
import app.eventloop.Checks;

import card.CardBackend;
import card.CardBackground;
import card.CardHost;
import card.ShadowPadding;

import a6.Continuation;
import coroutines.CoroutineContext;

import coroutines2.CoroutineUtils;

import lazy.LazyValue;

import reflection.ClassReference;

import settings.DefaultIterable;
import settings.DefaultIterator;
import settings.FlagHolder;

import thread.context.ContextMarker;
import thread.context.DispatchedResumer;
import thread.context.ThreadContextKt;

public class ViewHelper implements ValueSupplier, CardBackend {
    public static volatile ViewHelper instance = null;
    public static final ViewHelper INSTANCE = new ViewHelper();
    public static String tag = null;
    /**
     * setFrame caches this after a single lookup. It stays null when View has no such method, and
     * setFrameLookupDone stops any further lookup.
     */
    public static Method setFrameMethod = null;
    public static boolean setFrameLookupDone = false;
    public static boolean viewFlagsLookupDone = false;
    /**
     * setViewFlags caches this the same way, guarded by viewFlagsLookupDone.
     */
    public static Field viewFlagsField = null;

    /**
     * str is the result passed to resumeWith. Only the dispatched and queued paths store the state
     * built by Checks.toState; the inline path resumes with str itself.
     */
    static public final void dispatchResume(Continuation continuation, Object str, PerfLog perfLog) {
        if (continuation instanceof DispatchedResumer) {
            DispatchedResumer dispatchedContinuation = (DispatchedResumer)continuation;
            Object obj = Checks.toState(str, perfLog);
            final EventLoopBase eventLoop;
            // The state and resume mode 1 are stored first, because the dispatcher receives the
            // continuation itself as its task.
            if (dispatchedContinuation.dispatcher.isDispatchNeeded(dispatchedContinuation.getContext())) {
                dispatchedContinuation.state = obj;
                dispatchedContinuation.resumeMode = 1;
                dispatchedContinuation.dispatcher.dispatch(dispatchedContinuation.getContext(), dispatchedContinuation);
            } else {
                final EventLoopHolder holder = EventLoopHolder.INSTANCE;
                eventLoop = EventLoopHolder.currentEventLoop();
                // Inside a running unconfined loop, the continuation is queued on that loop
                // instead of being resumed within this call.
                if (eventLoop.isUnconfinedLoopActive()) {
                    dispatchedContinuation.state = obj;
                    dispatchedContinuation.resumeMode = 1;
                    eventLoop.dispatchUnconfined(dispatchedContinuation);
                } else {
                    // The use count is raised before the inline resume and lowered once on each
                    // exit: after the queued unconfined events are drained, or just before
                    // rethrowing when handleFatalException itself throws.
                    eventLoop.incrementUseCount(true);
                    try {
                        Job job = dispatchedContinuation.getContext()
                                .get(Job.Key.INSTANCE);
                        boolean cancelled = false;
                        // If the context's job is no longer active, a CancellableResult gets its
                        // cancellation callback with the job's CancellationException. The
                        // continuation is then resumed with that failure instead of the value.
                        if (job != null && !job.isActive()) {
                            final CancellationException cancellation = job.getCancellationException();
                            if (obj instanceof CancellableResult) {
                                ((CancellableResult)obj).onCancellation.invoke(cancellation);
                            }
                            dispatchedContinuation.resumeWith(
                                    CoroutineUtils.createFailure(cancellation));
                            cancelled = true;
                        }
                        if (!cancelled) {
                            Continuation continuation2 = dispatchedContinuation.continuation;
                            final Object value = dispatchedContinuation.contextState;
                            CoroutineContext context = continuation2.getContext();
                            // The context's thread elements are installed for the resume and
                            // restored in the finally block. When an UndispatchedCompletion was
                            // set up, restoring happens only if its clearThreadContext returns
                            // true.
                            final Object updateThreadContext =
                                    ThreadContextKt.updateThreadContext(
                                            context, value);
                            UndispatchedCompletion dispatchedContext = null;
                            if (updateThreadContext !=
                                    ThreadContextKt.NO_THREAD_ELEMENTS) {
                                dispatchedContext = UndispatchedContexts.updateUndispatchedCompletion(
                                        continuation2, context, updateThreadContext);
                            }
                            try {
                                dispatchedContinuation.continuation.resumeWith(str);
                            } finally {
                                if (dispatchedContext == null ||
                                        dispatchedContext.clearThreadContext()) {
                                    ThreadContextKt.restoreThreadContext(
                                            context, updateThreadContext);
                                }
                            }
                        }
                        while (eventLoop.processUnconfinedEvent()) ;
                    } catch (Throwable th) {
                        // A throwable from the resume or from draining the loop goes to
                        // handleFatalException.
                        try {
                            dispatchedContinuation.handleFatalException(th,
                                    null);
                        } catch (Throwable th2) {
                            eventLoop.decrementUseCount(true);
                            throw th2;
                        }
                    }
                    eventLoop.decrementUseCount(true);
                }
            }
        } else {
            // Any other continuation is resumed at once on this thread.
            continuation.resumeWith(str);
        }
    }

    /**
     * perfLog and mask are ignored, and the state conversion gets a null perfLog.
     */
    public static void dispatchResumeDefault(Continuation continuation, Object str, PerfLog perfLog, int mask) {
        dispatchResume(continuation, str, null);
    }

    public static final ContextMarker UNDEFINED_MARKER;
    public static final ContextMarker REUSABLE_CLAIMED_MARKER;
    public static final Iterator EMPTY_ITERATOR;
    public static final Iterable EMPTY_ITERABLE;
    public static final Continuation[] EMPTY_DISPATCHERS =
            new Continuation[0];

    static {
        UNDEFINED_MARKER = new ContextMarker("UNDEFINED");
        REUSABLE_CLAIMED_MARKER = new ContextMarker("REUSABLE_CLAIMED");
        EMPTY_ITERATOR = new DefaultIterator();
        EMPTY_ITERABLE = new DefaultIterable();
    }

    public ViewHelper() {
    }

    public ViewHelper(CoroutineUtils marker) {
    }

    @Override
    public Object resolveValue() {
        SupplierScope scope = SupplierScopes.DEFAULT;
        // Reads the value held by FlagHolder.current at the time of the call.
        return FlagHolder.current.get().value();
    }

    public static final LazyValue createViewModel(m_2 create, ClassReference vmClass, ValueProducer created, ValueProducer finalized) {
        // Builds a lazy value from the class reference and the two producers.
        return new androidx.lifecycle.y(vmClass, created, finalized);
    }

    public void setElevation(View view, float elevation) {
        throw null;
    }
    public void resetView(View view) {
        throw null;
    }
    public float getAlphaValue(View view) {
        throw null;
    }
    public void clearAnimation(View view) {
        throw null;
    }
    public void setTransform(View view, Matrix matrix) {
        throw null;
    }
    public void setInverseTransform(View view, Matrix matrix) {
        throw null;
    }
    public void setTint(CardHost button, ColorStateList tintColor) {
        // The tint goes to the host's CardBackground.
        getStateData(button).setColor(tintColor);
    }
    public float getBaseline(CardHost button) {
        getStateData(null);
        throw null;
    }
    public float getDimension(CardHost button) {
        getStateData(null);
        throw null;
    }
    public CardBackground getStateData(CardHost button) {
        // Casts whatever the host returns, so a host without a CardBackground fails with
        // ClassCastException. A null host throws NullPointerException.
        return (CardBackground)button.getCardBackground();
    }
    /**
     * The first call looks up View's declared setFrame(int, int, int, int) and makes it
     * accessible. If that method is missing, every call does nothing. An IllegalAccessException is
     * ignored, and an exception thrown inside setFrame is rethrown wrapped in a RuntimeException.
     */
    public void setFrame(View view, int left, int top, int right, int bottom) {
        if (!setFrameLookupDone) {
            try {
                setFrameMethod = View.class.getDeclaredMethod("setFrame",
                    new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE});
                setFrameMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {}
            setFrameLookupDone = true;
        }
        if (setFrameMethod != null) {
            try {
                setFrameMethod.invoke(view, new Object[]{
                        Integer.valueOf(left), Integer.valueOf(top),
                        Integer.valueOf(right), Integer.valueOf(bottom)
                });
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException ex) {
                throw new RuntimeException(ex.getCause());
            }
        }
    }
    // Replaces the visibility bits (mask 0xC) of View.mViewFlags through reflection
    public void setViewFlags(View view, int flagId) {
        if (!viewFlagsLookupDone) {
            try {
                viewFlagsField = View.class.getDeclaredField("mViewFlags");
                viewFlagsField.setAccessible(true);
            } catch (NoSuchFieldException e2) {}
            viewFlagsLookupDone = true;
        }
        if (viewFlagsField != null) {
            try {
                // flagId is OR'd in without masking, so any bits it carries outside the cleared
                // pair also end up set.
                viewFlagsField.setInt(view,
                    (viewFlagsField.getInt(view) & 0xFFFFFFF3) | flagId);
            } catch (IllegalAccessException e) {
            }
        }
    }
    /**
     * Copies the padding and the two flags into the CardBackground, and recomputes its bounds,
     * only when one of them changed. It then sets the shadow insets: all zero without compat
     * padding, otherwise rounded-up values from ShadowPadding.
     */
    public void applyTransition(CardHost button, float value) {
        CardBackground state = getStateData(button);
        boolean compatPadding = button.usesCompatPadding();
        boolean preventOverlap = button.preventsCornerOverlap();
        if (value != state.padding || state.useCompatPadding != compatPadding || state.preventCornerOverlap != preventOverlap) {
            state.padding = value;
            state.useCompatPadding = compatPadding;
            state.preventCornerOverlap = preventOverlap;
            state.updateBounds(null);
        }
        if (!button.usesCompatPadding()) {
            button.setShadowPadding(0, 0, 0, 0);
            return;
        }
        float stateData = getStateData(button).padding;
        float second = getStateData(button).radius;
        // Math.ceil rounds up, so 2.1 becomes 3. The horizontal value is used for left and right,
        // the vertical one for top and bottom.
        int ceil = (int)Math.ceil((double) ShadowPadding.horizontalPadding(
            stateData, second, button.preventsCornerOverlap()));
        int ceil2 = (int)Math.ceil((double) ShadowPadding.verticalPadding(
            stateData, second, button.preventsCornerOverlap()));
        button.setShadowPadding(ceil, ceil2, ceil, ceil2);
    }

}
