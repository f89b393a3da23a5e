/*
 * Rows of the language list: each shows the language's own name, with the check mark visible
 * only on the selected one.
 */
package com.evnotro.socketassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnotro.socketassistant.R;
import com.evnotro.socketassistant.model.LanguageBean;

import java.util.List;

/**
 * Binds LanguageBean rows to a list widget, reusing recycled row views; the check mark follows
 * each bean's selected flag whenever a row is bound.
 */
public class LanguageAdapter extends BaseAdapter {

    private final Context context;
    private final List<LanguageBean> languages;

    public LanguageAdapter(Context context, List<LanguageBean> languages) {
        this.context = context;
        this.languages = languages;
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a row slot, not a language.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated only when no recycled view is offered; attachToRoot is false
        // because the list attaches it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_language, parent, false);
        }
        // Both the name and the mark are set on every bind, since a recycled row still holds the
        // previous row's values.
        LanguageBean language = languages.get(position);
        ((TextView) convertView.findViewById(R.id.language_name)).setText(language.getName());
        // INVISIBLE rather than GONE keeps the mark's space, so names line up whether or not a row
        // is selected.
        convertView.findViewById(R.id.language_selected)
                .setVisibility(language.isSelected() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
