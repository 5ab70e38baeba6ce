package uk.co.lorsalin.eyewitness.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.nodes.controllers.font.NFontContainer;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.R;

/**
 * Station rows from a cursor of "_id", name, code. The two text columns share a name, so they are
 * read by index: 1 is the name shown, 2 the code callers look the station up by.
 */
public class StationsCursorAdapter extends CursorAdapter {

    public StationsCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_station, parent, false);
        NFontContainer.setFont(App.regular, v);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.list_item_station_tv)).setText(cursor.getString(1));
    }

    /**
     * The station name, which SearchView puts in its query when a row is picked by keys.
     */
    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor == null ? "" : cursor.getString(1);
    }
}
