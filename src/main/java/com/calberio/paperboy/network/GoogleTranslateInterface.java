package com.calberio.paperboy.network;

import com.calberio.paperboy.dataobjs.TextToTranslate;
import com.calberio.paperboy.dataobjs.TranslatedText;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Allows the libraries to figure out the proper endpoint based on the string we pass in
 */
public interface GoogleTranslateInterface {
    /**
     * The API key travels as the key query parameter, while the text to translate goes in the JSON
     * body.
     */
    @POST("/language/translate/v2")
    Call<TranslatedText> getTranlatedText(
            @Query("key") String token,
            @Body TextToTranslate body
    );
}
