// Stand-in for the shrunk name of Volley's Response (1.2.1): its Listener (b) and ErrorListener (a)
// under the names the fragments implement.
package com.a.a;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class n {
    public interface b<T> extends Response.Listener<T> {
        void a(T response);

        @Override
        default void onResponse(T response) {
            a(response);
        }
    }

    public interface a extends Response.ErrorListener {
        void a(s error);

        @Override
        default void onErrorResponse(VolleyError error) {
            a(new s(error));
        }
    }
}
