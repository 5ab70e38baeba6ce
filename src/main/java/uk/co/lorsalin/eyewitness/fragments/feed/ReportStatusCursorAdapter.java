package uk.co.lorsalin.eyewitness.fragments.feed;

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
 * Status spinner rows from a cursor of "_id", code, text, colour, drawable, read by index since the
 * column names repeat. Each row shows the text in the status colour with its icon on the left.
 */
public class ReportStatusCursorAdapter extends CursorAdapter {

    public ReportStatusCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_status, parent, false);
        NFontContainer.setFont(App.regular, v);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tv = (TextView) view.findViewById(R.id.list_item_status_tv);
        tv.setText(cursor.getString(2));
        tv.setTextColor(cursor.getInt(3));
        tv.setCompoundDrawablesWithIntrinsicBounds(cursor.getInt(4), 0, 0, 0);
    }
}
