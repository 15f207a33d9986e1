/*
 * Declares the asynchronous calls that RestManager.createRalfClient turns into a client bound to
 * one base URL, with each relative path appended to that base and each {name} segment filled from
 * its @Path argument. Every method returns void and delivers its answer, or a RetrofitError, to
 * the Callback passed last. Content reads carry last_update, language and source, which
 * RequestParams gathers: last_update comes from the database for its type and event slug, and is 0
 * when RequestParams was built with an empty type. Writes answer List<Long>, which the delete
 * callbacks read as server ids and match against local rows of the event slug.
 */
package net.lanranor.contentmanager;

import java.util.List;

import net.lanranor.contentmanager.callback.post.jsonbody.CreateAttachment;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateBookmark;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateEntry;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateFeedback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateLead;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateMail;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateNote;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateQuestion;
import net.lanranor.contentmanager.callback.post.jsonbody.MeetingResponse;
import net.lanranor.contentmanager.callback.post.jsonbody.NewPerson;
import net.lanranor.contentmanager.callback.post.jsonbody.UploadImageBody;
import net.lanranor.contentmanager.callback.post.jsonbody.UserPasshash;
import net.lanranor.contentmanager.callback.post.jsonresponse.UploadImage;
import net.lanranor.contentmanager.callback.post.jsonresponse.UserResponse;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonCategory;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateBookmark;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateQuestion;
import net.lanranor.database.model.ralf.RawAdvertisement;
import net.lanranor.database.model.ralf.RawBookmark;
import net.lanranor.database.model.ralf.RawCategory;
import net.lanranor.database.model.ralf.RawCompany;
import net.lanranor.database.model.ralf.RawConfig;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RawHyperlink;
import net.lanranor.database.model.ralf.RawLead;
import net.lanranor.database.model.ralf.RawMail;
import net.lanranor.database.model.ralf.RawMenu;
import net.lanranor.database.model.ralf.RawNote;
import net.lanranor.database.model.ralf.RawOnGoing;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RawPlace;
import net.lanranor.database.model.ralf.RawProduct;
import net.lanranor.database.model.ralf.RawQuestion;
import net.lanranor.database.model.ralf.RawSubevent;
import net.lanranor.database.model.ralf.RawWebView;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.model.User;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.HEAD;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * The calls of the event API (a client per event, base ".../api/v1_1/event/{slug}") and of the
 * passport server (images, password recovery, lead backups). Lists of content answer with the
 * rows changed since last_update; user calls name the user (or the team) in the path.
 */
public interface RalfRequest {

    // content of the event

    @GET("/menu")
    void responseMenu(@Query("last_update") long lastUpdate, @Query("language") String language, @Query("source") String source, Callback<RequestJson<RawMenu>> callback);

    /**
     * Same query shape as responseMenu; RequestParams supplies lastUpdate from AppgradeDatabase
     * for its type and event slug, or 0 when it was built with an empty type.
     */
    @GET("/config")
    void responseConfig(@Query("last_update") long lastUpdate, @Query("language") String language, @Query("source") String source, Callback<RequestJson<RawConfig>> callback);

    /**
     * Entries of the event; no slug appears in this path, so the event is chosen by the base URL
     * the client was built with.
     */
    @GET("/entry")
    void responseEntry(@Query("last_update") long lastUpdate, @Query("language") String language, @Query("source") String source, Callback<RequestJson<RawEntry>> callback);

    /**
     * Companies, answered wrapped in RequestJson like the other content lists.
     */
    @GET("/company")
    void responseCompany(@Query("last_update") long lastUpdate, @Query("language") String language, @Query("source") String source, Callback<RequestJson<RawCompany>> callback);

    /**
     * Ongoing items; the long lastUpdate is sent in the query as its decimal text.
     */
    @GET("/ongoing")
    void responseOnGoing(@Query("last_update") long lastUpdate, @Query("language") String language, @Query("source") String source, Callback<RequestJson<RawOnGoing>> callback);

    /**
     * Products; source is RequestParams.SOURCE unless the caller overwrote that public field.
     */
    @GET("/product")
    void responseProduct(@Query("last_update") long lastUpdate, @Query("language") String language, @Query("source") String source, Callback<RequestJson<RawProduct>> callback);

    /**
     * Advertisements; language is the R.string.language resource read when RequestParams was
     * built, so it follows Android's resource selection for the device configuration.
     */
    @GET("/advertisement")
    void responseAdvertisement(@Query("last_update") long lastUpdate, @Query("language") String language, @Query("source") String source, Callback<RequestJson<RawAdvertisement>> callback);

    /**
     * Places, with the same three query parameters as the reads above.
     */
    @GET("/place")
    void responsePlace(@Query("last_update") long lastUpdate, @Query("language") String language, @Query("source") String source, Callback<RequestJson<RawPlace>> callback);

    /**
     * Categories of the event, read incrementally by lastUpdate.
     */
    @GET("/category")
    void responseCategory(@Query("last_update") long lastUpdate, @Query("language") String language, @Query("source") String source, Callback<RequestJson<RawCategory>> callback);

    /**
     * Web views, read like the other content lists.
     */
    @GET("/webview")
    void responseWebView(@Query("last_update") long lastUpdate, @Query("language") String language, @Query("source") String source, Callback<RequestJson<RawWebView>> callback);

    /**
     * Hyperlinks, same shape as responseWebView.
     */
    @GET("/hyperlink")
    void responseHyperlink(@Query("last_update") long lastUpdate, @Query("language") String language, @Query("source") String source, Callback<RequestJson<RawHyperlink>> callback);

    /**
     * Subevents of the event, same shape again.
     */
    @GET("/subevent")
    void responseSubevent(@Query("last_update") long lastUpdate, @Query("language") String language, @Query("source") String source, Callback<RequestJson<RawSubevent>> callback);

    /**
     * The first path segment is the type argument itself, so one method reads whichever list the
     * caller names; passing RequestParams.type keeps the path and the key of the stored lastUpdate
     * in step.
     */
    @GET("/{type}")
    void responseQuestion(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language, @Query("source") String source, Callback<RequestJson<RawQuestion>> callback);

    /**
     * Paged read with a path chosen by type; RequestParams starts page at 1 and rpp at
     * BuildConfig.RALF_RPP_REQUEST, so a caller asks for further pages by raising page.
     */
    @GET("/{type}")
    void responsePerson(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language, @Query("source") String source,
                        @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawPerson>> callback);

    /**
     * Reads one person by server id with no query at all; the answer is a bare RawPerson, not a
     * RequestJson list.
     */
    @GET("/person/{id}")
    void getSinglePerson(@Path("id") long id, Callback<RawPerson> callback);

    /**
     * Same as getSinglePerson on the /extended sub-path, with the same answer type.
     */
    @GET("/person/{id}/extended")
    void getSinglePersonExtended(@Path("id") long id, Callback<RawPerson> callback);

    /**
     * A participant's schedule comes back as RawMail rows, the type responseMail also returns, and
     * the call takes no lastUpdate.
     */
    @GET("/person/{id}/schedule")
    void getParticipantSchedule(@Path("id") long participantId, @Query("source") String source, Callback<RequestJson<RawMail>> callback);

    /**
     * HEAD returns no body, so only the Response reaches the callback; its headers come through
     * the RestManager client without the nameless status-line entry.
     */
    @HEAD("/{mode}/{id}/bookmark")
    void responseEntityBookmarkCount(@Path("mode") String mode, @Path("id") long id, @Query("where") String where, Callback<Object> callback);

    /**
     * GET on the same path as the HEAD above; mode fills the first segment and id the second, and
     * no where filter is sent here.
     */
    @GET("/{mode}/{id}/bookmark")
    void responseEntityBookmark(@Path("mode") String mode, @Path("id") long id, @Query("source") String source, Callback<RequestJson<RawBookmark>> callback);

    // the user's and the team's data

    @GET("/user/{user}/mail")
    void responseMail(@Path("user") String userId, @Query("last_update") long lastUpdate, @Query("source") String source, Callback<RequestJson<RawMail>> callback);

    /**
     * Overload of responseMail that adds page and rpp; both overloads hit the same path and differ
     * only in the query.
     */
    @GET("/user/{user}/mail")
    void responseMail(@Path("user") String userId, @Query("last_update") long lastUpdate, @Query("source") String source,
                      @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawMail>> callback);

    /**
     * Replies go as one JSON array built by Gson; the callback receives a list of ids.
     */
    @POST("/user/{user}/meeting_response")
    void replyMeeting(@Path("user") String userId, @Body List<MeetingResponse> body, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * Meetings, appointments and messages are all sent as CreateMail lists, each to its own path.
     */
    @POST("/user/{user}/meeting")
    void createMeeting(@Path("user") String userId, @Body List<CreateMail> body, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * Same body type as createMeeting; only the path segment differs.
     */
    @POST("/user/{user}/appointment")
    void createAppointment(@Path("user") String userId, @Body List<CreateMail> body, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * Once the server answers, DeleteAppointmentCallback deletes the local mail row with this id
     * and its rel_person_mail links.
     */
    @DELETE("/user/{user}/appointment/{id}")
    void deleteAppointment(@Path("user") String userId, @Path("id") long appointmentId, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * Messages also use CreateMail, posted to the message path.
     */
    @POST("/user/{user}/message")
    void createMessage(@Path("user") String userId, @Body List<CreateMail> body, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * where is sent as given; unlike content reads there is no language parameter.
     */
    @GET("/user/{user}/bookmark")
    void responseUserBookmark(@Path("user") String userId, @Query("where") String where, @Query("last_update") long lastUpdate, @Query("source") String source,
                              Callback<RequestJson<RawBookmark>> callback);

    /**
     * Same query as responseUserBookmark, but the path names a team id instead of a user.
     */
    @GET("/team/{team}/bookmark")
    void responseTeamBookmark(@Path("team") String teamId, @Query("where") String where, @Query("last_update") long lastUpdate, @Query("source") String source,
                              Callback<RequestJson<RawBookmark>> callback);

    /**
     * Creates bookmarks in one batch; the answer is a list of ids.
     */
    @POST("/user/{user}/bookmark")
    void createBookmark(@Path("user") String userId, @Body List<CreateBookmark> body, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * PUT with UpdateBookmark rows, a different body type from createBookmark.
     */
    @PUT("/user/{user}/bookmark")
    void updateBookmark(@Path("user") String userId, @Body List<UpdateBookmark> body, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * Deletes one bookmark by server id; DeleteBookmarkCallback and DeleteBookmarkSyncCallback
     * then delete each local row whose ralf_id the server answers.
     */
    @DELETE("/user/{user}/bookmark/{id}")
    void deleteBookmark(@Path("user") String userId, @Path("id") long ralfId, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * Bulk form: Retrofit repeats the id query parameter once per list element, so ids 4 and 9
     * become id=4&id=9.
     */
    @DELETE("/user/{user}/bookmark")
    void deleteAllBookmark(@Path("user") String userId, @Query("id") List<Long> ralfIds, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * Creates user entries; deleteEntry below removes them by id list.
     */
    @POST("/user/{user}/entry")
    void createEntry(@Path("user") String userId, @Body List<CreateEntry> body, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * Ids go as repeated id query parameters, as in deleteAllBookmark.
     */
    @DELETE("/user/{user}/entry")
    void deleteEntry(@Path("user") String userId, @Query("id") List<Long> ids, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * Questions are created in a batch like the other user rows.
     */
    @POST("/user/{user}/question")
    void createQuestion(@Path("user") String userId, @Body List<CreateQuestion> body, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * Changes question status with UpdateQuestion rows, not CreateQuestion.
     */
    @PUT("/user/{user}/question")
    void updateStatusQuestion(@Path("user") String userId, @Body List<UpdateQuestion> body, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * Bulk delete of questions, ids as repeated query parameters.
     */
    @DELETE("/user/{user}/question")
    void deleteQuestion(@Path("user") String userId, @Query("id") List<Long> ids, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * Notes are read by lastUpdate without language, like mail.
     */
    @GET("/user/{user}/note")
    void responseNote(@Path("user") String userId, @Query("last_update") long lastUpdate, @Query("source") String source, Callback<RequestJson<RawNote>> callback);

    /**
     * createNote and updateNote share the CreateNote body; POST versus PUT is the only difference.
     */
    @POST("/user/{user}/note")
    void createNote(@Path("user") String userId, @Body List<CreateNote> body, @Query("source") String source, Callback<List<Long>> callback);

    @PUT("/user/{user}/note")
    void updateNote(@Path("user") String userId, @Body List<CreateNote> body, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * Single note delete, with the server id in the path.
     */
    @DELETE("/user/{user}/note/{id}")
    void deleteNote(@Path("user") String userId, @Path("id") long ralfId, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * Many notes at once, ids as repeated query parameters.
     */
    @DELETE("/user/{user}/note")
    void deleteNoteList(@Path("user") String userId, @Query("id") List<Long> ralfIds, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * Leads are read per team, while creating, changing and deleting them goes through the user
     * path.
     */
    @GET("/team/{team}/lead")
    void responseLead(@Path("team") String teamId, @Query("last_update") long lastUpdate, @Query("source") String source, Callback<RequestJson<RawLead>> callback);

    @POST("/user/{user}/lead")
    void createLead(@Path("user") String userId, @Body List<CreateLead> body, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * Same CreateLead body as createLead, sent with PUT.
     */
    @PUT("/user/{user}/lead")
    void updateLead(@Path("user") String userId, @Body List<CreateLead> body, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * Unlike the other writes, the body here is one CreateAttachment, not a list.
     */
    @PUT("/user/{user}/lead/{id}/attachment")
    void updateLeadAttachment(@Path("user") String userId, @Path("id") long ralfId, @Body CreateAttachment body, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * Single lead delete by server id.
     */
    @DELETE("/user/{user}/lead/{id}")
    void deleteLead(@Path("user") String userId, @Path("id") long ralfId, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * Bulk lead delete; an empty list adds no id parameter.
     */
    @DELETE("/user/{user}/lead")
    void deleteLeads(@Path("user") String userId, @Query("id") List<Long> ralfIds, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * No user or team id appears in this path, unlike the other lead calls.
     */
    @POST("/team/person")
    void createLeadTeamMember(@Body List<NewPerson> body, @Query("source") String source, Callback<List<Long>> callback);

    @PUT("/team/person")
    void updateLeadTeamMember(@Body List<NewPerson> body, @Query("source") String source, Callback<List<? extends Long>> callback);

    /**
     * Feedback is posted with no user id in the path.
     */
    @POST("/feedback")
    void createFeedback(@Body List<CreateFeedback> body, @Query("source") String source, Callback<List<Long>> callback);

    // sign-in, registration and profile

    @POST("/user")
    void userAttendee(@Body User body, @Query("skip_creation") boolean skipCreation, @Query("source") String source, Callback<UserResponse> callback);

    /**
     * Passhash variant of userAttendee, with the same skip_creation flag and UserResponse answer.
     */
    @POST("/user/passhash")
    void userAttendeePasshash(@Body UserPasshash body, @Query("skip_creation") boolean skipCreation, @Query("source") String source, Callback<UserResponse> callback);

    /**
     * Both segments come from arguments, so type picks the collection and id the row that
     * PersonBody edits.
     */
    @PUT("/{type}/{id}")
    void editMyParticipant(@Path("type") String type, @Path("id") long id, @Body PersonBody body, @Query("source") String source, Callback<List<Long>> callback);

    /**
     * Sends a list of PersonCategory rows to the collection named by type.
     */
    @PUT("/{type}")
    void editMyInterest(@Path("type") String type, @Body List<PersonCategory> body, @Query("source") String source, Callback<List<Long>> callback);

    // passport server

    @Multipart
    @POST("/image/{entity}/{id}")
    void personImage(@Part("photo") TypedFile photo, @Query("language") String language, @Query("size") String size, @Part("body") UploadImageBody body,
                     @Path("entity") String entityName, @Path("id") Long entityId, @Query("access_token") String accessToken, Callback<UploadImage> callback);

    /**
     * Same request shape as personImage; entityName and entityId fill the path, so the method name
     * alone does not fix the entity.
     */
    @Multipart
    @POST("/image/{entity}/{id}")
    void noteImage(@Part("photo") TypedFile photo, @Query("language") String language, @Query("size") String size, @Part("body") UploadImageBody body,
                   @Path("entity") String entityName, @Path("id") Long entityId, @Query("access_token") String accessToken, Callback<UploadImage> callback);

    /**
     * Again the same shape; the photo is attached to whatever entity the path names.
     */
    @Multipart
    @POST("/image/{entity}/{id}")
    void leadImage(@Part("photo") TypedFile photo, @Query("language") String language, @Query("size") String size, @Part("body") UploadImageBody body,
                   @Path("entity") String entityName, @Path("id") Long entityId, @Query("access_token") String accessToken, Callback<UploadImage> callback);

    /**
     * No entity in the path; the photo part is sent as the file and the body part as JSON from
     * GsonConverter.
     */
    @Multipart
    @POST("/image")
    void uploadImage(@Part("photo") TypedFile photo, @Query("language") String language, @Query("size") String size, @Part("body") UploadImageBody body,
                     @Query("access_token") String accessToken, Callback<UploadImage> callback);

    /**
     * The event slug is a path segment here, unlike the event API calls that rely on the per-event
     * base URL.
     */
    @Multipart
    @POST("/event/{event}/image/lead")
    void uploadLeadImage(@Path("event") String eventSlug, @Part("photo") TypedFile photo, @Query("language") String language, @Query("size") String size,
                         @Part("body") UploadImageBody body, @Query("access_token") String accessToken, Callback<UploadImage> callback);

    /**
     * Form-encoded, so email, token and language go in the body as fields, whereas the image calls
     * send the token as a query parameter.
     */
    @FormUrlEncoded
    @POST("/password/recovery")
    void sendRecovery(@Field("email") String email, @Field("access_token") String passportToken, @Field("language") String language, Callback<Object> callback);

    /**
     * The backup file is the one multipart part; the answer is read only as an Object.
     */
    @Multipart
    @POST("/event/{event}/lead/backup")
    void backupLead(@Path("event") String eventSlug, @Part("backup") TypedFile jsonFile, @Query("language") String language, Callback<Object> callback);
}
