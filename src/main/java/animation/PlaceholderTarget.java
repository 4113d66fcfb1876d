/*
 * Subclass of com.bumptech.glide.d_2 whose only constructor passes 0 to the superclass.
 */
package animation;

public final class PlaceholderTarget extends com.bumptech.glide.d_2 {
    public PlaceholderTarget() {
        super(0);
    }
}
