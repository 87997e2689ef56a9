/*
 * Reports this screen's resume, pause and destroy to ActivityInfo, each after the superclass call,
 * so the agent sees the lifecycle in order.
 */
package com.example.monitored;

import android.app.Activity;

import com.welvilio.agent.android.harvest.ActivityInfo;

/** One screen, with the lifecycle hooks the instrumented build puts in. */
public class ExampleActivity extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        ActivityInfo.resumeActivity(getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityInfo.pauseActivity(getClass().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the activity itself, whose class name must match the last resumed name for the
        // foreground to end.
        ActivityInfo.finishActivity(this);
    }
}
