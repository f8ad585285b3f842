// Stands in for the app's renamed RxJava 2 copy (io.talbelia).
package io.talbelia.internal.operators.observable;

import io.talbelia.Observer;
import io.talbelia.functions.n;
import io.talbelia.internal.disposables.d;
import io.talbelia.p;

import java.util.concurrent.Callable;

public final class y2 {
    private y2() {
    }

    /**
     * Scalar short-cut: when source holds one value at hand (a Callable), maps it and subscribes observer to the
     * mapped source directly; false when source is not scalar.
     */
    @SuppressWarnings("unchecked")
    public static <T, R> boolean a(p<T> source, Observer<? super R> observer, n<? super T, ? extends p<? extends R>> mapper) {
        if (!(source instanceof Callable)) {
            return false;
        }
        p<? extends R> r;
        try {
            T t = ((Callable<T>) source).call();
            if (t == null) {
                observer.onSubscribe(d.DISPOSED);
                observer.onComplete();
                return true;
            }
            r = io.talbelia.internal.functions.b.a(mapper.apply(t), "The mapper returned a null ObservableSource");
        } catch (Throwable ex) {
            io.talbelia.exceptions.b.b(ex);
            observer.onSubscribe(d.DISPOSED);
            observer.onError(ex);
            return true;
        }
        ((p<R>) r).subscribe(observer);
        return true;
    }
}
