/*
 * Shows the badge list with pull-to-refresh and a toolbar menu item that opens SettingsFragment.
 * initResources sets up the toolbar, the SwipeRefreshLayout and a BadgesAdapter bound to the
 * ListView. onResume and every swipe both call getBadges, which turns the spinner on, runs
 * GetBadgesTask and turns the spinner off in onAlways. The fetched map is never read here: on
 * success the adapter is only told to redraw, and it reads the badges again from App.data.
 */
package uk.co.lorsalin.eyewitness.fragments.badges;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import dk.nodes.controllers.analytics.NGoogleAnalytics;
import dk.nodes.controllers.font.NFontContainer;
import dk.nodes.tasks.NAsyncV2;

import java.util.LinkedHashMap;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.R;
import uk.co.lorsalin.eyewitness.base.BaseFragment;
import uk.co.lorsalin.eyewitness.fragments.SettingsFragment;
import uk.co.lorsalin.eyewitness.util.api.tasks.GetBadgesTask;
import uk.co.lorsalin.eyewitness.util.model.Badge;

public class BadgesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private ListView badgesLv;
    private BadgesAdapter badgesAdapter;
    private SwipeRefreshLayout srl;

    @Override
    public void initResources(View v) {
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setTitle(App.getInstance().getTranslation().badgesTitle);
        // Takes the toolbar's first child as its title view and sets the font only if that child
        // exists.
        TextView toolbarTitleTv = (TextView) toolbar.getChildAt(0);
        if (toolbarTitleTv != null) {
            NFontContainer.setFont(App.regular, new TextView[]{toolbarTitleTv});
        }
        toolbar.inflateMenu(R.menu.menu_badges);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean result = false;
                // Only action_delete is handled, and it opens SettingsFragment. Any other item
                // returns false, so the click is not consumed.
                if (item.getItemId() == R.id.action_delete) {
                    getMainFragmentActivity().replaceFragment(new SettingsFragment(), null, SettingsFragment.class.getName());
                    result = true;
                }
                return result;
            }
        });
        srl = (SwipeRefreshLayout) v.findViewById(R.id.srl);
        // The refresh spinner cycles between the primary and accent colours.
        srl.setColorSchemeColors(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorAccent));
        srl.setOnRefreshListener(this);
        badgesAdapter = new BadgesAdapter(getActivity());
        badgesLv = (ListView) v.findViewById(R.id.fragment_badges_lv);
        badgesLv.setAdapter(badgesAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        getBadges();
    }

    private void getBadges() {
        // srl and badgesAdapter are assigned only in initResources, so getBadges and its callbacks
        // check both for null before using them.
        if (srl != null) {
            srl.setRefreshing(true);
        }
        new GetBadgesTask(new NAsyncV2.NAsyncListener<LinkedHashMap<Integer, Badge>>() {

            @Override
            public void onSuccess(LinkedHashMap<Integer, Badge> badges) {
                if (badgesAdapter != null) {
                    badgesAdapter.notifyDataSetChanged();
                }
            }

            // Connection and general errors do nothing visible here, and onAlways still stops the
            // spinner.
            @Override
            public void onConnectionError(int statusCode) {

            }

            @Override
            public void onError(int statusCode) {

            }

            @Override
            public void onAlways() {
                if (srl != null) {
                    srl.setRefreshing(false);
                }
            }
        }).execute();
    }

    @Override
    public void setFragment() {
        NGoogleAnalytics.trackView(getActivity(), "Badges");
    }


    @Override
    public int getLayoutResource() {
        return R.layout.fragment_badges;
    }

    @Override
    public void onRefresh() {
        // A swipe runs the same fetch that onResume runs.
        getBadges();
    }
}
