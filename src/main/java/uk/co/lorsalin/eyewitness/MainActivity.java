package uk.co.lorsalin.eyewitness;

import android.content.Intent;
import android.os.Bundle;

import dk.nodes.base.NBaseFragmentActivity;
import dk.nodes.controllers.NScreenParameters;
import dk.nodes.tasks.NAsyncAuthV2;
import dk.nodes.tasks.NAsyncV2;

import java.util.Locale;

import uk.co.lorsalin.eyewitness.util.api.ErrorHandler;
import uk.co.lorsalin.eyewitness.util.api.Webservice;
import uk.co.lorsalin.eyewitness.util.api.tasks.GetCategoriesTask;
import uk.co.lorsalin.eyewitness.util.api.tasks.GetMeTask;
import uk.co.lorsalin.eyewitness.util.api.tasks.GetStationsTask;
import uk.co.lorsalin.eyewitness.util.api.tasks.PostReportWithOfflineCheckTask;
import uk.co.lorsalin.eyewitness.util.model.Categories;
import uk.co.lorsalin.eyewitness.util.model.OfflineQueue;
import uk.co.lorsalin.eyewitness.util.model.Report;
import uk.co.lorsalin.eyewitness.util.model.StationList;
import uk.co.lorsalin.eyewitness.util.model.User;
import uk.co.lorsalin.eyewitness.util.notifications.UploadCompleteNotification;

/**
 * Start screen. Loads, one after the other, the translation (when outdated), the categories, the
 * stations and, for a logged-in user, the user; then sends the offline reports and opens the main
 * screen with this intent's extras, so deep links reach it. A connection error offers a retry of
 * the step that failed.
 */
public class MainActivity extends NBaseFragmentActivity {

    private static final int STEP_TRANSLATION = 0;
    private static final int STEP_CATEGORIES = 1;
    private static final int STEP_STATIONS = 2;
    private static final int STEP_USER = 3;
    private static final int STEP_DONE = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        Webservice.getInstance().setLanguageHeader(Locale.getDefault());
        Webservice.getInstance().setScreenSizeHeaders(NScreenParameters.screenWidth);

        load(STEP_TRANSLATION);
    }

    private void load(final int step) {
        // A step finishing after the user left the screen goes no further.
        if (isFinishing()) return;

        switch (step) {
            case STEP_TRANSLATION:
                if (!App.data.isTranslationOutdated()) {
                    load(STEP_CATEGORIES);
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final int code = Webservice.getInstance().getTranslation();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 997 is a failed request. Any other failure keeps the current
                                // translation and goes on.
                                if (code == 997)
                                    onConnectionError(step);
                                else
                                    load(STEP_CATEGORIES);
                            }
                        });
                    }
                }).start();
                break;

            case STEP_CATEGORIES:
                // An error keeps the categories already known.
                new GetCategoriesTask(new StepListener<Categories>(step, STEP_STATIONS)).execute();
                break;

            case STEP_STATIONS:
                new GetStationsTask(new StepListener<StationList>(step, STEP_USER) {
                    @Override
                    public void onError(int code) {
                        onStationsError(code);
                    }
                }).execute();
                break;

            case STEP_USER:
                if (!App.data.getUser().isLoggedIn()) {
                    load(STEP_DONE);
                    return;
                }
                // GetMeTask updates the current user itself. When it fails, the stored user is
                // kept as it is.
                new GetMeTask(new StepListener<User>(step, STEP_DONE)).execute();
                break;

            default:
                openMainScreen();
                break;
        }
    }

    /**
     * Goes on to the next step after a success or an error, and offers a retry of this step when
     * it cannot connect. A 401 counts as an error.
     */
    private class StepListener<T> implements NAsyncAuthV2.NAsyncWithAuthenticationListener<T> {
        private final int step;
        private final int next;

        StepListener(int step, int next) {
            this.step = step;
            this.next = next;
        }

        @Override
        public void onSuccess(T result) {
            load(next);
        }

        @Override
        public void onError(int code) {
            load(next);
        }

        @Override
        public void onUnAuthorized(int code) {
            onError(code);
        }

        @Override
        public void onConnectionError(int code) {
            MainActivity.this.onConnectionError(step);
        }

        @Override
        public void onAlways() {
        }
    }

    private void onConnectionError(final int step) {
        ErrorHandler.onAPIConnectionError(this, false, new ErrorHandler.OnRetryDialogListener() {
            @Override
            public void onRetry() {
                load(step);
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    /**
     * The app can do without fresh stations, not without any.
     */
    private void onStationsError(int code) {
        if (App.data.getStations().size() > 0) {
            load(STEP_USER);
        } else {
            ErrorHandler.onError(this, false, code, new ErrorHandler.OnOkDialogListener() {
                @Override
                public void onOk() {
                    load(STEP_STATIONS);
                }
            });
        }
    }

    private void openMainScreen() {
        App.getInstance().saveDataAsync();

        OfflineQueue queue = App.getInstance().getOfflineQueue();
        if (!queue.isEmpty()) {
            UploadCompleteNotification.maxCount = queue.size();
            sendOfflineReport(0, queue.size());
        }

        Intent intent = new Intent(this, MainFragmentActivity.class);
        if (getIntent().getExtras() != null)
            intent.putExtras(getIntent().getExtras());
        startActivity(intent);
        finish();
    }

    /**
     * Sends the queued reports one at a time, outliving this screen, each tried once a start. The
     * task puts a report back on the queue when it cannot connect, so each is taken off first; the
     * rest then wait for the next start. A report the service refuses goes back to the queue's end.
     */
    private static void sendOfflineReport(final int sent, final int left) {
        final OfflineQueue queue = App.getInstance().getOfflineQueue();
        if (queue.isEmpty() || left == 0) return;

        final Report report = queue.pop();
        App.getInstance().saveOfflineQueueAsync();

        new PostReportWithOfflineCheckTask(report, new NAsyncV2.NAsyncListener<String>() {
            @Override
            public void onSuccess(String result) {
                new UploadCompleteNotification(App.getInstance(), report, sent + 1);
                sendOfflineReport(sent + 1, left - 1);
            }

            @Override
            public void onError(int code) {
                queue.add(report);
                App.getInstance().saveOfflineQueueAsync();
                sendOfflineReport(sent, left - 1);
            }

            @Override
            public void onConnectionError(int code) {
            }

            @Override
            public void onAlways() {
            }
        }).execute();
    }
}
