/*
 * Keeps recent search queries as suggestions under the authority from Utils.getSearchAuthority,
 * using the query-only database mode.
 */
package com.obrevio.calenmob.activity;

import android.content.SearchRecentSuggestionsProvider;

import com.obrevio.calenmob.utils.Utils;

public class CalendarRecentSuggestionsProvider extends
        SearchRecentSuggestionsProvider {
    public final static int MODE = DATABASE_MODE_QUERIES;

    @Override
    public boolean onCreate() {
        setupSuggestions(Utils.getSearchAuthority(getContext()), MODE);
        return super.onCreate();
    }

}
