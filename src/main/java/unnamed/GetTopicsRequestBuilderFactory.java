/*
 * Returns a new, unconfigured GetTopicsRequest builder on each call.
 */
package unnamed;

import android.adservices.topics.GetTopicsRequest;

public abstract class GetTopicsRequestBuilderFactory {
    public static GetTopicsRequest.Builder newGetTopicsRequestBuilder() {
        return new GetTopicsRequest.Builder();
    }
}
