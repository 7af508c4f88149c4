package com.calberio.paperboy.network;

import com.calberio.paperboy.dataobjs.server.MercuryResponse;

import e.b.t;

public interface MercuryService {
    /**
     * The article address is sent as the url query parameter.
     */
    @e.b.f(a = "/parser")
    e.b_2<MercuryResponse> parseArticle(@t(a = "url") String url);
}
