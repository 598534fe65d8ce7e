// Stand-in for Google Play services' GoogleApiClient, which no registry here serves: there is no
// Play services to connect to, so connecting and disconnecting do nothing and the screens that
// open an App Indexing session run on.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    public void connect() {
    }

    public void disconnect() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
