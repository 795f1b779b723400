/*
 * Shows a list of contact titles in a RecyclerView under a toolbar whose back image closes the
 * screen. The list passed in the "titles" extra is kept in a public static field, while the
 * adapter is built from EditProfileActivity's static contactTitles list. Any exception during
 * setup is printed and leaves the screen partly set up.
 */
package in.weldalix.cconnect.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.adapter.TitleAdapter;
import in.weldalix.cconnect.model_beans.MasterDataBean;

import java.util.ArrayList;

public class TitleActivity extends AppCompatActivity {

    TextView titleText;
    ImageView backImage;
    RecyclerView titleRecycler;
    public static ArrayList<MasterDataBean.ContactTitle> contactTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title);

        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // getExtras() is not null-checked, so a missing bundle throws here, is caught below
            // and leaves the views unbound.
            contactTitles = (ArrayList<MasterDataBean.ContactTitle>) getIntent().getExtras().getSerializable("titles");

            initViews();

            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
            titleRecycler.setLayoutManager(linearLayoutManager);


            TitleAdapter titleAdapter = new TitleAdapter(this, EditProfileActivity.contactTitles);
                titleRecycler.setAdapter(titleAdapter);



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the three views from activity_title; this must run before the listener and adapter are
     * attached.
     */
    private void initViews() {
        backImage = findViewById(R.id.image_back);
        titleText = findViewById(R.id.title_text);
        titleRecycler = findViewById(R.id.recycle_list);
    }

}
