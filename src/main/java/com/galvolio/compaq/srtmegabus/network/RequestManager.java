package com.galvolio.compaq.srtmegabus.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * The app's one Volley queue. Where the setting SRT_SERVER (host:port) is set, every request's
 * scheme and host are replaced by http://SRT_SERVER; otherwise URLs go out as built.
 */
public class RequestManager {
    private static RequestManager instance;
    private final RequestQueue requestQueue;

    private RequestManager() {
        HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                String server = System.getenv("SRT_SERVER");
                if (server == null || server.isEmpty()) {
                    return originalUrl;
                }
                return "http://" + server + originalUrl.replaceFirst("^[a-z]+://[^/]*", "");
            }
        });
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(stack));
        requestQueue.start();
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
