/*
 * Cursor-backed adapter for the search view's suggestion drop-down: each row is the platform
 * one-line list item, filled from the cursor's SUGGEST_COLUMN_TEXT_1 column.
 */
package com.talrizo.funnycartooncollection;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows each suggestion's text in a row of the search view's drop-down.
 */
public class SuggestionsAdapter extends CursorAdapter {

	public SuggestionsAdapter(Context context, Cursor c) {
		// Flags 0 turn off auto-requery and the content observer, so new suggestions appear only
		// when a new cursor is swapped in.
		super(context, c, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(
				android.R.layout.simple_list_item_1, parent, false);
	}

	/**
	 * The cast holds because the root of simple_list_item_1 is a TextView.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view).setText(cursor.getString(cursor
				.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
	}
}
