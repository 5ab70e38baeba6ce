package uk.co.lorsalin.eyewitness;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.util.Base64;

import com.parse.ParsePush;
import com.squareup.picasso.Picasso;

import dk.nodes.utils.NLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.lorsalin.eyewitness.util.model.Categories;
import uk.co.lorsalin.eyewitness.util.model.Constants;
import uk.co.lorsalin.eyewitness.util.model.Data;
import uk.co.lorsalin.eyewitness.util.model.OfflineQueue;
import uk.co.lorsalin.eyewitness.util.model.Translation;
import uk.co.lorsalin.eyewitness.util.model.User;

/**
 * Holds the app's shared state. Data is read back from its file in onCreate, and the logged-in
 * user from the shared preferences, which are the user's one authority: logout removes the user
 * there.
 */
public class App extends Application {

    private static final String TAG = App.class.getSimpleName();
    private static final String DATA_FILE = "lorsalin-data";

    private static App instance;

    /**
     * Never null: an empty Data exists before onCreate, because Report's enums read it when they
     * load.
     */
    public static Data data = new Data();
    public static Typeface bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
    public static Typeface regular = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
    public static Typeface italic = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
    public static Picasso picasso;
    public static Location lastLocation;

    // Settings from res/values/settings.xml. Not final, so tests and the start command can point
    // the app at another service.
    public String WEBSERVICE_URL;
    public String WEBSERVICE_TRANSLATION_URL;
    public String HOCKEY_API;
    public boolean DEBUG;
    /**
     * Milliseconds a loaded translation stays fresh.
     */
    public long CACHE_BIG;

    // One thread, so saves reach the files in the order they were asked for.
    private final ExecutorService fileWriter = Executors.newSingleThreadExecutor();
    private OfflineQueue offlineQueue;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        WEBSERVICE_URL = getString(R.string.webservice_url);
        WEBSERVICE_TRANSLATION_URL = getString(R.string.webservice_translation_url);
        HOCKEY_API = getString(R.string.hockey_api);
        DEBUG = getResources().getBoolean(R.bool.debug);
        CACHE_BIG = getResources().getInteger(R.integer.cache_big);

        picasso = Picasso.with(this);

        Data loaded = (Data) readObject(DATA_FILE);
        data = loaded != null ? loaded : new Data();

        // The stored user replaces whatever user the data file held, and a logged-in one
        // subscribes to its push channel again.
        User user = (User) decode(getSharedPreferences(Constants.SHARED_PREFS, MODE_PRIVATE).getString(Constants.PREFS_USER, null));
        data.setUser(user != null ? user : new User(-1, "", "", "", false, false));
    }

    public Translation getTranslation() {
        return data.getTranslation();
    }

    /**
     * True once the start screen's loads are in: stations, and the categories table.
     */
    public static boolean hasRequiredData() {
        return data != null && data.getStations().size() > 0 && !Categories.getCategories().isEmpty();
    }

    /**
     * Stores the user at once, then writes the data file on a background thread.
     */
    public void saveDataAsync() {
        storeUser();
        final Data toSave = data;
        fileWriter.execute(new Runnable() {
            @Override
            public void run() {
                writeObject(DATA_FILE, toSave);
            }
        });
    }

    public OfflineQueue getOfflineQueue() {
        if (offlineQueue == null) {
            offlineQueue = (OfflineQueue) readObject(Constants.OFFLINE_QUEUE_FILE);
            if (offlineQueue == null) offlineQueue = new OfflineQueue();
        }
        return offlineQueue;
    }

    public void saveOfflineQueueAsync() {
        // A copy is written, so the queue can change while the file is being written.
        final OfflineQueue copy = new OfflineQueue();
        copy.addAll(getOfflineQueue());
        fileWriter.execute(new Runnable() {
            @Override
            public void run() {
                writeObject(Constants.OFFLINE_QUEUE_FILE, copy);
            }
        });
    }

    public void subscribeToParseChannel(String channel, boolean subscribe) {
        if (subscribe)
            ParsePush.subscribeInBackground(channel);
        else
            ParsePush.unsubscribeInBackground(channel);
    }

    /**
     * A logged-out user is removed from the preferences, as logout does.
     */
    private void storeUser() {
        User user = data.getUser();
        SharedPreferences.Editor editor = getSharedPreferences(Constants.SHARED_PREFS, MODE_PRIVATE).edit();
        String stored = user.isLoggedIn() ? encode(user) : null;
        if (stored != null)
            editor.putString(Constants.PREFS_USER, stored);
        else
            editor.remove(Constants.PREFS_USER);
        editor.apply();
    }

    private Object readObject(String fileName) {
        try {
            ObjectInputStream in = new ObjectInputStream(openFileInput(fileName));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // A missing or unreadable file starts empty.
            NLog.w(TAG, "readObject " + fileName + ": " + e);
            return null;
        }
    }

    private void writeObject(String fileName, Serializable object) {
        try {
            OutputStream file = openFileOutput(fileName, MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(file);
            try {
                out.writeObject(object);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            NLog.e(TAG + " writeObject " + fileName, e);
        }
    }

    private static String encode(Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            NLog.e(TAG + " encode", e);
            return null;
        }
    }

    private static Object decode(String stored) {
        if (stored == null) return null;
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)));
            return in.readObject();
        } catch (Exception e) {
            NLog.w(TAG, "decode: " + e);
            return null;
        }
    }
}
