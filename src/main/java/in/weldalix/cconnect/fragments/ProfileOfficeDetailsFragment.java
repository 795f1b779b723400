/*
 * Shows the office part of the profile from EditProfileActivity.profile and lets the user pick the
 * company city from an autocomplete over EditProfileActivity.cities. Picking a city fills in the
 * read-only-style state and country fields from that city's nested state and country. The chosen
 * city's id and names are held in public static fields, which start from the profile's city id and
 * are replaced on each pick.
 */
package in.weldalix.cconnect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.adapter.CityArrayAdapter;
import in.weldalix.cconnect.activity.EditProfileActivity;
import in.weldalix.cconnect.model_beans.MasterDataBean;

public class ProfileOfficeDetailsFragment extends android.support.v4.app.Fragment {

    View rootView;
    /**
     * These static views are replaced whenever bindViews runs, so they refer to the latest
     * inflated layout.
     */
    public static AutoCompleteTextView companyCitySearch;
    EditText companyNameEdit, stateEdit, countryEdit;
    public static EditText websiteEdit, aboutCompanyEdit, addressEdit,
        pincodeEdit;
    public static String cityName = "";
    public static String stateName = "";
    public static String countryName = "";
    /**
     * Holds the id of the chosen city, set from the profile in onCreateView and from each pick. It
     * is not cleared in bindViews.
     */
    public static int cityId = 0;

    /**
     * The names are cleared so that an unmatched city id leaves them empty instead of keeping
     * values from an earlier view.
     */
    private void bindViews() {
        cityName = "";
        stateName = "";
        countryName = "";
        companyCitySearch = (AutoCompleteTextView) rootView.findViewById(R.id.autoCompleteTextView);
        companyNameEdit = (EditText) rootView.findViewById(R.id.edit_company_name);
        aboutCompanyEdit = (EditText) rootView.findViewById(R.id.edit_about_company);
        websiteEdit = (EditText) rootView.findViewById(R.id.edit_website);
        addressEdit = (EditText) rootView.findViewById(R.id.edit_office_address);
        pincodeEdit = (EditText) rootView.findViewById(R.id.edit_pincode);
        stateEdit = (EditText) rootView.findViewById(R.id.edit_state_name);
        countryEdit = (EditText) rootView.findViewById(R.id.edit_country);
    }

    /**
     * Does a linear search for the first city with a matching id and takes its state and country
     * names through the nested objects. With no match, all three names stay as bindViews left
     * them.
     */
    private void loadCityDetails(int cityId){

        for ( int i=0;i<EditProfileActivity.cities.size();i++)
        {
            if(cityId == EditProfileActivity.cities.get(i).getId())
            {
                cityName = EditProfileActivity.cities.get(i).getName();
                stateName = EditProfileActivity.cities.get(i).getState().getName();
                countryName = EditProfileActivity.cities.get(i).getState().getCountry().getName();
                break;
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_profile_office_details, container, false);
        try {
            bindViews();

            cityId = EditProfileActivity.profile.getData().getCity_id();

            loadCityDetails(cityId);

            companyNameEdit.setText(EditProfileActivity.profile.getData().getCompany_name());
            aboutCompanyEdit.setText(EditProfileActivity.profile.getData().getAbout_company());
            websiteEdit.setText(EditProfileActivity.profile.getData().getWebsite());
            addressEdit.setText(EditProfileActivity.profile.getData().getAddress());
            pincodeEdit.setText(EditProfileActivity.profile.getData().getPin());
            stateEdit.setText(stateName);
            countryEdit.setText(countryName);

            final CityArrayAdapter cityAdapter = new CityArrayAdapter(getActivity(), EditProfileActivity.cities);
            companyCitySearch.setAdapter(cityAdapter);
            // A threshold of 1 means suggestions appear after the first typed character.
            companyCitySearch.setThreshold(1);
            companyCitySearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // position indexes the adapter's own cities list, which is the list the
                        // suggestions were drawn from.
                        MasterDataBean.City city = cityAdapter.cities.get(position);
                        cityName = city.getName();
                        stateName = city.getState().getName();
                        countryName = city.getState().getCountry().getName();
                        cityId = city.getId();

                        companyCitySearch.setText(cityName);
                        stateEdit.setText(stateName);
                        countryEdit.setText(countryName);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

           // Shows the city loaded from the profile, or nothing when the id matched no city.
           companyCitySearch.setText(cityName);

        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return rootView;
    }


    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
