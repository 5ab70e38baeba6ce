// Stand-in for the dk.nodes base fragment (the app's base framework, not served anywhere),
// written from its callers in this app.
package dk.nodes.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates getLayoutResource() into parentView, then calls initResources(parentView) and
 * setFragment(), in that order.
 */
public abstract class NBaseFragment extends Fragment {

    protected View parentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(getLayoutResource(), container, false);
        initResources(parentView);
        setFragment();
        return parentView;
    }

    public View getParentView() {
        return parentView;
    }

    /**
     * Called by the host activity on back; true consumes the press.
     */
    public boolean onBackClicked() {
        return false;
    }

    public abstract int getLayoutResource();

    public abstract void initResources(View v);

    public abstract void setFragment();
}
