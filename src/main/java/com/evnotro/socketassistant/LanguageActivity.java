/*
 * Shows a fixed list of twenty languages and saves the tapped one's short code under "language" in
 * the private "language" preferences. BaseActivity reads that same key in attachBaseContext. After
 * saving, the screen closes itself and restarts MainActivity in a cleared task, so the activities
 * come back up and read the new code when they attach. The toolbar's up arrow only closes the
 * screen and saves nothing.
 */
package com.evnotro.socketassistant;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evnotro.socketassistant.adapter.LanguageAdapter;
import com.evnotro.socketassistant.model.LanguageBean;

import java.util.ArrayList;
import java.util.List;

public class LanguageActivity extends BaseActivity
{
    private ListView listView;
    private List<LanguageBean> languages;
    private LanguageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_language);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Asks for dark status-bar icons, to suit a light status-bar background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.nav_language);
        }
        // Order matters: initLanguages sets its adapter on the ListView that initListView looks
        // up, and the click listener indexes both the view and the list they create.
        initListView();
        initLanguages();
        setItemClickListener();
    }

    private void setItemClickListener()
    {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes this list directly because the adapter was built from the
                // same list; for example, tapping the fourth row (position 3) saves "en".
                languages.get(position).setSelected(true);
                adapter.notifyDataSetChanged();
                SharedPreferences sharedPreferences = getSharedPreferences("language", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("language", languages.get(position).getShortName());
                // apply writes to disk in the background, but the in-memory value changes at once,
                // so the restarted activities already read the new code.
                editor.apply();
                setResult(RESULT_OK);
                finish();

                Intent intent = new Intent(LanguageActivity.this, MainActivity.class);
                // CLEAR_TASK together with NEW_TASK removes every activity in the current task, so
                // none keeps the old language.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    private void initListView()
    {
        listView = (ListView) findViewById(R.id.language_list);
    }

    private void initLanguages()
    {
        // The short names, not the ids or display names, are what gets saved; changing one changes
        // the code handed to LocaleWrapper for users who pick that row.
        languages = new ArrayList<LanguageBean>();
        languages.add(new LanguageBean(1, "简体中文", "zh", false));
        languages.add(new LanguageBean(2, "繁體中文", "zh-hant", false));
        languages.add(new LanguageBean(3, "русский", "ru", false));
        languages.add(new LanguageBean(4, "English", "en", false));
        languages.add(new LanguageBean(5, "日本語", "ja", false));
        languages.add(new LanguageBean(6, "Deutsch", "de", false));
        languages.add(new LanguageBean(7, "Français", "fr", false));
        languages.add(new LanguageBean(8, "Polska", "pl", false));
        languages.add(new LanguageBean(9, "Україна", "uk", false));
        languages.add(new LanguageBean(10, "Nederland", "nl", false));
        languages.add(new LanguageBean(11, "한국어", "ko", false));
        languages.add(new LanguageBean(12, "España", "es", false));
        languages.add(new LanguageBean(13, "हिन्दी", "hi", false));
        languages.add(new LanguageBean(14, "magyar", "hu", false));
        languages.add(new LanguageBean(15, "Italia", "it", false));
        languages.add(new LanguageBean(16, "Latvietis", "lv", false));
        languages.add(new LanguageBean(17, "Türkiye", "tr", false));
        languages.add(new LanguageBean(18, "Ελληνικά", "el", false));
        languages.add(new LanguageBean(19, "dansk", "da", false));
        languages.add(new LanguageBean(20, "ไทย", "th", false));

        adapter = new LanguageAdapter(this,languages);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every menu item, so no selection is passed on to the superclass
        // handler.
        return true;
    }
}
