/*
 * Starts the app as Robolectric does from the manifest and checks two things. First, the
 * application object exists with its request queue, image loader and lock-pattern helper set up.
 * Second, the package's launch intent opens LoginActivity with its account and password fields
 * shown.
 */
package com.talvano.hcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.talvano.hcm.activity.LoginActivity;
import com.talvano.hcm.net.ImageCacheManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job A1: the application is created through the manifest and the launcher opens the login form. */
public class AppStartTest extends AppTestBase {

    @Test
    public void applicationIsCreatedWithItsParts() {
        HCMMainApplication app = HCMMainApplication.getInstance();
        assertTrue(context() instanceof HCMMainApplication);
        assertNotNull(app.getRequestQueue());
        assertNotNull(ImageCacheManager.getInstance().getImageLoader());
        assertNotNull(app.getLockPatternUtils());
    }

    @Test
    public void launcherOpensLoginForm() throws Exception {
        // Resolved by the package manager from the manifest's launcher entry, not named directly.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        EditText account = login.findViewById(R.id.editAccount);
        EditText password = login.findViewById(R.id.editPasswords);
        // isShown needs the view and all its ancestors to be visible and attached.
        assertTrue(account.isShown());
        assertTrue(password.isShown());
    }
}
