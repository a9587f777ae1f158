/*
 * Declares one step that maps a Request2 to a Response2, possibly throwing IOException.
 */
package com.tapsdk.tapad;

import androidx.annotation.NonNull;

import java.io.IOException;

public interface Interceptor {
    @NonNull
    Response2 intercept(Request2 request) throws IOException;
}
