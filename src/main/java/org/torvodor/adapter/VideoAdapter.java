/*
 * Lists a chapter's videos by name. Tapping a row starts VideoPlayerActivity with that video's
 * URL. Only the URL string is passed. The player fetches its own key and plays that URL, so it
 * needs no other part of the Video object.
 */
package org.torvodor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.torvodor.R;
import org.torvodor.VideoPlayerActivity;
import org.torvodor.model.Video;

/**
 * Shows the videos of a chapter by name; tapping one plays it in VideoPlayerActivity.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyViewHolder> {

    private Context context;
    private List<Video> videos;

    public VideoAdapter(Context context, List<Video> videos) {
        this.context = context;
        this.videos = videos;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_video, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The video is final so the click listener below can capture it, and each bind replaces
        // the listener with one for the current video.
        final Video video = videos.get(position);

        holder.textViewVideoName.setText(video.getVideoName());
        holder.linearLayoutVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                // NEW_TASK is needed when the stored context is the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The extra key comes from the same string resource VideoPlayerActivity reads, so
                // the two must stay in step.
                intent.putExtra(context.getString(R.string.video_link), video.getUrl());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Keeps the card, the clickable layout and the name label of one row.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        CardView cardViewVideo;
        LinearLayout linearLayoutVideo;
        TextView textViewVideoName;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            cardViewVideo = itemView.findViewById(R.id.cardViewVideo);
            linearLayoutVideo = itemView.findViewById(R.id.linearLayoutVideo);
            textViewVideoName = itemView.findViewById(R.id.textViewVideoName);
        }
    }
}
