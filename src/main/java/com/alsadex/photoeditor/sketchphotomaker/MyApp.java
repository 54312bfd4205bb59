package com.alsadex.photoeditor.sketchphotomaker;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.StrictMode;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.alsadex.photoeditor.sketchphotomaker.model.NewImage;

import java.util.ArrayList;

public class MyApp extends Application {
    public static MyApp ourInstance;
    public ArrayList<NewImage> images = new ArrayList<>();

    public String timer;

    public int id;

    public Uri selectedImageUri;
    public static MyApp getInstance() {
        return ourInstance;
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTimer(String timername) {
        this.timer = timername;

    }

    public String getTimer() {
        return timer;
    }

    public void setImages(ArrayList<NewImage> newImages) {
        // The list object stays the same, so callers holding the getImages() reference see the new
        // contents. Passing that same list back in empties it, because clear runs before addAll.
        images.clear();
        images.addAll(newImages);
    }

    public ArrayList<NewImage> getImages() {
        return images;
    }

    public InterstitialAd myFullpagead;

    @Override
    public void onCreate() {
        super.onCreate();
        // ourInstance is assigned only here, so getInstance() returns null until the Application's
        // onCreate has run.
        ourInstance = this;

        // Installs a VM policy with no detections, replacing any earlier VM policy.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        myFullpagead = new InterstitialAd(this);
        myFullpagead.setAdUnitId(this.getResources().getString(R.string.full_ads));
        AdRequest adReq = new AdRequest.Builder().build();
        // The interstitial is created and loaded once per process start.
        myFullpagead.loadAd(adReq);
        setTimer("true");


    }

    public void startAdTimer() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs about 25000 ms (25 s) after startAdTimer is called and stores the string
                // "true", not a boolean. The Handler is bound to the calling thread's Looper, so
                // startAdTimer must be called on a thread that has one.
                MyApp.ourInstance.setTimer("true");
            }
        }, 25000);
    }
}
