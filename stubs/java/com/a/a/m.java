// Stand-in for the shrunk name of Volley's RequestQueue (1.2.1): a real queue that also adds
// requests under the shrunk name a.
package com.a.a;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class m extends RequestQueue {
    public m(Cache cache, Network network) {
        super(cache, network);
    }

    /** add. */
    public void a(l request) {
        add((Request<?>) request);
    }
}
