/*
 * Lets the user pick a departure and a destination station through SearchStationsDialogFragment,
 * searches for journeys between them with GetJourneysTask, and lists the results. Each station
 * choice updates fromStation or toStation and calls findTrains. findTrains starts a search only
 * once both stations are set and are different objects, cancelling any search still held in
 * findJourneyTask. Every outcome passes through onJourneyResults, which refills the journeys list
 * that the adapter reads. Tapping a journey hands it to the registered OnJourneyChosenListener and
 * pops the back stack.
 */
package uk.co.lorsalin.eyewitness.fragments;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import dk.nodes.controllers.analytics.NGoogleAnalytics;
import dk.nodes.controllers.font.NFontContainer;
import dk.nodes.tasks.NAsyncV2;
import dk.nodes.utils.NLog;

import java.util.ArrayList;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.R;
import uk.co.lorsalin.eyewitness.adapters.JourneyAdapter;
import uk.co.lorsalin.eyewitness.base.BaseFragment;
import uk.co.lorsalin.eyewitness.dialogs.SearchStationsDialogFragment;
import uk.co.lorsalin.eyewitness.util.api.ErrorHandler;
import uk.co.lorsalin.eyewitness.util.api.tasks.GetJourneysTask;
import uk.co.lorsalin.eyewitness.util.model.Journey;
import uk.co.lorsalin.eyewitness.util.model.Station;

/**
 * Find Journey fragment
 */
public class FindJourneyFragment extends BaseFragment {
    public static final String TAG = FindJourneyFragment.class.getSimpleName();

    // ======================================================
    // Interfaces
    // ======================================================

    public interface OnJourneyChosenListener
    {
        /**
         * Called with the tapped journey just before this fragment is popped off the back stack.
         */
        void onJourneyChosen(Journey chosenJourney);
    }

    // ======================================================
    // Private parameters
    // ======================================================

    private OnJourneyChosenListener onJourneyChosenListener;
    private Button fromStationBtn;
    private Button toStationBtn;
    private ListView list;
    private TextView noResultsTv;
    private View progressBar;

    private JourneyAdapter adapter;

    /**
     * The same list instance is given to the adapter, so it must be changed in place rather than
     * replaced.
     */
    private ArrayList<Journey> journeys = new ArrayList<Journey>();

    /**
     * The most recent search, kept so a newer search can cancel it.
     */
    private GetJourneysTask findJourneyTask;

    /**
     * Both stay null until chosen, and each goes back to null when its dialog reports a null
     * station.
     */
    private Station fromStation;
    private Station toStation;




    @Override
    public void initResources(View v) {
        // Init and fill toolbar
        Toolbar toolbar = (Toolbar) parentView.findViewById(R.id.toolbar);
        // The toolbar is found in parentView rather than in this fragment's own view v.
        toolbar.setTitle(App.data.getTranslation().findTrainTitle);

        // Getting resources
        fromStationBtn = (Button) v.findViewById(R.id.find_journey_station_from_btn);
        toStationBtn = (Button) v.findViewById(R.id.find_journey_station_to_btn);
        list = (ListView) v.findViewById(R.id.find_journey_lv);
        noResultsTv = (TextView) v.findViewById(R.id.find_journey_noresults_tv);
        progressBar = v.findViewById(R.id.find_journey_pb);

        TextView toolbarTitleTv = (TextView) toolbar.getChildAt(0);
        if (toolbarTitleTv != null)
        {
            NFontContainer.setFont(App.regular, toolbarTitleTv);
        }

        // Set typefaces
        NFontContainer.setFont(App.regular, fromStationBtn, toStationBtn, noResultsTv);

        // Set translations
        fromStationBtn.setHint(App.data.getTranslation().findTrainHintDeparture);
        toStationBtn.setHint(App.data.getTranslation().findTrainHintDestination);
        noResultsTv.setText(App.data.getTranslation().findTrainNoResults);

        // Hidden until a search returns no journeys.
        noResultsTv.setVisibility(View.GONE);

        fromStationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NLog.d(TAG, "fromStationBtn OnClick()");
                SearchStationsDialogFragment mSearchStationsDialogFragment = new SearchStationsDialogFragment();
                mSearchStationsDialogFragment.setOnStationChosenListener(new SearchStationsDialogFragment.OnStationChosenListener() {
                    @Override
                    public void onStationChosen(Station station) {
                        // A null choice clears the departure, and the button text with it.
                        if (station != null) {
                            fromStation = station;
                            if (fromStationBtn != null) {
                                fromStationBtn.setText(station.getName());
                            }

                            // Searches right away; findTrains does nothing until the other station
                            // is also set.
                            findTrains();
                        } else {
                            fromStation = null;
                            fromStationBtn.setText("");
                        }
                    }
                });
                // Shown through the child fragment manager so the dialog belongs to this fragment.
                mSearchStationsDialogFragment.show(getChildFragmentManager(), SearchStationsDialogFragment.class.getName());
            }

        });

        toStationBtn.setOnClickListener(new View.OnClickListener() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void onClick(View v) {
                NLog.d(TAG, "toStationBtn OnClick()");
                SearchStationsDialogFragment mSearchStationsDialogFragment = new SearchStationsDialogFragment();
                mSearchStationsDialogFragment.setOnStationChosenListener(new SearchStationsDialogFragment.OnStationChosenListener() {
                    @Override
                    public void onStationChosen(Station station) {
                        if (station != null) {
                            toStation = station;
                            if (toStationBtn != null) {
                                toStationBtn.setText(station.getName());
                            }

                            findTrains();
                        } else {
                            // Clearing a station leaves the listed journeys in place until the
                            // next search.
                            toStation = null;
                            toStationBtn.setText("");
                        }
                    }
                });
                mSearchStationsDialogFragment.show(getChildFragmentManager(), SearchStationsDialogFragment.class.getName());
            }
        });

        adapter = new JourneyAdapter(getActivity(), journeys);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onJourneyChosenListener != null) {
                    // The journey is read back from the adapter by position; without a listener
                    // the tap does nothing and the fragment stays.
                    onJourneyChosenListener.onJourneyChosen((Journey) list.getAdapter().getItem(position));
                    getMainFragmentActivity().popBackStack();
                }
            }
        });

    }

    @Override
    public void setFragment() {
        NGoogleAnalytics.trackView(getActivity(), "Make report - Find train");
    }

    private void findTrains() {
        // The != compares references, so picking the same Station object twice starts no search; a
        // missing station also returns without touching the list.
        if (fromStation != null && toStation != null && fromStation != toStation) {
            // The earlier task is cancelled before findJourneyTask is overwritten, since that
            // field is the only handle to it.
            if (findJourneyTask != null)
                findJourneyTask.cancel(true);

            progressBar.setVisibility(View.VISIBLE);

            findJourneyTask = new GetJourneysTask(fromStation, toStation, new NAsyncV2.NAsyncListener<ArrayList<Journey>>() {
                @Override
                public void onSuccess(ArrayList<Journey> foundJourneys) {
                    onJourneyResults(foundJourneys);
                }

                @Override
                public void onConnectionError(int errorCode) {
                    // The previous search's journeys are cleared, and a toast tells why.
                    onJourneyResults(new ArrayList<Journey>());
                    ErrorHandler.onConnectionErrorToast(getActivity());
                }

                @Override
                public void onError(int errorCode) {
                    // A server error also clears the list, so the no-results text shows, but no
                    // toast is raised, unlike a connection error.
                    onJourneyResults(new ArrayList<Journey>());
                }

                @Override
                public void onAlways() {
                    // INVISIBLE keeps the bar's layout space, so the views around it do not shift
                    // when it hides.
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });

            findJourneyTask.execute();
        }
    }

    /**
     * Replaces the contents in place and notifies the adapter. The no-results text then shows when
     * the adapter is empty, as after any error, and hides when one or more journeys arrived.
     */
    private void onJourneyResults(ArrayList<Journey> foundJourneys) {
        journeys.clear();
        journeys.addAll(foundJourneys);
        adapter.notifyDataSetChanged();
        if (adapter.getCount() > 0) {
            noResultsTv.setVisibility(View.GONE);
        } else {
            noResultsTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set by the owner of this fragment; without it, journey taps are ignored.
     */
    public void setOnJourneyChosenListener(OnJourneyChosenListener onJourneyChosenListener) {
        this.onJourneyChosenListener = onJourneyChosenListener;
    }

    @Override
    public int getLayoutResource()
    {
        return R.layout.fragment_find_journey;
    }

}
