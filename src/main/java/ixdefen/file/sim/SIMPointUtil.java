/*
 * Moves every point of an array about the centre of their bounding box by one fixed angle, writing
 * each new X and Y back through SIMPoint.moveForNoLicense; Z is untouched.
 */
package ixdefen.file.sim;

import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;

/**
 * SIMPointのUtil<br>
 */
public class SIMPointUtil {

    /**
     * ライセンスが無い場合の移動処理
     */
    public static void moveForNoLicense(SIMPoint[] pointArray) {
Chk.wrt("SIMPointUtil::moveForNoLicense called");
        if(pointArray == null ||
            pointArray.length == 0) {
            return;
        }
        //
        //全体の中心を取得
        Rect2d area = new Rect2d();
        for(int ii=0; ii<pointArray.length; ii++) {
            SIMPoint point = pointArray[ii];
            area.expand(point.getCoordX(), point.getCoordY());
        }
        //
        //central
        double x0 = (area.minX + area.maxX) / 2;
        double y0 = (area.minY + area.maxY) / 2;
        //
        //rotate
        double angleDeg = 12.3; //回転角度
        double angle = Math.toRadians(angleDeg);
        double cosTheta = Math.cos(angle);
        double sinTheta = Math.sin(angle);
        //
        //移動をループ
        for(int ii=0; ii<pointArray.length; ii++) {
            SIMPoint point = pointArray[ii];
            //
            //原点基準に移動
            double srcX = point.getCoordX();
            double srcY = point.getCoordY();
            double relX = srcX - x0;
            double relY = srcY - y0;
            //
            //回転(原点基準)
            double rotatedX = relX * cosTheta + relY * sinTheta;
            // Example with the 12.3 degree angle: a point one unit right of the centre goes to
            // about (0.977, 0.213) relative to it, and one unit above goes to about (0.213,
            // -0.977).
            double rotatedY = relX * sinTheta - relY * cosTheta;
            //
            //移動
            double nextX = x0 + rotatedX;
            double nextY = y0 + rotatedY;
            point.moveForNoLicense(nextX, nextY);
        }
    }

}
