/*
 * Shows FilterActivity's city list as selectable rows, marking those whose ids appear in
 * FilterActivity.selectedCityIdList. onCreateView builds the rows with loadCities using the same
 * layout as IndustryFilterFragment, wraps them in a SelectionAdapter kept in a static field, and
 * each selection change asks FilterActivity to recount the selected items. FilterActivity's city
 * lists must be filled before the view is created.
 */
package in.weldalix.cconnect.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.activity.FilterActivity;
import in.weldalix.cconnect.selection.FilterItem;
import in.weldalix.cconnect.selection.SelectionAdapter;
import in.weldalix.cconnect.selection.SelectionEvent;
import in.weldalix.cconnect.selection.SelectionViewHolder.SelectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class SectorFilterFragment extends Fragment implements SelectionListener {
    RecyclerView recyclerView;
    View rootView;
    /**
     * Static, so it refers to the adapter of the most recently created view of any instance of
     * this class.
     */
    public static SelectionAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_industry_filter, container, false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.selection_list);
        recyclerView.setLayoutManager(layoutManager);
        List<FilterItem> citiesSelectionData = loadCities();
        // This fragment is passed as the SelectionListener, so row changes reach
        // onSelectionChanged below.
        adapter = new SelectionAdapter(this, citiesSelectionData, true);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onSelectionChanged(SelectionEvent e) {
        FilterActivity.updateSelectedCount(getActivity());
    }

    /**
     * Builds one item per entry in FilterActivity.cityList. An item is selected when its id
     * matches any entry of selectedCityIdList parsed as an integer. If an entry cannot be parsed,
     * only the items built before it are returned.
     */
    public List<FilterItem> loadCities() {
        List<FilterItem> filterData = new ArrayList<>();
        try {
            // With an empty selection list the inner loop is skipped and every city starts
            // unselected.
            int selectedLength = FilterActivity.selectedCityIdList.size();
            for (int i = 0; i < FilterActivity.cityList.size(); i++) {
                boolean isSelected = false;
                if (selectedLength > 0) {
                    for (int k = 0; k < FilterActivity.selectedCityIdList.size(); k++) {
                        // Example: with selectedCityIdList holding "12" and "40", a city with id
                        // 40 stops the loop with isSelected true, while id 9 ends false after both
                        // comparisons.
                        if (FilterActivity.cityList.get(i).getId() == Integer.parseInt(FilterActivity.selectedCityIdList.get(k))) {
                            isSelected = true;
                            break;
                        } else {
                            isSelected = false;
                        }
                    }
                }
                // The row label is the city name and the row id is the city id, the same value
                // compared above.
                filterData.add(new FilterItem(FilterActivity.cityList.get(i).getName().toString(),
                        FilterActivity.cityList.get(i).getId(), isSelected));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filterData;
    }
}
