/*
 * Binds a list of Assignment objects to rows that each show a numbered question and its program
 * text. RecyclerView creates rows through onCreateViewHolder, fills them in onBindViewHolder, and
 * sizes the list from the list held here. The list is stored by reference, so the adapter shows
 * that list's current contents.
 */
package org.torvodor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.torvodor.R;
import org.torvodor.model.Assignment;

/**
 * Shows each solved program: its numbered question and the program text.
 */
public class AssignmentAdapter extends RecyclerView.Adapter<AssignmentAdapter.MyViewHolder> {

    private Context context;
    private List<Assignment> assignments;

    public AssignmentAdapter(Context context, List<Assignment> assignments) {
        this.context = context;
        this.assignments = assignments;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false applies the row layout's parameters
        // without adding the view twice.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_assignment, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Assignment assignment = assignments.get(position);

        // Numbering is 1-based from the adapter position, so the item at position 0 reads "1. "
        // followed by its question.
        String question = (position + 1) + ". " + assignment.getQuestion();
        holder.textViewAssignmentQuestion.setText(question);
        holder.textViewAssignmentProgram.setText(assignment.getProgram());
    }

    @Override
    public int getItemCount() {
        return assignments.size();
    }

    /**
     * Caches the two text views so binding does not look them up again for each recycled row.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textViewAssignmentQuestion;
        TextView textViewAssignmentProgram;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewAssignmentQuestion = itemView.findViewById(R.id.textViewAssignmentQuestion);
            textViewAssignmentProgram = itemView.findViewById(R.id.textViewAssignmentProgram);
        }
    }
}
