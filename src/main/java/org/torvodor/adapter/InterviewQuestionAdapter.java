/*
 * Binds InterviewQuestion objects to rows that show the question, numbered from 1, above its
 * answer. It uses the same create, bind and count cycle as the other list adapters. The question
 * list is held by reference.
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
import org.torvodor.model.InterviewQuestion;

/**
 * Shows each interview question, numbered, with its answer.
 */
public class InterviewQuestionAdapter extends RecyclerView.Adapter<InterviewQuestionAdapter.MyViewHolder> {

    private Context context;
    private List<InterviewQuestion> interviewQuestions;

    public InterviewQuestionAdapter(Context context, List<InterviewQuestion> interviewQuestions) {
        this.context = context;
        this.interviewQuestions = interviewQuestions;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent without attaching it, because RecyclerView adds
        // the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_interview_question, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        InterviewQuestion interviewQuestion = interviewQuestions.get(position);

        // The number is position + 1, so the third row (position 2) starts with "3. ".
        String question = (position + 1) + ". " + interviewQuestion.getQuestion();
        holder.textViewInterviewQuestion.setText(question);
        holder.textViewInterviewAnswer.setText(interviewQuestion.getAnswer());
    }

    @Override
    public int getItemCount() {
        return interviewQuestions.size();
    }

    /**
     * Keeps references to the question and answer views so rebinding a recycled row skips the
     * lookups.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textViewInterviewQuestion;
        TextView textViewInterviewAnswer;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewInterviewQuestion = itemView.findViewById(R.id.textViewInterviewQuestion);
            textViewInterviewAnswer = itemView.findViewById(R.id.textViewInterviewAnswer);
        }
    }
}
