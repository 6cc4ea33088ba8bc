/*
 * Describes one SIM field: a field number, a place name, a closed or open flag, optional point
 * numbers, and the inherited 3D polyline. Area and orientation come from the polyline's signed 2D
 * area. getPlaceNamePosition or placingText builds a TextPlacing for closed fields that have a
 * name. getPlaceNamePosition also stores a text rectangle in textline, which getReferPoint and
 * getTextPoint later read. showPlaceText uses these results to add the name to the scene once.
 */
package ixdefen.file.sim;

import java.awt.Graphics2D;
import java.io.PrintStream;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.check.TextPlacing;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.DrawUtil;
import ixdefen.util.AttrInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Util;

/** 画地情報 */
public class SIMField extends SIMPolyline{
	private int     		fieldNumber;
	private String 			placeName;
	private boolean 		isClosed;
	private int []	        coordNumber;

	/**
	 * 地番文字の表示位置、大きさ等の為のデータ
	 */
	private TextPlacing 	textPlacing;
	/** 地番文字表示位置の算出の為の描画形状のポリライン */
	private Polyline3d		textline;
    /**
     * 表示のための変数、一度表示した場合はtrueになっています。
     */
    private boolean         doneShowText = false;

	/**
	 * コンストラクター
	 * @param fieldNumber int 画地番号
	 * @param placeName String 地番
	 * @param isClosed boolean
	 * @param coordNumber int[] 点番号の配列、無い場合はnull
	 * @param polyline3d Polyline3d
	 * @param simData SIMData
	 * @param lineNumber int 行番号
	 */
	public SIMField(int fieldNumber, String placeName, boolean isClosed, int[] coordNumber,
                    Polyline3d polyline3d, SIMData simData,  int lineNumber){
		super(polyline3d, simData, lineNumber);
		this.fieldNumber = fieldNumber ;
		this.placeName = placeName;
		this.isClosed = isClosed;
		this.coordNumber = coordNumber;
	}

    /**
     * 座標点の数
     * @return
     */
	@Override
	public int getPointCount(){
        // When point numbers were given, their count is used in preference to the polyline size.
        if(coordNumber != null) return coordNumber.length;

		if(polyline3d != null) return polyline3d.size();
		ErrorLog.println("SIMField::getPointCount no data");
		return 0;
	}

    /**
     * 点番号
     * @return
     */
	public final int [] getPointNumber(){
		return coordNumber;
	}

    /**
     * 閉合型の場合true、開放型の場合false
     * @return
     */
	public final boolean isClosed(){
		return isClosed;
	}

	/**
	 * 地番が存在する場合で、閉合型で場合にtrueを返します
	 * @return boolean
	 */
	public boolean canPlacing(){
        if( !isClosed) return false;

        if( placeName == null || placeName.length() == 0) return false;

        return true;
	}

	/**
	 * 面積を取得、開放型は０になります
	 * @return 面積：平方メートル
	 */
	public double getArea(){
        // Open fields have no enclosed area and report 0.
        if(isClosed == true){
			double area = Geom2d.getArea(polyline3d.size(), polyline3d.getX(), polyline3d.getY());
			// Geom2d.getArea is signed, and its sign gives orientation (see isCounterClockWise),
			// so only the magnitude is returned.
			if(area < 0) area = -area;
			return area;
        }
		return 0.;
	}

    /**
     * 画地が反時計回りか時計回りかを見る。
     * @return boolean true:反時計回り、false:時計回り
     */
    public boolean isCounterClockWise(){
        // The sign of the signed area decides orientation, so a degenerate field with zero area
        // counts as counter-clockwise.
        if( Geom2d.getArea(polyline3d.size(), polyline3d.getX(), polyline3d.getY()) >= 0.0)
            return true;

        return false;
    }

	/**
	 * オブジェクトの中身を出力、デバッグ
	 * @param ps PrintStream
	 * @param indent int
	 */
	public void dump(PrintStream ps, int indent){
		Util.printIndent(ps, indent);
		ps.println("SIMField::dump fieldNumber=" + fieldNumber + " placeName=" + placeName + " isClosed=" + isClosed);
	}

    /**
     * 画地番号を取得
     * @return int
     */
	public int getFieldNumber(){
		return fieldNumber;
	}

    /**
     * 地番情報を取得
     * @return String
     */
	public String getPlaceName(){
		return placeName;
	}

    /**
     * 地番情報を取得
     * 地番が無い場合には、空の文字""が入ります。
     * @return String
     */
	public String getPlaceNameForMessage(){
		return placeName==null?"":placeName;
	}

	/**
	 * 地番表示の位置を算出する為のポリラインを取得
	 * @return Polyline3d
	 */
	public Polyline3d getTextline(){
		return textline;
	}

    /**
     * 画地の参照点を取得。
     * 地番表示のポリラインがある場合はその始点、無い場合はポリラインの参照点です。
     * @return
     */
    @Override
    public Point3d getReferPoint(){
		// textline exists only after getPlaceNamePosition has run. Until then the polyline's own
		// reference point is used.
		if(textline != null){
			Point3d point3d = new Point3d();
			textline.getFirst( point3d);
			return point3d;
		}
		return polyline3d.getReferPoint( false);
    }

    /**
     * 地番情報を表示させる場合に利用されるもので、地番表示のポリラインが無い場合は、falseを返します。
     * @param point3d 値を格納する変数
     * @return
     */
    public boolean getTextPoint(Point3d point3d){
        if(textline == null) return false;

		textline.getFirst( point3d);
		return true;
    }

    /**
     * 地番の配置情報を取得。
     * @return
     */
	public TextPlacing getTextPlacing(){
		return textPlacing;
	}

	/**
	 * 地番文字の出力座標配列を返す。
	 * @param ckHeight double 画地名最大縦幅
	 * @param ckWidth double 画地文字最大横幅
	 * @param center Point3d 地番表示参照点
	 * @return double[]
	 */
	public double[] getPlaceNamePosition(double ckHeight, double ckWidth, Point3d center){
		// center is an output argument. It is zeroed first so that the sums below start clean,
		// even when the method returns null early.
		center.x = 0.0;
		center.y = 0.0;
		center.z = 0.0;

		if(polyline3d == null){
            ErrorLog.println("SIMField::getPlaceNamePosition null polyline3d");
            return null;
		}
		if( !isClosed){
            Chk.wrt("SIMField::getPlaceNamePosition not closed");
            return null;
		}

		int npoints = polyline3d.npoints;
		double [] xpoints = polyline3d.xpoints;
		double [] ypoints = polyline3d.ypoints;
		double [] zpoints = polyline3d.zpoints;

		int size;
        // For closed fields the last vertex is left out of the average. For example, the ring
        // (0,0),(2,0),(2,2),(0,2),(0,0) averages its first 4 points, giving (1,1), so the repeated
        // closing point is not counted twice.
        if( isClosed ) size = npoints - 1;
		else size = npoints;

		for( int ii = 0; ii < size; ++ii){
			center.x += xpoints[ii];
			center.y += ypoints[ii];
			center.z += zpoints[ii];
		}
		center.x /= (double)size;
		center.y /= (double)size;
		center.z /= (double)size;

		// The placement is computed only on the first call and then cached. placingText replaces
		// it with a fresh one.
		if(textPlacing == null){
			boolean is3D = is3D();
			textPlacing = new TextPlacing( placeName, ckHeight, ckWidth, npoints, xpoints, ypoints, zpoints, is3D);
			textPlacing.processPlacing();
		}
		// A successful placement overrides only X and Y. Z stays at the vertex average. If
		// placement is not done, the centroid itself is used.
		if(textPlacing.isDone()){
			center.x = textPlacing.getResultX();
			center.y = textPlacing.getResultY();

		}else{
			Chk.wrt("SIMField::getPlaceNamePosition use center");
		}
		// The text box is as wide as one character width times the name length. It reads placeName
		// directly, so the name must be non-null, which canPlacing checks. For example, center
		// (10,20), name "12", ckWidth 1.5 and ckHeight 2 give corners
		// (10,20),(13,20),(13,22),(10,22), closed back to (10,20).
		double width = ckWidth * placeName.length();
		double [] xValue = new double[5];
		double [] yValue = new double[5];
		double [] zValue = new double[5];
		xValue[0] = center.x;
		yValue[0] = center.y;
		zValue[0] = center.z;
		xValue[1] = center.x + width;
		yValue[1] = center.y;
		zValue[1] = center.z;
		xValue[2] = center.x + width;
		yValue[2] = center.y + ckHeight;
		zValue[2] = center.z;
		xValue[3] = center.x;
		yValue[3] = center.y + ckHeight;
		zValue[3] = center.z;
		xValue[4] = center.x;
		yValue[4] = center.y;
		zValue[4] = center.z;
		// The rectangle is kept in textline, where getReferPoint and getTextPoint read its first
		// corner.
		textline = new Polyline3d( 5, xValue, yValue, zValue);

		// The result holds 5 x,y,z triples in point order, 15 values in all.
		double [] doubleArray = new double[ 15];
		int index = 0;
		for( int ii = 0; ii < 5; ++ii){
			doubleArray[index++] = xValue[ii];
			doubleArray[index++] = yValue[ii];
			doubleArray[index++] = zValue[ii];
		}
		return doubleArray;
	}

	/**
	 * 指定の字高・字幅で地番の配置を計算。
	 * @param ckHeight double 画地名最大縦幅
	 * @param ckWidth double 画地文字最大横幅
	 * @return boolean
	 */
	public boolean placingText(double ckHeight, double ckWidth){
		if(polyline3d == null){
            ErrorLog.println("SIMField::placingText null polyline3d");
            return false;
		}
		if( !isClosed){
            ErrorLog.println("SIMField::placingText not closed");
            return false;
		}
		int npoints = polyline3d.npoints;
		double [] xpoints = polyline3d.xpoints;
		double [] ypoints = polyline3d.ypoints;
		double [] zpoints = polyline3d.zpoints;

		boolean is3D = is3D();
		// Unlike getPlaceNamePosition, this always builds a new placement, so its size arguments
		// replace any earlier cached placement.
		textPlacing = new TextPlacing( placeName, ckHeight, ckWidth, npoints, xpoints, ypoints, zpoints, is3D);
		boolean result = textPlacing.processPlacing();
		if(result) return true;
		return false;
	}

    /**
     * 地番表示を完了したかどうかを設定します。
     * @param done boolean
     */
    public final void doneTextShow(boolean done){
        doneShowText = done;
    }

    /**
     * 地番を表示
     * @param cellHeight double
     * @param cellWidth double
     * @param centerVector Vector3d
     */
    public final void showPlaceText(double cellHeight, double cellWidth, Vector3d centerVector){
        // Nothing is shown until a placement exists, so placingText or getPlaceNamePosition must
        // run first. simScene must also have been set with setSimScene.
        if(textPlacing == null)return;

        if(doneShowText) return;

        // The flag is set before the position is computed, so a failed computation still counts as
        // shown. Calling doneTextShow(false) allows the text to be shown again.
        doneShowText = true;

        Point3d origin = new Point3d();
        double[] doubleArray = getPlaceNamePosition(cellHeight, cellWidth, origin);
        if(doubleArray == null) return;
		// Only X and Y of the computed origin come from the placement. Z comes from the vertex
		// average.
		simScene.addText(placeName, origin.x, origin.y, origin.z, 0.0, cellHeight, centerVector);
    }

	/**
	 * 属性情報を取得します
	 * @return ixdefen.util.AttrInfo
	 */
	public AttrInfo getAttrInfo(){
		AttrInfo attrInfo = new AttrInfo(6);

		attrInfo.addAttribute("区分", "D00", "画地", true, false);
		attrInfo.addAttribute("画地番号", Integer.toString(fieldNumber), null, true, false);
		attrInfo.addAttribute("地番", placeName, null, true, false);
		String strClosed = isClosed ? "閉合型" : "開放型";
		attrInfo.addAttribute("画地種別", strClosed, null, true, false);
		// An all-null row goes between the field attributes and the file attributes.
		attrInfo.addAttribute(null, null, null, false, false);

        attrInfo.addAttribute("ファイル名", simData.getFileName(), null, false, false);
        // The line number is added only when it is positive.
        if(lineNumber > 0) attrInfo.addAttribute("行番号", Integer.toString(lineNumber), null, false, false);

		return attrInfo;
	}

	public void draw2D(Rect2d clipRect, boolean fill, int colorIndex, double [][]affineValue, Graphics2D g2){
		// With a clip rectangle, a polyline that does not meet it is skipped. A null clipRect
		// always draws.
		if(clipRect != null && ! clipRect.isIntersectPolyline(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), false))
		    return;
	    if( fill){
	    	DrawUtil.fillPolygon(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), 0.0, affineValue, g2);
	    }else{
	   		DrawUtil.drawPolyline(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), 0.0, affineValue, g2);

	    }
	}
}
