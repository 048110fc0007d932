// Stand-in for the shrunk name of Volley's VolleyError (1.2.1): it carries the real error as its
// cause.
package com.a.a;

import com.android.volley.VolleyError;

public class s extends VolleyError {
    public s(Throwable cause) {
        super(cause);
    }
}
