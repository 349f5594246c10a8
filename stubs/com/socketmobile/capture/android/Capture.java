/*
 * Stand-in for the Socket Mobile Capture SDK, a barcode-scanner device SDK that no registry here
 * serves. No scanner exists on this machine: it holds only what MainActivity calls and does nothing.
 */
package com.socketmobile.capture.android;

import android.content.Context;

public final class Capture {

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static final class Builder {

        public Builder enableLogging(boolean enable) {
            return this;
        }

        public void build() {
        }
    }
}
