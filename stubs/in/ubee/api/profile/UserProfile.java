// Stand-in for the Ubee SDK's user profile (in.ubee.api.profile.UserProfile). The stand-in ad
// network targets no one, so the profile keeps nothing.
package in.ubee.api.profile;

import java.util.Date;

public class UserProfile {

    public enum Gender { MALE, FEMALE, UNDEFINED }

    public UserProfile(Date birthdate, Gender gender) {
    }
}
