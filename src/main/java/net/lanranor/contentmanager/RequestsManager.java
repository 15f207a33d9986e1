/*
 * Sends each app operation to a remote content service or to a separate passport service, using
 * callback-driven requests, and keeps no state of its own. Each public method first resolves a
 * RequestParams holding a client, event slug, type and, for user-scoped calls, a user id. It then
 * wraps the single payload object in a one-element list and passes the list, the params and a
 * matching callback to the client, so all response handling happens in the callbacks. The
 * getRequestParams… helpers return null when the needed user or team id is missing, and
 * hasAuthorization turns that null into a silent no-op. The event slug is the current event by
 * default, or the app-level event when the unified-login flag is set and the operation type is one
 * that uses it.
 */
package net.lanranor.contentmanager;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.callback.delete.DeleteAppointmentCallback;
import net.lanranor.contentmanager.callback.delete.DeleteBookmarkCallback;
import net.lanranor.contentmanager.callback.delete.DeleteBookmarkSyncCallback;
import net.lanranor.contentmanager.callback.delete.DeleteEntryCallback;
import net.lanranor.contentmanager.callback.delete.DeleteLeadCallback;
import net.lanranor.contentmanager.callback.delete.DeleteNoteCallback;
import net.lanranor.contentmanager.callback.delete.DeleteQuestionCallback;
import net.lanranor.contentmanager.callback.get.BookmarkCallback;
import net.lanranor.contentmanager.callback.get.MailCallback;
import net.lanranor.contentmanager.callback.get.ParticipantScheduleCallback;
import net.lanranor.contentmanager.callback.get.PersonCallback;
import net.lanranor.contentmanager.callback.get.QuestionCallback;
import net.lanranor.contentmanager.callback.get.SinglePersonCallback;
import net.lanranor.contentmanager.callback.get.SinglePersonHyperlinksCallback;
import net.lanranor.contentmanager.callback.head.BookmarkCountCallback;
import net.lanranor.contentmanager.callback.post.CreateBookmarkCallback;
import net.lanranor.contentmanager.callback.post.CreateBookmarkSyncCallback;
import net.lanranor.contentmanager.callback.post.CreateEntryCallback;
import net.lanranor.contentmanager.callback.post.CreateFeedbackCallback;
import net.lanranor.contentmanager.callback.post.CreateLeadCallback;
import net.lanranor.contentmanager.callback.post.CreateMailCallback;
import net.lanranor.contentmanager.callback.post.CreateNoteCallback;
import net.lanranor.contentmanager.callback.post.CreatePersonCallback;
import net.lanranor.contentmanager.callback.post.CreateQuestionCallback;
import net.lanranor.contentmanager.callback.post.LeadImageCallback;
import net.lanranor.contentmanager.callback.post.NoteImageCallback;
import net.lanranor.contentmanager.callback.post.PersonImageCallback;
import net.lanranor.contentmanager.callback.post.ReplyMeetingCallback;
import net.lanranor.contentmanager.callback.post.SendPasswordRecoveryCallback;
import net.lanranor.contentmanager.callback.post.UploadImageCallback;
import net.lanranor.contentmanager.callback.post.UploadLeadImageCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateAttachment;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateBookmark;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateEntry;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateFeedback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateLead;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateMail;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateNote;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateQuestion;
import net.lanranor.contentmanager.callback.post.jsonbody.Image;
import net.lanranor.contentmanager.callback.post.jsonbody.MeetingResponse;
import net.lanranor.contentmanager.callback.post.jsonbody.NewPerson;
import net.lanranor.contentmanager.callback.post.jsonbody.UploadImageBody;
import net.lanranor.contentmanager.callback.put.EditPersonCallback;
import net.lanranor.contentmanager.callback.put.UpdateStatusQuestionCallback;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateBookmark;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateQuestion;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Interaction;
import net.lanranor.model.Lead;
import net.lanranor.model.Note;
import net.lanranor.model.User;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.PassportToken;
import net.lanranor.util.ResourceManager;

import retrofit.mime.TypedFile;

public class RequestsManager {

    public static void getQuestions() {
        RequestParams params = new RequestParams(RequestsManager.createRequest(), "question", false);
        // The question request carries the type, last-update marker, language and source that the
        // params gathered for "question".
        params.request.responseQuestion(params.type, params.lastUpdate, params.language, params.source, new QuestionCallback(params));
        // The person fetch is started every time questions are fetched, right after the question
        // request is handed its callback; it does not wait on the question callback.
        RequestsManager.getPersons();
    }

    public static void getPersons() {
        // Unlike questions, persons are requested with paging values, so the params are built with
        // the flag set to true.
        RequestParams params = new RequestParams(RequestsManager.createRequest(), "person", true);
        params.request.responsePerson(params.type, params.lastUpdate, params.language, params.source, params.page, params.rpp, new PersonCallback(params));
    }

    public static void getMails() {
        // With unified login, mail belongs to the app-level event rather than the event currently
        // open, so the slug decides which user id and base path are used.
        if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
            RequestsManager.getMails(AppgradeApplication.getAppEventSlug());
        } else {
            RequestsManager.getMails(AppgradeApplication.getCurrentEventSlug());
        }
    }

    public static void getMails(String eventSlug) {
        // Resolves the per-event user id for the slug; with no id for that event the params are
        // null and no request is sent.
        RequestParams params = RequestsManager.getRequestParamsForUser("mail", eventSlug);
        if (RequestsManager.hasAuthorization(params)) {
            params.request.responseMail(params.userId, params.lastUpdate, params.source, new MailCallback(params));
        }
    }

    public static void getSinglePerson(long id, String eventSlug) {
        RequestParams params = new RequestParams(createRequest(eventSlug), eventSlug, "person", false);
        params.request.getSinglePerson(id, new SinglePersonCallback(params));
    }

    public static void getPersonHyperlinks(long id, String eventSlug) {
        // Stored hyperlinks for this person are removed before the request goes out, so if the
        // request fails the person has none stored until a later successful call.
        AppgradeDatabase.getInstance().deleteHyperlink("person", id, eventSlug);
        RequestParams params = new RequestParams(createRequest(eventSlug), eventSlug, "person", false);
        params.request.getSinglePersonExtended(id, new SinglePersonHyperlinksCallback(params));
    }

    public static void replyMeeting(MeetingResponse meetingResponse) {

        // "meeting_response" is one of the types routed to the app-level event when unified login
        // is on.
        RequestParams params = RequestsManager.getRequestParamsForUser("meeting_response");
        if (RequestsManager.hasAuthorization(params)) {
            ArrayList<MeetingResponse> arrayMail = new ArrayList<>();
            arrayMail.add(meetingResponse);
            params.request.replyMeeting(params.userId, arrayMail, params.source, new ReplyMeetingCallback(params, meetingResponse));
        }
    }

    public static void deleteBookmarkSync(Bookmark bookmark) {
        RequestParams params = RequestsManager.getRequestParamsForUser(bookmark.getType(), bookmark.getEventSlug());
        if (RequestsManager.hasAuthorization(params)) {
            // Only the server id of the bookmark is sent; the sync variant differs from
            // deleteBookmark only in the callback it uses.
            params.request.deleteBookmark(params.userId, bookmark.getRalfId(), params.source,
                    new DeleteBookmarkSyncCallback(params));
        }
    }

    public static void deleteBookmark(Bookmark bookmark) {
        RequestParams params = RequestsManager.getRequestParamsForUser(bookmark.getType(), bookmark.getEventSlug());
        if (RequestsManager.hasAuthorization(params)) {
            params.request.deleteBookmark(params.userId, bookmark.getRalfId(), params.source,
                    new DeleteBookmarkCallback(params));
        }
    }

    public static void createBookmark(Bookmark bookmark) {
        // A bookmark whose link is empty, null or the text "0" is never sent; for example, a link
        // of "0" returns without building params or calling the server.
        if (!TextUtils.isEmpty(bookmark.getLink()) && !bookmark.getLink().equals("0")) {
            RequestParams params = RequestsManager.getRequestParamsForUser(bookmark.getType(), bookmark.getEventSlug());
            if (RequestsManager.hasAuthorization(params)) {
                CreateBookmark createBookmark = new CreateBookmark();
                createBookmark.name = bookmark.getName();
                createBookmark.info = bookmark.getInfo();
                createBookmark.type = bookmark.getType();
                createBookmark.mode = bookmark.getMode();
                createBookmark.link = bookmark.getLink();
                createBookmark.value = bookmark.getValue();
                // The creator person is copied here but is not part of the update body in
                // updateBookmark.
                createBookmark.from_person = bookmark.getFromPerson();
                createBookmark.pub_date = bookmark.getPubDate();

                ArrayList<CreateBookmark> arrayCreateBookmark = new ArrayList<>();
                arrayCreateBookmark.add(createBookmark);

                ArrayList<Bookmark> arrayBookmark = new ArrayList<>();
                arrayBookmark.add(bookmark);

                // The callback receives the original Bookmark list, not the request body, so it
                // can act on the local objects once the server answers.
                params.request.createBookmark(params.userId, arrayCreateBookmark, params.source,
                        new CreateBookmarkCallback(params, arrayBookmark));
            }
        }
    }

    /**
     * Sends the existing server id with the fields, has no link check unlike the create methods,
     * and reuses the create callback for the response.
     */
    public static void updateBookmark(Bookmark bookmark) {
        RequestParams params = RequestsManager.getRequestParamsForUser(bookmark.getType(), bookmark.getEventSlug());
        if (RequestsManager.hasAuthorization(params)) {
            UpdateBookmark updateBookmark = new UpdateBookmark();
            updateBookmark.id = bookmark.getRalfId();
            updateBookmark.name = bookmark.getName();
            updateBookmark.info = bookmark.getInfo();
            updateBookmark.type = bookmark.getType();
            updateBookmark.mode = bookmark.getMode();
            updateBookmark.link = bookmark.getLink();
            updateBookmark.value = bookmark.getValue();
            updateBookmark.pub_date = bookmark.getPubDate();
            ArrayList<UpdateBookmark> arrayUpdateBookmark = new ArrayList<>();
            arrayUpdateBookmark.add(updateBookmark);

            ArrayList<Bookmark> arrayBookmark = new ArrayList<>();
            arrayBookmark.add(bookmark);

            params.request.updateBookmark(params.userId, arrayUpdateBookmark, params.source,
                    new CreateBookmarkCallback(params, arrayBookmark));
        }
    }

    /**
     * Same gate and body as createBookmark; only the callback differs, and it receives the single
     * bookmark instead of a list.
     */
    public static void createBookmarkSync(Bookmark bookmark) {
        if (!TextUtils.isEmpty(bookmark.getLink()) && !bookmark.getLink().equals("0")) {
            RequestParams params = RequestsManager.getRequestParamsForUser(bookmark.getType(), bookmark.getEventSlug());
            if (RequestsManager.hasAuthorization(params)) {
                CreateBookmark createBookmark = new CreateBookmark();
                createBookmark.name = bookmark.getName();
                createBookmark.info = bookmark.getInfo();
                createBookmark.type = bookmark.getType();
                createBookmark.mode = bookmark.getMode();
                createBookmark.link = bookmark.getLink();
                createBookmark.value = bookmark.getValue();
                createBookmark.from_person = bookmark.getFromPerson();
                createBookmark.pub_date = bookmark.getPubDate();

                ArrayList<CreateBookmark> arrayCreateBookmark = new ArrayList<>();
                arrayCreateBookmark.add(createBookmark);

                ArrayList<Bookmark> arrayBookmark = new ArrayList<>();
                arrayBookmark.add(bookmark);

                params.request.createBookmark(params.userId, arrayCreateBookmark, params.source,
                        new CreateBookmarkSyncCallback(params, bookmark));
            }
        }
    }

    public static void sendMeeting(CreateMail mail) {

        // The mail's own type decides the routing, so a type of "meeting" goes to the app-level
        // event under unified login while any other type uses the current event.
        RequestParams params = RequestsManager.getRequestParamsForUser(mail.type);
        if (RequestsManager.hasAuthorization(params)) {
            ArrayList<CreateMail> arrayMail = new ArrayList<>();
            arrayMail.add(mail);
            params.request.createMeeting(params.userId, arrayMail, params.source, new CreateMailCallback(params, mail));
        }
    }

    public static void createAppointment(CreateMail mail) {

        RequestParams params = RequestsManager.getRequestParamsForUser("appointment");
        if (RequestsManager.hasAuthorization(params)) {
            ArrayList<CreateMail> arrayMail = new ArrayList<>();
            arrayMail.add(mail);
            params.request.createAppointment(params.userId, arrayMail, params.source, new CreateMailCallback(params, mail));
        }
    }

    public static void deleteAppointment(long appointmentId) {

        // Only the appointment id is sent; the callback also receives it.
        RequestParams params = RequestsManager.getRequestParamsForUser("appointment");
        if (RequestsManager.hasAuthorization(params)) {
            params.request.deleteAppointment(params.userId, appointmentId, params.source, new DeleteAppointmentCallback(params, appointmentId));
        }
    }


    public static void sendMessage(CreateMail mail) {
        RequestParams params = RequestsManager.getRequestParamsForUser("message");
        if (RequestsManager.hasAuthorization(params)) {
            ArrayList<CreateMail> arrayMail = new ArrayList<>();
            arrayMail.add(mail);
            // This only changes the slug stored in params for the callback; the client's base path
            // was already fixed when params were built.
            if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
                params.eventSlug = AppgradeApplication.getAppEventSlug();
            }
            params.request.createMessage(params.userId, arrayMail, params.source, new CreateMailCallback(params, mail));
        }
    }

    public static void getBookmarkCount(String type, Interaction interaction, int position) {
        // Needs no user id: the count is read for the interaction's own event, whatever event is
        // currently open.
        RequestParams params = new RequestParams(RequestsManager.createRequest(interaction.getEventSlug()),
                interaction.getEventSlug(), "", false);
        // The constructor was given an empty type, so the requested type is set afterwards for the
        // callback.
        params.type = type;
        // The literal "active>0" is passed to the server as given, and position is handed to the
        // callback along with the entity id.
        params.request.responseEntityBookmarkCount(type, interaction.getId(), "active>0", new BookmarkCountCallback(params, interaction.getId(), position));
    }

    /**
     * Uses the user id stored for the given event slug and returns null when it is empty or null;
     * the client built here has the same base path and timeout as createRequest(eventSlug).
     */
    public static RequestParams getRequestParamsForUser(String type, String eventSlug) {
        RequestParams params = null;
        String userId = User.getUserId(eventSlug);
        if (!TextUtils.isEmpty(userId)) {
            RalfRequest request = RestManager.createRalfClient(
                    "https://content.eventapp.example/api/v1_1/event/" + eventSlug,
                    120);
            params = new RequestParams(request, eventSlug, type, false);
            params.userId = userId;
        }

        return params;
    }

    public static RequestParams getRequestParamsForTeam(String type, String eventSlug) {
        RequestParams params = null;
        long teamId = User.getTeamId(eventSlug);
        // A team id of 0 means no team, so null is returned and callers send nothing.
        if (teamId != 0) {
            RalfRequest request = RestManager.createRalfClient(
                    "https://content.eventapp.example/api/v1_1/event/" + eventSlug,
                    120);
            params = new RequestParams(request, eventSlug, type, false);
            // The team id fills the user-id slot as text, for example team 42 becomes "42", so
            // user-scoped endpoints can be reused for the team.
            params.userId = String.valueOf(teamId);
        }

        return params;
    }

    public static RequestParams getRequestParamsForUser() {
        // An empty type never matches the unified-login list, so this always resolves to the
        // current event and the global user id.
        return RequestsManager.getRequestParamsForUser("");
    }

    public static RequestParams getRequestParamsForUserWithUnifiedLogin() {
        RequestParams params = null;
        String eventSlug = AppgradeApplication.getAppEventSlug();
        // Checks the user id for the app-level event, not the current one; a user signed in only
        // for the current event gets null here.
        if (!TextUtils.isEmpty(User.getUserId(eventSlug))) {
            params = new RequestParams(RequestsManager.createRequest(eventSlug), eventSlug, "", false);
            params.userId = User.getUserId(eventSlug);
        }

        return params;
    }

    private static RequestParams getRequestParamsForUser(String type) {
        RequestParams params = null;
        boolean isUnifiedLoginEnabled = ResourceManager.getFlag("event_unified_login_enable",
                AppgradeApplication.getAppEventSlug());
        // Example: with the flag on, "message" resolves through the app-level event, while "note"
        // falls to the current-event branch.
        if (isUnifiedLoginEnabled &&
                (type.equals("read") ||
                        type.equals("message") ||
                        type.equals("meeting") ||
                        type.equals("appointment") ||
                        type.equals("meeting_response"))) {
            // If the unified branch is chosen but that event has no user, null is returned; there
            // is no fallback to the current-event user.
            params = RequestsManager.getRequestParamsForUserWithUnifiedLogin();
        } else if (!TextUtils.isEmpty(User.getUserId())) {
            params = new RequestParams(RequestsManager.createRequest(), type, false);
            params.userId = User.getUserId();
        }
        return params;
    }

    private static RequestParams getRequestParamsForUserByEventSlug(String type, String eventSlug) {
        RequestParams params = null;
        if (!TextUtils.isEmpty(User.getUserId())) {
            params = new RequestParams(RequestsManager.createRequest(eventSlug), eventSlug, type, false);
            params.userId = User.getUserId();
        }
        return params;
    }

    public static RequestParams getPassportRequestParamsForUser() {
        RequestParams params = null;
        if (!TextUtils.isEmpty(User.getUserId())) {
            // Passport requests use their own host and a timeout of 40 rather than 120, and carry
            // no event slug.
            params = new RequestParams(RequestsManager.createPassportRequest(40), false);
            params.userId = User.getUserId();
        }
        return params;
    }

    private static RequestParams getPassportRequestParamsForUser(String eventSlug) {
        RequestParams params = null;
        if (!TextUtils.isEmpty(User.getUserId())) {
            params = new RequestParams(RequestsManager.createPassportRequest(40), false);
            params.userId = User.getUserId();
            // The slug is kept in params because the passport client's base path does not include
            // it, while uploadLeadImage passes it to the request.
            params.eventSlug = eventSlug;
        }
        return params;
    }

    private static boolean hasAuthorization(RequestParams params) {
        // A null params is the only failure signal from the resolvers, so this is the single gate
        // for every user-scoped call.
        return params != null;
    }

    private static RalfRequest createPassportRequest(int timeout) {
        return RestManager.createRalfClient(
                "https://auth.eventapp.example/",
                timeout);
    }

    private static RalfRequest createRequest() {
        // Resolves the current event slug on each call, so switching events changes the base path
        // of later requests.
        return createRequest(AppgradeApplication.getCurrentEventSlug());
    }

    private static RalfRequest createRequest(String eventSlug) {
        return RestManager.createRalfClient(
                "https://content.eventapp.example/api/v1_1/event/" + eventSlug,
                120);
    }

    public static void getParticipantSchedule(long participantId) {
        RalfRequest request;
        RequestParams params;
        String eventSlug;
        // Unified login moves the schedule to the app-level event; when it is off, createRequest()
        // resolves the same current slug stored in eventSlug.
        if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
            eventSlug = AppgradeApplication.getAppEventSlug();
            request = RequestsManager.createRequest(eventSlug);
        } else {
            eventSlug = AppgradeApplication.getCurrentEventSlug();
            request = RequestsManager.createRequest();
        }
        params = new RequestParams(request, eventSlug, "", false);
        // Needs no user id; the participant id is also given to the callback.
        params.request.getParticipantSchedule(participantId, params.source,
                new ParticipantScheduleCallback(params, participantId));
    }

    public static void postTimeline(String timelineMessage, String attachmentImage, String attachmentThumbnail) {
        RequestParams params = RequestsManager.getRequestParamsForUser();
        if (RequestsManager.hasAuthorization(params)) {
            CreateEntry createEntry = new CreateEntry();
            // The post is always typed "person_post", marked premium with value 1 and attributed
            // to the signed-in participant.
            createEntry.type = "person_post";
            createEntry.info = timelineMessage;
            createEntry.name = "";
            createEntry.mode = "";
            createEntry.link = "";
            createEntry.premium = 1L;
            createEntry.from_person = User.getParticipantId();

            // The attachment is added only when there is an image; the thumbnail is then wrapped
            // as given, even if it is empty.
            if (!TextUtils.isEmpty(attachmentImage)) {
                CreateAttachment createAttachment = new CreateAttachment();
                // Each list is copied into an ArrayList so the body holds mutable lists rather
                // than the fixed singleton.
                createAttachment.image = new ArrayList<>(Collections.singletonList(attachmentImage));
                createAttachment.thumbnail = new ArrayList<>(Collections.singletonList(attachmentThumbnail));
                createEntry.attachment = createAttachment;
            }

            ArrayList<CreateEntry> arrayEntry = new ArrayList<>();
            arrayEntry.add(createEntry);
            params.request.createEntry(params.userId, arrayEntry, params.source, new CreateEntryCallback(params, createEntry));
        }
    }

    public static void deleteEntry(List<Long> entities_id) {
        RequestParams params = RequestsManager.getRequestParamsForUser();
        if (RequestsManager.hasAuthorization(params)) {
            // All ids go out in one request, and the callback gets the same list to act on
            // locally.
            params.request.deleteEntry(params.userId, entities_id, params.source, new DeleteEntryCallback(params, entities_id));
        }
    }

    public static void deleteQuestion(List<Long> entities_id) {
        RequestParams params = RequestsManager.getRequestParamsForUser();
        if (RequestsManager.hasAuthorization(params)) {
            params.request.deleteQuestion(params.userId, entities_id, params.source, new DeleteQuestionCallback(params, entities_id));
        }
    }

    public static void updateStatusQuestion(UpdateQuestion question) {
        // The list is built before the user check, so it is created even when nothing is sent.
        List<UpdateQuestion> arrayQuestion = new ArrayList<>();
        arrayQuestion.add(question);
        RequestParams params = RequestsManager.getRequestParamsForUser();
        if (RequestsManager.hasAuthorization(params)) {
            params.request.updateStatusQuestion(params.userId, arrayQuestion, params.source, new UpdateStatusQuestionCallback(params, arrayQuestion));
        }
    }

    public static void uploadImage(Bitmap bitmap, String entityName, Long entityId, String eventSlug) {
        // The bitmap is written to a file and sent as PNG before the user check, so the file
        // exists even when no request follows.
        File bitmapConverted = BitmapUtils.bitmapToFile(bitmap);
        TypedFile photoTypedFile = new TypedFile("image/png", bitmapConverted);
        // The token is looked up with the event slug here, while the other upload methods use the
        // variant without one.
        String accessToken = PassportToken.getPassportToken("", eventSlug);
        String language = "bb";
        String size = "thumbnail";

        Image image = new Image();
        // The server is asked for a 640×640 cropped image and a 104×104 cropped thumbnail.
        image.height = 640;
        image.width = 640;
        image.crop = true;

        Image thumbnail = new Image();
        thumbnail.height = 104;
        thumbnail.width = 104;
        thumbnail.crop = true;

        UploadImageBody uploadImageBody = new UploadImageBody();
        uploadImageBody.image = image;
        uploadImageBody.thumbnail = thumbnail;

        RequestParams params = RequestsManager.getPassportRequestParamsForUser(eventSlug);
        if (RequestsManager.hasAuthorization(params)) {
            // Only "person", "note" and "lead" are handled; any other entity name sends nothing,
            // and only the note and lead callbacks get the id and bitmap.
            switch (entityName) {
                case "person":
                    params.request.personImage(photoTypedFile, language, size, uploadImageBody, entityName, entityId, accessToken, new PersonImageCallback(params));
                    break;
                case "note":
                    params.request.noteImage(photoTypedFile, language, size, uploadImageBody, entityName, entityId, accessToken, new NoteImageCallback(params, entityId, bitmap));
                    break;
                case "lead":
                    params.request.leadImage(photoTypedFile, language, size, uploadImageBody, entityName, entityId, accessToken, new LeadImageCallback(params, entityId, bitmap));
                    break;
            }
        }
    }

    public static void uploadImage(Bitmap bitmap) {
        File bitmapConverted = BitmapUtils.bitmapToFile(bitmap);
        TypedFile photoTypedFile = new TypedFile("image/png", bitmapConverted);
        String accessToken = PassportToken.getPassportToken("");
        String language = "bb";
        String size = "thumbnail";

        Image image = new Image();
        image.height = 640;
        image.width = 640;
        // Unlike the entity and lead uploads, the main image here is not cropped; only the
        // thumbnail is.
        image.crop = false;

        Image thumbnail = new Image();
        thumbnail.height = 104;
        thumbnail.width = 104;
        thumbnail.crop = true;

        UploadImageBody uploadImageBody = new UploadImageBody();
        uploadImageBody.image = image;
        uploadImageBody.thumbnail = thumbnail;

        // Uses passport params with no event slug, and the callback receives only the bitmap.
        RequestParams params = RequestsManager.getPassportRequestParamsForUser();
        if (RequestsManager.hasAuthorization(params)) {
            params.request.uploadImage(photoTypedFile, language, size, uploadImageBody, accessToken, new UploadImageCallback(bitmap));
        }
    }

    /**
     * Loads the lead photo from the given URI and uploads it through the passport service.
     */
    public static void uploadLeadImage(RequestParams params, String photoPath, long uniqueId, long entityId) {
        // loadImageSync blocks the calling thread until the image is loaded and decoded.
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(photoPath);

        File bitmapConverted = BitmapUtils.bitmapToFile(bitmap);
        TypedFile photoTypedFile = new TypedFile("image/png", bitmapConverted);
        String accessToken = PassportToken.getPassportToken("");
        String language = "bb";
        String size = "thumbnail";

        Image image = new Image();
        image.height = 640;
        image.width = 640;
        image.crop = true;

        Image thumbnail = new Image();
        thumbnail.height = 104;
        thumbnail.width = 104;
        thumbnail.crop = true;

        UploadImageBody imageBody = new UploadImageBody();
        imageBody.image = image;
        imageBody.thumbnail = thumbnail;

        // The caller's params only supply the event slug here; the callback gets the caller's
        // params, not the passport ones, along with both ids.
        RequestParams passportParams = RequestsManager.getPassportRequestParamsForUser(params.eventSlug);
        if (RequestsManager.hasAuthorization(passportParams)) {
            passportParams.request.uploadLeadImage(passportParams.eventSlug,
                    photoTypedFile, language, size, imageBody, accessToken, new UploadLeadImageCallback(params, uniqueId, entityId));
        }
    }

    public static void sendPasswordRecovery(String email, String eventSlug) {
        // Needs no signed-in user; it uses a shorter timeout of 20, and the language comes from
        // the app's string resources.
        RalfRequest request = createPassportRequest(20);
        String passportToken = PassportToken.getPassportToken("", eventSlug);
        String language = ResourceManager.getString(R.string.language);
        request.sendRecovery(email, passportToken, language, new SendPasswordRecoveryCallback());
    }

    public static void createOrUpdateNote(Note note) {
        RequestParams params = RequestsManager.getRequestParamsForUser();
        if (RequestsManager.hasAuthorization(params)) {
            ArrayList<Note> arrayNote = new ArrayList<>();
            arrayNote.add(note);
            ArrayList<CreateNote> arrayCreateNote = new ArrayList<>();
            CreateNote updateNote = new CreateNote();
            updateNote.id = note.getRalfId();
            updateNote.name = note.getName();
            updateNote.info = note.getInfo();
            updateNote.pub_date = note.getPubDate();
            // Missing company links are sent as an empty list rather than left null.
            updateNote.company = note.getAssocHashMap().get("company") != null ? (ArrayList) note.getAssocHashMap().get("company") : new ArrayList<>();
            arrayCreateNote.add(updateNote);
            // A server id of 0 means the note was never stored remotely, so it is created; any
            // other id updates it, and both paths use the same callback.
            if (note.getRalfId() == 0L) {
                params.request.createNote(params.userId, arrayCreateNote, params.source, new CreateNoteCallback(params, arrayNote));
            } else {
                params.request.updateNote(params.userId, arrayCreateNote, params.source, new CreateNoteCallback(params, arrayNote));
            }
        }
    }

    public static void createOrUpdateLead(Lead lead) {
        RequestParams params = RequestsManager.getRequestParamsForUser();
        if (RequestsManager.hasAuthorization(params)) {
            ArrayList<Lead> arrayLead = new ArrayList<>();
            arrayLead.add(lead);

            ArrayList<CreateLead> arrayCreateLead = new ArrayList<>();
            CreateLead createLead = new CreateLead();
            // The body is filled from the lead by CreateLead.set, and the same id-0 rule picks
            // create or update.
            createLead.set(lead);
            arrayCreateLead.add(createLead);
            if (lead.getRalfId() == 0L) {
                params.request.createLead(params.userId, arrayCreateLead, params.source, new CreateLeadCallback(params, arrayLead));
            } else {
                params.request.updateLead(params.userId, arrayCreateLead, params.source, new CreateLeadCallback(params, arrayLead));
            }
        }
    }

    public static void createOrUpdatePerson(NewPerson person) {
        RequestParams params = RequestsManager.getRequestParamsForUser();
        if (RequestsManager.hasAuthorization(params)) {
            ArrayList<NewPerson> persons = new ArrayList<>();
            persons.add(person);

            // An id of 0 creates the member with CreatePersonCallback, and any other id edits it
            // with EditPersonCallback; neither request carries the user id, though one is still
            // required to send.
            if (person.id == 0) {
                params.request.createLeadTeamMember(persons,
                        params.source, new CreatePersonCallback(params, person));
            } else {
                params.request.updateLeadTeamMember(persons,
                        params.source, new EditPersonCallback(params, person));
            }
        }
    }

    public static void deleteNote(Note note) {
        RequestParams params = RequestsManager.getRequestParamsForUser();
        if (RequestsManager.hasAuthorization(params)) {
            ArrayList<Note> arrayNote = new ArrayList<>();
            arrayNote.add(note);
            // Only the server id is sent; the callback gets the note wrapped in a list, while
            // deleteLead passes its lead directly.
            params.request.deleteNote(params.userId, note.getRalfId(), params.source, new DeleteNoteCallback(params, arrayNote));
        }
    }

    public static void deleteLead(Lead lead) {
        RequestParams params = RequestsManager.getRequestParamsForUser();
        if (RequestsManager.hasAuthorization(params)) {
            params.request.deleteLead(params.userId, lead.getRalfId(), params.source, new DeleteLeadCallback(params, lead));
        }
    }

    public static void getBookmarkByEntityId(Interaction interaction) {
        RequestParams params = new RequestParams(RequestsManager.createRequest(interaction.getEventSlug()),
                interaction.getEventSlug(), "", false);
        // Needs no user id; it uses the interaction's event and sends its entity name and id.
        params.request.responseEntityBookmark(interaction.getEntity(), interaction.getId(), params.source,
                new BookmarkCallback(params));
    }

    public static void createFeedback(CreateFeedback feedback) {
        // Feedback goes to the current event with no user check and no user id, and its callback
        // gets neither params nor the feedback.
        RequestParams params = new RequestParams(RequestsManager.createRequest(), false);
        ArrayList<CreateFeedback> arrayFeedback = new ArrayList<>();
        arrayFeedback.add(feedback);
        params.request.createFeedback(arrayFeedback, params.source, new CreateFeedbackCallback());
    }

    public static void postQuestion(CreateQuestion createQuestion) {
        RequestParams params = RequestsManager.getRequestParamsForUser();
        if (RequestsManager.hasAuthorization(params)) {
            ArrayList<CreateQuestion> arrayMail = new ArrayList<>();
            arrayMail.add(createQuestion);
            // The single question is wrapped in a list for the request, and the callback gets the
            // unwrapped object.
            params.request.createQuestion(params.userId, arrayMail, params.source, new CreateQuestionCallback(params, createQuestion));
        }
    }

}
