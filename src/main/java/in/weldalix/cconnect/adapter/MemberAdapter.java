/*
 * Feeds a RecyclerView with one row per member from a list shared with the caller, filling in
 * photo, name, a job line, a location line and two tap targets. onCreateViewHolder inflates
 * row_member and caches its views in a MemberViewHolder, and onBindViewHolder reads the member at
 * the bound position to fill them. Tapping the message button opens MessageActivity and tapping
 * the row opens MemberProfile. Each tap carries the member as a serializable extra under "member"
 * and logs an analytics event through AppUtils. setMembers swaps the backing list, which
 * getItemCount reads on every call.
 */
package in.weldalix.cconnect.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.activity.MemberProfile;
import in.weldalix.cconnect.activity.MessageActivity;
import in.weldalix.cconnect.fragments.MembersFragment;
import in.weldalix.cconnect.model_beans.MembersBean;
import in.weldalix.cconnect.utils.AppUtils;

import java.util.ArrayList;

public class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * Kept by reference and not copied, so later changes the caller makes to this list show up
     * here once the adapter is notified.
     */
    ArrayList<MembersBean.Data> members;

    private MembersFragment listener;

    public MemberAdapter(Context context, ArrayList<MembersBean.Data> members, MembersFragment fragment) {
        this.context = context;
        this.members = members;
        this.listener = fragment;
    }

    // Item count
    @Override
    public int getItemCount() {
        // Needs a non-null list from the constructor or setMembers; a null list throws here.
        return members.size();
    }

    // Creates the view holder for a row
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_member, parent, false);
        return new MemberViewHolder(view);
    }

    // Binds the member at the given position
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The cast holds because onCreateViewHolder only ever creates MemberViewHolder.
        MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
        // An image request is made only for a non-null profile URL. Otherwise the earlier request
        // is cleared and the placeholder shown.
        if (members.get(position).getProfile_url() != null) {
            // thumbnail(0.1f) first shows the image at a tenth of its size while the full one
            // loads, and dontAnimate drops the fade so a reused row swaps images at once.
            Glide.with(context).load(members.get(position).getProfile_url())
                    .placeholder(R.drawable.profile_placeholder).thumbnail(0.1f).dontAnimate().into(memberViewHolder.profileImage);
        } else {
            Glide.clear(memberViewHolder.profileImage);
            memberViewHolder.profileImage.setImageResource(R.drawable.profile_placeholder);
        }
        memberViewHolder.nameView.setText(members.get(position).getName());
        // Builds the job line: designation "Lead" and company "X" give "Lead, X". An empty
        // designation shows "X" alone. A null or empty company shows only the designation, which
        // may itself be null and then shows as empty text.
        if (members.get(position).getCompany_name() != null && !members.get(position).getCompany_name().equalsIgnoreCase("")) {
            if (members.get(position).getDesignation() != null && !members.get(position).getDesignation().equalsIgnoreCase("")) {
                memberViewHolder.designationView.setText(members.get(position).getDesignation() + ", " + members.get(position).getCompany_name());
            } else {
                memberViewHolder.designationView.setText(members.get(position).getCompany_name());
            }
        } else {
            memberViewHolder.designationView.setText(members.get(position).getDesignation());
        }
        // Assumes the city, its state and that state's country are all non-null; a null anywhere
        // in that chain throws during binding, since this line is outside any try.
        memberViewHolder.locationView.setText(members.get(position).getCity().getName() + ", " + members.get(position).getCity().getState().getCountry().getName());
        // position is captured when the row is bound, so the click reads whatever member sits at
        // that index in the list when the tap happens.
        memberViewHolder.messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    MembersBean.Data member = members.get(position);
                    // The inner try keeps an analytics failure from stopping the message screen
                    // from opening.
                    try {
                        AppUtils.sendAnalyticsEvent(context, context.getResources().getString(R.string.interaction), context.getResources().getString(R.string.scr_member_action),
                                member.getUser_code(), member.getName(), context.getResources().getString(R.string.scr_members),
                                context.getResources().getString(R.string.compose_message), null, null, null, null, null, null, null, null, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(context, MessageActivity.class);
                    Bundle bundle = new Bundle();
                    // putSerializable requires MembersBean.Data to be Serializable.
                    bundle.putSerializable("member", member);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The whole row, through its lin_member layout, opens the profile screen.
        memberViewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MembersBean.Data member = members.get(position);
                    Intent intent = new Intent(context, MemberProfile.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("member", member);
                    intent.putExtras(bundle);

                    // Here the screen is started before tracking, so a failing sendAnalyticsEvent is
                    // caught after navigation has already happened.
                    context.startActivity(intent);
                    AppUtils.sendAnalyticsEvent(context, context.getResources().getString(R.string.interaction),context.getResources().getString(R.string.scr_member_action),
                            member.getUser_code(), member.getName(), context.getResources().getString(R.string.scr_members),context.getResources().getString(R.string.view), null, null,null, null, null, null, null, null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


    }

    private class MemberViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView profileImage;
        public TextView nameView, designationView, locationView, messageButton;
        public RelativeLayout relativeLayout;
        public LinearLayout linearLayout;

        public MemberViewHolder(View view) {
            super(view);
            profileImage = (CircleImageView) view.findViewById(R.id.member_imageView);
            nameView = (TextView) view.findViewById(R.id.member_name);
            designationView = (TextView) view.findViewById(R.id.member_designation);
            locationView = (TextView) view.findViewById(R.id.member_location);
            messageButton = (TextView) view.findViewById(R.id.btn_message);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.rel_member);
            linearLayout = (LinearLayout) view.findViewById(R.id.lin_member);
        }
    }

    /**
     * Only replaces the reference; nothing is redrawn until the caller calls a notify method such
     * as notifyDataSetChanged.
     */
    public void setMembers(ArrayList<MembersBean.Data> members) {
        this.members = members;
    }
}
