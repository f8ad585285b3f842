// Stands in for the app's renamed RxJava 2 copy (io.talbelia).
package io.talbelia.subjects;

import io.talbelia.Observable;
import io.talbelia.Observer;
import io.talbelia.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** Relays items to the observers subscribed at the time; the observer array is copied on each change. */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class PublishSubject<T> extends Observable<T> implements Observer<T> {
    static final Inner[] EMPTY = new Inner[0];
    static final Inner[] TERMINATED = new Inner[0];

    final AtomicReference<Inner[]> subscribers = new AtomicReference<>(EMPTY);
    Throwable error;

    public static <T> PublishSubject<T> create() {
        return new PublishSubject<>();
    }

    PublishSubject() {
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        Inner s = new Inner(observer, this);
        observer.onSubscribe(s);
        for (;;) {
            Inner[] a = subscribers.get();
            if (a == TERMINATED) {
                if (error != null) {
                    observer.onError(error);
                } else {
                    observer.onComplete();
                }
                return;
            }
            Inner[] b = Arrays.copyOf(a, a.length + 1);
            b[a.length] = s;
            if (subscribers.compareAndSet(a, b)) {
                break;
            }
        }
        if (s.get()) {
            remove(s);
        }
    }

    void remove(Inner s) {
        for (;;) {
            Inner[] a = subscribers.get();
            List<Inner> b = new ArrayList<>(Arrays.asList(a));
            if (!b.remove(s) || subscribers.compareAndSet(a, b.toArray(EMPTY))) {
                return;
            }
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (subscribers.get() == TERMINATED) {
            d.dispose();
        }
    }

    @Override
    public void onNext(T t) {
        for (Inner s : subscribers.get()) {
            if (!s.get()) {
                s.downstream.onNext(t);
            }
        }
    }

    @Override
    public void onError(Throwable t) {
        if (subscribers.get() == TERMINATED) {
            io.talbelia.plugins.a.b(t);
            return;
        }
        error = t;
        for (Inner s : subscribers.getAndSet(TERMINATED)) {
            if (!s.get()) {
                s.downstream.onError(t);
            }
        }
    }

    @Override
    public void onComplete() {
        if (subscribers.get() == TERMINATED) {
            return;
        }
        for (Inner s : subscribers.getAndSet(TERMINATED)) {
            if (!s.get()) {
                s.downstream.onComplete();
            }
        }
    }

    /** One subscriber; true once disposed. */
    static final class Inner extends AtomicBoolean implements Disposable {
        final Observer downstream;
        final PublishSubject parent;

        Inner(Observer downstream, PublishSubject parent) {
            this.downstream = downstream;
            this.parent = parent;
        }

        @Override
        public void dispose() {
            if (compareAndSet(false, true)) {
                parent.remove(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return get();
        }
    }
}
