package com.dorvatia.love.common.luban;

/**
 * A {@link CompressListener} under its short name: a() started, a(T) done, a(Throwable) failed.
 */
public abstract class d<T> implements CompressListener<T> {

    public abstract void a();

    public abstract void a(T result);

    public abstract void a(Throwable e);

    @Override
    public final void onStart() {
        a();
    }

    @Override
    public final void onSuccess(T result) {
        a(result);
    }

    @Override
    public final void onError(Throwable e) {
        a((Throwable) e);
    }
}
