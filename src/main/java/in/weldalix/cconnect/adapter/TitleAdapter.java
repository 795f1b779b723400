/*
 * Lists contact titles in a RecyclerView and hands the tapped one back to the hosting
 * TitleActivity. Each row shows one title's text. Tapping a row puts that title and its id into a
 * result intent, sets result code 222 and finishes the activity, so the screen that launched it
 * receives the choice.
 */
package in.weldalix.cconnect.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.activity.TitleActivity;
import in.weldalix.cconnect.model_beans.MasterDataBean;

import java.util.ArrayList;

public class TitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Must be a TitleActivity: the click handler casts it to one. With any other context the cast
     * throws, the exception is only printed, and the row does nothing.
     */
    private Context context;
    /**
     * Result code that the launching screen receives along with the chosen title; the default
     * RESULT_OK is not used.
     */
    private int resultCode = 222;
    public ArrayList<MasterDataBean.ContactTitle> titles;

    public TitleAdapter(Context context, ArrayList<MasterDataBean.ContactTitle> titles) {
        this.context = context;
        this.titles = titles;
    }

    /**
     * The listener reads titles.get(pos) when the row is tapped, not when it is bound, so it
     * returns whatever entry is at that index then.
     */
    private void bindTitle(TitleViewHolder holder, final int pos) {
        try {
            holder.titleText.setText(this.titles.get(pos).getTitle());
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("title", titles.get(pos).getTitle());
                        resultIntent.putExtra("title_id", titles.get(pos).getId());
                        ((TitleActivity) context).setResult(resultCode, resultIntent);
                        ((TitleActivity) context).finish();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        // The list passed in must not be null, or the count throws.
        return this.titles.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.titles_row, parent, false);
        return new TitleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only ever creates TitleViewHolder instances.
        bindTitle((TitleViewHolder) holder, position);
    }


    public class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private RelativeLayout rowLayout;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.txt_title);
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.rel_title_row);
        }
    }


}
