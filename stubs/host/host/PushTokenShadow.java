/*
 * Stand-in for Play services' push registration (part of the host, see AppHost): hands the app a
 * registration token computed from the Firebase app id and this install's id, which the host
 * keeps in the app's private storage, so it stays the same across starts of one install.
 */
package host;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

@Implements(FirebaseInstanceId.class)
public class PushTokenShadow {

    @Implementation
    protected String getToken() {
        SharedPreferences install = AppHost.context().getSharedPreferences("host.install", Context.MODE_PRIVATE);
        String id = install.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            install.edit().putString("id", id).commit();
        }
        return FirebaseApp.getInstance().getOptions().getApplicationId() + ":" + id;
    }
}
