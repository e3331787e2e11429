/*
 * Shows each DemoCourse as a card with the course name and a banner image. Tapping the card opens
 * CourseInfoActivity with the whole DemoCourse as an extra. The name and banner come from the
 * nested Course, so every DemoCourse in the list needs a non-null course. The list is held by
 * reference.
 */
package org.torvodor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.torvodor.CourseInfoActivity;
import org.torvodor.R;
import org.torvodor.model.Course;
import org.torvodor.model.DemoCourse;
import org.torvodor.utils.Config;

/**
 * Shows all courses as cards with banner and name; tapping a card opens CourseInfoActivity with
 * the DemoCourse.
 */
public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.MyViewHolder> {

    private Context context;
    private List<DemoCourse> demoCourses;

    public CourseAdapter(Context context, List<DemoCourse> demoCourses) {
        this.context = context;
        this.demoCourses = demoCourses;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_course, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final DemoCourse demoCourse = demoCourses.get(position);
        // getCourse must return an object here, because the next lines read its name and banner.
        Course course = demoCourse.getCourse();

        holder.textViewCourseName.setText(course.getCourseName());
        // The banner URL is the configured base joined with the course's banner value. Picasso
        // loads the image asynchronously into the reused image view.
        Picasso.get().load(Config.COURSE_BANNER_URL + course.getBanner()).into(holder.imageViewCourseBanner);
        // The click target is the inner linear layout, which is given a new listener on each bind
        // so it carries that position's DemoCourse.
        holder.linearLayoutCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CourseInfoActivity.class);
                // NEW_TASK is needed when the stored context is the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // DemoCourse goes in as a Serializable extra under a string-resource key, so its
                // nested Course and Video list travel with it.
                intent.putExtra(context.getString(R.string.demo_course), demoCourse);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return demoCourses.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayoutCourse;
        TextView textViewCourseName;
        ImageView imageViewCourseBanner;
        CardView cardViewCourse;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            linearLayoutCourse = itemView.findViewById(R.id.linearLayoutCourse);
            textViewCourseName = itemView.findViewById(R.id.textViewCourseName);
            imageViewCourseBanner = itemView.findViewById(R.id.imageViewCourseBanner);
            cardViewCourse = itemView.findViewById(R.id.cardViewCourse);
        }
    }
}
