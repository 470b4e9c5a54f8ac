/*
 * Boots the app the way a launcher would: it finds the launcher intent through the package
 * manager, loads the activity class that intent names and runs it through setup. It then prints
 * the application class, the URL the main screen's WebView loaded, the default server and any
 * activity started next.
 */
package com.talrotra.vmmo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.talrotra.lords.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): Robolectric, as the host, creates the Application named in the
 * manifest and starts the launcher activity; this prints what the main screen loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails with ClassNotFoundException if the manifest names a class that is not on the
        // classpath.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Launcher activity: " + activity.getClass().getName());
        System.out.println("Main screen loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("Server language: " + com.talrotra.vmmo.util.ConnectionUtils.getDefaultServer(activity));
        // Prints null when the main screen started no other activity.
        System.out.println("Next screen: " + shadowOf(activity).getNextStartedActivity());
    }
}
