package com.example.monitored;

import android.app.Application;

import com.welvilio.agent.android.Welvilio;

/** An app that embeds the agent: it starts monitoring when the process starts. */
public class ExampleApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Welvilio.withApplicationToken("example-app-token").withLocationServiceEnabled(false).start(this);
    }
}
