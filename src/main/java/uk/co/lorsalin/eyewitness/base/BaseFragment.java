/*
 * Base for the app's fragments that gives subclasses their host activity cast to
 * MainFragmentActivity.
 */
package uk.co.lorsalin.eyewitness.base;

import dk.nodes.base.NBaseFragment;

import uk.co.lorsalin.eyewitness.MainFragmentActivity;

public abstract class BaseFragment extends NBaseFragment {

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Throws ClassCastException if the host activity is another type.
     */
    protected MainFragmentActivity getMainFragmentActivity() {
        return (MainFragmentActivity) getActivity();
    }
}
