/*
 * Base for screens that request a window with no title bar and pass themselves to
 * AppFactory.getInstance on each onCreate; the four protected helpers each forward to one static
 * AppFactory method.
 */
package com.example.photoframe;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.example.photoframe.utils.AppFactory;

public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppFactory.getInstance(this);
    }

    protected void showOurApps() {
        AppFactory.moreOur();
    }

    protected void shareApps() {
        AppFactory.shareApps();
    }

    protected void showAds() {
        AppFactory.showMoreApps();
    }

    protected void rate() {
        AppFactory.rateUs();
    }
}
