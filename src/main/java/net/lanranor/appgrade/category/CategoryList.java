package net.lanranor.appgrade.category;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

/**
 * The filter of a list ("MODE" the entity, "LINK" its type): only favourites, only recommended,
 * and the categories its items have (a subcategory shown with its parent). Answers the choice as
 * "CATEGORY_IDS" (ids joined by commas), "FAVORITE_SELECTED" and "RECOMMENDATION_SELECTED".
 */
public class CategoryList extends AppCompatActivity {
    private static final int FAVORITE_ROW = 0, RECOMMENDATION_ROW = 1, FIRST_CATEGORY_ROW = 2;

    private final List<Long> mCategoryIds = new ArrayList<>();
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entity_list);
        setTitle(ResourceManager.getString(R.string.menu_filter));
        findViewById(R.id.entity_list_search).setVisibility(View.GONE);
        Intent intent = getIntent();
        String mode = intent.getStringExtra("MODE");
        String link = intent.getStringExtra("LINK");

        LongSparseArray<String> names = new LongSparseArray<>();
        Cursor all = AppgradeDatabase.getInstance().retrieveAllCategories();
        while (all.moveToNext()) names.put(all.getLong(all.getColumnIndex("_id")), all.getString(all.getColumnIndex("name")));
        all.close();

        List<String> rows = new ArrayList<>();
        rows.add(ResourceManager.getString(R.string.floorplan_filter_favorite));
        rows.add(ResourceManager.getString(R.string.recommendation_tag));
        addCategories(rows, names, AppgradeDatabase.getInstance().retrieveNoParentCategory(mode, link));
        addCategories(rows, names, AppgradeDatabase.getInstance().retrieveSubcategoryByEntity(mode, link));

        mListView = (ListView) findViewById(R.id.entity_list_view);
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        mListView.setItemChecked(FAVORITE_ROW, intent.getBooleanExtra("FAVORITE_SELECTED", false));
        mListView.setItemChecked(RECOMMENDATION_ROW, intent.getBooleanExtra("RECOMMENDATION_SELECTED", false));
        String chosen = intent.getStringExtra("CATEGORY_IDS");
        List<String> chosenIds = TextUtils.isEmpty(chosen) ? new ArrayList<String>() : Arrays.asList(chosen.split(","));
        for (int i = 0; i < mCategoryIds.size(); i++) {
            mListView.setItemChecked(FIRST_CATEGORY_ROW + i, chosenIds.contains(String.valueOf(mCategoryIds.get(i))));
        }

        TextView done = (TextView) findViewById(R.id.entity_list_done);
        done.setText(ResourceManager.getString(R.string.floorplan_filter_button));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithChoice();
            }
        });
    }

    private void addCategories(List<String> rows, LongSparseArray<String> names, Cursor cursor) {
        while (cursor.moveToNext()) {
            long parent = cursor.getLong(cursor.getColumnIndex("parent"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            mCategoryIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
            rows.add(parent != 0 && names.get(parent) != null ? names.get(parent) + " › " + name : name);
        }
        cursor.close();
    }

    private void finishWithChoice() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < mCategoryIds.size(); i++) {
            if (mListView.isItemChecked(FIRST_CATEGORY_ROW + i)) ids.add(String.valueOf(mCategoryIds.get(i)));
        }
        Intent result = new Intent();
        result.putExtra("CATEGORY_IDS", TextUtils.join(",", ids));
        result.putExtra("FAVORITE_SELECTED", mListView.isItemChecked(FAVORITE_ROW));
        result.putExtra("RECOMMENDATION_SELECTED", mListView.isItemChecked(RECOMMENDATION_ROW));
        setResult(RESULT_OK, result);
        finish();
    }
}
