/*
 * Adapts city entries for a filterable list: the full list is kept in originalCities and handed to
 * each CityFilter, while the row count and the rows themselves come only from the separate cities
 * list, which starts empty.
 */
package in.weldalix.cconnect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.model_beans.MasterDataBean;
import in.weldalix.cconnect.utils.CityFilter;

import java.util.ArrayList;
import java.util.List;

public class CityArrayAdapter extends ArrayAdapter<MasterDataBean.City> {
    /**
     * Starts empty, so getCount reports zero until something fills or replaces this public list.
     */
    public List<MasterDataBean.City> cities = new ArrayList<>();
    public final List<MasterDataBean.City> originalCities;

    public CityArrayAdapter(Context context, List<MasterDataBean.City> originalCities) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0 , originalCities);
        this.originalCities = originalCities;
    }


    @Override
    public int getCount() {
        // Counts the cities list, not the list given to the superclass.
        return cities.size();
    }


    @Override
    public Filter getFilter() {
        // A new filter is built on every call and given this adapter and the unfiltered list.
        return new CityFilter(this, originalCities);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            MasterDataBean.City city = cities.get(position);
            // A fresh row is inflated on every call, and convertView is not reused.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_filter, parent, false);
            TextView cityTextView = (TextView)convertView.findViewById(R.id.txt_city);
            cityTextView.setText(city.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }


}
