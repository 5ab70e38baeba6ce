// Stand-in for the nodes framework's dk.nodes.utils.NValidation (input checks).
package dk.nodes.utils;

import android.util.Patterns;

public class NValidation {

    public static boolean isValidEmailString(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
