/*
 * Implements switchMap: each upstream item is mapped to an inner ObservableSource, the previous
 * inner is disposed, and only items from the newest inner reach downstream. A generation index
 * ties each inner to the upstream item that created it, so late signals from superseded inners are
 * dropped. The current reference holds the active inner, or a CANCELLED sentinel once everything
 * is shut down. The AtomicInteger work counter keeps drain single-threaded, and errors accumulate
 * in an AtomicThrowable. Termination happens once upstream is done and no active inner is left, or
 * at once on an error when errors are not delayed.
 */
package io.reactivex.internal.operators.observable;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.fuseable.QueueDisposable;
import io.reactivex.internal.fuseable.QueueFuseable;
import io.reactivex.internal.fuseable.SimpleQueue;
import io.reactivex.internal.queue.SpscLinkedArrayQueue;
import io.reactivex.internal.util.AtomicThrowable;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class ObservableSwitchMap extends AbstractObservableWithUpstream {

    final Function mapper;

    final int prefetch;

    final boolean delayErrors;

    public ObservableSwitchMap(ObservableSource source, Function mapper, int prefetch, boolean delayErrors) {
        super(source);
        this.mapper = mapper;
        this.prefetch = prefetch;
        this.delayErrors = delayErrors;
    }

    @Override
    public void subscribeActual(Observer observer) {
        // If the scalar shortcut accepts this source, it has already served the observer, so no
        // switching observer is created.
        if (ObservableScalarXMap.tryScalarXMapSubscribe(source, observer, mapper)) {
            return;
        }
        source.subscribe(new SwitchMapObserver(observer, mapper, prefetch, delayErrors));
    }

    /**
     * The inherited AtomicInteger is the drain work-in-progress counter. Only the caller that
     * raises it from 0 runs the loop; other callers just increment it so the loop makes another
     * pass.
     */
    static final class SwitchMapObserver extends AtomicInteger implements Observer, Disposable {
        final Observer downstream;
        final Function mapper;
        final int prefetch;
        final boolean delayErrors;

        final AtomicReference current = new AtomicReference();

        /**
         * The sentinel is pre-disposed and has index -1, so no real inner matches it. Once it is
         * stored in current, onNext stops installing new inners.
         */
        static final SwitchMapInnerObserver CANCELLED;
        static {
            CANCELLED = new SwitchMapInnerObserver(null, -1L, 1);
            CANCELLED.dispose();
        }

        final AtomicThrowable errors;

        /**
         * The generation number of the newest inner. Only onNext writes it; inners compare against
         * it to ignore themselves once superseded.
         */
        volatile long index;

        Disposable upstream;

        volatile boolean done;

        volatile boolean cancelled;

        SwitchMapObserver(Observer downstream, Function mapper, int prefetch, boolean delayErrors) {
            this.downstream = downstream;
            this.mapper = mapper;
            this.prefetch = prefetch;
            this.delayErrors = delayErrors;
            this.errors = new AtomicThrowable();
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (DisposableHelper.validate(upstream, d)) {
                upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(Object t) {
            // The index is bumped before the old inner is disposed, so any of that inner's late
            // onNext or onComplete calls already see a mismatch. For example, after items a and b
            // the index is 2, and only the inner created with 2 may emit.
            long c = index + 1;
            index = c;

            SwitchMapInnerObserver o = (SwitchMapInnerObserver) current.get();
            if (o != null) {
                o.dispose();
            }

            ObservableSource p;

            try {
                p = (ObservableSource) ObjectHelper.requireNonNull(mapper.apply(t), "The ObservableSource returned is null");
            } catch (Throwable e) {
                // A mapper failure stops upstream and goes through onError, so termination still
                // follows the delayErrors rules.
                Exceptions.throwIfFatal(e);
                upstream.dispose();
                onError(e);
                return;
            }

            SwitchMapInnerObserver nextInner = new SwitchMapInnerObserver(this, c, prefetch);
            // The CAS installs the new inner only if current has not changed since it was read,
            // and retries otherwise. If CANCELLED has appeared, the mapped source is never
            // subscribed.
            for (;;) {
                o = (SwitchMapInnerObserver) current.get();
                if (o == CANCELLED) {
                    break;
                }
                if (current.compareAndSet(o, nextInner)) {
                    p.subscribe(nextInner);
                    break;
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            // Errors arriving after termination, or refused by errors.addThrowable, skip downstream.
            if (!done && errors.addThrowable(t)) {
                if (!delayErrors) {
                    // In eager mode the active inner is cut off at once. With delayErrors it may
                    // still finish, and its items are emitted before the error.
                    disposeCurrent();
                }
                done = true;
                drain();
            } else {
                RxJavaPlugins.onError(t);
            }
        }

        @Override
        public void onComplete() {
            if (!done) {
                done = true;
                drain();
            }
        }

        @Override
        public void dispose() {
            if (!cancelled) {
                cancelled = true;
                upstream.dispose();
                disposeCurrent();
            }
        }

        /**
         * The first read avoids a write when current is already cancelled. getAndSet then ensures
         * that only one caller disposes the previous inner. From here on, current stays CANCELLED,
         * because drain's compareAndSet only replaces real inners.
         */
        void disposeCurrent() {
            SwitchMapInnerObserver o = (SwitchMapInnerObserver) current.get();
            if (o != CANCELLED) {
                o = (SwitchMapInnerObserver) current.getAndSet(CANCELLED);
                if (o != CANCELLED) {
                    if (o != null) {
                        o.dispose();
                    }
                }
            }
        }

        @Override
        public boolean isDisposed() {
            return cancelled;
        }

        void innerError(SwitchMapInnerObserver sender, Throwable ex) {
            // An error from a superseded inner (index mismatch), or one that arrives after errors
            // has been terminated, goes to RxJavaPlugins instead of downstream.
            if (sender.index == index && errors.addThrowable(ex)) {
                if (!delayErrors) {
                    upstream.dispose();
                    done = true;
                }
                // Marking the sender done lets drain remove it from current once its queue is
                // empty.
                sender.done = true;
                drain();
            } else {
                RxJavaPlugins.onError(ex);
            }
        }

        void drain() {
            if (getAndIncrement() != 0) {
                return;
            }

            // missed counts the drain requests this pass must cover. addAndGet(-missed) at the end
            // loops again if more arrived meanwhile.
            int missed = 1;

            Observer downstream = this.downstream;
            AtomicReference current = this.current;
            boolean delayErrors = this.delayErrors;

            for (;;) {

                if (cancelled) {
                    return;
                }

                // With delayErrors, termination waits until no inner is active, then emits the
                // collected error or completion. In eager mode a stored error is emitted at once,
                // and completion still waits for an empty current.
                if (done) {
                    boolean empty = current.get() == null;

                    if (delayErrors) {
                        if (empty) {
                            Throwable ex = (Throwable) errors.get();
                            if (ex != null) {
                                downstream.onError(ex);
                            } else {
                                downstream.onComplete();
                            }
                            return;
                        }
                    } else {
                        Throwable ex = (Throwable) errors.get();
                        if (ex != null) {
                            downstream.onError(errors.terminate());
                            return;
                        } else if (empty) {
                            downstream.onComplete();
                            return;
                        }
                    }
                }

                SwitchMapInnerObserver inner = (SwitchMapInnerObserver) current.get();

                if (inner != null) {
                    SimpleQueue q = inner.queue;
                    // A null queue means this inner has not received onSubscribe yet, so there is
                    // nothing to drain.
                    if (q != null) {
                        if (inner.done) {
                            boolean empty = q.isEmpty();
                            if (delayErrors) {
                                if (empty) {
                                    // compareAndSet clears only this exhausted inner, so a newer
                                    // inner installed concurrently is kept. continue then
                                    // re-checks the terminal state with current possibly null.
                                    current.compareAndSet(inner, null);
                                    continue;
                                }
                            } else {
                                Throwable ex = (Throwable) errors.get();
                                if (ex != null) {
                                    downstream.onError(errors.terminate());
                                    return;
                                }
                                if (empty) {
                                    current.compareAndSet(inner, null);
                                    continue;
                                }
                            }
                        }

                        boolean retry = false;
                        for (;;) {
                            if (cancelled) {
                                return;
                            }

                            // A newer inner has replaced this one, so the outer loop restarts with
                            // the new one.
                            if (inner != current.get()) {
                                retry = true;
                                break;
                            }

                            if (!delayErrors) {
                                Throwable ex = (Throwable) errors.get();
                                if (ex != null) {
                                    downstream.onError(errors.terminate());
                                    return;
                                }
                            }

                            // done is read before poll on purpose. If it was already true and poll
                            // then returns nothing, the queue really is exhausted; reading done
                            // after poll could miss an item offered just before completion.
                            boolean d = inner.done;
                            Object t;

                            try {
                                t = q.poll();
                            } catch (Throwable ex) {
                                Exceptions.throwIfFatal(ex);
                                errors.addThrowable(ex);
                                current.compareAndSet(inner, null);
                                if (!delayErrors) {
                                    disposeCurrent();
                                    upstream.dispose();
                                    done = true;
                                } else {
                                    inner.dispose();
                                }
                                retry = true;
                                t = null;
                            }

                            boolean empty = t == null;

                            if (d && empty) {
                                current.compareAndSet(inner, null);
                                retry = true;
                                break;
                            }

                            if (empty) {
                                break;
                            }

                            downstream.onNext(t);
                        }

                        if (retry) {
                            continue;
                        }
                    }
                }

                missed = addAndGet(-missed);
                if (missed == 0) {
                    break;
                }
            }
        }
    }

    static final class SwitchMapInnerObserver extends AtomicReference implements Observer {

        final SwitchMapObserver parent;

        final long index;

        final int prefetch;

        volatile SimpleQueue queue;

        volatile boolean done;

        SwitchMapInnerObserver(SwitchMapObserver parent, long index, int prefetch) {
            this.parent = parent;
            this.index = index;
            this.prefetch = prefetch;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // setOnce accepts only the first Disposable. If this inner was disposed before
            // subscribing, d is disposed and no queue is set up.
            if (DisposableHelper.setOnce(this, d)) {
                if (d instanceof QueueDisposable) {
                    QueueFuseable qd = (QueueDisposable) d;

                    int m = qd.requestFusion(QueueFuseable.ANY);
                    // SYNC: the queue is already complete, so done is set before draining.
                    if (m == QueueFuseable.SYNC) {
                        queue = qd;
                        done = true;
                        parent.drain();
                        return;
                    }
                    // ASYNC: items fill the queue itself. onNext then only signals, possibly with
                    // null.
                    if (m == QueueFuseable.ASYNC) {
                        queue = qd;
                        return;
                    }
                }

                // Without fusion, onNext offers items into an unbounded single-producer,
                // single-consumer queue whose chunk size is prefetch.
                queue = new SpscLinkedArrayQueue(prefetch);
            }
        }

        @Override
        public void onNext(Object t) {
            // Signals from a superseded inner are ignored; only the inner matching the parent's
            // current index may enqueue and trigger drain.
            if (this.index == parent.index) {
                if (t != null) {
                    queue.offer(t);
                }
                parent.drain();
            }
        }

        @Override
        public void onError(Throwable t) {
            // The index check for errors is done in parent.innerError, which sends stale errors to
            // RxJavaPlugins.
            parent.innerError(this, t);
        }

        @Override
        public void onComplete() {
            if (this.index == parent.index) {
                done = true;
                parent.drain();
            }
        }

        public void dispose() {
            DisposableHelper.dispose(this);
        }
    }
}
