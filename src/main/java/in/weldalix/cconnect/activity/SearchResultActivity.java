/*
 * Lets the user search the feed and shows the results below the search box. The search icon and
 * the keyboard's search action both lead to search(), which trims the text and checks its length.
 * showResults then builds a new HomeFragment, passes it the search display type and the trimmed
 * text as arguments, and puts it in frame_container. Each accepted search replaces the previous
 * result fragment.
 */
package in.weldalix.cconnect.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.fragments.HomeFragment;
import in.weldalix.cconnect.utils.AppConstants;
import in.weldalix.cconnect.utils.AppUtils;

/**
 * Feed search. The search box in the toolbar puts a HomeFragment with DISPLAY_TYPE 2 and the
 * search text (SEARCH_KEY) into frame_container; each new search replaces it.
 */
public class SearchResultActivity extends AppCompatActivity {

    /**
     * The search box in the toolbar; search() reads it each time it runs, so it holds the only
     * copy of the text.
     */
    private EditText searchEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is hidden so the search box can use the toolbar's space.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        searchEditText = (EditText) findViewById(R.id.edit_search);
        ImageView searchButton = (ImageView) findViewById(R.id.image_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
        // Lets the keyboard's search key start a search the same way the icon does.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                // Other editor actions return false, so the system handles them as it normally
                // would.
                return false;
            }
        });
    }

    /**
     * Same rule as the sector search: at least 3 characters after trimming.
     */
    private void search() {
        String searchString = searchEditText.getText().toString().trim();
        // The length is checked after trimming: "  ab  " becomes "ab", length 2, and gets the
        // error toast, while "abc" passes.
        if (searchString.length() >= 3) {
            showResults(searchString);
        } else {
            AppUtils.showToast(this, getResources().getString(R.string.search_err));
        }
    }

    /**
     * The search text reaches the fragment only through its arguments, under the searchKeyName
     * key, next to the search display type.
     */
    private void showResults(String searchKey) {
        HomeFragment homeFragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(AppConstants.displayTypeKey, AppConstants.displayTypeSearch);
        bundle.putString(AppConstants.searchKeyName, searchKey);
        homeFragment.setArguments(bundle);
        // Replace removes the previous result fragment, and the transaction is not added to the
        // back stack, so back leaves the screen rather than returning to the previous search.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, homeFragment).commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
