/*
 * Lists apps that can receive plain-text shares and, on a tap, sends the subject and message from
 * the launching intent straight to the chosen app's activity. The adapter starts empty;
 * loadSharingApps fills it from AppUtils.loadShareTargets and switches between progress, content
 * and error states, and reloadData repeats that load.
 */
package com.belrinia.buyer.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import com.privaza.common.adapters.AppAdapter;
import com.privaza.common.utils.AppUtils;
import com.privaza.common.widgets.vRecyclerView;
import com.belrinia.buyer.R;

import java.util.ArrayList;
import java.util.List;

public class ShareAppsActivity extends BuyerBaseActivity {

    String shareMessage;
    vRecyclerView shareAppsList;
    AppAdapter shareAppsAdapter;
    AppAdapter.OnItemClickListener shareItemListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_apps);

        initViews();

        // The screen is reported to analytics only when the caller supplies ANALYTICS_TITLE.
        if(getIntent().getStringExtra("ANALYTICS_TITLE") != null)
            getAnalyticsTracker().sendScreen(getIntent().getStringExtra("ANALYTICS_TITLE"));


        String shareSubject = getIntent().getStringExtra("SUBJECT");
        shareMessage = getIntent().getStringExtra("MESSAGE");

        shareAppsList = (vRecyclerView) findViewById(R.id.shareAppsHolder);
        shareAppsList.setHasFixedSize(true);
        // A grid with span 1 lays the apps out as a single vertical column.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
        shareAppsList.setLayoutManager(layoutManager);
        shareAppsList.setItemAnimator(new DefaultItemAnimator());

        // shareSubject is captured by this listener as a local, while shareMessage is read from
        // the field at click time.
        shareItemListener = new AppAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ResolveInfo selectedApp = shareAppsAdapter.getApp(position);
                getAnalyticsTracker().sendEvent(true, "Growth", "Referral channel", selectedApp.loadLabel(context.getPackageManager()).toString());
                ActivityInfo activity = selectedApp.activityInfo;
                // The component is built from the resolved activity's package and class names, so
                // the intent targets exactly that app instead of opening a chooser.
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // The share is launched in a new task, reset if needed, rather than on this
                // activity's stack.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shareIntent.setComponent(name);
                startActivity(shareIntent);
            }
        };
        shareAppsAdapter = new AppAdapter(context, new ArrayList<ResolveInfo>(), shareItemListener);
        shareAppsList.setAdapter(shareAppsAdapter);

        loadSharingApps();

    }

    @Override
    public void reloadData() {
        super.reloadData();
        loadSharingApps();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }



    public void loadSharingApps() {
        showProgressMessage("Loading...");
        AppUtils.loadShareTargets(context, new AppUtils.ShareTargetsCallback() {
            @Override
            public void onShareTargetsLoaded(List<ResolveInfo> listShareApps) {
                // A null list means loading failed and gives an error with retry; an empty list
                // means no targets and shows a plain error; any other list is appended to the
                // adapter and shown.
                if (listShareApps != null) {
                    if (listShareApps.size() > 0) {
                        shareAppsAdapter.addApps(listShareApps);
                        showContent();
                    } else
                        showErrorMessage("No sharing apps found ");
                } else
                    showErrorWithRetry("Something went wrong, try again!");
            }
        });
    }

}
