/*
 * Stores mail records from a request payload in the mail table and keeps their person links in
 * rel_person_mail, scoped by one event slug. For each record, insert first replaces the person
 * relations and then writes the mail row. Both use statements compiled once per instance that are
 * cleared and rebound for each row.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import java.util.List;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawMail;
import net.lanranor.database.model.ralf.RequestJson;

public class MailQuery extends EntityUpdater<RawMail> {

    /**
     * Fifteen parameters in column order. A row that clashes on a unique key is replaced.
     */
    SQLiteStatement sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement(
            "INSERT OR REPLACE INTO mail(_id,event_slug,ext_id,name,type,info,local,from_person," +
                    "createddate,startdate,enddate,status,parent,mandatory,updated_time) VALUES " +
                    "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
    /**
     * A relation that conflicts with a unique key is skipped rather than replaced or treated as an
     * error.
     */
    SQLiteStatement sqLitePersonStatement = AppgradeDatabase.mSqliteDatabase.compileStatement(
            "INSERT OR IGNORE INTO rel_person_mail(event_slug,mail_id,person_id) VALUES (?,?,?)");

    public MailQuery(RequestJson<RawMail> rawMailRequestJson, String eventSlug) {
        mTableName = "mail";
        mData = rawMailRequestJson.content;
        mEventSlug = eventSlug;
    }

    @Override
    public void insert(RawMail mail) {
        // The relations are rebuilt before the mail row is written. Neither step reads what the
        // other writes.
        insertOrUpdateRelations(mail);
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindLong(1, mail.getId());
        sqLiteStatement.bindString(2, mEventSlug);
        sqLiteStatement.bindString(3, mail.getExtId() != null ? mail.getExtId() : "");
        sqLiteStatement.bindString(4, mail.getName() != null ? mail.getName() : "");
        sqLiteStatement.bindString(5, mail.getType() != null ? mail.getType() : "");
        sqLiteStatement.bindString(6, mail.getInfo() != null ? mail.getInfo() : "");
        sqLiteStatement.bindString(7, mail.getLocal() != null ? mail.getLocal() : "");
        sqLiteStatement.bindLong(8, mail.getFrom());
        sqLiteStatement.bindLong(9, mail.getCreateTime());
        sqLiteStatement.bindLong(10, mail.getStartTime());
        sqLiteStatement.bindLong(11, mail.getEndTime());
        sqLiteStatement.bindLong(12, mail.getStatus());
        sqLiteStatement.bindLong(13, mail.getParent());
        sqLiteStatement.bindLong(14, mail.getMandatory());
        sqLiteStatement.bindLong(15, mail.getUpdatedTime());
        sqLiteStatement.execute();
    }

    private void insertOrUpdateRelations(RawMail mail) {
        managePersonRelations(mail);
    }

    private void managePersonRelations(RawMail mail) {
        // Old links are always deleted first. A null person list therefore leaves the mail with no
        // relations, and an empty list has the same result.
        deleteAllPersonRelations(mail.getId());
        if (mail.getPerson() != null)
            createRelationMailPerson(mail);
    }

    private void createRelationMailPerson(RawMail mail) {
        List<Long> personList = mail.getPerson();
        // One relation row is written per element, in list order. Each element is unboxed to a
        // long for binding.
        for (int i = 0; i < personList.size(); i++) {
            sqLitePersonStatement.clearBindings();
            sqLitePersonStatement.bindString(1, mEventSlug);
            sqLitePersonStatement.bindLong(2, mail.getId());
            sqLitePersonStatement.bindLong(3, personList.get(i));
            sqLitePersonStatement.execute();
        }
    }

    private void deleteAllPersonRelations(long mailId) {
        // The id is passed as a string and matched only within the current event.
        AppgradeDatabase.mSqliteDatabase.execSQL(
                "DELETE FROM rel_person_mail WHERE mail_id = ? AND event_slug = ?",
                new Object[]{String.valueOf(mailId), mEventSlug});
    }
}
