/*
 * Lists the chapters of a syllabus, each row showing a bulleted chapter name above a nested
 * one-column list of its topics. Every bind builds a new SyllabusTopicAdapter and
 * GridLayoutManager for the row's inner RecyclerView from that chapter's topic list. The nested
 * list is therefore replaced whole on each bind rather than updated.
 */
package org.torvodor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.torvodor.R;
import org.torvodor.helper.GridSpacingItemDecoration;
import org.torvodor.model.Chapter;
import org.torvodor.model.ChapterWiseTopic;
import org.torvodor.model.Topic;

public class SyllabusAdapter extends RecyclerView.Adapter<SyllabusAdapter.MyViewHolder> {

    private Context context;
    private List<ChapterWiseTopic> chapterWiseTopics;

    public SyllabusAdapter(Context context, List<ChapterWiseTopic> chapterWiseTopics) {
        this.context = context;
        this.chapterWiseTopics = chapterWiseTopics;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //parent is recyclerview inflate list_syllabus.xml as child view in this recyclerview (including it in recyclerview)
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_syllabus, parent,false);
        return new MyViewHolder(view);
    }

    //called at run time
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Each ChapterWiseTopic pairs one Chapter with its Topic list: the chapter gives the
        // heading and the list feeds the inner adapter.
        final ChapterWiseTopic chapterWiseTopic = chapterWiseTopics.get(position);

        //set chapter data to view objects
        Chapter chapter = chapterWiseTopic.getChapter();
        List<Topic> topics = chapterWiseTopic.getTopics();

        String chapterName = "\u2022 " + chapter.getChapterName();
        holder.textViewSyllabusChapterName.setText(chapterName);

        // This instance is built from context alone and is used below only for its dpToPx
        // conversion.
        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(context);

        SyllabusTopicAdapter syllabusTopicAdapter = new SyllabusTopicAdapter(topics);
        // A single column, so the grid lays the topics out as one vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context ,1 );

        holder.recyclerViewSyllabusTopics.setLayoutManager(gridLayoutManager);
        // The decoration is given 1, matching the layout manager's single column, a pixel value
        // converted from 0 dp, and true.
        holder.recyclerViewSyllabusTopics.addItemDecoration(new GridSpacingItemDecoration(1, gridSpacingItemDecoration.dpToPx(0), true));
        // The adapter is set after the layout manager and decoration, so the inner list lays out
        // with both already in place.
        holder.recyclerViewSyllabusTopics.setAdapter(syllabusTopicAdapter);
    }

    @Override
    public int getItemCount() {
        return chapterWiseTopics.size();
    }

    /**
     * Keeps the chapter heading and the nested topic list, looked up once when the holder is
     * created.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder{
        TextView textViewSyllabusChapterName;
        RecyclerView recyclerViewSyllabusTopics;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewSyllabusChapterName = itemView.findViewById(R.id.textViewSyllabusChapterName);
            recyclerViewSyllabusTopics = itemView.findViewById(R.id.recyclerViewSyllabusTopics);
        }
    }
}
