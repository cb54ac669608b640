// Stand-in for the NetEase IM (NIM) SDK: a pending result that can be abandoned (its callback then never runs).
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
    boolean abort();
}
