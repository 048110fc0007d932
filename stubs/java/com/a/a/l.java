// Stand-in for the shrunk name of Volley's Request (1.2.1), as the fragments hold their requests.
// Each one is a real Volley request (com.a.a.a.i), which a com.a.a.m queue adds.
package com.a.a;

public interface l {
    /** setTag. */
    void a(Object tag);

    /** setRetryPolicy. */
    void a(e retryPolicy);
}
