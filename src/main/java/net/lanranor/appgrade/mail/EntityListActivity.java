/*
 * Picks participants from a multi-choice list that can be filtered by search. mChosen holds the
 * selection by id and name, and it persists across searches. Each new search rebuilds mShown and
 * the adapter and checks again the rows whose ids are in mChosen. The user's own participant id is
 * kept out of mChosen while picking and is appended to the ids returned by finishWithChoice.
 */
package net.lanranor.appgrade.mail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;

/**
 * Picks the participants of a message or a meeting ("ENTITY_TYPE"), starting from those in
 * "PARTICIPANTS_ID"; answers the ids of everyone taking part, the user's own included
 * ("PARTICIPANTS_ID"), and the names of the others ("PARTICIPANTS_NAME").
 */
public class EntityListActivity extends AppCompatActivity {
    /**
     * A LinkedHashMap keeps the order of picking, so the returned ids and names follow it.
     */
    private final Map<Long, String> mChosen = new LinkedHashMap<>();
    /**
     * Row i of the list is mShown.get(i); the click listener relies on this.
     */
    private final List<Person> mShown = new ArrayList<>();
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entity_list);
        setTitle(ResourceManager.getString(R.string.mail_recipient));

        long[] ids = getIntent().getLongArrayExtra("PARTICIPANTS_ID");
        if (ids != null) {
            for (Person person : Person.retrieveByIds(ids)) {
                // The user's own id is dropped here, so the user never shows among the returned
                // names; finishWithChoice adds the id back.
                if (person.getId() != myId()) mChosen.put(person.getId(), person.getName());
            }
        }

        mListView = (ListView) findViewById(R.id.entity_list_view);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Person person = mShown.get(position);
                // The check state read here is the one after the tap, so a checked row adds the
                // person and an unchecked row removes them.
                if (mListView.isItemChecked(position)) mChosen.put(person.getId(), person.getName());
                else mChosen.remove(person.getId());
            }
        });

        EditText search = (EditText) findViewById(R.id.entity_list_search);
        search.setHint(ResourceManager.getString(R.string.menu_search));
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit queries the participants again with the normalized search text.
                showParticipants(StringNormalizer.normalize(s.toString()));
            }
        });

        TextView done = (TextView) findViewById(R.id.entity_list_done);
        done.setText(ResourceManager.getString(R.string.picker_done));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithChoice();
            }
        });
        // Starts with an empty search, which lists everyone.
        showParticipants("");
    }

    private void showParticipants(String search) {
        mShown.clear();
        mShown.addAll(Person.retrieveAllParticipants(search));
        List<String> names = new ArrayList<>();
        for (Person person : mShown) names.add(person.getName());
        // A new adapter clears the checks, so the next line checks again the rows whose ids are in
        // mChosen.
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < mShown.size(); i++) mListView.setItemChecked(i, mChosen.containsKey(mShown.get(i).getId()));
    }

    private long myId() {
        return User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin());
    }

    private void finishWithChoice() {
        // One extra slot holds the user's own id, placed last: with two people chosen the result
        // is [a, b, me], and the names are "A, B".
        long[] ids = new long[mChosen.size() + 1];
        int i = 0;
        for (Long id : mChosen.keySet()) ids[i++] = id;
        ids[i] = myId();
        Intent result = new Intent();
        result.putExtra("PARTICIPANTS_ID", ids);
        result.putExtra("PARTICIPANTS_NAME", TextUtils.join(", ", mChosen.values()));
        setResult(RESULT_OK, result);
        finish();
    }
}
