package com.talravik.inputmethod.telugu;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The words of each language with their frequencies, in an SQLite database. A language's word
 * list from res/raw is loaded the first time the language is used.
 */
public class TalravikDictionary extends SQLiteOpenHelper {

    private static final int MAX_SUGGESTIONS = 5;

    private int mLanguage;

    public TalravikDictionary(Context context) {
        super(context, "talravik_dictionary.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE words (language INTEGER, word TEXT, frequency INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Switches to the language, loading its word list the first time; the first word of the list
     * is the most frequent.
     */
    public void setLanguage(int language, Resources resources) {
        mLanguage = language;
        int list = (language == 1) ? R.raw.hindi : (language == 4) ? R.raw.english
                : (language == 5) ? R.raw.telugu : 0;
        SQLiteDatabase db = getWritableDatabase();
        if ((list == 0) || (DatabaseUtils.queryNumEntries(db, "words", "language = ?",
                new String[] {String.valueOf(language)}) > 0)) {
            return;
        }
        List<String> words = new ArrayList<String>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                resources.openRawResource(list), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                words.add(line.trim());
            }
        } catch (IOException e) {
            return;
        }
        db.beginTransaction();
        try {
            for (int i = 0; i < words.size(); i++) {
                insert(db, words.get(i), words.size() - i);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Gives the most frequent words that start with the typed word: as stored for mode 0, with a
     * capital first letter for mode 1, in capitals for mode 2.
     */
    public List<CharSequence> getSuggestions(CharSequence typedWord, int mode) {
        String typed = typedWord.toString();
        List<CharSequence> suggestions = new ArrayList<CharSequence>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT word FROM words"
                + " WHERE language = ? AND lower(substr(word, 1, ?)) = lower(?)"
                + " ORDER BY frequency DESC LIMIT " + MAX_SUGGESTIONS, new String[] {
                String.valueOf(mLanguage), String.valueOf(typed.length()), typed})) {
            while (cursor.moveToNext()) {
                String word = cursor.getString(0);
                if (mode == 1) {
                    word = word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1);
                } else if (mode == 2) {
                    word = word.toUpperCase(Locale.ROOT);
                }
                suggestions.add(word);
            }
        }
        return suggestions;
    }

    /**
     * Tells whether the current language has the word, case aside.
     */
    public boolean isValidWord(CharSequence word) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "words",
                "language = ? AND lower(word) = lower(?)",
                new String[] {String.valueOf(mLanguage), word.toString()}) > 0;
    }

    /**
     * Stores the word for the current language.
     */
    public void addWord(String word) {
        insert(getWritableDatabase(), word, 1);
    }

    private void insert(SQLiteDatabase db, String word, int frequency) {
        ContentValues values = new ContentValues();
        values.put("language", mLanguage);
        values.put("word", word);
        values.put("frequency", frequency);
        db.insert("words", null, values);
    }
}
