// Stand-in for the Ubee SDK's ad request (in.ubee.api.ads.AdRequest). The stand-in ad network
// serves the same ad to every request, so the request keeps nothing.
package in.ubee.api.ads;

import in.ubee.api.profile.UserProfile;

import java.util.Set;

public class AdRequest {

    public AdRequest setUserProfile(UserProfile userProfile) {
        return this;
    }

    public AdRequest setKeywords(Set<String> keywords) {
        return this;
    }

    public AdRequest setRequestAgent(String requestAgent) {
        return this;
    }
}
