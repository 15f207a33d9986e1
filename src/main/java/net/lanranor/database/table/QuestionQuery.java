/*
 * Writes each active question into the question table for one event, copying mode and link, the
 * text in info, publication time, status, premium and asker id unchanged. No category, attachment,
 * meta or hyperlink relations are written here; an inactive question goes through the inherited
 * delete, which removes its row.
 */
package net.lanranor.database.table;

import android.content.ContentValues;

import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.database.model.ralf.RawQuestion;

/**
 * Syncs the questions to the speakers of the sessions.
 */
public class QuestionQuery extends EntityUpdater<RawQuestion> {

    public QuestionQuery(RequestJson<RawQuestion> json, String eventSlug) {
        mTableName = "question";
        mData = json.content;
        mEventSlug = eventSlug;
    }

    @Override
    protected void insert(RawQuestion question) {
        ContentValues values = new ContentValues();
        values.put("ext_id", question.getExtId());
        values.put("type", question.getType());
        values.put("mode", question.getMode());
        values.put("link", question.getLink());
        values.put("info", question.getInfo());
        values.put("pub_date", question.getPubDate());
        values.put("status", question.getStatus());
        values.put("premium", question.getPremium());
        values.put("from_person", question.getFromPerson());
        replace(question, values);
    }
}
