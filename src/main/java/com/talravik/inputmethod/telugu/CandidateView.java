package com.talravik.inputmethod.telugu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The suggestion bar: shows suggestions or punctuation in one row, and hands a tapped entry to
 * the service.
 */
public class CandidateView extends LinearLayout {

    private TalravikIMEtelugu mService;

    public CandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Sets the service that receives the tapped entries.
     */
    public void setService(TalravikIMEtelugu service) {
        mService = service;
    }

    /**
     * Shows the entries of the list; a null list shows none.
     */
    public void setSuggestions(List<CharSequence> suggestions, boolean completions,
                               boolean typedWordValid, boolean addWord) {
        removeAllViews();
        if (suggestions == null) {
            return;
        }
        for (int i = 0; i < suggestions.size(); i++) {
            final int index = i;
            final CharSequence suggestion = suggestions.get(i);
            TextView entry = new TextView(getContext());
            entry.setText(suggestion);
            entry.setTextSize(20);
            entry.setPadding(24, 12, 24, 12);
            entry.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    mService.pickSuggestionManually(index, suggestion);
                }
            });
            addView(entry);
        }
    }
}
