// Stand-in for the dk.nodes base fragment activity (the app's base framework, not served
// anywhere), written from its callers in this app.
package dk.nodes.base;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

public abstract class NBaseFragmentActivity extends AppCompatActivity {

    /**
     * This activity, for subclasses and their anonymous classes.
     */
    protected Activity mActivity = this;
}
