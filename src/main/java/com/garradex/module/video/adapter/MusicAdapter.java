/*
 * Binds the caller's list to the horizontal music strip on the edit screen. Item 0 is always
 * labelled "更多" no matter what Music it holds. Highlighting follows each item's choose flag, so
 * selecting a song means updating the flags and notifying the adapter.
 */
package com.garradex.module.video.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garradex.module.video.Constants;
import com.garradex.module.video.R;
import com.garradex.module.video.bean.Music;

import java.util.List;

/**
 * 编辑页的横向音乐列表：第 0 项是“更多”，其后是歌曲，选中的一首用主题色
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.ViewHolder> {
    private Context context;
    private List<Music> list;
    private OnItemClickListener onItemClickListener;

    public MusicAdapter(Context context, List<Music> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_music, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Music music = list.get(position);
        // Only the label comes from this branch; item 0 still gets the chosen color below if its
        // flag is set.
        if (position == 0) {
            holder.tv_name.setText("更多");
            holder.tv_singer.setVisibility(View.GONE);
        } else {
            holder.tv_name.setText(music.getName());
            holder.tv_singer.setText(music.getSinger());
            // Visibility is restored explicitly because a recycled holder may last have been item
            // 0.
            holder.tv_singer.setVisibility(View.VISIBLE);
        }
        // A chosen item takes the current theme color; every other item is white.
        int color = music.isChoose() ? Constants.theme.getThemeColor() : Color.WHITE;
        holder.tv_name.setTextColor(color);
        holder.tv_singer.setTextColor(color);
        // The position is looked up at click time, so it stays valid after the list changes; it is
        // -1 for a removed row.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_singer;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_singer = itemView.findViewById(R.id.tv_singer);
        }
    }

    /**
     * Also used by ChooseMusicAdapter.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
