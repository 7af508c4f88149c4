/*
 * Posts text to a translation endpoint, sending the key as a query parameter and the text as the
 * JSON body.
 */
package com.calberio.paperboy.network;

import com.calberio.paperboy.dataobjs.TextToTranslate;
import com.calberio.paperboy.dataobjs.TranslatedText;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TranslateService {
    @POST("/language/translate/v2")
    Call<TranslatedText> translate(@Query("key") String key, @Body TextToTranslate request);
}
