// Stand-in for the Ubee SDK's ad error (in.ubee.api.ads.AdError).
package in.ubee.api.ads;

public enum AdError {
    // Ubee.init has not been given ads keys.
    NOT_INITIALIZED
}
