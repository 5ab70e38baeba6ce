/*
 * Holds, as a constant, the app-specific permission string used for push notification messages.
 */
package uk.co.lorsalin.eyewitness;

public final class Manifest {
    public static final class permission {
        /**
         * Permission to receive push notifications
         */
        public static final String C2D_MESSAGE="uk.co.lorsalin.eyewitness.permission.C2D_MESSAGE";
    }
}
