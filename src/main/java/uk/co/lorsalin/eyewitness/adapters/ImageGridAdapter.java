/*
 * Shows up to five cells in a grid: one per image bitmap, plus a trailing add-photo cell while
 * there is room. Each cell is sized from the screen width so three fit across. Image cells show
 * the bitmap and a delete button; the add cell shows only the add button. Both buttons pass the
 * tap to the parent AdapterView's item-click listener with the cell's position.
 */
package uk.co.lorsalin.eyewitness.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import dk.nodes.base.NBaseAdapter;
import dk.nodes.controllers.NScreenParameters;

import java.util.ArrayList;

import uk.co.lorsalin.eyewitness.R;

/**
 * Grid adapter adding the images as Bitmap, with an add button after them
 */

public class ImageGridAdapter extends NBaseAdapter {

    public static final String TAG = ImageGridAdapter.class.getSimpleName();

    private ArrayList<Bitmap> list = new ArrayList<Bitmap>();
    private AdapterView adapterParent;

    public ImageGridAdapter(ArrayList<Bitmap> list, Context mContext, AdapterView adapterParent) {
        super(mContext);
        // The caller's list is kept, replacing the empty one created at declaration. Adding or
        // removing bitmaps in it changes the grid after notifyDataSetChanged.
        this.list = list;
        this.adapterParent = adapterParent;
    }

    @Override
    protected void setList() {
    }

    @Override
    public int getCount() {
        // One cell more than the image count, capped at five. 0 images gives 1 add cell, 4 give 4
        // images plus the add cell, and 5 give 5 images with no add cell. Any image past the fifth
        // is not shown.
        return Math.min(list.size() + 1, 5);
    }

    @Override
    public Bitmap getItem(int position) {
        // Null marks the add cell, so getView and click handlers tell the two kinds apart by
        // whether this is null.
        return (position >= list.size()) ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item_photo, null, false);

            // Width minus 40dp, split three ways, minus 14dp per cell. If getDP(40) is 120 and
            // getDP(14) is 42 on a 1080-wide screen: (1080 − 120) / 3 − 42 = 278.
            int size = NScreenParameters.screenWidth - NScreenParameters.getDP(40);
            size = size / 3 - NScreenParameters.getDP(14);

            //Setup the viewholder
            mViewHolder = new ViewHolder();
            mViewHolder.addBtn = (ImageButton) convertView.findViewById(R.id.addphoto_btn);
            mViewHolder.iv = (ImageView) convertView.findViewById(R.id.addphoto_iv);
            mViewHolder.deleteBtn = (Button) convertView.findViewById(R.id.addphoto_del_btn);

            //Set size
            mViewHolder.iv.getLayoutParams().width = size;
            mViewHolder.iv.getLayoutParams().height = size;
            mViewHolder.addBtn.getLayoutParams().height = size;
            mViewHolder.addBtn.getLayoutParams().width = size;

            FrameLayout fl = (FrameLayout) convertView.findViewById(R.id.addphoto_fl);
            // The frame is 2dp taller than the image, with the same width.
            fl.getLayoutParams().height = size + NScreenParameters.getDP(2);
            fl.getLayoutParams().width = size;
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        final View view = convertView;
        // Visibility is set in both branches because a recycled view may last have been the other
        // kind of cell.
        if (getItem(position) == null) {
            mViewHolder.addBtn.setVisibility(View.VISIBLE);
            mViewHolder.deleteBtn.setVisibility(View.INVISIBLE);
            mViewHolder.iv.setVisibility(View.INVISIBLE);

            // The add and delete buttons both call the same item-click listener. A listener has to
            // compare the position with the image count, or check getItem for null, to tell an add
            // from a delete.
            mViewHolder.addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdapterView.OnItemClickListener onItemClickListener = adapterParent.getOnItemClickListener();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(adapterParent, view, position, getItemId(position));
                    }
                }
            });
        } else {
            mViewHolder.iv.setImageBitmap(getItem(position));

            mViewHolder.addBtn.setVisibility(View.INVISIBLE);
            mViewHolder.deleteBtn.setVisibility(View.VISIBLE);
            mViewHolder.iv.setVisibility(View.VISIBLE);

            // Listeners are re-attached on every bind so a recycled cell reports its current
            // position.
            mViewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdapterView.OnItemClickListener onItemClickListener = adapterParent.getOnItemClickListener();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(adapterParent, view, position, getItemId(position));
                    }
                }
            });
        }


        return convertView;
    }

    /**
     * Caches the cell's three views in the convertView tag so recycled cells skip findViewById.
     */
    public static class ViewHolder {
        ImageButton addBtn;
        ImageView iv;
        Button deleteBtn;

    }
}
