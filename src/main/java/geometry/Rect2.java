/*
 * Holds an outer and an inner rectangle as public int edges, with sizes and centre computed from
 * them on each call.
 */
package geometry;

public class Rect2 {

    public int getInnerWidth(){
        return innerRight-innerLeft;
    }
    public int getInnerHeight(){
        return innerBottom-innerTop;
    }

    public int getHeight() {
        return bottom-top;
    }

    /**
     * Integer division rounds the half-width down: left 0 and right 5 give width 5 and centre 2.
     */
    public int getCenterX() {
        return left+getWidth()/2;
    }

    public int getCenterY() {
        return top+getHeight()/2;
    }

    /**
     * Nothing enforces right >= left, so swapped edges yield a negative width.
     */
    public int getWidth() {
        return right-left;
    }
    public int innerLeft;
    public int innerTop;
    public int innerRight;
    public int innerBottom;

    public int left;
    public int top;
    public int right;
    public int bottom;

}
