/*
 * Shows a list of reports in one of two modes, a chosen station's feed or the signed-in user's own
 * reports, by swapping one ListView between two adapters that wrap two lists. Pull-to-refresh,
 * scrolling to the end, a filter submit, picking a station in the toolbar search, switching modes
 * and the first location broadcast all end in refreshFeed, which dispatches on feedState. Each
 * load sends the id of the last visible row as a paging cursor, or -1 at the top or after a
 * station change, and its success callback either replaces or appends to the list. Per-mode
 * loading flags keep the scroll listener from starting a second load while one is running.
 * setFragment relies on the views and toolbar that initResources sets up.
 */
package uk.co.lorsalin.eyewitness.fragments.feed;

import android.animation.LayoutTransition;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.internal.widget.TintButton;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import dk.nodes.controllers.NKeyboardController;
import dk.nodes.controllers.analytics.NGoogleAnalytics;
import dk.nodes.controllers.font.NFontContainer;
import dk.nodes.tasks.NAsyncV2;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.MainFragmentActivity;
import uk.co.lorsalin.eyewitness.R;
import uk.co.lorsalin.eyewitness.adapters.FeedAdapter;
import uk.co.lorsalin.eyewitness.adapters.StationsCursorAdapter;
import uk.co.lorsalin.eyewitness.base.BaseFragment;
import uk.co.lorsalin.eyewitness.dialogs.FeedFilterDialogFragment;
import uk.co.lorsalin.eyewitness.dialogs.LoginDialogFragment;
import uk.co.lorsalin.eyewitness.fragments.CreateReportFragment;
import uk.co.lorsalin.eyewitness.fragments.badges.BadgesFragment;
import uk.co.lorsalin.eyewitness.fragments.reportdetails.FeedDetailFragment;
import uk.co.lorsalin.eyewitness.util.api.ErrorHandler;
import uk.co.lorsalin.eyewitness.util.api.tasks.GetFeedByStationIdTask;
import uk.co.lorsalin.eyewitness.util.api.tasks.GetMyFeedTask;
import uk.co.lorsalin.eyewitness.util.model.Constants;
import uk.co.lorsalin.eyewitness.util.model.Report;
import uk.co.lorsalin.eyewitness.util.model.Station;

/**
 * Registers itself as the swipe-refresh listener and as the filter dialog's submit listener, so
 * both gestures lead to the same refreshFeed path.
 */
public class FeedFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, FeedFilterDialogFragment.OnFilterSubmitListener {

    public static final String TAG = FeedFragment.class.getSimpleName();
    private SwipeRefreshLayout srl;
    private Toolbar toolbar;
    private SearchView searchView;
    /**
     * The text field inside the SearchView, looked up by id so its hint colour, font and IME
     * options can be set directly.
     */
    private SearchView.SearchAutoComplete searchText;
    private MenuItem searchItem;
    /**
     * Suggestions adapter; populateAdapter swaps in a new filtered cursor as the query changes.
     */
    private StationsCursorAdapter mAdapter;

    /**
     * Selects which list and adapter are shown, which loader refreshFeed runs and which loading
     * flag isLoadingNewData reports.
     */
    public enum FeedState { STATION_FEED, MY_FEED }

    private ListView list;
    /**
     * Both adapters stay alive across mode switches, so each keeps its loaded pages when the user
     * flips between tabs.
     */
    private FeedAdapter fullFeedAdapter;
    private FeedAdapter userFeedAdapter;
    private TextSwitcher mSwitcher;
    private TextView mSwitcherTextView;

    private LinearLayout emptyView;
    private TextView emptyTv;

    private TintButton makeReportBtn;
    private Button myReportsBtn;
    private Button feedBtn;

    private FeedState feedState = FeedState.STATION_FEED;
    /**
     * Set true right after a load task is started and cleared in its callbacks; the scroll
     * listener reads these through isLoadingNewData to avoid overlapping loads.
     */
    private boolean loadingStationsFeed = false;
    private boolean loadingMyFeed;
    /**
     * Only the first location broadcast moves the current station to the nearest one and reloads;
     * later broadcasts just update the station label.
     */
    private boolean locationFound = false;

    /**
     * The adapters wrap these same list instances, so the load callbacks fill them in place and
     * then call notifyDataSetChanged.
     */
    private ArrayList<Report> fullFeedList = new ArrayList<Report>();
    private ArrayList<Report> userFeedList = new ArrayList<Report>();

    @Override
    public int getLayoutResource() { return R.layout.fragment_main; }

    @Override
    public void onDestroy() {
        // Removes the receiver registered in initResources so the LocalBroadcastManager stops
        // delivering location broadcasts to this fragment.
        if (locationChangedReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationChangedReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void initResources(View v) {
        srl = (SwipeRefreshLayout) v.findViewById(R.id.srl);
        srl.setOnRefreshListener(this);
        srl.setColorSchemeColors(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorAccent));

        list = (ListView) v.findViewById(R.id.main_lv);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle b = new Bundle();
                // Reads the row from whatever adapter the list currently has, so a tap resolves
                // against the feed that is on screen; the report travels to the detail screen as a
                // serializable bundle entry.
                b.putSerializable(Constants.BUNDLE_REPORT, (Report) list.getAdapter().getItem(position));
                getMainFragmentActivity().replaceFragment(new FeedDetailFragment(), b, FeedDetailFragment.class.getName());
            }
        });

        fullFeedAdapter = new FeedAdapter(getActivity(), fullFeedList);
        userFeedAdapter = new FeedAdapter(getActivity(), userFeedList);
        // The station feed is attached first; setFeedState later attaches the adapter for the
        // state restored in setFragment.
        list.setAdapter(fullFeedAdapter);

        list.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging is checked only after scrolling stops, not on every frame.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // With threshold 0 a load starts only once the last row is visible: with 20
                    // rows the last visible position must reach 19. On an empty list both sides
                    // are -1, so an idle scroll also starts a load.
                    int threshold = 0;
                    if (list.getLastVisiblePosition() >= list.getCount() - 1 - threshold && !isLoadingNewData()) {
                        refreshFeed();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // List position is not needed
            }
        });

        mSwitcher = (TextSwitcher) parentView.findViewById(R.id.main_current_station_tsw);
        // The factory builds each TextView the switcher fades between; every call overwrites
        // mSwitcherTextView, so that field holds the most recently made one.
        mSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                mSwitcherTextView = new TextView(getActivity());
                mSwitcherTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                mSwitcherTextView.setGravity(Gravity.CENTER);
                mSwitcherTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_medium_search_primary, 0);
                NFontContainer.setFont(App.regular, mSwitcherTextView);
                return mSwitcherTextView;
            }
        });

        emptyView = (LinearLayout) v.findViewById(R.id.main_empty_ll);
        emptyTv = (TextView) v.findViewById(R.id.main_empty_tv);

        feedBtn = (Button) v.findViewById(R.id.main_nav_feed_btn);
        makeReportBtn = (TintButton) v.findViewById(R.id.main_nav_report_btn);
        myReportsBtn = (Button) v.findViewById(R.id.main_nav_my_btn);

        NFontContainer.setFont(App.regular, emptyTv, feedBtn, makeReportBtn, myReportsBtn);

        // Visible labels come from the app's translation object, not from string resources.
        emptyTv.setText(App.getInstance().getTranslation().feedEmptyBackgroundText);
        feedBtn.setText(App.getInstance().getTranslation().feedTabsFeedButton);
        makeReportBtn.setText(App.getInstance().getTranslation().feedTabsMakeAReportButton);
        myReportsBtn.setText(App.getInstance().getTranslation().feedTabsMyReportsButton);

        // Tapping the station label expands the toolbar search so the user can pick another
        // station.
        mSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.menu_feed_search).getActionView();
                searchView.setIconified(false);
            }
        });

        feedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFeedState(FeedState.STATION_FEED);
            }
        });

        makeReportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreateReport();
            }
        });

        myReportsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMyReports();
            }
        });

        initToolbar();

        // Registered here and removed only in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(locationChangedReceiver,
                new IntentFilter(Constants.BROADCAST_LOCATION_CHANGED));

    }

    private void initToolbar() {
        toolbar = (Toolbar) parentView.findViewById(R.id.main_toolbar);
        toolbar.inflateMenu(R.menu.menu_feed);
        // A non-empty title makes the Toolbar create its title TextView, so the loop below finds
        // it and applies the font.
        toolbar.setTitle(" ");

        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof TextView)
                NFontContainer.setFont(App.regular, (TextView) v);
        }

        toolbar.setLogo(R.drawable.logo_lorsalin);
        toolbar.setNavigationIcon(R.drawable.icon_user_secondary);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBadgesFragment();
            }
        });


        // Suggestion rows hold the station id, name and code at indexes 0, 1 and 2;
        // onSuggestionClick reads name and code back by those indexes, and _id is the column
        // CursorAdapter needs.
        String[] columns = new String[]{"_id", "text", "text"};

        // One array is reused for each row because addRow copies its values into the cursor.
        Object[] temp = new Object[]{0, "default", "code"};

        MatrixCursor cursor = new MatrixCursor(columns);

        for (int i = 0; i < App.data.getStations().size(); i++) {
            temp[0] = (long) App.data.getStations().get(i).getId();
            temp[1] = App.data.getStations().get(i).getName();
            temp[2] = App.data.getStations().get(i).getCode();
            cursor.addRow(temp);
        }

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        searchItem = toolbar.getMenu().findItem(R.id.menu_feed_search);
        // The search item starts hidden; setFeedState makes it visible only in the station feed.
        searchItem.setEnabled(false);
        searchItem.setVisible(false);

        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchText.setThreshold(0);
        searchText.setHintTextColor(getResources().getColor(R.color.colorTextPrimaryDisabled));
        searchText.setImeOptions(65536);
        NFontContainer.setFont(App.regular, searchText);
        searchView.setQueryHint(App.data.getTranslation().feedSearchHint);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // The first cursor lists every station; typing narrows it through populateAdapter.
        mAdapter = new StationsCursorAdapter(getActivity(), cursor);
        searchView.setSuggestionsAdapter(mAdapter);
        searchView.setSubmitButtonEnabled(false);
        searchView.setIconifiedByDefault(true);

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                // Returning true marks the highlight as handled, so moving over suggestions does
                // not rewrite the query text.
                return true;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // Fills the query with the chosen station's name (column 1), collapses the search,
                // resolves the station from its code (column 2) and loads that station's feed.
                Cursor cursor = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
                // Passing true submits the query, which runs onQueryTextSubmit and collapses the
                // view.
                searchView.setQuery(cursor.getString(1), true);
                searchView.setIconified(true);
                Station station = App.data.getStations().getStationFromCode(cursor.getString(2));
                NGoogleAnalytics.trackView(getActivity(), "Station search");
                refreshFeed(station);
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                searchView.setIconified(true);
                // Returning false leaves the submit to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each keystroke rebuilds the suggestion cursor from the full station list.
                populateAdapter(s);
                return true;
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_feed_filter:
                        // The dialog reports back through onFilterSubmit on this fragment.
                        FeedFilterDialogFragment mFeedFilterDialogFragment = new FeedFilterDialogFragment();
                        mFeedFilterDialogFragment.setOnFilterSubmitListener(FeedFragment.this);
                        mFeedFilterDialogFragment.show(getChildFragmentManager(), FeedFilterDialogFragment.class.getName());
                        break;
                    // The search item opens through its action view, so the click needs no
                    // handling here.
                    case R.id.menu_feed_search:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * When requiresLogin returns false the report screen opens; otherwise the listener handed to
     * it re-enters this method once login completes, so the check runs again and the action
     * resumes.
     */
    private void onCreateReport() {

        LoginDialogFragment.OnLoginCompletedListener mOnLoginCompletedListener = new LoginDialogFragment.OnLoginCompletedListener() {
            @Override
            public void onLoginCompleted() {
                onCreateReport();
            }
        };

        if (!((MainFragmentActivity) getActivity()).requiresLogin(mOnLoginCompletedListener)) {
            ((MainFragmentActivity) getActivity()).replaceFragment(new CreateReportFragment(), null, CreateReportFragment.class.getName());
        }


    }

    /**
     * Same login pattern as onCreateReport: the user's feed is shown only after requiresLogin
     * returns false, and login completion re-enters this method.
     */
    private void onMyReports() {

        LoginDialogFragment.OnLoginCompletedListener mOnLoginCompletedListener = new LoginDialogFragment.OnLoginCompletedListener() {
            @Override
            public void onLoginCompleted() {
                onMyReports();
            }
        };

        if (!((MainFragmentActivity) getActivity()).requiresLogin(mOnLoginCompletedListener)) {
            setFeedState(FeedState.MY_FEED);
        }

    }

    /**
     * Checks the login state directly and, when logged out, shows the login dialog with a listener
     * that retries opening the badges screen.
     */
    private void openBadgesFragment() {
        if (App.data.getUser().isLoggedIn()) {
            getMainFragmentActivity().replaceFragment(new BadgesFragment(), null, BadgesFragment.class.getName());
        } else {
            LoginDialogFragment.OnLoginCompletedListener mOnLoginCompletedListener = new LoginDialogFragment.OnLoginCompletedListener() {
                @Override
                public void onLoginCompleted() {
                    openBadgesFragment();
                }
            };
            getMainFragmentActivity().showLoginDialog(mOnLoginCompletedListener);
        }
    }

    public Toolbar getToolbar() { return toolbar; }

    /**
     * The active tab's button is disabled and the other enabled; the search item and the station
     * label row are shown only for the station feed. Layout animations are attached only when the
     * target adapter already has rows. Every call, even with an unchanged state, ends in a new
     * load.
     */
    public void setFeedState(FeedState feedState) {
        this.feedState = feedState;
        switch (feedState) {
            case STATION_FEED:
                NGoogleAnalytics.trackView(getActivity(), "Feed");
                feedBtn.setEnabled(false);
                myReportsBtn.setEnabled(true);
                toolbar.getMenu().findItem(R.id.menu_feed_search).setVisible(true);
                ((ViewGroup) mSwitcher.getParent()).setVisibility(View.VISIBLE);
                if (fullFeedAdapter.getCount() > 0) list.setLayoutTransition(new LayoutTransition());
                else list.setLayoutTransition(null);
                list.setAdapter(fullFeedAdapter);
                break;
            case MY_FEED:
                NGoogleAnalytics.trackView(getActivity(), "My reports");
                feedBtn.setEnabled(true);
                myReportsBtn.setEnabled(false);
                toolbar.getMenu().findItem(R.id.menu_feed_search).setVisible(false);
                ((ViewGroup) mSwitcher.getParent()).setVisibility(View.GONE);
                if (userFeedAdapter.getCount() > 0) list.setLayoutTransition(new LayoutTransition());
                else list.setLayoutTransition(null);
                list.setAdapter(userFeedAdapter);
                break;
        }
        // Checking right after the adapter swap shows the new list's empty view at once; the
        // load's onAlways checks again when data arrives.
        checkEmpty();
        refreshFeed();
    }

    @Override
    public void setFragment() {
        // Without arguments, or without the feed-state key, the field keeps its initial
        // STATION_FEED.
        if (getArguments() != null) {
            if (getArguments().containsKey(Constants.BUNDLE_FEED_STATE)) {
                feedState = (FeedState) getArguments().getSerializable(Constants.BUNDLE_FEED_STATE);
            }
        }

        NKeyboardController.setOnKeyboardListener(getActivity(), new NKeyboardController.NKeyboardShowingListener() {
            @Override
            public void onKeyboardShown() {

            }

            @Override
            public void onKeyboardHidden() {
                // Hiding the keyboard collapses the search; the null check covers a keyboard event
                // before initToolbar has set the field.
                if (null != searchView) {
                    searchView.setIconified(true);
                }

            }
        });

        toolbar.setTitle("");

        // Applying the state here also starts the first load.
        setFeedState(feedState);
    }

    /**
     * Checks whichever adapter the list currently shows, so it stays right after a mode switch.
     */
    private void checkEmpty() {
        if (list.getAdapter().getCount() > 0) emptyView.setVisibility(View.GONE);
        else emptyView.setVisibility(View.VISIBLE);
    }

    /* Triggered by getting current station */
    private BroadcastReceiver locationChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only while search is collapsed does the suggestion list reset to all stations, so a
            // query the user is typing keeps its filtered results.
            if (searchView != null) if (searchView.isIconified()) populateAdapter("");

            setCurrentStationText(App.data.getStations().getCurrentStation().getName());
            // On the first broadcast the current station is switched to the nearest and
            // refreshFeed loads it; refreshStationFeed then relabels the switcher with that
            // station.
            if (!locationFound) {
                App.data.getStations().setCurrentStationToNearest();
                refreshFeed();
            }
            locationFound = true;
        }
    };

    private void refreshFeed() {
        // Reloads the station that is already current, so refreshStationFeed sees no station
        // change and pages from the last visible row.
        refreshFeed(App.data.getStations().getCurrentStation());
    }

    private void refreshFeed(Station station) {
        // MY_FEED ignores the station argument.
        switch (feedState) {
            case STATION_FEED:
                refreshStationFeed(station);
                break;
            case MY_FEED:
                refreshMyFeed();
                break;
            default:
                refreshStationFeed(station);
                break;
        }
    }

    private boolean isLoadingNewData() {
        switch (feedState) {
            case STATION_FEED:
                return loadingStationsFeed;
            case MY_FEED:
                return loadingMyFeed;
            default:
                return false;
        }
    }

    /**
     * When the list is scrolled away from the top and the last visible position is above 0 and
     * inside the adapter, that row's item id becomes the paging cursor; otherwise -1 is sent.
     * Example: 25 rows scrolled to the bottom gives position 24 and the id of row 24.
     */
    private void refreshMyFeed() {
        int lastVisiblePosition = list.getLastVisiblePosition();
        int lastId = -1;
        if (!listIsAtTop() && lastVisiblePosition > 0 && lastVisiblePosition < list.getAdapter().getCount())
            lastId = (int) list.getAdapter().getItemId(lastVisiblePosition);

        // Captured before the task starts, so the callback acts on where the list was when the
        // request was made, not after later scrolling.
        final boolean listAtTop = listIsAtTop();

        new GetMyFeedTask(lastId, new NAsyncV2.NAsyncListener<ArrayList<Report>>() {
            @Override
            public void onSuccess(ArrayList<Report> result) {
                // A load from the top replaces the user's list; a load further down appends the
                // next page.
                if (listAtTop) userFeedList.clear();

                userFeedList.addAll(result);
                userFeedAdapter.notifyDataSetChanged();
            }

            @Override
            public void onConnectionError(int code) {
                ErrorHandler.onConnectionErrorToast(getActivity());
            }

            @Override
            public void onError(int code) {
                ErrorHandler.onGeneralErrorToast(getActivity(), code);
            }

            // Clears the loading flag, stops the refresh spinner and updates the empty view.
            @Override
            public void onAlways() {
                loadingMyFeed = false;

                if (srl != null) srl.setRefreshing(false);
                checkEmpty();
            }
        }).execute();

        // The flag is set after the task is started; onAlways clears it.
        loadingMyFeed = true;
    }

    /**
     * Before Ice Cream Sandwich the list counts as at top when it has no children, or its first
     * visible position is 0 and the first child is not above the top padding. Later versions ask
     * whether the list can scroll up. An empty list counts as at top.
     */
    private boolean listIsAtTop() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return !(list.getChildCount() > 0 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < list.getPaddingTop()));
        } else return !ViewCompat.canScrollVertically(list, -1);
    }

    private void setCurrentStationText(String text) {
        // The fade runs only when the shown name actually differs, so a reload of the same station
        // does not flicker. The null checks cover calls made before the switcher's views exist.
        if (mSwitcher != null && mSwitcher.getCurrentView() != null && (((TextView) mSwitcher.getCurrentView()).getText() == null || !((TextView) mSwitcher.getCurrentView()).getText().equals(text))) {
            Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
            Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_out);
            mSwitcher.setInAnimation(in);
            mSwitcher.setOutAnimation(out);

            mSwitcher.setText(text);
        }
    }

    /**
     * stationChanged compares references before the new station is stored. refreshFeed() passes
     * the current station itself, so it is false there; a station from the search usually differs,
     * which forces a fresh first page, a cleared list and a scroll to the top.
     */
    private void refreshStationFeed(Station station) {
        final boolean stationChanged = (station != App.data.getStations().getCurrentStation());

        App.data.getStations().setCurrentStation(station);
        // A null station is still stored as current, but the label is left unchanged.
        if (station != null) {
            setCurrentStationText(App.data.getStations().getCurrentStation().getName());
        }

        int lastVisiblePosition = list.getLastVisiblePosition();
        int lastId = -1;
        // Same paging cursor as refreshMyFeed, but position 0 may be used here and a station
        // change always sends -1.
        if (!stationChanged && !listIsAtTop() && lastVisiblePosition >= 0 && lastVisiblePosition < list.getAdapter().getCount())
            lastId = (int) list.getAdapter().getItemId(lastVisiblePosition);

        final boolean listAtTop = listIsAtTop();

        new GetFeedByStationIdTask(station, lastId, new NAsyncV2.NAsyncListener<ArrayList<Report>>() {
            @Override
            public void onSuccess(ArrayList<Report> result) {
                // Relabels from the stored current station, which may have been set again by a
                // newer request.
                setCurrentStationText(App.data.getStations().getCurrentStation().getName());

                // A station change or a load from the top replaces the list; otherwise the page is
                // appended.
                if (listAtTop || stationChanged) fullFeedList.clear();

                fullFeedList.addAll(result);
                fullFeedAdapter.notifyDataSetChanged();

                loadingStationsFeed = false;
                // After a station switch the list scrolls back to its first row.
                if (stationChanged) list.smoothScrollToPosition(0);
            }

            @Override
            public void onConnectionError(int code) {
                ErrorHandler.onConnectionErrorToast(getActivity());
            }

            @Override
            public void onError(int code) {
                ErrorHandler.onGeneralErrorToast(getActivity(), code);
            }

            @Override
            public void onAlways() {
                loadingStationsFeed = false;

                if (srl != null) srl.setRefreshing(false);
                checkEmpty();
            }
        }).execute();

        loadingStationsFeed = true;

    }

    @Override
    public void onRefresh() {
        refreshFeed();
    }

    @Override
    public void onFilterSubmit() {
        // A filter submit starts the spinner itself, since no swipe gesture did so, and onAlways
        // stops it.
        if (srl != null) srl.setRefreshing(true);
        refreshFeed();
    }


    /**
     * Matches station names by a case-insensitive prefix: query "ox" keeps "Oxford" but not
     * "Hoxton". A blank query keeps every station. Does nothing until initToolbar has created the
     * search view.
     */
    private void populateAdapter(String query) {
        if (searchView != null) {
            String[] columns = new String[]{"_id", "text", "text"};

            Object[] temp = new Object[]{0, "default", "code"};

            MatrixCursor cursor = new MatrixCursor(columns);

            for (int i = 0; i < App.data.getStations().size(); i++) {
                if (StringUtils.isBlank(query) || App.data.getStations().get(i).getName().toLowerCase().startsWith(query.toLowerCase())) {
                    temp[0] = (long) App.data.getStations().get(i).getId();
                    temp[1] = App.data.getStations().get(i).getName();
                    temp[2] = App.data.getStations().get(i).getCode();
                    cursor.addRow(temp);
                }
            }

            // changeCursor swaps in the new cursor and closes the old one.
            mAdapter.changeCursor(cursor);
            mAdapter.notifyDataSetChanged();
        }
    }
}
