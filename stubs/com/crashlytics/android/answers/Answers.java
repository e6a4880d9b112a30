package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Crashlytics Answers, which is not available here. Logged events are kept in
 * memory and written to the log; nothing is sent anywhere.
 */
public class Answers {

    private static final String TAG = "Answers";
    private static final Answers instance = new Answers();

    private final List<ContentViewEvent> contentViews = new ArrayList<>();

    public static Answers getInstance() {
        return instance;
    }

    public synchronized void logContentView(ContentViewEvent event) {
        contentViews.add(event);
        Log.i(TAG, "content view " + event);
    }

    /**
     * The events logged so far, oldest first.
     */
    public synchronized List<ContentViewEvent> getContentViews() {
        return new ArrayList<>(contentViews);
    }
}
