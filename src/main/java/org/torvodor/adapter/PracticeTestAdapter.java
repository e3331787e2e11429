/*
 * Shows a list of multiple-choice questions, each with four options, right or wrong feedback and a
 * solution panel that can be opened and closed. The PracticeTest objects hold the lasting state:
 * the chosen option id, whether an option was chosen, and whether the solution is open. The row's
 * listeners write this state into them, and every bind reads it back, so a recycled row is rebuilt
 * from its own model rather than from what it showed last. onBindViewHolder first redraws the
 * saved state and then attaches its listeners. showCorrectAnswer, showWrongAnswer, showSolution
 * and hideSolution are the view updates that both of these paths share.
 */
package org.torvodor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.torvodor.R;
import org.torvodor.model.PracticeTest;

public class PracticeTestAdapter extends RecyclerView.Adapter<PracticeTestAdapter.MyViewHolder> {

    /**
     * Used here only to look up the string resources for the solution button label.
     */
    private Context context;
    private List<PracticeTest> practiceTests;

    public PracticeTestAdapter(Context context, List<PracticeTest> practiceTests) {
        this.context = context;
        this.practiceTests = practiceTests;
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_practice_test, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Final so that both listeners below can capture it; they write the user's choice and the
        // solution state back into this object.
        final PracticeTest practiceTest = practiceTests.get(position);

        // Numbering is 1-based from the list position, so position 0 with question "Q" shows "1.
        // Q".
        String question = (position + 1) + ". " + practiceTest.getQuestion();
        String description = " " + practiceTest.getDescription();
        String option1 = practiceTest.getOption1();
        String option2 = practiceTest.getOption2();
        String option3 = practiceTest.getOption3();
        String option4 = practiceTest.getOption4();
        // answer is a 1-based option number, checked below against whichever radio button id is
        // checked: 1 means radioButtonOption1, up to 4 for radioButtonOption4.
        final int answer = practiceTest.getAnswer();

        holder.textViewPracticeTestQuestion.setText(question);
        holder.textViewPracticeTestSolution.setText(description);

        holder.radioButtonOption1.setText(option1);
        holder.radioButtonOption2.setText(option2);
        holder.radioButtonOption3.setText(option3);
        holder.radioButtonOption4.setText(option4);

        //set previous data on list view items data available
        int checkedId = practiceTest.getCheckedId();
        // The listener of an earlier bind would file the changes below under that earlier
        // PracticeTest, so it is removed until this bind sets its own.
        holder.radioGroupOptions.setOnCheckedChangeListener(null);
        // A recycled row still shows the previous question's state, so both branches must set
        // every view: the stored option and its feedback are redrawn from the stored checked id,
        // or all options and feedback are cleared.
        if (practiceTest.isSelected()) {
            // clearCheck before check drops whatever the recycled group had checked; both calls
            // run while no listener is attached, so neither one is recorded in the model.
            holder.radioGroupOptions.clearCheck();
            holder.radioGroupOptions.check(checkedId);
            holder.textViewAnswer.setVisibility(View.VISIBLE);
            // Only the branch whose id equals checkedId runs; for example, answer 3 with checkedId
            // radioButtonOption2 shows the wrong-answer text and icon.
            if (checkedId == R.id.radioButtonOption1) {
                if (answer == 1) {
                    showCorrectAnswer(holder);

                } else {
                    showWrongAnswer(holder);
                }
            }
            if (checkedId == R.id.radioButtonOption2) {
                if (answer == 2) {
                    showCorrectAnswer(holder);
                } else {
                    showWrongAnswer(holder);
                }
            }
            if (checkedId == R.id.radioButtonOption3) {
                if (answer == 3) {
                    showCorrectAnswer(holder);
                } else {
                    showWrongAnswer(holder);
                }
            }
            if (checkedId == R.id.radioButtonOption4) {
                if (answer == 4) {
                    showCorrectAnswer(holder);
                } else {
                    showWrongAnswer(holder);
                }
            }
        } else { //reset all
            // Each option is unchecked and the feedback is hidden, so a recycled row shows no
            // earlier answer; the listener is still detached, so the model stays unselected.
            holder.radioButtonOption1.setChecked(false);
            holder.radioButtonOption2.setChecked(false);
            holder.radioButtonOption3.setChecked(false);
            holder.radioButtonOption4.setChecked(false);
            holder.textViewAnswer.setVisibility(View.GONE);
        }

        //set or reset solution visibility for listeners
        if (practiceTest.isVisibility()) {
            showSolution(holder);
            holder.buttonViewPracticeTestSolution.setText(context.getString(R.string.close));
        } else {
            hideSolution(holder);
            holder.buttonViewPracticeTestSolution.setText(context.getString(R.string.view_solution));
        }


        //on list item check listener
        holder.radioGroupOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedRadioButtonId) {
                // Feedback becomes visible on the first choice and stays visible; the choice is
                // saved into the model before the feedback is drawn, so a later bind can redraw
                // it.
                holder.textViewAnswer.setVisibility(View.VISIBLE);

                //set selected info to practice test model
                practiceTest.setSelected(true);
                practiceTest.setCheckedId(checkedRadioButtonId);

                // Uses the same mapping as the bind, so tapping option 4 when answer is 4 shows
                // the correct-answer text and icon.
                if (checkedRadioButtonId == R.id.radioButtonOption1) {
                    if (answer == 1) {
                        showCorrectAnswer(holder);
                    } else {
                        showWrongAnswer(holder);
                    }
                }
                if (checkedRadioButtonId == R.id.radioButtonOption2) {
                    if (answer == 2) {
                        showCorrectAnswer(holder);
                    } else {
                        showWrongAnswer(holder);
                    }
                }
                if (checkedRadioButtonId == R.id.radioButtonOption3) {
                    if (answer == 3) {
                        showCorrectAnswer(holder);
                    } else {
                        showWrongAnswer(holder);
                    }
                }
                if (checkedRadioButtonId == R.id.radioButtonOption4) {
                    if (answer == 4) {
                        showCorrectAnswer(holder);
                    } else {
                        showWrongAnswer(holder);
                    }
                }
            }
        });

        holder.buttonViewPracticeTestSolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model's flag decides the toggle, not the panel's current visibility, so the
                // state set here is the one the next bind restores.
                if (practiceTest.isVisibility()) { //is visible
                    practiceTest.setVisibility(false); //setting visibility of solution in object
                    hideSolution(holder);
                    holder.buttonViewPracticeTestSolution.setText(context.getString(R.string.view_solution));
                } else { //is gone
                    practiceTest.setVisibility(true); //setting visibility of solution in object
                    showSolution(holder);
                    holder.buttonViewPracticeTestSolution.setText(context.getString(R.string.close));
                }
            }
        });
    }

    /**
     * Sets the text and a left-side icon together; the callers handle the visibility of
     * textViewAnswer.
     */
    private void showWrongAnswer(@NonNull MyViewHolder holder) {
        holder.textViewAnswer.setText(R.string.wrong_answer);
        holder.textViewAnswer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wrong_answer, 0, 0, 0);
    }

    private void showCorrectAnswer(@NonNull MyViewHolder holder) {
        holder.textViewAnswer.setText(R.string.correct_answer);
        holder.textViewAnswer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_correct_answer, 0, 0, 0);
    }

    /**
     * The panel and its divider are hidden together, so no divider is left showing without its
     * panel.
     */
    private void hideSolution(@NonNull MyViewHolder holder) {
        holder.linearLayoutSolution.setVisibility(View.GONE);
        holder.viewSolutionDivider.setVisibility(View.GONE);
    }

    private void showSolution(@NonNull MyViewHolder holder) {
        holder.linearLayoutSolution.setVisibility(View.VISIBLE);
        holder.viewSolutionDivider.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return practiceTests.size();
    }

    /**
     * Returns the base implementation's id, so rows have no stable ids of their own.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Keeps every view a question row updates, looked up once when the holder is created.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout linearLayoutSolution;
        TextView textViewPracticeTestQuestion;
        TextView textViewPracticeTestSolution;
        RadioGroup radioGroupOptions;
        RadioButton radioButtonOption1;
        RadioButton radioButtonOption2;
        RadioButton radioButtonOption3;
        RadioButton radioButtonOption4;
        TextView textViewAnswer;
        Button buttonViewPracticeTestSolution;
        View viewSolutionDivider;

        MyViewHolder(View view) {
            super(view);
            linearLayoutSolution = view.findViewById(R.id.linearLayoutSolution);
            textViewPracticeTestQuestion = view.findViewById(R.id.textViewPracticeTestQuestion);
            textViewPracticeTestSolution = view.findViewById(R.id.textViewPracticeTestSolution);
            radioGroupOptions = view.findViewById(R.id.radioGroupOptions);
            radioButtonOption1 = view.findViewById(R.id.radioButtonOption1);
            radioButtonOption2 = view.findViewById(R.id.radioButtonOption2);
            radioButtonOption3 = view.findViewById(R.id.radioButtonOption3);
            radioButtonOption4 = view.findViewById(R.id.radioButtonOption4);
            textViewAnswer = view.findViewById(R.id.textViewAnswer);
            buttonViewPracticeTestSolution = view.findViewById(R.id.buttonViewPracticeTestSolution);
            viewSolutionDivider = view.findViewById(R.id.viewSolutionDivider);
        }
    }
}
