/*
 * Lets the user pick a station from App.data's station list by typing the start of its name. The
 * stations are copied into a MatrixCursor of id, name and code rows that StationsCursorAdapter
 * shows; every text change rebuilds the cursor with only the stations whose name starts with the
 * typed text, ignoring case. Tapping a row looks the station up again by the code in that row,
 * passes it to the listener and closes the dialog. setOnStationChosenListener must be called
 * before the user can tap a row, since the click handler calls the listener without a null check.
 */
package uk.co.lorsalin.eyewitness.dialogs;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import dk.nodes.controllers.analytics.NGoogleAnalytics;
import dk.nodes.controllers.font.NFontContainer;

import org.apache.commons.lang3.StringUtils;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.R;
import uk.co.lorsalin.eyewitness.adapters.StationsCursorAdapter;
import uk.co.lorsalin.eyewitness.util.model.Station;

public class SearchStationsDialogFragment extends DialogFragment {

    private ListView listView;
    private EditText inputEt;

    private StationsCursorAdapter mAdapter;

    private OnStationChosenListener mOnStationChosenListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_FRAME, R.style.Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_search_stations, container, false);

        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the list stays visible
        // above it instead of being covered.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        inputEt = (EditText) v.findViewById(R.id.dialog_search_stations_input_et);
        listView = (ListView) v.findViewById(R.id.dialog_search_stations_lv);

        // "_id" is the row id column that cursor adapters need; the other two columns hold the
        // name and the code in that order, which the click handler relies on.
        String[] columns = new String[] { "_id", "text", "text" };
        Object[] temp = new Object[] { 0, "default", "code" };

        // The initial cursor holds every station, which matches what populateAdapter builds for a
        // blank query.
        MatrixCursor cursor = new MatrixCursor(columns);

        for(int i = 0; i < App.data.getStations().size(); i++) {
            // The id is stored as a long to fill the "_id" column; the same temp array is reused
            // for each row because addRow copies the values into the cursor.
            temp[0] = (long) App.data.getStations().get(i).getId();
            temp[1] = App.data.getStations().get(i).getName();
            temp[2] = App.data.getStations().get(i).getCode();

            cursor.addRow(temp);
        }

        mAdapter = new StationsCursorAdapter(getActivity(), cursor);

        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter returns its cursor moved to the tapped row, so column 2 is that
                // row's station code, used to fetch the full Station object.
                Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
                Station station = App.data.getStations().getStationFromCode(cursor.getString(2));

                mOnStationChosenListener.onStationChosen(station);
                dismiss();
            }
        });

        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every change, including deletions, so clearing the field
                // restores the full list.
                populateAdapter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        inputEt.setHint(App.data.getTranslation().createReportSearchStationHint);

        NFontContainer.setFont(App.bold, new TextView[] {inputEt});

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        NGoogleAnalytics.trackView(getActivity(), "Make report - Find station");

        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_slide_in_from_bottom);
        }
    }

    /**
     * Rebuilds the cursor for a query. For example, "kin" keeps a station named "Kingston" because
     * the lowercased name starts with the lowercased query, while "ston" drops it because only
     * prefixes match. An empty or whitespace-only query keeps all stations.
     */
    private void populateAdapter(String query) {
        String[] columns = new String[] { "_id", "text", "text" };
        Object[] temp = new Object[] { 0, "default", "code" };

        MatrixCursor cursor = new MatrixCursor(columns);

        for(int i = 0; i < App.data.getStations().size(); i++) {
            if(!StringUtils.isBlank(query)) {
                if(App.data.getStations().get(i).getName().toLowerCase().startsWith(query.toLowerCase())) {
                    temp[0] = (long) App.data.getStations().get(i).getId();
                    temp[1] = App.data.getStations().get(i).getName();
                    temp[2] = App.data.getStations().get(i).getCode();

                    cursor.addRow(temp);
                }
            } else {
                temp[0] = (long) App.data.getStations().get(i).getId();
                temp[1] = App.data.getStations().get(i).getName();
                temp[2] = App.data.getStations().get(i).getCode();

                cursor.addRow(temp);
            }
        }

        // changeCursor also closes the previous cursor, so each rebuilt cursor replaces the old
        // one rather than piling up.
        mAdapter.changeCursor(cursor);
        mAdapter.notifyDataSetChanged();
    }

    public void setOnStationChosenListener(OnStationChosenListener l) {
        mOnStationChosenListener = l;
    }

    public interface OnStationChosenListener {
        public void onStationChosen(Station station);
    }
}
