/*
 * Shows the feed of one sector under a toolbar titled with the sector's name. onCreate reads the
 * sector name and id from the intent and puts a HomeFragment in frame_container, set to the sector
 * display type.
 */
package in.weldalix.cconnect.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.fragments.HomeFragment;
import in.weldalix.cconnect.utils.AppConstants;

/**
 * Feeds of one sector: a HomeFragment with DISPLAY_TYPE 3 and the SECTOR_ID extra, titled with the
 * SECTOR_NAME extra.
 */
public class SectorSpecificSearchPostActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sector_search_post);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A missing SECTOR_NAME extra gives a null title.
        getSupportActionBar().setTitle(getIntent().getStringExtra("SECTOR_NAME"));

        // The fragment is added only on a first start; after recreation the fragment manager
        // restores the existing one, so a fresh one is not built.
        if (savedInstanceState == null) {
            HomeFragment homeFragment = new HomeFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(AppConstants.displayTypeKey, AppConstants.displayTypeSector);
            // The sector id is read and passed on under the same key, AppConstants.sectorIdKey, so
            // callers must use that key for the extra.
            bundle.putString(AppConstants.sectorIdKey, getIntent().getStringExtra(AppConstants.sectorIdKey));
            homeFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, homeFragment).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
