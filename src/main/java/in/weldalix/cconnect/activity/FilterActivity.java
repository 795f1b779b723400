/*
 * Lets the user pick industries and locations as filters, then returns the picks to the caller as
 * comma-separated id strings. onCreate seeds the selection from the launching intent's "sectors",
 * "cities" and "selceted_count" extras. loadMasterData then fetches the sector and city lists and
 * builds two pages: IndustryFilterFragment for industries and SectorFilterFragment for locations.
 * The selection and master lists live in public static fields, and the live choices are read back
 * through each fragment class's static adapter, both in updateSelectedCount and when Apply is
 * pressed. Apply packs the chosen ids into a result intent and finishes, while Clear rebuilds the
 * pages with an empty selection.
 */
package in.weldalix.cconnect.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.selection.FilterItem;
import in.weldalix.cconnect.fragments.IndustryFilterFragment;
import in.weldalix.cconnect.fragments.SectorFilterFragment;
import in.weldalix.cconnect.model_beans.MasterDataBean;
import in.weldalix.cconnect.utils.AppConstants;
import in.weldalix.cconnect.utils.ApiConstants;
import in.weldalix.cconnect.utils.AppUtils;
import in.weldalix.cconnect.utils.CustomJsonRequest;
import in.weldalix.cconnect.utils.VolleyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FilterActivity extends AppCompatActivity {

    /**
     * These views are static so the static updateSelectedCount can refresh the counter and the
     * Apply button without an activity reference; they point at the latest instance's views once
     * onCreate has run.
     */
    public static TextView selectedCountText;
    public static TextView applyText;
    public static TextView clearFilterText;
    private ImageView backImage;
    FilterActivity.TabPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProgressBar progressBar;
    private RelativeLayout tabMainLayout;
    /**
     * Passed as the result code to setResult when Apply succeeds, so the caller receives 111 with
     * the filter extras.
     */
    private int resultRequestCode=111;
    /**
     * Holds the count handed in through "selceted_count". It keeps that incoming value while the
     * user edits, so it records whether a selection existed when the screen opened.
     */
    public static int selectedCount=0;
    /**
     * The static id lists are rebuilt in onCreate and resetFilters because static values outlive
     * one activity instance and would otherwise carry an old selection into the next opening.
     */
    public static ArrayList<String> selectedSectorIdList;
    public static ArrayList<String> selectedCityIdList;
    public static ArrayList<MasterDataBean.SectorWithChild> sectorList;
    public static ArrayList<MasterDataBean.City> cityList;
    /**
     * Comma-joined id strings in the same form as the intent extras, for example "4,9".
     */
    private String selectedSectorIds="";
    private String selectedCityIds="";

    /**
     * Recounts the live selection from both fragment adapters and updates the "N Selected" label
     * and the Apply colour. Apply is grey only when nothing is selected now and nothing was
     * selected on entry. For example, if the screen opens with 3 picks and the user clears them,
     * the total is 0 but selectedCount is 3, so Apply stays black and can send an empty selection.
     * Any exception is printed and the remaining updates are skipped.
     */
    public static void updateSelectedCount(Activity context){

        try {

            // Picks on the industry page become sector ids, and picks on the SectorFilterFragment
            // page become city ids, matching how Apply builds its extras.
            List<FilterItem> selectedList= IndustryFilterFragment.adapter.getSelectedItems();
            List<FilterItem> selectedCityList=SectorFilterFragment.adapter.getSelectedItems();
            int totalCount=selectedList.size()+selectedCityList.size();
            selectedCountText.setText(totalCount+" Selected");
            if(totalCount<=0&&selectedCount<=0){

                applyText.setBackgroundColor(ContextCompat.getColor(context,R.color.light_grey));


            }else{
                applyText.setBackgroundColor(ContextCompat.getColor(context,R.color.color_black));
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Posts a master-data request for sectors and cities. On an OK code with a non-null sector
     * list, it fills the static lists and builds the two filter pages. The tabs and the Clear link
     * stay hidden until that happens, so a non-OK or sector-less reply leaves only the toolbar and
     * counter visible. The progress bar is hidden when a reply is parsed or an error arrives.
     */
    private void loadMasterData(){

        try {

            progressBar.setVisibility(View.VISIBLE);
            RequestQueue queue= VolleyManager.getInstance(this).getRequestQueue();
            JSONObject param=new JSONObject();
            // The service receives the flags as the string "true", not as a boolean.
            param.put("sectorWithChild","true");
            param.put("city","true");

            String url= AppConstants.baseUrl+ ApiConstants.masterDataPath+ApiConstants.getMasterDataEndpoint;

            CustomJsonRequest jsonRequest=new CustomJsonRequest(Request.Method.POST, url, param, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    if (response!=null){

                        try {

                            // Gson maps the whole JSON reply onto MasterDataBean; a parse failure
                            // lands in the catch below, which hides the progress bar.
                            MasterDataBean masterDataBean=new Gson().fromJson(response.toString(), MasterDataBean.class);

                            if (AppConstants.httpOk==masterDataBean.getCode()){

                                progressBar.setVisibility(View.GONE);
                                if (masterDataBean.getData().getSectorWithChild()!=null){

                                    // Fresh lists replace the static ones rather than being
                                    // appended to, so a repeated load cannot duplicate entries.
                                    sectorList=new ArrayList<>();
                                    cityList=new ArrayList<>();
                                    sectorList.addAll(masterDataBean.getData().getSectorWithChild());
                                    cityList.addAll(masterDataBean.getData().getCity());

                                    // Page order matters: page 0 is industries and page 1 is
                                    // locations, because TabPagerAdapter returns fragments and
                                    // titles by insertion index.
                                    pagerAdapter = new FilterActivity.TabPagerAdapter(getSupportFragmentManager());
                                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.industry)));
                                    IndustryFilterFragment industryFilterFragment=new IndustryFilterFragment();

                                    pagerAdapter.addFragment(industryFilterFragment, getString(R.string.industry));
                                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.location)));
                                    SectorFilterFragment sectorFilterFragment=new SectorFilterFragment();

                                    pagerAdapter.addFragment(sectorFilterFragment, getString(R.string.location));
                                    tabLayout.setupWithViewPager(viewPager);
                                    // setAdapter comes after both pages are added, so the adapter
                                    // already reports its final count of two when it is attached.
                                    viewPager.setAdapter(pagerAdapter);
                                    tabMainLayout.setVisibility(View.VISIBLE);
                                    clearFilterText.setVisibility(View.VISIBLE);

                                }
                            }else{
                                progressBar.setVisibility(View.GONE);
                                // A non-OK code shows the server's message and leaves the filter
                                // pages unbuilt.
                                AppUtils.showToast(FilterActivity.this, masterDataBean.getMessage());
                            }
                        }catch (Exception e){
                            progressBar.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    progressBar.setVisibility(View.GONE);

                }
            });

            // Caching is off so each opening fetches current master data; the timeout comes from
            // AppConstants, with Volley's default retry count and backoff.
            jsonRequest.setShouldCache(false);
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.requestTimeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonRequest);

        }catch (Exception e){

            e.printStackTrace();

        }

    }

    /**
     * Asks for confirmation before clearing: only Yes calls resetFilters, and No just closes the
     * dialog.
     */
    private void showClearFilterDialog(){
        AlertDialog.Builder builder =
                new AlertDialog.Builder(FilterActivity.this);
        builder.setTitle(getString(R.string.clear_filter))
                .setMessage(getString(R.string.clear_message))
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                resetFilters();
                            }
                        })
                .setNegativeButton(getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    /**
     * Drops every chosen id, replaces the pager adapter with new empty fragments, then refreshes
     * the counter. selectedCount is not reset, so if the screen opened with a selection, Apply
     * stays black and can still return empty id strings.
     */
    public void resetFilters(){

        try {

            selectedSectorIds="";
            selectedCityIds="";
            selectedSectorIdList=new ArrayList<>();
            selectedCityIdList=new ArrayList<>();
            // A new adapter with new fragment instances is needed because TabPagerAdapter offers
            // no way to remove or replace its pages.
            pagerAdapter = new FilterActivity.TabPagerAdapter(getSupportFragmentManager());
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.industry)));
            IndustryFilterFragment industryFilterFragment=new IndustryFilterFragment();

            pagerAdapter.addFragment(industryFilterFragment, getString(R.string.industry));
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.location)));
            SectorFilterFragment sectorFilterFragment=new SectorFilterFragment();

            pagerAdapter.addFragment(sectorFilterFragment, getString(R.string.location));
            tabLayout.setupWithViewPager(viewPager);
            viewPager.setAdapter(pagerAdapter);

            updateSelectedCount(this);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        try {

            Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            selectedSectorIds="";
            selectedCityIds="";
            // Zeroed here so that an intent without extras starts from no selection.
            selectedCount=0;
            selectedSectorIdList=new ArrayList<>();
            selectedCityIdList=new ArrayList<>();

            tabLayout = (TabLayout) findViewById(R.id.tab_layout);
            backImage=(ImageView)findViewById(R.id.image_back);
            clearFilterText=(TextView)findViewById(R.id.text_clear_filter);
            // Clear stays hidden until loadMasterData builds the pages, so it cannot reset a pager
            // that has no pages yet.
            clearFilterText.setVisibility(View.GONE);

            selectedCountText=(TextView)findViewById(R.id.txt_selected_count);
            applyText =(TextView)findViewById(R.id.txt_apply);
            progressBar=(ProgressBar)findViewById(R.id.progress_bar);
            tabMainLayout=(RelativeLayout)findViewById(R.id.tabmain_relative);

            // The tab area is hidden for the same reason and is shown once master data arrives.
            tabMainLayout.setVisibility(View.GONE);

            viewPager = (ViewPager) findViewById(R.id.view_pager_fragment);
            // ViewPager raises limits below 1 to 1, so the page next to the current one is still
            // created and kept.
            viewPager.setOffscreenPageLimit(0);


            Bundle bundle=getIntent().getExtras();

            if (bundle!=null){

                // The extras arrive as comma-joined id strings, so "4,9" becomes the list ["4",
                // "9"]; missing keys default to "" and 0.
                selectedSectorIds=bundle.getString("sectors","");
                selectedCityIds=bundle.getString("cities","");
                selectedCount=bundle.getInt("selceted_count",0);
                // The length check matters because "".split(",") yields one empty string, which
                // would count as a selected id.
                if (selectedSectorIds.length()>0){

                    selectedSectorIdList.addAll(Arrays.asList(selectedSectorIds.split(",")));
                }
                if (selectedCityIds.length()>0){
                    selectedCityIdList.addAll(Arrays.asList(selectedCityIds.split(",")));
                }

                // The counter starts from the incoming count, not from the sizes of the id lists.
                selectedCountText.setText(selectedCount + " Selected");
                if (selectedCount>0){
                    applyText.setBackgroundColor(ContextCompat.getColor(this,R.color.color_black));
                }else{
                    applyText.setBackgroundColor(ContextCompat.getColor(this,R.color.light_grey));
                }
            }


            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    finish();

                }
            });

            clearFilterText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clear and Apply both need a usable network; offline, they only show a toast.
                    if (AppUtils.hasUsableNetwork(FilterActivity.this)) {

                        showClearFilterDialog();

                    } else {
                        AppUtils.showToast(FilterActivity.this, getResources().getString(R.string.no_internet_connection));
                    }
                }
            });

            applyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        if (AppUtils.hasUsableNetwork(FilterActivity.this)) {

                            // Apply reads the live picks from the fragments' static adapters, not
                            // from the static id lists.
                            List<FilterItem> selectedList= IndustryFilterFragment.adapter.getSelectedItems();
                            List<FilterItem> selectedCityList=SectorFilterFragment.adapter.getSelectedItems();
                            int totalSelectedCount=selectedList.size()+selectedCityList.size();
                            // With nothing picked now and nothing on entry, the click does nothing
                            // and the screen stays open.
                            if(totalSelectedCount>0||selectedCount>0){
                                selectedSectorIds="";
                                selectedCityIds="";

                                if (selectedList.size()>0){

                                    // Joins the ids with commas and no trailing comma: ids 4 and 9
                                    // give "4,9", a single id 7 gives "7", and an empty list
                                    // leaves "".
                                    for(int k=0;k<selectedList.size();k++){

                                        if (k==selectedList.size()-1){
                                            selectedSectorIds +=selectedList.get(k).getId();
                                        }else {
                                            selectedSectorIds +=selectedList.get(k).getId()+",";
                                        }

                                    }

                                }

                                if (selectedCityList.size()>0){

                                    for(int k=0;k<selectedCityList.size();k++){

                                        if (k==selectedCityList.size()-1){
                                            selectedCityIds +=selectedCityList.get(k).getId();
                                        }else {
                                            selectedCityIds +=selectedCityList.get(k).getId()+",";
                                        }

                                    }

                                }

                                // The extras use the same keys that onCreate reads, and the
                                // returned count is the live total rather than the incoming one.
                                Intent intent=new Intent(FilterActivity.this, CII_Dashboard.class);
                                intent.putExtra("sectors",selectedSectorIds);
                                intent.putExtra("cities",selectedCityIds);
                                intent.putExtra("selceted_count",totalSelectedCount);
                                setResult(resultRequestCode,intent);
                                finish();

                            }

                        } else {
                            AppUtils.showToast(FilterActivity.this, getResources().getString(R.string.no_internet_connection));
                        }

                    }catch (Exception e){

                        e.printStackTrace();
                    }
                }
            });

            // Emptied before the request, so until a reply arrives the static master lists hold
            // nothing from an earlier opening.
            sectorList=new ArrayList<>();
            cityList=new ArrayList<>();

            if (AppUtils.hasUsableNetwork(FilterActivity.this)) {

                loadMasterData();

            } else {
                AppUtils.showToast(FilterActivity.this, getResources().getString(R.string.no_internet_connection));
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Pairs each added fragment with its tab title by index. addFragment is the only way to add
     * pages and nothing removes them, so a changed set of pages needs a new adapter.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> titleList = new ArrayList<>();
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            // The index comes from the ViewPager and lies between 0 and getCount() minus 1.
            return fragmentList.get(index);
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            titleList.add(title);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }
    }
}
