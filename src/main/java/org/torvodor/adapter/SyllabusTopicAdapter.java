/*
 * Shows one chapter's topics as a plain list, each row a topic name after a dash. SyllabusAdapter
 * creates one of these for each chapter row and passes it that chapter's topics.
 */
package org.torvodor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.torvodor.R;
import org.torvodor.model.Topic;

public class SyllabusTopicAdapter extends RecyclerView.Adapter<SyllabusTopicAdapter.MyViewHolder> {

    private List<Topic> topics;

    /**
     * Package-private, so only classes in this package, such as SyllabusAdapter, can build it; the
     * list is kept by reference.
     */
    SyllabusTopicAdapter(List<Topic> topics) {
        this.topics = topics;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //parent is recyclerview inflate list_syllabus_topic.xml as child view in this recyclerview (including it in recyclerview)
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_syllabus_topic, parent,false);
        return new MyViewHolder(view);
    }

    //called at run time
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Topic topic = topics.get(position);
        // For example, a topic named "Limits" shows as "- Limits".
        String topicName = "- " + topic.getTopicName();
        holder.textViewSyllabusTopicName.setText(topicName);
    }

    @Override
    public int getItemCount() {
        // An empty topic list gives no rows, which leaves the inner list blank under its chapter
        // heading.
        return topics.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder{
        TextView textViewSyllabusTopicName;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewSyllabusTopicName = itemView.findViewById(R.id.textViewSyllabusTopicName);
        }
    }
}
