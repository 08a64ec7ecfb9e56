/*
 * Builds one list row per level reached so far, as stored in preferences, and opens the play
 * screen on the picked level. Leaving through openGameScreen keeps the music running and finishes
 * this screen.
 */
package com.zaltaza.mushroom.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaltaza.mushroom.R;
import com.zaltaza.mushroom.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the levels reached so far; a pick plays that level.
 */
public class LevelActivity extends GameScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);

        int countLevel = PrefUtils.getCountLevel(getBaseContext());
        List<String> levels = new ArrayList<>();
        // Levels are 1-based; a stored count of 0 or less leaves the list empty.
        for (int level = 1; level <= countLevel; level++) {
            levels.add(getString(R.string.level_number, level));
        }
        ListView levelsView = findViewById(R.id.lv_levels);
        levelsView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, levels));
        levelsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are 0-based, so the first row (position 0) stores level 1. PlayActivity
                // reads this value to choose what to show.
                PrefUtils.setLastShownLevel(getBaseContext(), position + 1);
                openGameScreen(PlayActivity.class);
            }
        });
    }
}
