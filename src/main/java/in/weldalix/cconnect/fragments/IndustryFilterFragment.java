/*
 * Shows the sector list held by FilterActivity as selectable rows, marking those whose ids are
 * already in FilterActivity.selectedSectorIdList. onCreateView builds the rows with
 * loadIndustries, hands them to a SelectionAdapter and keeps that adapter in a static field where
 * other code can reach it. Each selection change makes FilterActivity recount the selected items.
 * FilterActivity's static lists must be filled before the view is created.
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
public class IndustryFilterFragment extends Fragment implements SelectionListener {

    RecyclerView recyclerView;
    View rootView;
    /**
     * Static, so it refers to the adapter of the most recently created view of any instance of
     * this class.
     */
    public static SelectionAdapter adapter;

    public IndustryFilterFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_industry_filter, container, false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.selection_list);
        recyclerView.setLayoutManager(layoutManager);
        List<FilterItem> industryFilterData = loadIndustries();
        // This fragment is passed as the SelectionListener, so row changes reach
        // onSelectionChanged below.
        adapter = new SelectionAdapter(this, industryFilterData, true);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onSelectionChanged(SelectionEvent e) {
        FilterActivity.updateSelectedCount(getActivity());
    }

    /**
     * Builds one item per entry in FilterActivity.sectorList. An item is marked selected when its
     * id equals any entry of selectedSectorIdList parsed as an integer. A non-numeric entry throws,
     * and the items built before it are returned.
     */
    public List<FilterItem> loadIndustries() {
        List<FilterItem> filterData = new ArrayList<>();
        try {
            // With an empty selection list the inner loop is skipped and every item starts
            // unselected.
            int selectedLength = FilterActivity.selectedSectorIdList.size();
            for (int i = 0; i < FilterActivity.sectorList.size(); i++) {
                boolean isSelected = false;
                if (selectedLength > 0) {
                    for (int k = 0; k < FilterActivity.selectedSectorIdList.size(); k++) {
                        // Example: with selectedSectorIdList holding "3" and "7", a sector with id
                        // 7 stops the loop with isSelected true, while id 5 ends false after both
                        // comparisons.
                        if (FilterActivity.sectorList.get(i).getId() == Integer.parseInt(FilterActivity.selectedSectorIdList.get(k))) {
                            isSelected = true;
                            break;
                        } else {
                            isSelected = false;
                        }
                    }
                }
                filterData.add(new FilterItem(FilterActivity.sectorList.get(i).getSector().toString(),
                        FilterActivity.sectorList.get(i).getId(), isSelected));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filterData;
    }
}
