/*
 * Gives every screen two shortcuts, itself as an Activity and the application cast to MyApp, plus
 * the three setup hooks each subclass must supply.
 */
package com.alsadex.photoeditor.sketchphotomaker.common;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alsadex.photoeditor.sketchphotomaker.MyApp;

/**
 * Base of the app's screens. activity and myApp are set before the subclass's onCreate code runs;
 * the subclass calls initViews, updateViews and setListeners from its own onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public Activity activity;
    public MyApp myApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both are set before super.onCreate, so they are ready for anything that runs during it.
        // The cast throws ClassCastException unless the manifest's application class is MyApp.
        activity = this;
        myApp = (MyApp) getApplication();
        super.onCreate(savedInstanceState);
    }

    public abstract void initViews();

    public abstract void updateViews();

    public abstract void setListeners();
}
