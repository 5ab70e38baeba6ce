// Stand-in for the dk.nodes version and crash controller (the app's base framework, not served
// anywhere). Its update and crash service is not here, so a check finds no update and shows
// nothing; the options are only kept.
package dk.nodes.controllers.versionsandcrashes;

import android.app.Activity;
import android.graphics.Typeface;

public class NVersionAndCrash {

    private static NVersionAndCrash instance;
    private final Options options = new Options();

    public static synchronized NVersionAndCrash getInstance() {
        if (instance == null)
            instance = new NVersionAndCrash();
        return instance;
    }

    public Options getOptions() {
        return options;
    }

    /**
     * No update or crash service here: no update is found and nothing is shown.
     */
    public void checkForEverything(Activity activity, String appId) {
    }

    /**
     * Texts, fonts and layout of the update dialog.
     */
    public static class Options {
        public String header, update, forceUpdate, googlePlayText, no, newInVersion;
        public Typeface headerFont, bodyFont, buttonFont;
        public int customTheme;

        public void setStrings(String header, String update, String forceUpdate, String googlePlayText,
                               String no, String newInVersion) {
            this.header = header;
            this.update = update;
            this.forceUpdate = forceUpdate;
            this.googlePlayText = googlePlayText;
            this.no = no;
            this.newInVersion = newInVersion;
        }

        public void setFonts(Typeface headerFont, Typeface bodyFont, Typeface buttonFont) {
            this.headerFont = headerFont;
            this.bodyFont = bodyFont;
            this.buttonFont = buttonFont;
        }

        public void setCustomTheme(int layoutId) {
            customTheme = layoutId;
        }
    }
}
