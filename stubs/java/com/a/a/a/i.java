// Stand-in for the shrunk name of Volley's StringRequest (1.2.1): a real StringRequest whose headers
// and params come from the shrunk g() and l() that the fragments override.
package com.a.a.a;

import com.a.a.e;
import com.a.a.l;
import com.a.a.n;
import com.android.volley.toolbox.StringRequest;

import java.util.Collections;
import java.util.Map;

public class i extends StringRequest implements l {
    public i(int method, String url, n.b<String> listener, n.a errorListener) {
        super(method, url, listener, errorListener);
    }

    /** getHeaders. */
    public Map<String, String> g() {
        return Collections.emptyMap();
    }

    /** getParams. */
    protected Map<String, String> l() {
        return null;
    }

    @Override
    public Map<String, String> getHeaders() {
        return g();
    }

    @Override
    protected Map<String, String> getParams() {
        return l();
    }

    @Override
    public void a(Object tag) {
        setTag(tag);
    }

    @Override
    public void a(e retryPolicy) {
        setRetryPolicy(retryPolicy);
    }
}
