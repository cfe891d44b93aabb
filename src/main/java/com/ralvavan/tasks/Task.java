/*
 * Wraps an Android AsyncTask so that a subclass only implements process(), while an inner adapter
 * forwards the platform callbacks to overridable methods here. Tasks can be chained with linkedTo,
 * and each task's result becomes the next task's parameter. Every task in a chain points at the
 * head through _rootTask and shares one GlobalProgress. Root-level events are re-fired to each
 * task's own listeners through relay listeners that computeLink registers on the root. After each
 * run, onPostExecute updates the shared counters and then runs the next task, jumps to a playback
 * head, restarts from the root, or reports the chain complete. A pause flag kept on the root lets
 * pausable tasks stop, and they can be re-run later with a fresh AsyncTask.
 */
package com.ralvavan.tasks;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.FireListener;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.events.WeakEvent;
import com.ralvavan.events.WeakEventUtils;
import com.ralvavan.utils.EventListenerList;
import com.ralvavan.utils.SafeHandler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public abstract class Task<Params, Progress, Result> {

    /**
     * Idle threads above the core size of the shared pool are kept for this many seconds, because
     * the pool is built with TimeUnit.SECONDS.
     */
    private static final int KEEP_ALIVE = 1;
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private final AtomicInteger mCount = new AtomicInteger(1);
    /**
     * One handler for every task; exception events, chain forwarding, restarts and the
     * pre-Honeycomb cancel polling are posted through it so they run outside the current callback.
     */
    private static final Handler _handler = SafeHandler.getInstance().createHandler();
    /**
     * Starts at -1 so that the first task created gets id 0 from incrementAndGet.
     */
    protected static AtomicLong ID = new AtomicLong(-1);

    /**
     * Each instance takes the next value at construction; the atomic counter keeps ids distinct
     * even when tasks are built on several threads.
     */
    protected Long _id = ID.incrementAndGet();

    private static ThreadFactory sThreadFactory;
    private static BlockingQueue<Runnable> sPoolWorkQueue;
    private static ThreadPoolExecutor _poolExecutor;
    /**
     * Per-task executor; it stays null until setPoolExecutor is called or the first execute on API
     * 11 and above copies the shared static pool into it.
     */
    private ThreadPoolExecutor _defaultExecutor;

    /**
     * Set in onPostExecute; when execute() is called on an already finished task, this value is
     * handed to the linked task as its parameter.
     */
    protected Result _result;
    private Params _params;
    protected AtomicBoolean _taskPaused = new AtomicBoolean(false);
    /**
     * Set by doInBackground when process throws; onPostExecute then skips the complete event and
     * does not advance the chain.
     */
    protected AtomicBoolean _taskFailed = new AtomicBoolean(false);
    /**
     * True after a run that was not paused; execute() reads it to choose between running this task
     * and forwarding to the rest of the chain.
     */
    protected AtomicBoolean _taskFinished = new AtomicBoolean(false);
    protected boolean _isIndeterminateProgress = false;

    /**
     * Adapter that forwards each AsyncTask callback to the enclosing Task. An AsyncTask instance
     * can execute only once, so the enclosing task replaces it with a new one when a paused run
     * has to be resumed.
     */
    private class MyAsyncTask extends AsyncTask<Params, Progress, Result> {

        private MyAsyncTask () {
            // The first construction builds the static pool that execute() hands to tasks whose
            // _defaultExecutor is still unset. The queue holds 10 runnables, so the pool grows
            // past 5 threads only once 10 are waiting, up to 128.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && _poolExecutor == null) {
                // Names pool threads with a counter that increases across the whole pool, so the
                // first thread is "AsyncTask #1".
                sThreadFactory = new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
                    }
                };
                sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(10);

                // Core 5, maximum 128 threads, idle threads above the core size live 1 second, and
                // the bounded queue sits between them.
                _poolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                        TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onProgressUpdate(java.lang.Object[])
         */
        @Override
        protected void onProgressUpdate(Progress... values) {
            super.onProgressUpdate(values);
            // Progress that was queued before a cancel can still be delivered afterwards; it is
            // dropped so listeners see nothing after cancellation.
            if (!isCancelled())
                Task.this.onProgressUpdate(values);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onCancelled()
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled run is not counted in _nbFinishedTasks, so it is not left marked finished
            // either: execute() would otherwise walk the finished chain and restart it forever.
            Task.this._taskFinished.set(false);
            Task.this.onCancelled();
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Task.this.onPreExecute();
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            Task.this.onPostExecute(result);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params)
         */
        @Override
        protected final Result doInBackground(Params... params) {
            Result res = null;
            // Cleared at the start of each run so that a rerun after a failed run can succeed.
            Task.this._taskFailed.set(false);
            if (!isCancelled())
                try {
                    // Only the first parameter is used; execute(Params) always passes exactly one
                    // value, which may be null.
                    res = Task.this.process(params[0]);
                }
                catch (final Exception ex) {
                    // The exception is not rethrown, so res stays null and onPostExecute still
                    // runs with a null result.
                    _taskFailed.set(true);
                    // Posted to the handler rather than fired on the worker thread, and fired on
                    // the root so each linked task's exceptionListener re-fires it to that task's
                    // own listeners.
                    _handler.post(new Runnable() {
                        @Override
                        public void run() {
                            _rootTask.fireWeakExceptionEvent(Task.this, ex);
                        }
                    });
                }
            // A pausable task that stopped because of a pause stays unfinished, so the next
            // execute() runs it again instead of forwarding past it.
            if (canBePaused() && isPaused()) {
                _taskFinished.set(false);
            }
            else {
                _taskFinished.set(true);
            }
            return res;
        }

        /*
         * Exposes AsyncTask#publishProgress to the enclosing task.
         */
        public void onProgress(Progress... values) {
            // AsyncTask.publishProgress is protected, so this public wrapper is how
            // Task.publishProgress reaches it.
            super.publishProgress(values);
        }
    }

    /**
     * Building this adapter also builds the shared pool the first time any task is constructed.
     */
    private MyAsyncTask _asyncTask = new MyAsyncTask();
    private Object _tag = null;

    /**
     * Replaced by the root's instance in computeLink, so every task in a chain updates the same
     * totals, finished count, weighted progress and current task progress.
     */
    private GlobalProgress _globalProgress = new GlobalProgress();

    private EventListenerList _startEventListeners = new EventListenerList();
    private EventListenerList _cancelEventListeners = new EventListenerList();
    /**
     * computeLink registers this on the root, so a cancel event fired on the root is re-fired to
     * this task's own cancel listeners; the relay listeners below work the same way for their
     * events.
     */
    SimpleEvent cancelListener = new SimpleEvent() {

        @Override
        public void performed(final Object sender) {
            Task.this.fireCancelledEvent(sender);
        }
    };
    private EventListenerList _progressEventListeners = new EventListenerList();
    private EventListenerList _globalProgressEventListeners = new EventListenerList();
    private EventListenerList _globalCompleteEventListeners = new EventListenerList();
    SimpleEvent globalCompleteListener = new SimpleEvent() {

        @Override
        public void performed(final Object sender) {
            Task.this.fireGlobalCompleteEvent(sender);
        }
    };
    private EventListenerList _completeWeakEventListeners = new EventListenerList();
    private EventListenerList _linkedTasksCompleteWeakEventListeners = new EventListenerList();
    SimpleEvent linkedTasksCompleteListener = new SimpleEvent() {

        @Override
        public void performed(final Object sender) {
            Task.this.fireWeakLinkedTasksCompletedEvent(sender);
        }
    };

    private EventListenerList _linkedTasksPausedWeakEventListeners = new EventListenerList();
    SimpleEvent linkedTasksPausedListener = new SimpleEvent() {

        @Override
        public void performed(final Object sender) {
            Task.this.fireWeakLinkedTasksPausedEvent(sender);
        }
    };

    private EventListenerList _suspendEventListeners = new EventListenerList();

    private EventListenerList _exceptionEventListeners = new EventListenerList();

    private double _progressWeight = 1;
    private Progress _currentProgress;

    /**
     * Typed so that the next task's Params type equals this task's Result type, which lets the
     * result be passed on directly.
     */
    private Task<Result, ?, ?> _linkedTask;
    /**
     * Head of the chain; a task is its own root until some task links to it.
     */
    private Task<?, ?, ?> _rootTask = this;
    /**
     * Only the root's value is read; when set to another task, onPostExecute hands control to that
     * task instead of the linked one.
     */
    private Task<?, ?, ?> _playBackHead;
    /**
     * Only the root's flag is used, through pauseProcessing, isPaused and onPostExecute, so one
     * pause request covers the whole chain.
     */
    private boolean _paused;
    /**
     * When true, onPostExecute ignores the pause flag and the playback head, and it restores the
     * playback head after starting the next task.
     */
    private boolean _groupExecution = false;

    /**
     * One-based position in the chain; the last task's position becomes the chain's total task
     * count.
     */
    private int _taskPosition = 1;

    /**
     * Static because firing a simple event needs no state from the task.
     */
    private static FireListener<SimpleEvent, Object> fireSimpleListener = new FireListener<SimpleEvent, Object>() {

        @Override
        public void process(final Object sender, final SimpleEvent event, final Object value) {
            event.performed(sender);
        }
    };
    private FireListener<GenericEvent<Progress>, Progress> fireGenericProgressListener = new FireListener<GenericEvent<Progress>, Progress>() {

        @Override
        public void process(final Object sender, final GenericEvent<Progress> event, final Progress value) {
            event.performed(sender, new EventArgs<Progress>(value));
        }
    };
    private FireListener<GenericEvent<GlobalProgress>, GlobalProgress> fireGenericGlobalProgressListener = new FireListener<GenericEvent<GlobalProgress>, GlobalProgress>() {

        @Override
        public void process(final Object sender, final GenericEvent<GlobalProgress> event, final GlobalProgress progress) {
            event.performed(sender, new EventArgs<GlobalProgress>(progress));
        }
    };
    GenericEvent<GlobalProgress> globalProgressListener = new GenericEvent<GlobalProgress>() {

        @Override
        public void performed(final Object sender, final EventArgs<GlobalProgress> args) {
            Task.this.fireGlobalProgressEvent(sender);
        }
    };

    /**
     * One generic firing adapter reused for both result and exception events.
     */
    private class FireGeneric<R> implements FireListener<GenericEvent<R>, R> {

        @Override
        public void process(final Object sender, final GenericEvent<R> event, final R value) {
            event.performed(sender, new EventArgs<R>(value));
        }
    }

    private FireListener<GenericEvent<Result>, Result> fireGenericResultListener = new FireGeneric<Result>();
    private FireListener<GenericEvent<Exception>, Exception> fireGenericExceptionListener = new FireGeneric<Exception>();
    GenericEvent<Exception> exceptionListener = new GenericEvent<Exception>() {
        @Override
        public void performed(final Object sender, final EventArgs<Exception> args) {
            Task.this.fireWeakExceptionEvent(sender, args.getValue1());
        }
    };

    // ----- constructors

    public Task () {
        // A task that is not linked counts as a chain of one task.
        _globalProgress._nbTotalTasks = _taskPosition;
    }

    public Task (Params params) {
        this();
        this._params = params;
    }

    // -----

    public Params getParams () {
        return _params;
    }

    public Long getId () {
        return _id;
    }

    public Object getTag () {
        return _tag;
    }

    public void setTag (Object tag) {
        _tag = tag;
    }

    public boolean isIndeterminateProgress () {
        return _isIndeterminateProgress;
    }

    // ----- listeners

    public void addWeakExceptionListener (GenericEvent<Exception> event) {
        // Listeners are stored wrapped, and removal goes through WeakEventUtils so the wrapped
        // entry matching the given event is found.
        _exceptionEventListeners.add(WeakEvent.class, new WeakEvent<GenericEvent<Exception>>(event));
    }

    public void removeWeakExceptionListener (GenericEvent<Exception> event) {
        WeakEventUtils.removeWeakEvent(_exceptionEventListeners, event);
    }

    public void addWeakStartListener (SimpleEvent event) {
        _startEventListeners.add(WeakEvent.class, new WeakEvent<SimpleEvent>(event));
    }

    public void removeWeakStartListener (SimpleEvent event) {
        WeakEventUtils.removeWeakEvent(_startEventListeners, event);
    }

    public void addWeakCancelListener (SimpleEvent event) {
        _cancelEventListeners.add(WeakEvent.class, new WeakEvent<SimpleEvent>(event));
    }

    public void removeWeakCancelListener (SimpleEvent event) {
        WeakEventUtils.removeWeakEvent(_cancelEventListeners, event);
    }

    public void addWeakAllTasksCompleteListener (SimpleEvent event) {
        // Unlike the start, cancel and exception lists above, the remaining lists wrap listeners
        // through WeakEventUtils.create.
        _linkedTasksCompleteWeakEventListeners.add(WeakEvent.class, WeakEventUtils.create(event));
    }

    public void removeWeakAllTasksCompleteListener (SimpleEvent event) {
        WeakEventUtils.removeWeakEvent(_linkedTasksCompleteWeakEventListeners, event);
    }

    public void addWeakLinkedTasksPausedListener (SimpleEvent event) {
        _linkedTasksPausedWeakEventListeners.add(WeakEvent.class, WeakEventUtils.create(event));
    }

    public void removeWeakLinkedTasksPausedListener (SimpleEvent event) {
        WeakEventUtils.removeWeakEvent(_linkedTasksPausedWeakEventListeners, event);
    }

    public void addWeakCompleteListener (GenericEvent<Result> event) {
        _completeWeakEventListeners.add(WeakEvent.class, WeakEventUtils.create(event));
    }

    public void removeWeakCompleteListener (GenericEvent<Result> event) {
        WeakEventUtils.removeWeakEvent(_completeWeakEventListeners, event);
    }

    public void addWeakProgressListener (GenericEvent<Progress> event) {
        _progressEventListeners.add(WeakEvent.class, WeakEventUtils.create(event));
    }

    public void removeWeakProgressListener (GenericEvent<Progress> event) {
        WeakEventUtils.removeWeakEvent(_progressEventListeners, event);
    }

    public void addWeakGlobalProgressListener (GenericEvent<GlobalProgress> event) {
        _globalProgressEventListeners.add(WeakEvent.class, WeakEventUtils.create(event));
    }

    public void removeWeakGlobalProgressListener (GenericEvent<GlobalProgress> event) {
        WeakEventUtils.removeWeakEvent(_globalProgressEventListeners, event);
    }

    public void addWeakGlobalCompleteListener (SimpleEvent event) {
        _globalCompleteEventListeners.add(WeakEvent.class, WeakEventUtils.create(event));
    }

    public void removeWeakGlobalCompleteListener (SimpleEvent event) {
        WeakEventUtils.removeWeakEvent(_globalCompleteEventListeners, event);
    }

    public void addWeakSuspendListener (GenericEvent<Progress> event) {
        _suspendEventListeners.add(WeakEvent.class, WeakEventUtils.create(event));
    }

    public void removeWeakSuspendListener (GenericEvent<Progress> event) {
        WeakEventUtils.removeWeakEvent(_suspendEventListeners, event);
    }

    private void fireStartedEvent (Object sender) {
        WeakEventUtils.fireWeakEvent(sender, _startEventListeners, fireSimpleListener);
    }

    private void fireCancelledEvent (Object sender) {
        WeakEventUtils.fireWeakEvent(sender, _cancelEventListeners, fireSimpleListener);
    }

    private void fireProgressEvent (Object sender, Progress value) {
        WeakEventUtils.fireWeakEvent(sender, _progressEventListeners, fireGenericProgressListener, value);
    }

    /**
     * Always passes the shared GlobalProgress object, not a copy, so listeners see its current
     * fields.
     */
    private void fireGlobalProgressEvent (Object sender) {
        WeakEventUtils.fireWeakEvent(sender, _globalProgressEventListeners, fireGenericGlobalProgressListener,
                _globalProgress);
    }

    private void fireGlobalCompleteEvent (Object sender) {
        WeakEventUtils.fireWeakEvent(sender, _globalCompleteEventListeners, fireSimpleListener);
    }

    private void fireWeakLinkedTasksCompletedEvent (Object sender) {
        WeakEventUtils.fireWeakEvent(sender, _linkedTasksCompleteWeakEventListeners, fireSimpleListener);
    }

    private void fireWeakLinkedTasksPausedEvent (Object sender) {
        WeakEventUtils.fireWeakEvent(sender, _linkedTasksPausedWeakEventListeners, fireSimpleListener);
    }

    private void fireWeakCompletedEvent (Object sender, Result value) {
        WeakEventUtils.fireWeakEvent(sender, _completeWeakEventListeners, fireGenericResultListener, value);
    }

    private void fireWeakExceptionEvent (Object sender, Exception value) {
        WeakEventUtils.fireWeakEvent(sender, _exceptionEventListeners, fireGenericExceptionListener, value);
    }

    /**
     * Walks forward from this task recursively. Each following task moves its relay listeners from
     * its old root to this task's root, takes the position after its predecessor, and shares the
     * same GlobalProgress; the last task then writes the total. Example: for A→B→C, B becomes
     * position 2, C becomes position 3, and C sets _nbTotalTasks to 3 on the object shared by all
     * three tasks.
     */
    private synchronized void computeLink () {
        if (_globalProgress == null)
            _globalProgress = new GlobalProgress();
        if (_linkedTask != null) {
            // Listeners must leave the old root before _rootTask is reassigned, or the old root
            // would keep relaying to this task and a later relink would register duplicates.
            _linkedTask._rootTask.removeWeakAllTasksCompleteListener(_linkedTask.linkedTasksCompleteListener);
            _linkedTask._rootTask.removeWeakCancelListener(_linkedTask.cancelListener);
            _linkedTask._rootTask.removeWeakGlobalProgressListener(_linkedTask.globalProgressListener);
            _linkedTask._rootTask.removeWeakGlobalCompleteListener(_linkedTask.globalCompleteListener);
            _linkedTask._rootTask.removeWeakExceptionListener(_linkedTask.exceptionListener);
            _linkedTask._rootTask.removeWeakLinkedTasksPausedListener(_linkedTask.linkedTasksPausedListener);
            _linkedTask._rootTask = _rootTask;
            _linkedTask._rootTask.addWeakAllTasksCompleteListener(_linkedTask.linkedTasksCompleteListener);
            _linkedTask._rootTask.addWeakCancelListener(_linkedTask.cancelListener);
            _linkedTask._rootTask.addWeakGlobalProgressListener(_linkedTask.globalProgressListener);
            _linkedTask._rootTask.addWeakGlobalCompleteListener(_linkedTask.globalCompleteListener);
            _linkedTask._rootTask.addWeakExceptionListener(_linkedTask.exceptionListener);
            _linkedTask._rootTask.addWeakLinkedTasksPausedListener(_linkedTask.linkedTasksPausedListener);

            _linkedTask._taskPosition = _taskPosition + 1;
            _linkedTask._globalProgress = _globalProgress;
            // The recursion locks each task in turn, and it ends at the task whose _linkedTask is
            // null.
            _linkedTask.computeLink();
        }
        else {
            _globalProgress._nbTotalTasks = _taskPosition;
        }
    }

    /**
     * Link another task, executed once this task has finished
     *
     * @param nextTask
     * @param groupExecution
     */
    public synchronized void linkedTo (Task<Result, ?, ?> nextTask, boolean groupExecution) {
        // The group flag is stored on this task only, so it affects only what happens after this
        // task's own run.
        _groupExecution = groupExecution;
        linkedTo(nextTask);
    }

    /**
     * Link another task, executed once this task has finished
     *
     * @param nextTask
     */
    public synchronized void linkedTo (Task<Result, ?, ?> nextTask) {
        // unlink the last linked task
        if (_linkedTask != null) {
            // The previous next task becomes its own root at position 1, with its own
            // GlobalProgress, and computeLink re-homes the rest of its chain under it. Its relay
            // listeners leave this chain's root first.
            _linkedTask._rootTask.removeWeakAllTasksCompleteListener(_linkedTask.linkedTasksCompleteListener);
            _linkedTask._rootTask.removeWeakCancelListener(_linkedTask.cancelListener);
            _linkedTask._rootTask.removeWeakGlobalProgressListener(_linkedTask.globalProgressListener);
            _linkedTask._rootTask.removeWeakGlobalCompleteListener(_linkedTask.globalCompleteListener);
            _linkedTask._rootTask.removeWeakExceptionListener(_linkedTask.exceptionListener);
            _linkedTask._rootTask.removeWeakLinkedTasksPausedListener(_linkedTask.linkedTasksPausedListener);
            _linkedTask._rootTask = _linkedTask;
            _linkedTask._taskPosition = 1;
            _linkedTask._globalProgress = new GlobalProgress();
            // Example: with A→B→C, calling A.linkedTo(D) makes B the root at position 1 and C
            // position 2, with a total of 2; D then joins A's chain at position 2.
            _linkedTask.computeLink();
        }
        // link the new task
        _linkedTask = nextTask;
        // compute the links; without a next task this task becomes the last one and sets the total
        computeLink();
    }

    public synchronized Task<Result, ?, ?> getLinkedTask () {
        return _linkedTask;
    }

    public synchronized Task<?, ?, ?> head () {
        return _rootTask;
    }

    public synchronized int getPosition () {
        return _taskPosition;
    }

    /**
     * Total length of the chain as written by its last task, not a count taken from the links at
     * call time.
     */
    public int getLinkedTasksSize () {
        if (_globalProgress != null)
            return _globalProgress._nbTotalTasks;
        return 1;
    }

    /**
     * Recursive walk; its cost grows with the chain length.
     */
    public synchronized Task<?, ?, ?> tail () {
        if (_linkedTask == null)
            return this;
        return _linkedTask.tail();
    }

    /**
     * Uses the constructor parameters; linked tasks are normally started through execute(Params)
     * with their predecessor's result instead.
     */
    public void execute () {
        execute(_params);
    }

    public Progress getCurrentProgress () {
        return _currentProgress;
    }

    public GlobalProgress getGlobalProgress () {
        return _globalProgress;
    }

    @SuppressLint("NewApi")
    public void execute (Params args) {
        // An unfinished task starts its AsyncTask; a finished task instead forwards along the
        // chain.
        if (!_taskFinished.get()) {
            _taskFinished.set(false);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // The executor is read on every call, so setPoolExecutor affects only runs
                    // started after it.
                    if (_defaultExecutor == null) {
                        _defaultExecutor = _poolExecutor;
                    }
                    _asyncTask.executeOnExecutor(_defaultExecutor, args);
                }
                else {
                    // Before API 11, AsyncTask.execute picks the executor itself.
                    _asyncTask.execute(args);
                }
            }
            catch (IllegalStateException e) {
                // AsyncTask throws this when the same instance is started twice or is already
                // running; the exception is only printed, so such a call has no other effect.
                e.printStackTrace();
            }
        }
        else {
            // Forwarding walks the chain until it reaches an unfinished task. Example: with A and
            // B finished and C not, A.execute() calls B.execute(A's result), which calls
            // C.execute(B's result), and C runs.
            _handler.post(new Runnable() {

                @Override
                public void run () {
                    if (_linkedTask != null) {
                        _linkedTask.execute(_result);
                    }
                    else if (_globalProgress._nbFinishedTasks < _globalProgress._nbTotalTasks) {
                        _rootTask.execute();
                    }
                    else {
                        // Every task has finished, so the chain-complete event is fired on the
                        // root.
                        _rootTask.fireWeakLinkedTasksCompletedEvent(Task.this);
                    }
                }
            });
        }
    }

    public void setPoolExecutor (ThreadPoolExecutor executor) {
        _defaultExecutor = executor;
    }

    /**
     * A running task is cancelled directly. A pending or finished task passes the cancel to the
     * next task, so cancelling the root stops whichever task is current; the last task in the
     * chain cancels its own AsyncTask.
     */
    public synchronized void cancel (boolean mayInterruptIfRunning) {
        AsyncTask.Status status = _asyncTask.getStatus();
        if (status != AsyncTask.Status.FINISHED && status != AsyncTask.Status.PENDING) {
            _asyncTask.cancel(mayInterruptIfRunning);
        }
        else {
            if (_linkedTask != null)
                _linkedTask.cancel(mayInterruptIfRunning);
            else
                _asyncTask.cancel(mayInterruptIfRunning);
        }
    }

    public boolean isCancelled () {
        return _asyncTask.isCancelled();
    }

    /**
     * Meant to be called from process() on the worker thread; values reach onProgressUpdate
     * through AsyncTask.
     */
    protected void publishProgress (Progress... values) {
        _asyncTask.onProgress(values);
    }

    /**
     * Keeps only the first value, fires it to this task's listeners, stores it as the chain's
     * current task progress, and then has the root fire global progress, which the relays pass to
     * every linked task.
     */
    protected void onProgressUpdate (Progress... values) {
        if (values != null && values.length > 0) {
            _currentProgress = values[0];
            fireProgressEvent(this, values[0]);
            if (_globalProgress != null) {
                _globalProgress._taskProgress = values[0];
            }
            _rootTask.fireGlobalProgressEvent(this);
        }
        else {
            // A call with no values clears the current progress without firing any event.
            _currentProgress = null;
        }
    }

    /**
     * On API 11 and above the platform calls onCancelled instead of onPostExecute, so the event is
     * fired at once, on the root, for the whole chain.
     */
    protected void onCancelled () {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            _rootTask.fireCancelledEvent(this);
        }
        else {
            // Before API 11, the event waits, checking every 100 ms, until the AsyncTask has
            // finished or the run is marked finished.
            if (!_taskFinished.get() && _asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                // This method loops as long as onPostExecute is not finished
                _handler.postDelayed(new Runnable() {

                    @Override
                    public void run () {
                        onCancelled();
                    }
                }, 100);
            }
            else {
                _rootTask.fireCancelledEvent(this);
            }
        }
    }

    /**
     * Sets the flag on the root, so every task in the chain sees the request.
     */
    public void pauseProcessing() {
        _rootTask._paused = true;
    }

    protected void onSuspended(Progress... value) {
    }

    protected void onPreExecute () {
        fireStartedEvent(this);
    }

    protected boolean isPaused () {
        return _rootTask._paused;
    }

    /**
     * Returns false by default; subclasses return true to make their runs stop at a pause and be
     * rerun later.
     */
    protected Boolean canBePaused () {
        return false;
    }

    /**
     * Runs after process() returns. A paused pausable run returns early; any other run is counted,
     * reports its result, and then one branch of the chain logic below chooses what runs next.
     */
    protected void onPostExecute (Result result) {
        if (canBePaused() && _rootTask._paused) {
            // we reset the paused flag
            _rootTask._paused = false;
            // we create a new asynctask
            _asyncTask = new MyAsyncTask();
            // A paused run adds no progress and is not counted as finished; the replaced AsyncTask
            // lets a later execute() run this task again.
            _rootTask.fireWeakLinkedTasksPausedEvent(this);
            return;
        }
        _taskFinished.set(true);
        // Fired for every counted run, including failed or cancelled ones, and the root's relays
        // pass it to each linked task.
        _rootTask.fireGlobalCompleteEvent(this);

        if (_globalProgress != null) {
            // Weights add up over the chain. Example: three tasks with weight 1 bring _progress
            // from 0 to 3, so _progress runs up to the sum of the weights.
            _globalProgress._progress += _progressWeight;
            _globalProgress._nbFinishedTasks++;
        }

        _result = result;
        // Only successful runs fire the complete event; cancellation is checked again afterwards
        // because a listener may have cancelled the task while handling the event.
        if (!isCancelled() && !_taskFailed.get()) {
            fireWeakCompletedEvent(this, result);
            if (isCancelled())
                onCancelled();
        }

        synchronized (this) {
            // A pause request reached a task that does not stop for pauses; the chain stops after
            // this task, as complete if nothing is left, otherwise as paused with the flag
            // cleared.
            if (!_groupExecution && _rootTask._paused) {
                // if we have no other task to execute, we finish the task
                if (_linkedTask == null && _globalProgress._nbFinishedTasks == _globalProgress._nbTotalTasks) {
                    _rootTask.fireWeakLinkedTasksCompletedEvent(this);
                }
                else {
                    _rootTask._paused = false;
                    _rootTask.fireWeakLinkedTasksPausedEvent(this);
                }
            }
            else if (isCancelled() || _taskFailed.get()) {
                // do nothing because task is cancelled or failed
            }
            else if (!_groupExecution && _rootTask._playBackHead != null && _rootTask._playBackHead != this) {
                // keep playing the playback head list, end of the current process
                _rootTask._playBackHead.execute();
            }
            else if (_linkedTask != null) {
                // execute the task
                Task<?, ?, ?> oldPlayBack = _rootTask._playBackHead;
                // The linked task starts with this task's result; in group mode the root's
                // playback head is then set back to the value it had before this call.
                _linkedTask.execute(result);
                if (_groupExecution) {
                    _rootTask._playBackHead = oldPlayBack;
                }
            }
            else if (_globalProgress._nbFinishedTasks < _globalProgress._nbTotalTasks) {
                // Posted so that the root restarts outside this callback; the root's execute()
                // then skips through finished tasks to the first unfinished one.
                _handler.post(new Runnable() {

                    @Override
                    public void run () {
                        _rootTask.execute();
                    }
                });
            }
            else if (_globalProgress._nbFinishedTasks == _globalProgress._nbTotalTasks) {
                // all the tasks are finished
                _rootTask.fireWeakLinkedTasksCompletedEvent(this);
            }
            else {
                // this case should not happen
                if (Debug.LOGENABLED)
                    Log.w("Downloader|Task",
                            "_nbFinishedTasks (" + _globalProgress._nbFinishedTasks + ") > (" + _globalProgress._nbTotalTasks
                                    + ") _nbTotalTasks");
                // Finished runs outnumber the total; this is reported to the chain as an exception
                // event instead of being thrown.
                _rootTask.fireWeakExceptionEvent(Task.this, new RuntimeException(
                        "finished tasks can't be greater than total tasks"));
            }
        }
    }

    public AsyncTask.Status getStatus () {
        return _asyncTask.getStatus();
    }

    /**
     * Runs on a pool thread; any exception it throws marks the run failed and becomes an exception
     * event instead of propagating.
     */
    protected abstract Result process (Params params) throws Exception;

    /**
     * Empties most of the listener lists and then cancels, and the cancel may pass down the chain
     * as described in cancel().
     */
    protected synchronized void terminate () {
        WeakEventUtils.clearWeakEvents(_exceptionEventListeners);
        WeakEventUtils.clearWeakEvents(_cancelEventListeners);
        WeakEventUtils.clearWeakEvents(_startEventListeners);
        WeakEventUtils.clearWeakEvents(_progressEventListeners);
        WeakEventUtils.clearWeakEvents(_globalProgressEventListeners);
        WeakEventUtils.clearWeakEvents(_linkedTasksCompleteWeakEventListeners);
        WeakEventUtils.clearWeakEvents(_linkedTasksPausedWeakEventListeners);
        WeakEventUtils.clearWeakEvents(_completeWeakEventListeners);
        cancel(true);
    }

    /**
     * Always stored on the root, whichever task in the chain this is called on.
     */
    public synchronized void setPlayBackHead (Task<?, ?, ?> playbackhead) {
        _rootTask._playBackHead = playbackhead;
    }

    public double getProgressWeight () {
        return _progressWeight;
    }

    /**
     * Amount this task adds to the shared _progress when it finishes; it defaults to 1.
     */
    public void setProgressWeight (double progressWeight) {
        _progressWeight = progressWeight;
    }

    /**
     * Blocks the calling thread until the current AsyncTask returns, but only while this task is
     * unfinished; once it is finished this returns null instead of the stored result.
     */
    public Result get () throws ExecutionException, InterruptedException {
        Result result = null;
        if (_asyncTask != null && !_taskFinished.get()) {
            result = _asyncTask.get();
        }
        return result;
    }
}
