// Stand-in for Play services tasks (com.google.android.gms.tasks.Task): a result that arrives later.
// Listeners run on the main looper, after the task completes, as the real library delivers them.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final List<Runnable> listeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    protected Task() {
    }

    /** Completes the task once; later calls are ignored. Listeners are posted to the main looper. */
    protected synchronized boolean finish(TResult value, Exception error) {
        if (complete)
            return false;
        complete = true;
        result = value;
        exception = error;
        for (Runnable r : listeners)
            post(r);
        listeners.clear();
        return true;
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized TResult getResult() {
        if (!complete)
            throw new IllegalStateException("Task is not yet complete");
        // A failed task throws a plain RuntimeException wrapping its error in this stub, unlike
        // Play services, which throws RuntimeExecutionException, so a catch of that type will not
        // match here.
        if (exception != null)
            throw new RuntimeException(exception);
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        whenComplete(() -> listener.onComplete(this));
        return this;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        whenComplete(() -> {
            if (isSuccessful())
                listener.onSuccess(getResult());
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        whenComplete(() -> {
            if (getException() != null)
                listener.onFailure(getException());
        });
        return this;
    }

    private synchronized void whenComplete(Runnable r) {
        if (complete)
            post(r);
        else
            listeners.add(r);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
