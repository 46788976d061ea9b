/*
 * Base activity that adds a navigation drawer to any subclass layout. Overriding setContentView
 * builds the DrawerLayout and its ActionBarDrawerToggle right after the layout is inflated, so
 * both fields exist before onPostCreate syncs the toggle. Back presses close an open drawer before
 * falling back to normal back handling, and each press then calls the empty onDrawerNavigated hook
 * for subclasses.
 */
package com.belrinia.buyer.activities;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.belrinia.buyer.R;

public class DrawerActivity extends BuyerBaseActivity {

    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;


    @Override
    public void onBackPressed() {
        // Only the first open side found is closed per press; the activity's own back handling
        // runs only when no side is open.
        if(drawerLayout.isDrawerOpen(Gravity.LEFT))
            drawerLayout.closeDrawer(Gravity.LEFT);
        else if(drawerLayout.isDrawerOpen(Gravity.RIGHT))
            drawerLayout.closeDrawer(Gravity.RIGHT);
        else if(drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else if(drawerLayout.isDrawerOpen(Gravity.END))
            drawerLayout.closeDrawer(Gravity.END);
        else
            super.onBackPressed();

        // Runs after every branch, so the hook fires whether a drawer was closed or the activity
        // handled back.
        onDrawerNavigated();
    }


    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }

    /**
     * drawerToggle is assigned only in setupDrawer, so a subclass must call setContentView with a
     * layout resource during onCreate before this runs.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }





    public void openLeftDrawer(){
        drawerLayout.openDrawer(findViewById(R.id.left_drawer));
    }


    /**
     * Keeps the drawer shut against swipes and hides the drawer indicator; syncState makes the
     * indicator change show.
     */
    public void lockDrawer(){
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.syncState();
    }

    public void setupDrawer(){
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Hides the indicator while a drawer is open and shows it again once closed, re-syncing
        // after each change.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close){

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                drawerToggle.setDrawerIndicatorEnabled(true);
                drawerToggle.syncState();
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Drawer setup needs the inflated views, so it runs after super; the layout must contain a
        // view with id drawer_layout.
        setupDrawer();
    }

    public void onDrawerNavigated(){}

}
