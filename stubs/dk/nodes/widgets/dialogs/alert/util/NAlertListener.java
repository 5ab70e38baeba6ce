// Stand-in for the dk.nodes alert dialog listener (the app's base framework, not served
// anywhere), written from its callers in this app.
package dk.nodes.widgets.dialogs.alert.util;

public interface NAlertListener {

    void onRightClicked();

    void onLeftClicked();
}
