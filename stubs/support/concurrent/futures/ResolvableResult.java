// Stand-in for a concurrency library (not available here): a future resolved by set().
package support.concurrent.futures;

import lib.vendor.common.util.concurrent.ListenableResult;

public final class ResolvableResult<V> extends java.util.concurrent.CompletableFuture<V>
        implements ListenableResult<V> {
    public static <V> ResolvableResult<V> create() {
        return new ResolvableResult<>();
    }

    public boolean set(V value) {
        return complete(value);
    }
}
