/*
 * Filters a city list for CityArrayAdapter by case-insensitive substring match on the name. It
 * follows android.widget.Filter's split: performFiltering builds a new result list off the main
 * thread, and publishResults copies it into the adapter's list and refreshes the view.
 */
package in.weldalix.cconnect.utils;

import android.widget.Filter;

import in.weldalix.cconnect.adapter.CityArrayAdapter;
import in.weldalix.cconnect.model_beans.MasterDataBean;

import java.util.ArrayList;
import java.util.List;

public class CityFilter extends Filter{

    CityArrayAdapter adapter;
    List<MasterDataBean.City> cities;
    List<MasterDataBean.City> filteredCities;

    public CityFilter(CityArrayAdapter adapter, List<MasterDataBean.City> cities) {
        super();
        this.adapter = adapter;
        this.cities = cities;
        filteredCities = new ArrayList<>();
    }

    @Override
    protected Filter.FilterResults performFiltering(CharSequence constraint) {
        filteredCities = new ArrayList<>();
        final FilterResults filterResults = new FilterResults();
        if (constraint == null || constraint.length() == 0) {
            filteredCities.addAll(cities);
        } else {
            // An empty constraint returns every city. A constraint of only spaces is trimmed to ""
            // and also matches every name, and "pu" matches "Pune".
            final String filterString = constraint.toString().toLowerCase().trim();
            for (MasterDataBean.City city : cities){
                if (city.getName().toLowerCase().contains(filterString)) {
                    filteredCities.add(city);
                }
            }
        }
        filterResults.values = filteredCities;
        filterResults.count = filteredCities.size();
        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
        adapter.cities.clear();
        adapter.cities.addAll((List<MasterDataBean.City>) results.values);
        adapter.notifyDataSetChanged();
    }
}
