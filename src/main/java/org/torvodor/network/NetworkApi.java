/*
 * Declares the HTTP endpoints of the course service as a Retrofit interface. Retrofit builds the
 * implementation, and each method returns a Call that sends nothing until the caller runs execute
 * or enqueue. Every endpoint is a POST whose path is resolved against the base URL given to the
 * Retrofit builder. Most take the Authorization value as an explicit argument instead of having it
 * added centrally.
 */
package org.torvodor.network;

import java.util.List;

import org.torvodor.model.Assignment;
import org.torvodor.model.Chapter;
import org.torvodor.model.Course;
import org.torvodor.model.CourseSyllabus;
import org.torvodor.model.DemoCourse;
import org.torvodor.model.FacultyProfile;
import org.torvodor.model.FeedBack;
import org.torvodor.model.InterviewQuestion;
import org.torvodor.model.PracticeTest;
import org.torvodor.model.UserCourse;
import org.torvodor.model.UserProfile;
import org.torvodor.model.Video;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Paths carry no leading slash, so they are appended to the base URL's path; a base URL without a
 * trailing slash would drop its last segment.
 */
public interface NetworkApi {

    /**
     * One of five endpoints here without an Authorization header, with getOtp, forgetPassword,
     * isExistingUser and addUserProfile, so it can be called before the caller holds that value.
     */
    @POST("user/isValidUser")
    Call<UserProfile> isValidUser(@Body UserProfile userProfile);

    /**
     * The id is the whole request body, not a query or form field, so the converter registered
     * with Retrofit must serialize a bare int; the other chapter-wise and course-wise methods rely
     * on the same.
     */
    @POST("video/getChapterWiseVideos")
    Call<List<Video>> getChapterWiseVideos(@Header("Authorization") String authHeader, @Body int chapterId);

    @POST("course/isAnyCourseAdded")
    Call<String> isAnyCourseAdded(@Header("Authorization") String authHeader, @Body UserProfile userProfile);

    @POST("user/addCourseToMyProfile")
    Call<String> addCourseToMyProfile(@Header("Authorization") String authHeader, @Body UserCourse userCourse);

    @POST("otp/getOtp")
    Call<Integer> getOtp(@Body String mobileNo);

    @POST("video/getVideoApiKey")
    Call<String> getVideoApiKey(@Header("Authorization") String authHeader);

    @POST("chapter/getCourseWiseChapters")
    Call<List<Chapter>> getCourseWiseChapters(@Header("Authorization") String authHeader, @Body int courseId);

    @POST("course/getMyCourses")
    Call<List<Course>> getMyCourses(@Header("Authorization") String authHeader, @Body UserCourse userCourse);

    @POST("course/getAllCoursesWithDemo")
    Call<List<DemoCourse>> getAllCoursesWithDemo(@Header("Authorization") String authHeader, @Body UserProfile userProfile);

    @POST("user/forgetPassword")
    Call<String> forgetPassword(@Body UserProfile userProfile);

    @POST("user/isExistingUser")
    Call<String> isExistingUser(@Body UserProfile userProfile);

    @POST("interview/getChapterWiseInterviewQuestions")
    Call<List<InterviewQuestion>> getChapterWiseInterviewQuestions(@Header("Authorization") String authHeader, @Body int chapterId);

    @POST("practice/getChapterWisePracticeTests")
    Call<List<PracticeTest>> getChapterWisePracticeTests(@Header("Authorization") String authHeader, @Body int chapterId);

    @POST("assignment/getChapterWiseAssignments")
    Call<List<Assignment>> getChapterWiseAssignments(@Header("Authorization") String authHeader, @Body int chapterId);

    @POST("user/addUserProfile")
    Call<String> addUserProfile(@Body UserProfile userProfile);

    @POST("user/getUserDetails")
    Call<UserProfile> getUserDetails(@Header("Authorization") String authHeader, @Body UserProfile userProfile);

    @POST("course/getSyllabusOfCourse")
    Call<CourseSyllabus> getSyllabusOfCourse(@Header("Authorization") String authHeader, @Body int courseId);

    @POST("user/addUserFeedBack")
    Call<String> addUserFeedBack(@Header("Authorization") String authHeader, @Body FeedBack feedBack);

    @POST("faculty/getFacultyProfile")
    Call<FacultyProfile> getFacultyProfile(@Header("Authorization") String authHeader, @Body int courseId);

    @POST("user/changePassword")
    Call<String> changePassword(@Header("Authorization") String authHeader, @Body UserProfile userProfile);
}
