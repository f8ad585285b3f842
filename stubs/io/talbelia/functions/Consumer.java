// Stands in for the app's renamed RxJava 2 copy (io.talbelia).
package io.talbelia.functions;

public interface Consumer<T> {
    void accept(T t) throws Exception;
}
