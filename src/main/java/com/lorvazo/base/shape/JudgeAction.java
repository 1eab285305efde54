package com.lorvazo.base.shape;

/**
 * All behaviour lives in native code; instances hold no Java state.
 */
public class JudgeAction {
    // if the shape is circle,the flag is 1;if retangle,it is 2;if polygon,it is 3;
    public static final int CIRCLE_FLAG = 1;
    /**
     * These values are passed unchanged as the flag argument to the native methods, so they must
     * keep the numbers given in the method docs.
     */
    public static final int RECTANGLE_FLAG = 2;
    public static final int POLYGON_FLAG = 3;

    /**
     * This method is used to add a shape into the monitor area.
     * 
     * @param shapeGroupId
     *            :the id of the group the shape belongs to
     * @param shapeId
     *            :an id of the shape to identify it
     * @param xArray
     *            :the positionX of points,the first point's x is xArray[0],and
     *            the second is xArray[1],and so forth
     * @param yArray
     *            :the positionY of points,the first point's y is yArray[0],and
     *            the second is yArray[1],and so forth
     * @param pointCount
     *            :the count of points
     * @param flag
     *            :the shape type of shape, circle is 1,rectangle is 2,polygon
     *            is 3
     */
    public native void addShape(int shapeGroupId, int shapeId, double[] xArray,
            double[] yArray, int pointCount, int flag);

    /**
     * This method gets the id of the shape nearest to the position (x,y) in
     * the given shape group.
     * 
     * @param shapeGroupId
     *            :the id of the group to search in
     * @param x
     *            :current position's X
     * @param y
     *            :current position's Y
     * @param flag
     *            :the shape type of shape, circle is 1,rectangle is 2,polygon
     *            is 3
     */
    public native int getNearestPoint(int shapeGroupId, double x, double y,
            int flag);

    /**
     * This method gets the nearest line of a shape in the given shape group.
     */
    public native int getNearestLine(int shapeGroupId, int shapeId,
            double x, double y, int maxDistance, int flag);

    /**
     * this method is used to infer the area that the point is.
     */
    public native int getArea(int shapeGroupId, int shapeId, double x, double y);

    /**
     * This method is used to remove a specified shape
     * 
     * @param shapeGroupId
     *            :the id of the group the shape belongs to
     * @param shapeId
     *            :an id of the shape to identify it
     * @param flag
     *            :the shape type of shape, circle is 1,rectangle is 2,polygon
     *            is 3
     */
    public native void removeShape(int shapeGroupId, int shapeId, int flag);

    static {

        try {
            // The library is looked up by the JVM's native-library search path and must provide
            // every native method of this class. Loading happens once, when the class is
            // initialized.
            System.loadLibrary("judgeModule");

        } catch (Throwable e) {
            // A load failure is only printed, so the class still initializes. Each native call
            // then throws UnsatisfiedLinkError at the call.
            e.printStackTrace();
        }

    }
}
