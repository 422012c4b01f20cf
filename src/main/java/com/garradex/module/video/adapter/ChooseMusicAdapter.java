/*
 * Binds the caller's list, held by reference, to rows of the music picker, so the caller edits the
 * list and then notifies the adapter. Each row shows name, singer and duration. Rows whose type is
 * 1, 2 or 3 also show a group heading, and taps are reported through MusicAdapter's
 * OnItemClickListener.
 */
package com.garradex.module.video.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garradex.module.video.R;
import com.garradex.module.video.bean.Music;

import java.util.List;

/**
 * 选择音乐弹窗的列表：歌名、歌手、时长；type 为 1/2/3 的歌曲上方显示 推荐/最新/搜索结果
 */
public class ChooseMusicAdapter extends RecyclerView.Adapter<ChooseMusicAdapter.ViewHolder> {
    private Context context;
    private List<Music> list;
    /**
     * Uses the listener interface declared in MusicAdapter, so one handler type serves both lists.
     */
    private MusicAdapter.OnItemClickListener onItemClickListener;

    public ChooseMusicAdapter(Context context, List<Music> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(MusicAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_choose_music, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Music music = list.get(position);
        holder.tv_name.setText(music.getName());
        holder.tv_singer.setText(music.getSinger());
        // The duration is shown as the stored string, with no formatting here.
        holder.tv_duration.setText(music.getDuration());
        // The default branch has to hide the heading because holders are recycled: a row that
        // showed "推荐" must lose it when rebound to a type-0 song.
        switch (music.getType()) {
            case 1:
                holder.tv_head.setText("推荐");
                holder.tv_head.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.tv_head.setText("最新");
                holder.tv_head.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.tv_head.setText("搜索结果");
                holder.tv_head.setVisibility(View.VISIBLE);
                break;
            default:
                holder.tv_head.setVisibility(View.GONE);
                break;
        }
        // The position is read at click time, not captured at bind, so it stays correct after
        // items move. It is RecyclerView.NO_POSITION (-1) if the row was removed.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since its size is read directly.
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_head;
        TextView tv_name;
        TextView tv_singer;
        TextView tv_duration;

        ViewHolder(View itemView) {
            super(itemView);
            tv_head = itemView.findViewById(R.id.tv_head);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_singer = itemView.findViewById(R.id.tv_singer);
            tv_duration = itemView.findViewById(R.id.tv_duration);
        }
    }
}
