// Stand-in for the nodes framework's dk.nodes.tasks.NAsyncV2: runs a web service call, its parsing
// and setData off the UI thread, then tells the listener on the main thread how it went.
package dk.nodes.tasks;

import android.os.Handler;
import android.os.Looper;

import dk.nodes.utils.NLog;
import dk.nodes.webservice.NWebserviceConstants;
import dk.nodes.webservice.models.NResponse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public abstract class NAsyncV2<T> {

    /** Code passed to onConnectionError when the call throws (same code as Webservice uses). */
    public static final int CONNECTION_ERROR = 997;
    /** Code passed to onError when a 2xx answer cannot be parsed (same code as Webservice uses). */
    public static final int PARSE_ERROR = 998;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "NAsync");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * All four are called on the main thread; onAlways comes last, after whichever of the others
     * was called.
     */
    public interface NAsyncListener<T> {
        void onSuccess(T result);

        void onError(int code);

        void onConnectionError(int code);

        void onAlways();
    }

    protected final NAsyncListener<T> listener;
    private volatile boolean cancelled;
    private Future<?> future;

    public NAsyncV2(NAsyncListener<T> listener) {
        this.listener = listener;
    }

    protected abstract NResponse doWebserviceCall() throws Exception;

    protected abstract T doParsing(NResponse response) throws Exception;

    protected abstract void setData(T data) throws Exception;

    public void execute() {
        future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                runInBackground();
            }
        });
    }

    /** After this no listener method is called. */
    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        return future != null && future.cancel(mayInterruptIfRunning);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    private void runInBackground() {
        final NResponse response;
        try {
            response = doWebserviceCall();
        } catch (Exception e) {
            NLog.e(e);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onConnectionError(CONNECTION_ERROR);
                }
            });
            return;
        }

        final int code = response.getResponseCode();
        if (!NWebserviceConstants.isApiSuccess(code)) {
            post(new Runnable() {
                @Override
                public void run() {
                    onErrorCode(code);
                }
            });
            return;
        }

        final T result;
        try {
            result = doParsing(response);
            setData(result);
        } catch (Exception e) {
            NLog.e(e);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(PARSE_ERROR);
                }
            });
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
    }

    /** Called on the main thread for a non-2xx answer. */
    protected void onErrorCode(int code) {
        listener.onError(code);
    }

    private void post(final Runnable outcome) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cancelled)
                    return;
                outcome.run();
                listener.onAlways();
            }
        });
    }
}
