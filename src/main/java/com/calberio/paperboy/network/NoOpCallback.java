package com.calberio.paperboy.network;

import e.l;

/**
 * Both outcomes are ignored, for calls whose result nobody needs.
 */
public class NoOpCallback<T> implements e.d_2<T> {
    @Override
    public void a(e.b_2<T> call, l<T> response) {

    }

    @Override
    public void a(e.b_2<T> call, Throwable t) {

    }
}
