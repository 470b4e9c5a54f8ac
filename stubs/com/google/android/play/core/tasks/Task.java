/*
 * Stand-in for Play in-app updates (store service, not rebuilt): a request's result, handed to a
 * success listener.
 */
package com.google.android.play.core.tasks;

public class Task<ResultT> {

    private final ResultT result;

    public Task(ResultT result) {
        this.result = result;
    }

    public Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        // The listener runs at once, before this returns, where the library runs it on the main
        // thread once the task completes.
        listener.onSuccess(result);
        return this;
    }
}
