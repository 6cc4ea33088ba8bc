/*
 * Wraps a Polyline3d read from a SIM file together with its source data and line number. It serves
 * the vertices as a flat array, a point count, a 2D polyline, a clone or a reference point, and
 * is3D decides dimension by scanning Z values against -999.
 */
package ixdefen.file.sim;

import javax.vecmath.Point3d;

import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.ErrorLog;

/**
 * SIMデータの連続データを保持するクラス<br>
 * SIMVertical,SIMCrossの親クラス
 * <br>
 */
public class SIMPolyline extends SIMElem {

    // 座標データ
    protected Polyline3d polyline3d;

   /**
    * コンストラクタ
    * @param polyline3d ポリライン
    * @param simData simファイルデータ
    * @param lineNumber simファイル行番号
    */
    SIMPolyline(Polyline3d polyline3d, SIMData simData, int lineNumber) {
        // The polyline is stored by reference, so changes made through the object returned by
        // getPolyline3d act on this element.
        super(simData, lineNumber);
        //
        //coord
        this.polyline3d = polyline3d;
    }

    /**
     * 座標データを返す
     * @return 座標データ配列<br>
     * 			座標データ配列はdouble[x,y,z,x,y,z・・・・]となる
     * 			座標データが取得できない場合はnull
     */
    public double[] getPointCoord() {
        double[] coordArray;
        if(polyline3d == null) {
ErrorLog.println("SIMPolyline::getPointCoord null polyline3d");
            coordArray = null;
        } else {
            //座標データ数取得
            int pointCount = polyline3d.npoints;
            double[] coordX = polyline3d.xpoints;
            double[] coordY = polyline3d.ypoints;
            double[] coordZ = polyline3d.zpoints;

            // Three slots per vertex in x, y, z order; two vertices give [x0, y0, z0, x1, y1, z1].
            coordArray = new double[pointCount * 3];
            int index = 0;

            //x,y,zを順番に格納
            for(int j=0; j<pointCount; j++) {
                coordArray[index] = coordX[j];
                index++;
                coordArray[index] = coordY[j];
                index++;
                coordArray[index] = coordZ[j];
                index++;
            }
        }
        return coordArray;
    }

    /**
     * 点の数取得
     * @return 点の数<br>
     * 			取得できなかった場合は0
     */
    public int getPointCount() {
        int count;
        if(polyline3d != null) {
            count = polyline3d.size();
        } else {
ErrorLog.println("SIMPolyline::getPointCount no data");
            // A missing polyline is logged and counted as zero points instead of raising an error.
            count = 0;
        }
        return count;
    }

    /**
     * Polyline3dを返す
     */
    public Polyline3d getPolyline3d() {
        return polyline3d;
    }
    /**
     * このpolylineが3D必要か
     * (Z値が-999より大きい点があれば3Dとする)
     */
    public boolean is3D() {
        boolean result = false;
        int count = polyline3d.npoints;
        double[] z = polyline3d.zpoints;
        for(int ii=0; ii<count; ii++) {
            if(z[ii] > -999.0) {
                result = true;
                break;
            }
        }
        return result;
    }
    /**
     * 参考点を返す
     */
    public Point3d getReferPoint() {
        return polyline3d.getReferPoint(false);
    }

    /**
     * Polyline2dを作成する
     */
    public Polyline2d createPolyline2d() {
        // Built from npoints and the X and Y arrays, leaving Z out.
        return new Polyline2d(polyline3d.npoints,
                                polyline3d.xpoints,
                                polyline3d.ypoints);
    }

    /**
     * Polyline3dの複製を作成する
     */
    public Polyline3d createPolyline3d() {
        return (Polyline3d)polyline3d.clone();
    }

}
