/*
 * Base activity that lays out a subclass's screen, then shows or hides the support action bar and
 * turns on its Up arrow when a parent screen is reachable. onCreate asks the subclass's abstract
 * methods in order, setContentView first, so the layout exists before the action bar is touched.
 * Pressing Up starts the first class named by getParentClassNamesArray with
 * FLAG_ACTIVITY_CLEAR_TOP and finishes this screen. ParentNavigation decides whether a parent is
 * reachable by comparing those names with the activity's own class name.
 */
package com.minevan.bubbles.trill.dope.lit.cool.art.wallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The base of the app's screens: lays out the content, then sets up the action bar and Up.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    // The class names of the screens above this one; the first is where Up leads.
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    // Sets the screen's layout, before the action bar is set up.
    protected abstract void setContentView();

    public void onDelayedAdLoad() {
        // There is no delayed ad to load.
    }

    protected void setToolbarTitle(int titleResId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            try {
                // Up: back to the parent screen, clearing the screens above it.
                Intent intent = new Intent(this, Class.forName(getParentClassNamesArray()[0]));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // finish() closes this screen even when the parent was not in the task, because
                // CLEAR_TOP could then only start a new parent on top of it.
                finish();
                return true;
            } catch (ClassNotFoundException e) {
                // No such parent, so Up does nothing.
            }
        }
        // Other items go to the default handling, and so does a home press whose parent class
        // cannot be loaded.
        return super.onOptionsItemSelected(item);
    }

    public static class ParentNavigation {
        // A parent is reachable when the activity names a parent class other than its own.
        public boolean isReachable(AndromoActivity activity, String style) {
            // Example: Gallery210970_Content lists Gallery210970, which differs from its own name,
            // so its parent is reachable. An activity whose list holds only its own name, or holds
            // nothing, gets false.
            for (String className : activity.getParentClassNamesArray()) {
                if (!className.equals(activity.getClass().getName())) {
                    return true;
                }
            }
            return false;
        }
    }
}
