// Stand-in for Google Play services' App Indexing Thing, the page that an action views; the
// stand-in index keeps nothing, so neither does it.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Thing {

    public static class Builder {

        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(Uri url) {
            return this;
        }

        public Thing build() {
            return new Thing();
        }
    }
}
