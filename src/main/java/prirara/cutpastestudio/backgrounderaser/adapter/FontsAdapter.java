/*
 * Backs a list of font names with the platform's one-line row layout. As each row is built, it
 * sets the row's text in the typeface that FontProvider gives for that name, so every entry
 * previews its own font.
 */
package prirara.cutpastestudio.backgrounderaser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import prirara.cutpastestudio.backgrounderaser.util.FontProvider;

/**
 * Lists font names, each written in its own font.
 */
public class FontsAdapter extends ArrayAdapter<String> {
    private final FontProvider fontProvider;

    public FontsAdapter(Context context, List<String> fontNames, FontProvider fontProvider) {
        super(context, android.R.layout.simple_list_item_1, fontNames);
        this.fontProvider = fontProvider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the row and fills in its text. The typeface is set
        // on every call, so a recycled row never keeps the font of the name it showed before.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setTypeface(fontProvider.getTypeface(getItem(position)));
        return textView;
    }
}
