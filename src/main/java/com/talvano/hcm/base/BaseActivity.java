/*
 * Base screen that every activity built on it inherits, with RxLifecycle support from
 * RxAppCompatActivity. It registers each instance with the application object on creation. When
 * the screen resumes or restarts while HYManager holds no SSO token, it redirects to
 * LoginActivity, unless the screen is one of the four exempt types. showSnake gives subclasses a
 * short Toast.
 */
package com.talvano.hcm.base;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.talvano.hcm.HCMMainApplication;
import com.talvano.hcm.activity.ForgetPasswordActivity;
import com.talvano.hcm.activity.LoginActivity;
import com.talvano.hcm.activity.RegisterNativeActivity;
import com.talvano.hcm.manager.HYManager;
import com.talvano.hcm.pattern.UnlockGesturePasswordActivity;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

public class BaseActivity extends RxAppCompatActivity {

    static {
        // Runs once, when the class loads and before any activity instance exists, so vector
        // drawables can be used from resources in every subclass.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens after super.onCreate, so the activity is already set up when the
        // application receives it.
        HCMMainApplication.getInstance().addActivity(this);

    }

    //显示toast
    public void showSnake(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // LoginActivity is excluded so the login screen never relaunches itself; the screens used
        // before a login (forgot password, register, the gesture login) are excluded too.
        if (HYManager.getInstance().getSsoToken() == null &&
                !(this instanceof LoginActivity || this instanceof ForgetPasswordActivity || this instanceof RegisterNativeActivity
                        || this instanceof UnlockGesturePasswordActivity)) {
            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the login screen
            // cannot return to the screen that lacked a token.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("tryAutoLogin", true);
            startActivity(intent);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Same rule and redirect as onResume; a change to the exempt screens or to the intent must
        // be made in both places.
        if (HYManager.getInstance().getSsoToken() == null &&
                !(this instanceof LoginActivity || this instanceof ForgetPasswordActivity || this instanceof RegisterNativeActivity
                        || this instanceof UnlockGesturePasswordActivity)) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("tryAutoLogin", true);
            startActivity(intent);
        }
    }
}
