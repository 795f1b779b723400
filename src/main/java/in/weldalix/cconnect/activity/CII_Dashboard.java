/*
 * Runs a dashboard with four bottom tabs (home, members, feed, settings), each shown as a fresh
 * fragment in frame_container. onCreate builds the tabs through initViews, setupTabs and
 * customizeTabViews, then shows the home tab explicitly. After that, tab selection drives
 * showTabContent, which also sets the title and shows or hides the toolbar search item. The tab
 * listener records page-visit start and stop events through AppUtils, keyed by "SCR_" plus the
 * tab's label. The toolbar menu opens the search, notification and sector-switch screens, and
 * leaving the screen takes two back presses within two seconds.
 */
package in.weldalix.cconnect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.fragments.CiiFeedsFragment;
import in.weldalix.cconnect.fragments.HomeFragment;
import in.weldalix.cconnect.fragments.MembersFragment;
import in.weldalix.cconnect.fragments.SettingsFragment;
import in.weldalix.cconnect.utils.AppConstants;
import in.weldalix.cconnect.utils.AppUtils;

public class CII_Dashboard extends AppCompatActivity {

       /**
        * Written by showTabContent on each tab change.
        */
       private TextView titleText;
    private TabLayout tabLayout;
    /**
     * Null until onCreateOptionsMenu runs, which is why the home case checks it before use.
     */
    private MenuItem searchMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cii_dashboard);
        initViews();
    }

    private void initViews() {
        try {

            tabLayout = (TabLayout) findViewById(R.id.bottom_tabs);
            titleText = (TextView) findViewById(R.id.title_text);

            Toolbar globalToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(globalToolbar);

                // setupTabs runs before the listener is attached, so the first home screen comes
                // from its explicit showTabContent(0) call, and no page-visit start is recorded
                // for it.
                setupTabs();
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // The screen id is the visible label of the tab's custom view, so the home
                        // tab yields "SCR_" followed by the menu_home text; tracking is skipped
                        // when the tab has no custom view.
                        showTabContent(tab.getPosition());
                        String screenId = "";

                        View v = tab.getCustomView();
                        if (v != null) {
                            TextView txt = (TextView) v.findViewById(R.id.tab_title);
                            screenId = txt.getText().toString();
                            AppUtils.trackPageVisitStart(getApplicationContext(), "SCR_" + screenId);

                    }
                }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        // TabLayout reports the old tab as unselected before it reports the new
                        // one as selected, so each change records a stop and then a start.
                        String screenId = "";
                        View v = tab.getCustomView();
                        if (v != null) {
                            TextView txt = (TextView) v.findViewById(R.id.tab_title);
                            screenId = txt.getText().toString();
                            AppUtils.trackPageVisitStop(getApplicationContext(), "SCR_" + screenId);

                        }
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All four tabs get the same placeholder icon; customizeTabViews then replaces each tab's look
     * with a custom view. The tabs must exist first, because customizeTabViews loops over
     * getTabCount().
     */
    private void setupTabs() {

            tabLayout.addTab(tabLayout.newTab().setIcon(R.mipmap.ic_launcher));
            tabLayout.addTab(tabLayout.newTab().setIcon(R.mipmap.ic_launcher));
            tabLayout.addTab(tabLayout.newTab().setIcon(R.mipmap.ic_launcher));
            tabLayout.addTab(tabLayout.newTab().setIcon(R.mipmap.ic_launcher));

        customizeTabViews();
        showTabContent(0);
    }



    /**
     * The index here must match the positions in showTabContent's switch (0 home, 1 members, 2
     * feed, 3 settings), since both go by tab position. Any tab past index 3 keeps an empty
     * inflated view. If createTabView returns null, findViewById throws, and the catch ends the
     * loop for the remaining tabs.
     */
    private void customizeTabViews() {
        try {
            int tabCount = tabLayout.getTabCount();
                for (int i = 0; i < tabCount; i++) {
                    View view = createTabView();
                    ImageView img = (ImageView) view.findViewById(R.id.tab_image);
                    TextView txt = (TextView) view.findViewById(R.id.tab_title);
                    if(i==0){
                        img.setImageResource(R.drawable.home_menu_selector);
                        txt.setText(getResources().getString(R.string.menu_home));
                    }else if (i==1){
                        img.setImageResource(R.drawable.members_menu_selector);
                        txt.setText(getResources().getString(R.string.menu_members));
                    }
                    else if (i==2){
                        img.setImageResource(R.drawable.cii_feed_menu_selector);
                        txt.setText(getResources().getString(R.string.menu_cii_feed));
                    } else if (i==3){
                        img.setImageResource(R.drawable.setting_menu_selector);
                        txt.setText(getResources().getString(R.string.menu_settings));
                    }
                    tabLayout.getTabAt(i).setCustomView(view);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View createTabView() {
        View tabView = null;
        try {
            // There is no parent here, so the root's layout params are not applied; setCustomView
            // attaches the view later.
            tabView = LayoutInflater.from(this).inflate(R.layout.custom_tab_layout, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tabView;
    }

    /**
     * Each call builds a new fragment rather than reusing one. Positions outside 0–3 change
     * nothing.
     */
    private void showTabContent(int position) {
        try {
            switch (position) {
                case 0:
                    HomeFragment homeFragment = new HomeFragment();
                    Bundle bundle = new Bundle();
                    // The home fragment receives displayTypeKey set to displayTypeHome through its
                    // bundle.
                    bundle.putInt(AppConstants.displayTypeKey, AppConstants.displayTypeHome);
                    homeFragment.setArguments(bundle);
                    showFragment(homeFragment);
                    titleText.setText(getString(R.string.menu_home));
                    // At startup onCreate gets here before the menu is made; the menu then starts
                    // with search shown and enabled, as the home tab wants.
                    if (searchMenuItem != null) {
                        searchMenuItem.setVisible(true);
                        searchMenuItem.setEnabled(true);
                    }

                    break;
                case 1:
                    // The members, feed and settings tabs all hide and disable search, so only the
                    // home tab offers it.
                    MembersFragment membersFragment = new MembersFragment();
                    showFragment(membersFragment);
                    searchMenuItem.setVisible(false);
                    searchMenuItem.setEnabled(false);
                    titleText.setText(getString(R.string.menu_members));
                    break;
                case 2:
                    CiiFeedsFragment ciiFeedsFragment = new CiiFeedsFragment();
                    showFragment(ciiFeedsFragment);
                    searchMenuItem.setVisible(false);
                    searchMenuItem.setEnabled(false);
                    titleText.setText(getString(R.string.menu_cii_feed));
                    break;
                case 3:
                    SettingsFragment settingsFragment = new SettingsFragment();
                    showFragment(settingsFragment);
                    searchMenuItem.setVisible(false);
                    searchMenuItem.setEnabled(false);
                    titleText.setText(getString(R.string.menu_settings));
                     break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * replace drops whatever fragment the container held. The transaction is not added to the back
     * stack, so Back goes to onBackPressed and does not return to the previous tab.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, fragment);
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.dashboard_menu_layout, menu);
        // This keeps a reference to the search item so showTabContent can toggle it; returning
        // true lets the menu be shown.
        searchMenuItem = menu.findItem(R.id.menu_search);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.menu_search:
                startActivity(new Intent(CII_Dashboard.this,SearchResultActivity.class));
                break;
            case R.id.menu_notification:
                startActivity(new Intent(CII_Dashboard.this,NotificationActivity.class));
                break;
            case R.id.menu_switch:
                startActivity(new Intent(CII_Dashboard.this,SwitchSectorActivity.class));
                break;
        }
        // This returns true for every item, including ids the switch does not handle.
        return true;
    }

    /**
     * Set by the first back press and cleared after 2000 ms.
     */
    boolean backPressedOnce = false;

    @Override
    public void onBackPressed() {
        // Worked case: the first press sets the flag and shows a toast. A second press within 2000
        // ms reaches super.onBackPressed and leaves the screen. A press after the timer has
        // cleared the flag starts the cycle again.
        if (backPressedOnce) {
            super.onBackPressed();
        } else {
            backPressedOnce = true;
            AppUtils.showToast(CII_Dashboard.this, "Please press BACK again to exit");
            // This Handler is made on the main thread, so the reset runs on the main looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }



}
