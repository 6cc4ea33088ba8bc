/*
 * Describes one set of JPGIS scene elements by dimension and kind, and passes its color and
 * visibility on to NodeSet.
 */
package ixdefen.j3d.loader;

import javax.vecmath.Color3f;

import ixdefen.util.ErrorLog;

// JPGISData set on JPGISScene (SceneBase)
public class JPGISSet extends ixdefen.j3d.loader.NodeSet {

    // dimension
    public static final int DIMENSION_TIN = 1;
    public static final int DIMENSION_2D = 2;
    public static final int DIMENSION_3D = 3;

    // kind
    public static final int KIND_LINE = 11;
    public static final int KIND_POINT = 12;
    public static final int KIND_SYMBOL = 13;
    public static final int KIND_ANNOTATION_BOX = 14;

    public JPGISSet(int dim, int kind, Color3f color3f, boolean show) {
        // Only KIND_POINT passes false as NodeSet's second flag; every other kind passes true.
        super(color3f, kind != KIND_POINT, true, show);
        this.dimension = dim;
        this.kind = kind;
        this.color3f = color3f;

        // These checks only log; e.g. a dimension of 4 is logged and still stored as given.
        switch (dim) {
        case DIMENSION_TIN:
        case DIMENSION_2D:
        case DIMENSION_3D:
            break;
        default:
            ErrorLog.println("JPGISSet::JPGISSet dimension=" + dim);
            break;
        }
        switch (kind) {
        case KIND_LINE:
        case KIND_POINT:
        case KIND_SYMBOL:
        case KIND_ANNOTATION_BOX:
            break;
        default:
            ErrorLog.println("JPGISSet::JPGISSet kind=" + kind);
            break;
        }
    }

    public final int getDimension() {
        return dimension;
    }

    public final int getKind() {
        return kind;
    }

    int dimension;
    int kind;
    Color3f color3f;
}
