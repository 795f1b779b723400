/*
 * Shows one member's profile from a MembersBean.Data object passed as the Serializable extra
 * "member". The member's photo, name, designation with company, location, about text and
 * interested sectors are bound to views, and the sectors appear as tags. The message button
 * forwards the same member object to MessageActivity when a network is usable. Page-visit tracking
 * starts at the end of onCreate and stops in onStop.
 */
package in.weldalix.cconnect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.model_beans.MembersBean;
import in.weldalix.cconnect.tagview.TagItem;
import in.weldalix.cconnect.tagview.TagView;
import in.weldalix.cconnect.utils.AppUtils;

import java.util.ArrayList;

public class MemberProfile extends AppCompatActivity {

    public CircleImageView profileImage;
    public TextView nameText;
    public TextView designationText;
    public TextView locationText;
    public TextView messageButton;
    public TextView aboutCompanyText,aboutTitleText;

    /**
     * Set once from the intent in onCreate. The message click handler reads it later to pass it on
     * and to fill the analytics event.
     */
    MembersBean.Data member;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_profile);


        try {
            // If the activity was started without extras, getExtras returns null and the catch
            // below skips all the view binding in this block.
            member = (MembersBean.Data) getIntent().getExtras().getSerializable("member");

            ImageView back = (ImageView) findViewById(R.id.back_button);

            profileImage = (CircleImageView) findViewById(R.id.member_imageView);
            nameText = (TextView) findViewById(R.id.member_name);
            designationText = (TextView) findViewById(R.id.member_designation);
            locationText = (TextView) findViewById(R.id.member_location);
            messageButton = (TextView) findViewById(R.id.btn_message);
            aboutCompanyText = (TextView) findViewById(R.id.txt_about_company);
            aboutTitleText = (TextView) findViewById(R.id.tv_title_about_company);

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            messageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (AppUtils.hasUsableNetwork(MemberProfile.this)) {
                            Intent intent = new Intent(MemberProfile.this, MessageActivity.class);
                            Bundle bundle = new Bundle();
                            // The same Serializable member object is passed on under the same
                            // "member" key. MessageActivity therefore receives exactly what this
                            // screen received.
                            bundle.putSerializable("member", member);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            if (member != null) {
                                AppUtils.sendAnalyticsEvent(getApplicationContext(), getString(R.string.interaction),
                                        getString(R.string.scr_member_action),
                                        member.getUser_code(),
                                        member.getName(),
                                        getString(R.string.scr_member_detail),
                                        getString(R.string.compose_message),null,null,null,null,null,null,null,null,null,null);
                            }
                        } else {
                            AppUtils.showToast(MemberProfile.this,
                                    getResources().getString(R.string.no_internet_connection));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // The photo loads only when a URL is present; otherwise the layout's default image
            // stays. thumbnail(0.1f) shows a copy at one tenth of the size first, and dontAnimate
            // swaps the image without a fade.
            if(member.getProfile_url()!=null)
            Glide.with(this)
                    .load(member.getProfile_url())
                    .placeholder(R.drawable.profile_placeholder)
                    .thumbnail(0.1f)
                    .dontAnimate()
                    .into(profileImage);


            nameText.setText(member.getName());


            // When both company and designation are non-empty, this shows "designation, company",
            // for example "Engineer, Works" for designation "Engineer" and company "Works". A
            // company alone shows just the company name. A missing or empty company shows the
            // designation as it is, including null or empty.
            if (member.getCompany_name() != null && !member.getCompany_name().equalsIgnoreCase("")) {

                if (member.getDesignation() != null && !member.getDesignation().equalsIgnoreCase("")) {

                    designationText.setText(member.getDesignation() + ", " + member.getCompany_name());
                } else {
                    designationText.setText(member.getCompany_name());
                }

            } else {
                designationText.setText(member.getDesignation());
            }
            // The location is set only when the city, its state and that state's country are all
            // non-null. It shows the city name and the country name; the state name is not
            // displayed.
            if (member.getCity() != null && member.getCity().getState() != null && member.getCity().getState().getCountry() != null)
            locationText.setText(member.getCity().getName() + ", " + member.getCity().getState().getCountry().getName());

            // A null or empty about text hides only the title view. The text view itself keeps its
            // layout content.
            if(member.getAbout_company()!=null && member.getAbout_company().length()>0) {

                aboutCompanyText.setText(member.getAbout_company());
            }else{

                aboutTitleText.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        TagView tagGroup = (TagView) findViewById(R.id.tag_group);

        // Each interested sector becomes a tag labelled with the sector's name, in list order. A
        // null or empty list adds no tags.
        ArrayList<TagItem> tags = new ArrayList<>();


        if (member.getInterested_sectors() != null && member.getInterested_sectors().size() > 0) {

            for (int i = 0; i < member.getInterested_sectors().size(); i++)
                tags.add(new TagItem(member.getInterested_sectors().get(i).getName()));
        }

        tagGroup.addTags(tags);


        tagGroup.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(TagItem tag, int position) {

            }
        });
        tagGroup.setOnTagDeleteListener(new TagView.OnTagDeleteListener() {
            @Override
            public void onTagDelete(TagView view, TagItem tag, int position) {

            }
        });
        tagGroup.setOnTagLongClickListener(new TagView.OnTagLongClickListener() {
            @Override
            public void onTagLongClick(TagItem tag, int position) {

            }
        });
        AppUtils.trackPageVisitStart(getApplicationContext(),getString(R.string.scr_member_detail));


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stopping the timer here, rather than in onDestroy, ends the visit whenever the screen
        // leaves view. Returning to it does not restart the timer, because the start call is only
        // in onCreate.
        AppUtils.trackPageVisitStop(getApplicationContext(),getString(R.string.scr_member_detail));
    }
}
