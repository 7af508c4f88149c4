/*
 * Gson target for the nested translation response. A result is read through getData, then
 * getTranslations, then getTranslatedText on each entry, and any level missing from the JSON comes
 * back null.
 */
package com.calberio.paperboy.dataobjs;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Translation response: data.translations[].translatedText.
 */
public class TranslatedText {
    @SerializedName("data")
    Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("translations")
        ArrayList<Translation> translations;

        public ArrayList<Translation> getTranslations() {
            return translations;
        }
    }

    public static class Translation {
        @SerializedName("translatedText")
        String translatedText;

        public String getTranslatedText() {
            return translatedText;
        }
    }
}
