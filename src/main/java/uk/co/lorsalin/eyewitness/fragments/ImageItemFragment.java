/*
 * Shows a single image: the URL from the Constants.IMAGE_URL argument is loaded with App.picasso
 * into the pager_item_iv view when initResources runs.
 */
package uk.co.lorsalin.eyewitness.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import dk.nodes.base.NBaseFragment;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.R;
import uk.co.lorsalin.eyewitness.util.model.Constants;

public class ImageItemFragment extends NBaseFragment
{
    private String          imgUrl;
    private ImageView       iv;


    @Override
    public void initResources(View v)
    {
        Bundle args = getArguments();
        // The image URL argument is optional. Without it imgUrl stays null when passed to
        // Picasso.
        if(args != null && args.containsKey(Constants.IMAGE_URL))
            imgUrl = args.getString(Constants.IMAGE_URL);

        iv = (ImageView) v.findViewById(R.id.pager_item_iv);
        App.picasso.load(imgUrl).into(iv);
    }

    /**
     * Left empty, because all setup happens in initResources.
     */
    @Override
    public void setFragment()
    {

    }

    @Override
    public int getLayoutResource()
    {
        return R.layout.pager_item_image_fragment;
    }

}
