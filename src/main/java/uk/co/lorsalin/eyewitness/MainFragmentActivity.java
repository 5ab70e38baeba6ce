/*
 * Hosts the app's fragments in one content container and handles navigation, login and location
 * updates. On first creation it adds the feed. Intent extras can then push a feed with a saved
 * state, a report's details or the badges screen on top of it. Later screens are pushed by
 * replaceFragment or addFragment, and onBackPressed pops them. It also builds a GoogleApiClient
 * for fused location. Each fix is stored in App.lastLocation, the stations are re-sorted by
 * nearest, and a local broadcast is sent. Updates are requested in onResume or onConnected and
 * removed in onPause.
 */
package uk.co.lorsalin.eyewitness;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import dk.nodes.base.NBaseFragment;
import dk.nodes.base.NBaseFragmentActivity;
import dk.nodes.controllers.analytics.NGoogleAnalytics;
import dk.nodes.controllers.versionsandcrashes.NVersionAndCrash;
import dk.nodes.utils.NLog;
import dk.nodes.utils.NQuitToaster;

import org.apache.commons.lang3.StringUtils;

import uk.co.lorsalin.eyewitness.dialogs.LoginDialogFragment;
import uk.co.lorsalin.eyewitness.fragments.badges.BadgesFragment;
import uk.co.lorsalin.eyewitness.fragments.feed.FeedFragment;
import uk.co.lorsalin.eyewitness.fragments.reportdetails.FeedDetailFragment;
import uk.co.lorsalin.eyewitness.util.model.Constants;
import uk.co.lorsalin.eyewitness.util.model.Data;
import uk.co.lorsalin.eyewitness.util.model.Translation;

/**
 * Fragment container activity
 */

public class MainFragmentActivity extends NBaseFragmentActivity {

    /**
     * Used as the log prefix, for example "… replaceFragment" in the catch blocks.
     */
    private String TAG = MainFragmentActivity.class.getName();
    /**
     * Set in every onCreate, so getInstance returns the most recently created activity, or null
     * before any has been created.
     */
    private static MainFragmentActivity instance;
    /**
     * Container id used by every fragment transaction and lookup here; onCreate sets it before
     * applyFirstFragment runs.
     */
    protected int fragmentResource;
    /**
     * True from onSaveInstanceState until the next onResume or onCreate. onBackPressed checks it
     * so it never pops the back stack after state was saved, which the support FragmentManager
     * rejects with an IllegalStateException.
     */
    private boolean savingInstance = false;
    protected GoogleApiClient mGoogleApiClient;
    /**
     * The same instance must be passed to requestLocationUpdates and removeLocationUpdates, or
     * removal would not match the registered listener.
     */
    LocationListener locListener;

    public static MainFragmentActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onResume calls checkForEverything, so any update dialog already has
        // translated strings, fonts and the custom layout.
        initNVersion();
        savingInstance = false;
        instance = this;
        setContentView(R.layout.activity_main);
        fragmentResource = R.id.content_frame;

        // The feed added here has no back-stack entry, so pressing back from it reaches the quit
        // toaster rather than leaving an empty container. A recreated activity gets its fragments
        // and back stack back from the saved state, so none are added again.
        if (savedInstanceState == null)
            applyFirstFragment();
        // The extras only act on a fresh start. The report-id and badges branches are exclusive,
        // but the feed-state branch is not. With both BUNDLE_FEED_STATE and BUNDLE_REPORT_ID the
        // stack becomes: initial feed, stated feed, report detail, and back returns to the stated
        // feed.
        if (savedInstanceState == null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(Constants.BUNDLE_FEED_STATE)) {
                FeedFragment.FeedState state = (FeedFragment.FeedState) getIntent().getExtras().getSerializable(Constants.BUNDLE_FEED_STATE);

                Bundle bundle = new Bundle();
                bundle.putSerializable(Constants.BUNDLE_FEED_STATE, state);

                replaceFragment(new FeedFragment(), bundle, FeedFragment.class.getName());
            }
            if (getIntent().getExtras().containsKey(Constants.BUNDLE_REPORT_ID)) {
                int reportId = getIntent().getExtras().getInt(Constants.BUNDLE_REPORT_ID);
                Bundle bundle = new Bundle();
                bundle.putSerializable(Constants.BUNDLE_REPORT_ID, reportId);
                replaceFragment(new FeedDetailFragment(), bundle, FeedDetailFragment.class.getName());
            } else if (getIntent().getExtras().containsKey(Constants.BUNDLE_BADGES_DEEPLINK)) {
                replaceFragment(new BadgesFragment(), null, BadgesFragment.class.getName());
            }
        }

        // Creates the client and starts connecting. onConnected then registers for updates and
        // pushes the last known location.
        buildGoogleApiClient();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop disconnects, so each start reconnects. The connection callback re-registers
        // location updates.
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // State saved earlier no longer blocks back navigation once the activity is resumed.
        savingInstance = false;
        //Check for update
        NVersionAndCrash.getInstance().checkForEverything(this, App.getInstance().HOCKEY_API);

        //GA
        NGoogleAnalytics.onStart(mActivity);

        //GPS
        if (mGoogleApiClient != null) {
            // onPause removes updates. If the client is still connected they are re-requested here
            // every 5000 ms. Otherwise connecting leads to onConnected, which requests them.
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient,
                        LocationRequest.create().setInterval(5000),
                        locListener);
            } else {
                mGoogleApiClient.connect();
            }
        } else {
            buildGoogleApiClient();
        }
    }

    /**
     * The class-name tag lets the feed be found with findFragmentByTag.
     */
    private void applyFirstFragment(){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(fragmentResource, new FeedFragment(), FeedFragment.class.getName());
        ft.commit();
    }

    @Override
    protected void onPause() {
        // Mirrors the request in onResume or onConnected, so no location callbacks arrive while
        // paused.
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, locListener);

        // Local data is persisted on every pause, not only on exit.
        App.getInstance().saveDataAsync();
        super.onPause();
    }

    @Override
    protected void onStop() {
        NGoogleAnalytics.onStop(mActivity);
        // Runs after onPause has removed updates. onStart reconnects.
        if(mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savingInstance = true;
    }

    public boolean requiresLogin() {
        return requiresLogin(null);
    }

    /**
     * Returns true and opens the login dialog when no user is logged in, so callers continue only
     * on false. A null listener means no completion callback.
     */
    public boolean requiresLogin(LoginDialogFragment.OnLoginCompletedListener mOnLoginCompletedListener) {
        if (!App.data.getUser().isLoggedIn()) {
            showLoginDialog(mOnLoginCompletedListener);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes the stored user and replaces App.data with an empty Data before saving. Because of
     * that order, the save writes the emptied data. MainActivity is then started with
     * FLAG_ACTIVITY_CLEAR_TOP and this activity finishes.
     */
    public void logout() {
        getSharedPreferences(Constants.SHARED_PREFS, MODE_PRIVATE)
                .edit()
                .remove(Constants.PREFS_USER)
                .commit();

        //Clear loaded data
        App.data = new Data();

        //Clear local data
        App.getInstance().saveDataAsync();

        //Open app in main
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void showLoginDialog() {
        showLoginDialog(null);
    }

    public void showLoginDialog(LoginDialogFragment.OnLoginCompletedListener mOnLoginCompletedListener) {
        LoginDialogFragment mLoginDialogFragment = new LoginDialogFragment();

        // The dialog keeps its default listener when none is passed.
        if (mOnLoginCompletedListener != null)
            mLoginDialogFragment.setOnLoginCompletedListener(mOnLoginCompletedListener);

        mLoginDialogFragment.show(getSupportFragmentManager(), LoginDialogFragment.class.getName());
    }

    /*****************
     * FRAGMENT METHODS
     ******************/
    public void replaceFragment(NBaseFragment newFragment, Bundle data, String transactionName) {
        // Arguments are only set when data is given. A null, empty or whitespace name falls back
        // to the fragment's class name as the back-stack entry. Any exception is logged and
        // swallowed, so the new screen simply doesn't appear.
        try {
            if (data != null) {
                newFragment.setArguments(data);
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The first pair animates the push and the second pair the pop, so back slides the
            // other way.
            ft.setCustomAnimations(R.anim.transition_in_from_right, R.anim.transition_out_to_left, R.anim.transition_in_from_left, R.anim.transition_out_to_right);
            ft.replace(fragmentResource, newFragment);
            ft.addToBackStack(StringUtils.isBlank(transactionName)?newFragment.getClass().getName():transactionName);
            ft.commit();
        } catch (Exception e) {
            NLog.e(TAG + " replaceFragment", e);
        }
    }

    /**
     * Like replaceFragment, but the current fragment stays in the container underneath.
     * findFragmentById returns the last one added, so getFragmentOnTop and onBackPressed still see
     * the new one.
     */
    public void addFragment(NBaseFragment newFragment, Bundle data, String transactionName) {
        try {
            if (data != null) {
                newFragment.setArguments(data);
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.transition_in_from_right, R.anim.transition_out_to_left, R.anim.transition_in_from_left, R.anim.transition_out_to_right);
            ft.add(fragmentResource, newFragment);
            ft.addToBackStack(StringUtils.isBlank(transactionName)?newFragment.getClass().getName():transactionName);
            ft.commit();
        } catch (Exception e) {
            NLog.e(TAG + " addFragment", e);
        }
    }

    @Override
    public void onBackPressed() {

        FragmentManager manager = getSupportFragmentManager();
        // Back-stack entries exist only for screens pushed after the initial feed. With none, back
        // goes to the quit toaster.
        if (manager.getBackStackEntryCount() > 0) {

            NBaseFragment mFragment = (NBaseFragment) manager.findFragmentById(fragmentResource);
            // The top fragment gets first say. If onBackClicked returns true it has handled back
            // itself. If no fragment is found, back does nothing.
            if (mFragment != null && !mFragment.onBackClicked() && !savingInstance) {
                manager.popBackStack();
            }
        } else {
            NQuitToaster.getInstance().onBackClicked(getBaseContext());
        }
    }

    protected void initNVersion() {
        // The strings are passed to setStrings in the order header, update, forced update, Google
        // Play text, no, what's new.
        Translation translation = App.getInstance().getTranslation();

        NVersionAndCrash.getInstance().getOptions().setStrings(
                translation.utilUpdateHeader,
                translation.utilUpdate,
                translation.utilUpdateForce,
                translation.utilUpdateGooglePlayText,
                translation.utilNo,
                translation.utilNewInVersion);
        NVersionAndCrash.getInstance().getOptions().setFonts(App.bold, App.regular, App.bold);
        NVersionAndCrash.getInstance().getOptions().setCustomTheme(R.layout.dialog_nversion);
    }

    public NBaseFragment getFragmentOnTop() {
        FragmentManager manager = getSupportFragmentManager();
        // The cast assumes every fragment in the container is an NBaseFragment. The result is null
        // when the container is empty.
        return (NBaseFragment) manager.findFragmentById(fragmentResource);
    }

    public void popBackStack() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Each call replaces both the listener and the client. Location updates are only removed
     * through the listener and client currently held.
     */
    protected synchronized void buildGoogleApiClient() {

        locListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                NLog.i(TAG, "LocationServices onLocationChanged " + location);
                // The value is stored even when null, so a null last-known location clears the
                // previous fix. Sorting and the broadcast only happen for a non-null fix.
                App.lastLocation = location;
                if(App.lastLocation != null){
                    if(App.data != null && App.data.getStations() != null)
                        App.data.getStations().sortByNearest();

                    // Sent through LocalBroadcastManager, so only receivers inside this app hear
                    // BROADCAST_LOCATION_CHANGED.
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent(Constants.BROADCAST_LOCATION_CHANGED));
                }

            }
        };

        GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                NLog.i(TAG, "LocationServices onConnected");
                // Updates arrive every 5000 ms. The getLastLocation call that follows gives
                // screens a position at once instead of waiting for the first update.
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient,
                        LocationRequest.create().setInterval(5000),
                        locListener);

                //Set first
                locListener.onLocationChanged(LocationServices.FusedLocationApi.getLastLocation(
                        mGoogleApiClient));
            }

            @Override
            public void onConnectionSuspended(int cause) {
                // Only logged; nothing is re-requested here.
                NLog.e(TAG, "location - onConnectionSuspended " + cause);
            }
        };


        GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                // Only logged, so App.lastLocation keeps whatever value it had.
                NLog.e(TAG, "location - onConnectionFailed " + connectionResult.toString());
            }
        };

        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();
    }

}
