// Stand-in for Google Play services' task listener, which cannot be had or reached here: told
// when a Task completes.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
