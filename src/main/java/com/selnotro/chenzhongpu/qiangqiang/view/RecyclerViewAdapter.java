/*
 * Binds each item of a MainActivity-supplied list into a built-in two-line row. Tapping a row asks
 * the activity's bound PlayerService to play that position, so the service must hold the same list
 * in the same order for the index to name the right episode.
 */
package com.selnotro.chenzhongpu.qiangqiang.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.chenzhongpu.qiangqiang.MainActivity;
import com.selnotro.chenzhongpu.qiangqiang.MusicContent;
import com.selnotro.chenzhongpu.qiangqiang.Utils;

import java.util.ArrayList;

/**
 * A row per episode: its title, then its date and duration. Tapping a row plays that episode.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    /**
     * Holds the caller's list itself, not a copy, so the row count follows whatever that list
     * holds when asked.
     */
    private final ArrayList<MusicContent.MusicItem> mValues;
    private final MainActivity mActivity;

    public RecyclerViewAdapter(ArrayList<MusicContent.MusicItem> items, MainActivity activity) {
        mValues = items;
        mActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The platform two-line layout supplies text1 and text2, which ViewHolder looks up once.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        MusicContent.MusicItem item = mValues.get(position);
        holder.mTitleView.setText(item.title);
        // The date, two spaces, then the duration, as in "12-01  65:30".
        holder.mInfoView.setText(item.time + "  " + Utils.formatDuration(item.duration));
        // The listener is set again on every bind, because a holder is reused for other rows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, so it names the
                // row the holder shows now.
                mActivity.mService.playSong(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTitleView;
        final TextView mInfoView;

        ViewHolder(View view) {
            super(view);
            mTitleView = view.findViewById(android.R.id.text1);
            mInfoView = view.findViewById(android.R.id.text2);
        }
    }
}
