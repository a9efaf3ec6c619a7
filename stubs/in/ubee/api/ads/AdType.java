// Stand-in for the Ubee SDK's ad types (in.ubee.api.ads.AdType): the smart banner and a few
// fixed sizes in dp.
package in.ubee.api.ads;

public enum AdType {
    SMART_BANNER(0, 0),
    BANNER(320, 50),
    RECTANGLE(300, 250),
    LEADERBOARD(728, 90);

    private final int mWidth;
    private final int mHeight;

    AdType(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    // The type of a fixed size, or null if none has it.
    public static AdType getBySize(int width, int height) {
        for (AdType type : values()) {
            if (type != SMART_BANNER && type.mWidth == width && type.mHeight == height) {
                return type;
            }
        }
        return null;
    }
}
