package com.ralvavan.utils.os;

import android.os.AsyncTask;

/**
 * A piece of work on data: done in the background, its result handed to postExecute on the main
 * thread, or onCancelled when the task was cancelled first.
 *
 * @param <D> the data the task works on
 * @param <R> its result
 */
public abstract class Task<D, R> {

    protected D _data;

    /**
     * An AsyncTask runs only once, so a Task can be executed only once; a second execute throws
     * IllegalStateException.
     */
    private final AsyncTask<Void, Void, R> _asyncTask = new AsyncTask<Void, Void, R>() {
        @Override
        protected R doInBackground(Void... params) {
            return Task.this.doInBackground();
        }

        @Override
        protected void onPostExecute(R result) {
            postExecute(result);
        }

        @Override
        protected void onCancelled(R result) {
            Task.this.onCancelled();
        }
    };

    public Task(D data) {
        _data = data;
    }

    public abstract R doInBackground();

    public void postExecute(R result) {
    }

    public void onCancelled() {
    }

    public boolean isCancelled() {
        return _asyncTask.isCancelled();
    }

    public void cancel() {
        // cancel(false) doesn't interrupt a doInBackground already running, so that work should
        // check isCancelled; onCancelled then runs instead of postExecute.
        _asyncTask.cancel(false);
    }

    public void execute() {
        // Runs on the thread pool, so tasks run side by side rather than one after another.
        _asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
