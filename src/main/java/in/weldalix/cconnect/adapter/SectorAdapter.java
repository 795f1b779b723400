/*
 * Lays out sectors as parent headings, each with its child sectors drawn as tappable chips in a
 * FlexboxLayout. bindSector builds a fresh ChipGroup for the row on every bind, adding one chip
 * per child with the child's name as label and its id as chip id. In mode 1 the chips allow
 * multiple selection and start selected when SwitchSectorActivity.selectedSectors holds their id.
 * Each user tap then adds or removes the id through the hosting SwitchSectorActivity. In any other
 * mode a tap logs an analytics event and opens SectorSpecificSearchPostActivity for that sector,
 * so chip taps need the context to be a SwitchSectorActivity.
 */
package in.weldalix.cconnect.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.activity.SectorSpecificSearchPostActivity;
import in.weldalix.cconnect.activity.SwitchSectorActivity;
import in.weldalix.cconnect.cloudchip.ChipCheckedListener;
import in.weldalix.cconnect.cloudchip.ChipGroup;
import in.weldalix.cconnect.cloudchip.ChipStyleBuilder;
import in.weldalix.cconnect.model_beans.MasterDataBean;
import in.weldalix.cconnect.utils.AppPreferences;
import in.weldalix.cconnect.utils.AppUtils;

import java.util.ArrayList;

public class SectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ChipStyleBuilder chipStyle;
    private ArrayList<MasterDataBean.SectorWithParent> sectors;
    private Context context;
    private ArrayList<String> savedSectors;
    private ArrayList<String> selectedSectors;
    private int count = 0;
    /**
     * 1 gives multi-select switching; any other value gives single-select navigation to a sector's
     * posts.
     */
    private int mode = 0;

    public SectorAdapter(Context context, ArrayList<MasterDataBean.SectorWithParent> sectors, int mode) {
        this.context = context;
        this.sectors = sectors;
        this.mode = mode;
        // Read once at construction; a null result from preferences becomes an empty list.
        savedSectors = AppPreferences.getInterestedSectorIds(context);
        if (savedSectors == null) {
            savedSectors = new ArrayList<>();
        }
        // Ids the user has checked through this adapter in mode 1, starting empty.
        selectedSectors = new ArrayList<>();

    }

    // Item count
    @Override
    public int getItemCount() {
        return sectors.size();
    }

    // Item view type: each position gets its own type
    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder built for one
        // position is not handed to another.
        return position;
    }

    // Creates the view holder for a row
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sectors_group_layout, parent, false);

        return new SectorViewHolder(view);
    }

    // Binds the sector at the given position
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSector(((SectorViewHolder) holder), position);
    }

    private void bindSector(SectorViewHolder holder, int position) {
        try {
            // Reads the holder's current adapter position rather than the position argument.
            final MasterDataBean.SectorWithParent parentSector = sectors.get(holder.getAdapterPosition());
            // Logs the child count under a tag naming the sector, using 0 when the mapping is
            // null.
            Log.d("SECTORS " + parentSector.getSector(), (parentSector.getSectorChildMapping() == null ? 0 : parentSector.getSectorChildMapping().size()) + "");
            holder.titleView.setText(parentSector.getSector());
            // Clears chips from an earlier bind before the new ChipGroup adds its own.
            holder.flexboxLayout.removeAllViews();
            ChipGroup.SelectionMode selection = ChipGroup.SelectionMode.single;
            if (mode == 1) {
                selection = ChipGroup.SelectionMode.multi;
            }
            // Rebuilt on each bind and stored in the shared field. Selected chips get a dark fill
            // with white text and deselected ones the reverse.
            chipStyle = new ChipStyleBuilder()
                    .selectMode(selection)
                    .selectedColor(Color.parseColor("#19191b"))
                    .deselectedColor(Color.parseColor("#ffffff"))
                    .selectedFontColor(Color.parseColor("#ffffff"))
                    .deselectedFontColor(Color.parseColor("#19191b"));
            final ChipGroup chips = new ChipGroup(context, holder.flexboxLayout, chipStyle);

            if (parentSector.getSectorChildMapping() != null && parentSector.getSectorChildMapping().size() > 0) {
                for (int i = 0; i < parentSector.getSectorChildMapping().size(); i++) {
                    Log.d("FOR LOOP INDEX " + parentSector.getSector(), "" + i);

                    // Chip index i matches child index i, so selectChip(i) below targets the chip
                    // just added.
                    chips.addChip(parentSector.getSectorChildMapping().get(i).getChildSector().getSector(),
                            String.valueOf(parentSector.getSectorChildMapping().get(i).getChildSector().getId()));

                    if (mode == 1) {
                        // The id is compared as a string because the activity's selection holds
                        // string ids.
                        if (SwitchSectorActivity.selectedSectors.contains(String.valueOf(parentSector.getSectorChildMapping().get(i).getChildSector().getId()))) {
                            chips.selectChip(i);
                        }
                    }

                }

            }
            chips.setChipCheckedListener(new ChipCheckedListener() {
                @Override
                public void chipCheckedChange(int index, boolean checked, boolean isUserAction) {

                    if (isUserAction) {
                        if (mode == 1) {
                            Log.d("TAG", String.format("chipCheckedChange Label at index: %d checked: %s " + chips.getChipId(index),
                                    index, checked));
                            // A check adds the id to the activity and to selectedSectors, then
                            // redraws every row. An uncheck removes it from the activity,
                            // deselects the chip, redraws, then drops it from selectedSectors. The
                            // redraw rebuilds all chip groups, which read their checked state from
                            // SwitchSectorActivity.selectedSectors.
                            if (checked) {
                                ((SwitchSectorActivity) context).addSector(chips.getChipId(index));
                                selectedSectors.add(chips.getChipId(index));
                                notifyDataSetChanged();

                            } else {
                                ((SwitchSectorActivity) context).removeSector(chips.getChipId(index));
                                chips.deselectChip(index);
                                notifyDataSetChanged();
                                selectedSectors.remove(chips.getChipId(index));
                            }
                        } else {
                            AppUtils.sendAnalyticsEvent(context, context.getString(R.string.interaction), context.getString(R.string.sector_action),
                                    chips.getChipId(index), chips.getChipLabel(index), context.getString(R.string.scr_sector),
                                    context.getString(R.string.click), null, null, null, null,
                                    null, null, null, null, null, null);

                            // The target screen receives the chip label as SECTOR_NAME and the
                            // child sector id as SECTOR_ID.
                            Intent sectorPostsActivity = new Intent(context, SectorSpecificSearchPostActivity.class);
                            sectorPostsActivity.putExtra("SECTOR_NAME", chips.getChipLabel(index));
                            sectorPostsActivity.putExtra("SECTOR_ID", chips.getChipId(index));
                            // The hosting activity is finished right after the posts screen
                            // starts.
                            context.startActivity(sectorPostsActivity);
                            ((SwitchSectorActivity) context).finish();
                        }
                        Log.d("TAG", String.format("chipCheckedChange Label at index: %d checked: %s " + chips.getChipId(index),
                                index, checked));
                    }

                }
            });
        } catch (Exception e) {
            // A failure while building the row is printed and the row is left partly filled. The
            // chip listener runs later, on a tap, so its failures are not caught here.
            e.printStackTrace();
        }

    }

    public class SectorViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public FlexboxLayout flexboxLayout;

        public SectorViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title_text);
            // Turns off recycling for these holders, so each row keeps the chip group it was built
            // with.
            setIsRecyclable(false);

            flexboxLayout = (FlexboxLayout) view.findViewById(R.id.flexbox);
        }
    }

}
