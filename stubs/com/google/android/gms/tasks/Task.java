package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Task: the result of an asynchronous call.
 */
public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
