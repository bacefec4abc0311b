/*
 * Single-method callback that hands one result of type T back to the caller.
 */
package com.pritatix.sdk.callback;

/**
 * 通用回调
 */
public interface Callable<T> {
    void call(T obj);
}
