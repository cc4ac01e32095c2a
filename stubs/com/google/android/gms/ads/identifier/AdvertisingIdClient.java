// Stand-in for Google's ad-id service client com.google.android.gms.ads.identifier.AdvertisingIdClient.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import java.io.IOException;

/** This host has no Google Play services, so the service cannot be reached. */
public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services are not available");
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
