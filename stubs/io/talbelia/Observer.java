// Stands in for the app's renamed RxJava 2 copy (io.talbelia).
package io.talbelia;

import io.talbelia.disposables.Disposable;

public interface Observer<T> {
    void onSubscribe(Disposable d);

    void onNext(T t);

    void onError(Throwable e);

    void onComplete();
}
