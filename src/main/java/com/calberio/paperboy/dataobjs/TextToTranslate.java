/*
 * Request body for a translation. Gson writes the text under the key q and the language under
 * target, and both are set once in the constructor.
 */
package com.calberio.paperboy.dataobjs;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a translation request: the text and the target language code.
 */
public class TextToTranslate {
    @SerializedName("q")
    String q;

    @SerializedName("target")
    String target;

    public TextToTranslate(String q, String target) {
        this.q = q;
        this.target = target;
    }
}
