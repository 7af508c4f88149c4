/*
 * Retrofit callback that ignores both responses and failures, for enqueuing calls without handling
 * their result.
 */
package com.calberio.paperboy.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoOpCallback<T> implements Callback<T> {
    @Override
    public void onResponse(Call<T> call, Response<T> response) {

    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {

    }
}
