/*
 * Shows each Chapter as a card with its name and four tappable labels. Each label opens a
 * different activity (videos, interview questions, practice tests or solved programs) and passes
 * that chapter. All four clicks go through openChapterActivity, so they share the same intent
 * flags and extra key. The chapter list is held by reference and read on each bind.
 */
package org.torvodor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.torvodor.AssignmentActivity;
import org.torvodor.InterviewQuestionActivity;
import org.torvodor.PracticeTestActivity;
import org.torvodor.R;
import org.torvodor.VideoActivity;
import org.torvodor.model.Chapter;

/**
 * Shows each chapter as a card with links to its videos, interview questions, practice tests and
 * solved programs.
 */
public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.MyViewHolder> {

    private Context context;
    private List<Chapter> chapters;

    public ChapterAdapter(Context context, List<Chapter> chapters) {
        this.context = context;
        this.chapters = chapters;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_chapter, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The local is final so the anonymous listeners below can capture it.
        final Chapter chapter = chapters.get(position);

        holder.textViewChapterName.setText(chapter.getChapterName());
        // Listeners are set again on every bind, so a recycled holder always opens the chapter now
        // bound to it and never one from a previous position.
        holder.textViewChapterVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChapterActivity(VideoActivity.class, chapter);
            }
        });
        holder.textViewChapterInterviewQuestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChapterActivity(InterviewQuestionActivity.class, chapter);
            }
        });
        holder.textViewChapterPracticeTests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChapterActivity(PracticeTestActivity.class, chapter);
            }
        });
        holder.textViewChapterSolvedPrograms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChapterActivity(AssignmentActivity.class, chapter);
            }
        });
    }

    /**
     * Starts the given activity with the Chapter attached. The activity reads it back with the
     * same string-resource key, and passing it as an extra relies on Chapter being Serializable.
     */
    private void openChapterActivity(Class<?> activityClass, Chapter chapter) {
        Intent intent = new Intent(context, activityClass);
        // NEW_TASK is needed when the stored context is the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extra's key comes from a string resource, and each target activity must use that
        // same resource name to read the chapter.
        intent.putExtra(context.getString(R.string.chapter), chapter);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    /**
     * Holds the card and its five text views, found once per inflated row.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        CardView cardViewChapter;
        TextView textViewChapterName;
        TextView textViewChapterVideos;
        TextView textViewChapterInterviewQuestions;
        TextView textViewChapterPracticeTests;
        TextView textViewChapterSolvedPrograms;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            cardViewChapter = itemView.findViewById(R.id.cardViewChapter);
            textViewChapterName = itemView.findViewById(R.id.textViewChapterName);
            textViewChapterVideos = itemView.findViewById(R.id.textViewChapterVideos);
            textViewChapterInterviewQuestions = itemView.findViewById(R.id.textViewChapterInterviewQuestions);
            textViewChapterPracticeTests = itemView.findViewById(R.id.textViewChapterPracticeTests);
            textViewChapterSolvedPrograms = itemView.findViewById(R.id.textViewChapterSolvedPrograms);
        }
    }
}
