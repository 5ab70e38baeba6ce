// Stand-in for the dk.nodes base list adapter (the app's base framework, not served anywhere),
// written from its callers in this app.
package dk.nodes.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class NBaseAdapter extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater inflater;

    public NBaseAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Hook for subclasses that fill their own list; not called here, since subclasses set their
     * fields after this constructor has run.
     */
    protected abstract void setList();
}
