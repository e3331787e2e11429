/*
 * Fills a RecyclerView with one card for each Course, showing the course name and a banner image
 * fetched from a URL. Tapping a row opens ChapterActivity for that course. The list passed to the
 * constructor is kept by reference and read on every bind and count, so changes to it appear only
 * after the adapter is notified.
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

import org.torvodor.ChapterActivity;
import org.torvodor.R;
import org.torvodor.model.Course;
import org.torvodor.utils.Config;

public class MyCourseAdapter extends RecyclerView.Adapter<MyCourseAdapter.MyViewHolder> {

    private Context context;
    private List<Course> courses;

    public MyCourseAdapter(Context context, List<Course> courses) {
        this.context = context;
        this.courses = courses;
    }

    /**
     * Inflates list_my_course with the RecyclerView as parent but not attached, so the row gets
     * the parent's layout params while RecyclerView adds the row itself later.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //parent is recyclerview inflate list_my_course.xml as child view in this recyclerview (including it in recyclerview)
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_my_course, parent,false);
        return new MyViewHolder(view);
    }

    //called at run time
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Course course = courses.get(position);

        //set course data to view objects
        String courseName = course.getCourseName();
        // The banner field holds only the part after the fixed base URL, so a banner "a.png" is
        // loaded from COURSE_BANNER_URL followed by "a.png".
        String courseBanner = Config.COURSE_BANNER_URL + course.getBanner();

        holder.textViewMyCourseName.setText(courseName);
        // Picasso loads the image off the main thread and sets it when it arrives; a newer request
        // for the same ImageView replaces an earlier one, so a recycled row ends up with its
        // current course's banner.
        Picasso.get().load(courseBanner).into(holder.imageViewMyCourseBanner);
        // The listener captures the final course of this bind, so a recycled row opens the course
        // it was last bound to.
        holder.linearLayoutMyCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ChapterActivity.class);
                // NEW_TASK is needed because context may not be an Activity, and starting an
                // activity from a non-Activity context without this flag throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The whole course is passed as an extra keyed by the R.string.course text, so
                // ChapterActivity must read it with the same key; Course must be Serializable or
                // Parcelable for this putExtra overload.
                intent.putExtra(context.getString(R.string.course), course);
                context.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    /**
     * Keeps the row's views, looked up once when the holder is created, so later binds don't
     * search the view tree again.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder{
        LinearLayout linearLayoutMyCourse;
        TextView textViewMyCourseName;
        ImageView imageViewMyCourseBanner;
        CardView cardViewMyCourse;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            linearLayoutMyCourse = itemView.findViewById(R.id.linearLayoutMyCourse);
            textViewMyCourseName = itemView.findViewById(R.id.textViewMyCourseName);
            imageViewMyCourseBanner = itemView.findViewById(R.id.imageViewMyCourseBanner);
            cardViewMyCourse = itemView.findViewById(R.id.cardViewMyCourse);
        }
    }
}
