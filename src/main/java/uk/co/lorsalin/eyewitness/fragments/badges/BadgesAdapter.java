/*
 * Supplies the current user's badges to a ListView. It reads App.data.getUser().getBadgeList() on
 * every call and keeps no list of its own, which is why setList is empty. Positions index the
 * badge map's values in the map's iteration order, so a caller only needs notifyDataSetChanged
 * after the data changes. getView reuses rows through BadgeViewHolder and styles each row as
 * earned or not earned.
 */
package uk.co.lorsalin.eyewitness.fragments.badges;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.nodes.base.NBaseAdapter;
import dk.nodes.controllers.font.NFontContainer;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.R;
import uk.co.lorsalin.eyewitness.util.model.Badge;

public class BadgesAdapter extends NBaseAdapter {

    public BadgesAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // The count is the size of the user's badge map. It calls getUser() directly, so App.data
        // must hold a user whenever the list asks for its count.
        return App.data.getUser().getBadgeList().size();
    }

    @Override
    public Badge getItem(int position) {
        // Each call copies the map's values into a new list, so every lookup costs time
        // proportional to the number of badges. Position 0 is the first value in the map's
        // iteration order.
        List<Badge> l = new ArrayList<>(App.data.getUser().getBadgeList().values());
        return l.get(position);
    }

    @Override
    protected void setList() {

    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow positions rather than badges.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BadgeViewHolder viewHolder;
        if (convertView == null) {
            // Fonts are applied and the holder is attached as the view's tag only when a row is
            // first inflated; recycled rows reuse both.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_badge, null);
            viewHolder = new BadgeViewHolder();
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.list_item_badge_name_tv);
            viewHolder.subtitleTv = (TextView) convertView.findViewById(R.id.list_item_badge_subtitle_tv);
            viewHolder.bodyTv = (TextView) convertView.findViewById(R.id.list_item_badge_body_tv);
            NFontContainer.setFont(App.bold, new TextView[]{viewHolder.nameTv, viewHolder.subtitleTv});
            NFontContainer.setFont(App.regular, new TextView[]{viewHolder.bodyTv});
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BadgeViewHolder) convertView.getTag();
        }
        Badge badge = getItem(position);
        viewHolder.nameTv.setText(badge.getName());
        // isBlank is true for null, empty or whitespace-only text, and such fields are hidden. The
        // other branch sets VISIBLE again because a recycled row may have been hidden for an
        // earlier badge.
        if (StringUtils.isBlank(badge.getSubtitle())) {
            viewHolder.subtitleTv.setVisibility(View.GONE);
        } else {
            viewHolder.subtitleTv.setText(badge.getSubtitle());
            viewHolder.subtitleTv.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isBlank(badge.getBody())) {
            viewHolder.bodyTv.setVisibility(View.GONE);
        } else {
            viewHolder.bodyTv.setText(badge.getBody());
            viewHolder.bodyTv.setVisibility(View.VISIBLE);
        }
        // Colours are set in both branches so a recycled row never keeps an earlier badge's
        // styling. For example, an unearned badge gets a colorSecondaryDark name and
        // default_divider subtitle and body.
        viewHolder.nameTv.setEnabled(badge.isEarned());
        if (badge.isEarned()) {
            viewHolder.nameTv.setTextColor(mContext.getResources().getColor(R.color.white));
            viewHolder.subtitleTv.setTextColor(mContext.getResources().getColor(R.color.colorTextPrimary));
            viewHolder.bodyTv.setTextColor(mContext.getResources().getColor(R.color.colorTextPrimary));
        } else {
            viewHolder.nameTv.setTextColor(mContext.getResources().getColor(R.color.colorSecondaryDark));
            viewHolder.subtitleTv.setTextColor(mContext.getResources().getColor(R.color.default_divider));
            viewHolder.bodyTv.setTextColor(mContext.getResources().getColor(R.color.default_divider));
        }
        return convertView;
    }

    /**
     * Holds the row's three TextViews so getView does not call findViewById again for recycled
     * rows.
     */
    private class BadgeViewHolder {
        TextView nameTv;
        TextView subtitleTv;
        TextView bodyTv;
    }
}
