/*
 * Records the class code, dimension, kind and hidden flag of one NodeSet of map elements, and
 * passes colour, ordering and flags derived from kind and hidden up to NodeSet. The constructor
 * checks that dimension is TIN, 2D or 3D, that annotation boxes are hidden, and that points and
 * symbols are not hidden. Any mismatch is only logged, and the object is still built with the
 * given values.
 */
package ixdefen.j3d.loader;

import javax.vecmath.Color3f;

import ixdefen.util.ErrorLog;

public class DMSet extends NodeSet {

	

	public static final int DIMENSION_TIN = 1;
	public static final int DIMENSION_2D = 2;
	public static final int DIMENSION_3D = 3;


	public static final int KIND_LINE = 11; 
	public static final int KIND_POINT = 12; 
	public static final int KIND_SYMBOL = 13; 
	public static final int KIND_ANNOTATION_BOX = 14; 

	
	int dimension;
	int kind;
		
	int classCode;
	
	boolean hidden;
	
	public DMSet(int classCode, int dimension, int kind, 
		boolean hidden, boolean ordered, Color3f color3f) {
		// NodeSet gets kind != KIND_POINT and !hidden, so a visible line passes true for both and
		// a point passes false for the first.
		super(color3f, kind != KIND_POINT, !hidden, ordered);
		this.classCode = classCode;
		this.dimension = dimension;
		this.kind = kind;
		this.hidden = hidden;
		
		switch (dimension) {
			case DIMENSION_TIN :
			case DIMENSION_2D :
			case DIMENSION_3D :
				break;
			default : 
				ErrorLog.println("DMSet::DMSet dimension=" + dimension); 
		}
		
		switch (kind){
			case KIND_ANNOTATION_BOX : 
				if (!hidden) {
					ErrorLog.println("DMSet::DMSet kind=" + kind 
						+ " hidden=" + hidden);
				}
				break;
			case KIND_LINE : 
				break;
			case KIND_POINT :
			case KIND_SYMBOL :
			 	if (hidden) {
					ErrorLog.println("DMSet::DMSet kind=" + kind 
						+ " hidden=" + hidden);
				}
				break;
			default : 
				ErrorLog.println("DMSet::DMSet kind=" + kind); 
				return;
		}
	}
	
	public final int getClassCode() {
		return classCode;
	}

	public final int getDimension() {
		return dimension;
	}

	public final int getKind() {
		return kind;
	}

	public boolean isHidden() {
		return hidden;
	}
	
}
