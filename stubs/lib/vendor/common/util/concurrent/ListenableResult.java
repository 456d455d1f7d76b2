// Stand-in for a concurrency library (not available here): a future callers can wait on.
package lib.vendor.common.util.concurrent;

public interface ListenableResult<V> extends java.util.concurrent.Future<V> {}
