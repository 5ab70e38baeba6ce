/*
 * Binds a list of Journey objects to list rows for an NBaseAdapter-based list. Each row shows the
 * planned departure time, the journey name and the expected time. Rows are recycled through a view
 * holder stored in the row's tag. The expected time turns red unless it matches the translated
 * on-time text.
 */
package uk.co.lorsalin.eyewitness.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.nodes.base.NBaseAdapter;
import dk.nodes.controllers.font.NFontContainer;

import java.util.ArrayList;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.R;
import uk.co.lorsalin.eyewitness.util.model.Journey;

public class JourneyAdapter extends NBaseAdapter {

    /**
     * Stored exactly as passed to the constructor, with no copy made, so count and items always
     * read from the caller's list.
     */
    private ArrayList<Journey> journeys;

    public JourneyAdapter(Context context, ArrayList<Journey> journeys) {
        super(context);
        this.journeys = journeys;
    }

    @Override
    public int getCount() {
        return journeys.size();
    }

    @Override
    public Journey getItem(int position) {
        return journeys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not tied to a particular Journey.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        JourneyViewHolder viewHolder;
        // A fresh row is inflated only when no recycled view is offered; looking the views up and
        // setting fonts happen once per row, not once per bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_journey, null);
            viewHolder = new JourneyViewHolder();
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.journey_item_planned_time_tv);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.journey_item_name_tv);
            viewHolder.expectedTv = (TextView) convertView.findViewById(R.id.journey_item_expected_time_tv);
            NFontContainer.setFont(App.bold, viewHolder.timeTv);
            NFontContainer.setFont(App.regular, viewHolder.nameTv, viewHolder.expectedTv);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row carries the holder set when it was first inflated.
            viewHolder = (JourneyViewHolder) convertView.getTag();
        }

        Journey journey = getItem(position);
        viewHolder.timeTv.setText(journey.getPlannedDepartureTimeString());
        viewHolder.nameTv.setText(journey.getNameString());
        viewHolder.expectedTv.setText(journey.getTimeString());

        // A case-insensitive match with the translated on-time text picks the primary color; for
        // example, "On Time" matches "on time", while any delay text falls to red.
        if (journey.getTimeString().equalsIgnoreCase(App.data.getTranslation().findTrainOnTime))
            viewHolder.expectedTv.setTextColor(mContext.getResources().getColor(R.color.colorTextPrimary));
        else
            viewHolder.expectedTv.setTextColor(mContext.getResources().getColor(R.color.colorTextRed));

        return convertView;
    }

    @Override
    protected void setList() {

    }

    private class JourneyViewHolder {
        TextView timeTv, nameTv, expectedTv;
    }

}
