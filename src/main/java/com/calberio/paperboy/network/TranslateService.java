package com.calberio.paperboy.network;

import com.calberio.paperboy.dataobjs.TextToTranslate;
import com.calberio.paperboy.dataobjs.TranslatedText;

import e.b.o;
import e.b.t;

public interface TranslateService {
    /**
     * The key goes per call as a query parameter, with the text in the body.
     */
    @o(a = "/language/translate/v2")
    e.b_2<TranslatedText> translate(@t(a = "key") String key, @e.b.a_2 TextToTranslate request);
}
