/*
 * Keeps a local JSON array of leads for the current user and event on external storage and uploads
 * it. The constructor fixes the file path from the event slug and user login and creates the file
 * if needed. save appends one lead by reading the whole array, adding the lead and rewriting the
 * file; send posts the file as it is through the passport request parameters with a
 * LeadBackupCallback. read, update and save all work on mFile, so they depend on the constructor
 * having set it.
 */
package net.lanranor.appgrade.lead;

import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.LeadBackupCallback;
import net.lanranor.model.Lead;
import net.lanranor.model.User;

import retrofit.mime.TypedFile;

public class LeadBackup {

    /**
     * One JSON file per user login inside a folder per event slug.
     */
    private File mFile;

    public LeadBackup() {
        try {
            String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/net.lanranor.smwsp/" + AppgradeApplication.getCurrentEventSlug();
            mFile = new File(savePath, User.getLogin() + ".json");
            // Creates missing folders first; if that fails, createNewFile throws and the exception
            // is only printed, leaving mFile set.
            mFile.getParentFile().mkdirs();
            if (!mFile.exists()) {
                mFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list when the file is empty (Gson then gives null), missing or not valid
     * JSON, so the next save writes only the new lead.
     */
    private List<Lead> read() {
        List<Lead> result = new ArrayList<>();
        try {
            FileInputStream fileInputStream = new FileInputStream(mFile);
            GsonBuilder gsonb = new GsonBuilder();

            Gson gson = gsonb.create();
            // The anonymous TypeToken subclass keeps the generic type List<Lead> so Gson builds
            // Lead objects.
            Type leadListType = new TypeToken<List<Lead>>() {
            }.getType();

            result = gson.fromJson(new InputStreamReader(fileInputStream), leadListType);
            if (result == null) {
                result = new ArrayList<>();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes nothing; returns the JSON of the stored leads plus this one, for example a
     * three-element array when two were stored.
     */
    public String update(Lead lead) {
        List<Lead> leads = read();
        leads.add(lead);
        Gson gson = new Gson();
        return gson.toJson(leads);

    }

    /**
     * Rewrites the whole file with the updated array; an IOException is ignored, so a failed save
     * leaves no trace.
     */
    public void save(Lead lead) {
        try {
            String json = update(lead);
            OutputStream os = new FileOutputStream(mFile);
            os.write(json.getBytes());
            os.close();
        } catch(IOException e) {}
    }

    public void send() {
        // Sends the file as it is on disk, so only leads already saved are uploaded.
        TypedFile typedFile = new TypedFile("application/json", mFile);
        String language = "bb";
        RequestParams lRequestParams = RequestsManager.getPassportRequestParamsForUser();
        // No request is made when no passport parameters exist for the user.
        if (lRequestParams != null) {
            lRequestParams.request.backupLead(AppgradeApplication.getCurrentEventSlug(),
                    typedFile, language, new LeadBackupCallback());
        }
    }
}
