// Stands in for the app's renamed RxJava 2 copy (io.talbelia).
package io.talbelia;

import io.talbelia.disposables.Disposable;
import io.talbelia.functions.Consumer;
import io.talbelia.internal.disposables.d;

import java.util.concurrent.atomic.AtomicReference;

public abstract class Observable<T> implements p<T> {

    @Override
    public final void subscribe(Observer<? super T> observer) {
        subscribeActual(observer);
    }

    protected abstract void subscribeActual(Observer<? super T> observer);

    /** Calls onNext for each item; errors, also those thrown by onNext, go to plugins.a.b. */
    public final Disposable subscribe(Consumer<? super T> onNext) {
        LambdaObserver<T> o = new LambdaObserver<>(onNext);
        subscribe(o);
        return o;
    }

    static final class LambdaObserver<T> extends AtomicReference<Disposable> implements Observer<T>, Disposable {
        final Consumer<? super T> onNext;

        LambdaObserver(Consumer<? super T> onNext) {
            this.onNext = onNext;
        }

        @Override
        public void onSubscribe(Disposable s) {
            d.c(this, s);
        }

        @Override
        public void onNext(T t) {
            if (!isDisposed()) {
                try {
                    onNext.accept(t);
                } catch (Throwable e) {
                    io.talbelia.exceptions.b.b(e);
                    get().dispose();
                    onError(e);
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            lazySet(d.DISPOSED);
            io.talbelia.plugins.a.b(e);
        }

        @Override
        public void onComplete() {
            lazySet(d.DISPOSED);
        }

        @Override
        public void dispose() {
            d.a(this);
        }

        @Override
        public boolean isDisposed() {
            return get() == d.DISPOSED;
        }
    }
}
