// Stands in for the app's renamed RxJava 2 copy (io.talbelia).
package io.talbelia.internal.queue;

import io.talbelia.internal.fuseable.h;

import java.util.concurrent.atomic.AtomicReference;

/** Unbounded single-producer single-consumer queue of linked nodes. */
public final class c<T> implements h<T> {
    static final class Node<T> extends AtomicReference<Node<T>> {
        T value;

        Node(T value) {
            this.value = value;
        }
    }

    /** Producer side only. */
    private Node<T> tail;
    /** Consumer side only: the node before the next value. */
    private Node<T> head;

    /** Linked nodes need no capacity hint. */
    public c(int capacityHint) {
        head = tail = new Node<>(null);
    }

    @Override
    public boolean offer(T value) {
        Node<T> n = new Node<>(value);
        tail.set(n);
        tail = n;
        return true;
    }

    @Override
    public T poll() {
        Node<T> next = head.get();
        if (next == null) {
            return null;
        }
        T v = next.value;
        next.value = null;
        head = next;
        return v;
    }

    @Override
    public boolean isEmpty() {
        return head.get() == null;
    }
}
