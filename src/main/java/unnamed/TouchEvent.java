/*
 * Wraps a tap's coordinates and tap offset in an immutable ClickInfo built once in the
 * constructor, and getClickInfo returns that same object every time. ClickInfo's constructor is
 * package-private, so code in other packages can obtain one only through TouchEvent.
 */
package unnamed;

/**
 * A tap the caller hands to IQyRoll.handleClick: the point and the tap offset.
 */
public class TouchEvent {
    private final ClickInfo clickInfo;

    public TouchEvent(float x, float y, int tapOffset) {
        this.clickInfo = new ClickInfo(x, y, tapOffset);
    }

    public ClickInfo getClickInfo() {
        return clickInfo;
    }

    public static class ClickInfo {
        private final float x;
        private final float y;
        private final int tapOffset;

        ClickInfo(float x, float y, int tapOffset) {
            this.x = x;
            this.y = y;
            this.tapOffset = tapOffset;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public int getTapOffset() {
            return tapOffset;
        }
    }
}
