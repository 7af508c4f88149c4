package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Tasks: makes a Task that has already succeeded.
 */
public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<TResult>() {
            @Override
            public boolean isSuccessful() {
                return true;
            }

            @Override
            public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
                // Calls back at once; Play services posts to the main thread.
                listener.onComplete(this);
                return this;
            }
        };
    }
}
