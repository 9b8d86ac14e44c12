package androidx.work;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for WorkManager 1.0 (not served; the served 2.x needs androidx). Unique work runs in
 * this process on background threads: each request waits its initial delay, then its worker is
 * constructed with (application context, WorkerParameters) and run. REPLACE cancels the name's
 * unfinished requests (one already running finishes); APPEND starts the new request's delay when
 * the name's last request has finished, and cancels it if that one failed or was cancelled.
 * Like the real library it is initialized by an initializer that the manifest declares
 * (androidx.work.impl.WorkManagerInitializer). Work is not persisted: a new start of the app in
 * the same JVM (Robolectric starts one per test) takes the new application context and cancels
 * the previous start's pending work.
 */
public class WorkManager {
    private static WorkManager instance;

    private Context context;
    private final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(2, r -> {
        Thread thread = new Thread(r, "work-manager");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, List<Work>> uniqueWork = new HashMap<>();

    /** Called by WorkManagerInitializer when the app starts. */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new WorkManager();
        }
        instance.start(context.getApplicationContext());
    }

    public static synchronized WorkManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("WorkManager is not initialized: the manifest declares its initializer");
        }
        return instance;
    }

    private synchronized void start(Context context) {
        this.context = context;
        for (List<Work> works : uniqueWork.values()) {
            for (Work work : works) {
                cancel(work);
            }
        }
        uniqueWork.clear();
    }

    public synchronized void enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy policy, OneTimeWorkRequest request) {
        List<Work> works = uniqueWork.computeIfAbsent(uniqueWorkName, name -> new ArrayList<>());
        works.removeIf(work -> work.state == State.SUCCEEDED);
        Work work = new Work(request);
        if (policy == ExistingWorkPolicy.REPLACE) {
            for (Work old : works) {
                cancel(old);
            }
            works.clear();
        }
        Work last = works.isEmpty() ? null : works.get(works.size() - 1);
        works.add(work);
        if (last == null) {
            schedule(work);
        } else if (last.state == State.FAILED || last.state == State.CANCELLED) {
            cancel(work);
        } else {
            last.next = work;
        }
    }

    private enum State { ENQUEUED, RUNNING, SUCCEEDED, FAILED, CANCELLED }

    private static final class Work {
        final OneTimeWorkRequest request;
        volatile State state = State.ENQUEUED;
        ScheduledFuture<?> scheduled;
        Work next;

        Work(OneTimeWorkRequest request) {
            this.request = request;
        }
    }

    private void schedule(final Work work) {
        work.scheduled = executor.schedule(() -> run(work), work.request.initialDelayMillis, TimeUnit.MILLISECONDS);
    }

    private synchronized void cancel(Work work) {
        // Only work still waiting is cancelled here; WorkManager also stops a running worker and
        // drops its result.
        if (work.state == State.ENQUEUED) {
            work.state = State.CANCELLED;
            if (work.scheduled != null) {
                work.scheduled.cancel(false);
            }
            if (work.next != null) {
                cancel(work.next);
            }
        }
    }

    private void run(Work work) {
        Context appContext;
        synchronized (this) {
            if (work.state != State.ENQUEUED) {
                return;
            }
            work.state = State.RUNNING;
            appContext = context;
        }
        State end = State.FAILED;
        try {
            ListenableWorker worker = work.request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(appContext, new WorkerParameters(work.request.inputData));
            ListenableWorker.Result result = worker.startWork();
            Log.i("WorkManager", work.request.workerClass.getSimpleName() + " " + result.name);
            // Any returned Result, failure and retry included, ends the work as succeeded here, so
            // appended work runs next; in WorkManager a failure result fails the work and cancels
            // what is appended to it, and retry reschedules it.
            end = State.SUCCEEDED;
        } catch (Exception e) {
            Log.e("WorkManager", work.request.workerClass.getSimpleName() + " failed", e);
        }
        synchronized (this) {
            work.state = end;
            if (work.next != null) {
                if (end == State.SUCCEEDED) {
                    schedule(work.next);
                } else {
                    cancel(work.next);
                }
            }
        }
    }
}
