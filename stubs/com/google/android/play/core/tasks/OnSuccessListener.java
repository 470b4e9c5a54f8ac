/*
 * Stand-in for Play in-app updates (store service, not rebuilt): told a task's result.
 */
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
