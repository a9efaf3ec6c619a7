// Stand-in for the old AdMob SDK's ad size (com.google.ads.AdSize): a width and height in dp.
package com.google.ads;

public class AdSize {

    // A smart banner has no fixed size; these values only mark it.
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize IAB_BANNER = new AdSize(468, 60);

    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AdSize && ((AdSize) other).mWidth == mWidth
                && ((AdSize) other).mHeight == mHeight;
    }

    @Override
    public int hashCode() {
        return mWidth * 31 + mHeight;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
