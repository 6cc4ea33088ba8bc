/*
 * Reads a SIM file into SIMData and, where the data has points plus vertical or cross sections,
 * rewrites those sections into world coordinates. readSimFile hands the file to SIMReader and
 * returns the data only when reading succeeds. processTo3D tries the vertical and cross
 * conversions independently; each pairs section vertices with SIMPoint entries by their names,
 * builds a new Polyline3d whose X and Y come from the points, and passes it to
 * updatePolyline3dToWorld. A conversion that cannot match every vertex returns false and leaves
 * its sections as read.
 */
package ixdefen.file.sim;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;

import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * SIM読み込み用Util<br>
 */
public class SIMReadUtil {

    /**
     * SIMを読み込む
     */
    public static SIMData readSimFile(File simFile,
                                        Component parent,
                                        Reportable reportable) {
        //
        //データ
        SIMData simData = new SIMData(simFile.getName(),
                                        simFile.getAbsolutePath()); 
        //
        //読み込み
        SIMReader simReader = new SIMReader();
        // A false result (cancel or failure) and FileNotFoundException both give null; the
        // exception's stack trace is printed and not passed on.
        boolean result;
        try {
            result = simReader.read(simFile.getAbsolutePath(),
                                    simData,
                                    reportable,
                                    parent);
            if(result) { //成功
                return simData;
            } else { //キャンセルか失敗
                return null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 2D SIMを3D SIMに変換する
     * @return 変更したらtrue
     */
    static boolean processTo3D(SIMData simData) {
        Chk.wrt("SIMReadUtil::processTo3D start");
        // True if either conversion changed something; with no point data neither is tried.
        boolean result = false;
        //
        //点データ
        if(simData.hasSimPoint()) {
            //
            //縦断
            if(simData.hasVertical()) {
                Chk.wrt("SIMReadUtil::processTo3D vertical");
                boolean verticalResult = processTo3DVertical(simData);
                if(verticalResult) {
                    result = true;
                }
            }
            //
            //横断
            if(simData.hasCross()) {
                Chk.wrt("SIMReadUtil::processTo3D cross");
                boolean crossResult = processTo3DCross(simData);
                if(crossResult) {
                    result = true;
                }
            }
        }
        return result;
    }
    /**
     * 2D SIMを3D SIMに変換する（縦断）
     * @return 変更したらtrue
     */
    private static boolean processTo3DVertical(SIMData simData) {
        //
        //点データ
        SIMPoint[] simPoint0 = simData.getPointArray();
        if(simPoint0 == null) {
Chk.wrt("SIMReadUtil::processTo3DVertical null simPoint0");
            return false;
        }
        //
        //SIM縦断
        SIMVertical[] simVertical = simData.getSimVertical();
        if(simVertical == null) {
Chk.wrt("SIMReadUtil::processTo3DVertical null simVertical");
			return false;
		}
        //
        //縦断は1のみの対応
        if(simVertical.length != 1) {
Chk.wrt("SIMReadUtil::processTo3DVertical simVertical.length = " + simVertical.length);
            return false;
        }
        Polyline3d polyline3d1 = simVertical[0].getPolyline3d();
        //
        //点名称(1からの整数)を縦断の点の順番として対応付ける
        int vSize = polyline3d1.size();
        SIMPoint[] simPoint1 = new SIMPoint[vSize];
        for(int ii=0; ii<simPoint0.length; ii++) {
            String pointName = simPoint0[ii].getPointName();
            if(pointName == null || pointName.length()==0 ||
                !StringUtil.isIntegerNumber(pointName)) {
                continue;
            }
            int index = StringUtil.parseInt(pointName);
            if(1 <= index && index <= vSize) {
                simPoint1[index-1] = simPoint0[ii];
            }
        }
        boolean isMatch = true;
        // Every slot must be filled, otherwise the vertical section is left unchanged.
        for(int ii=0; ii<simPoint1.length; ii++) {
            if(simPoint1[ii] == null) {
Chk.wrt("SIMReadUtil::processTo3DVertical null simPoint1 for ii = " + ii);
                isMatch = false;
            }
        }
        if(!isMatch) {
Chk.wrt("SIMReadUtil::processTo3DVertical not match");
            return false;
        }
        //
        //polyline3dをpointnameを参考に
        //SIMPointのXY座標にマージする
        //
        //vSizeは、simPoint1と同じ
        double[] vZ = polyline3d1.getZ();

        Polyline3d polyline3d2 = new Polyline3d(vSize);
        // Each new vertex takes X and Y from the matched point and Z from the original vertical
        // polyline at the same position.
        for(int ii=0; ii<vSize; ii++) {
            double z = vZ[ii];
            polyline3d2.add(simPoint1[ii].getCoordX(),
                            simPoint1[ii].getCoordY(),
                            z);
        }
        //
        //world座標系に更新
        simVertical[0].updatePolyline3dToWorld(polyline3d2);
        return true;
    }
    /**
     * 2D SIMを3D SIMに変換する（横断）
     * @return 変更したらtrue
     */
    private static boolean processTo3DCross(SIMData simData) {
        //
        //
        SIMPoint[] simPoint0 = simData.getPointArray();
        if(simPoint0 == null) {
Chk.wrt("SIMReadUtil::processTo3DCross null simPoint0");
            return false;
        }
Chk.wrt("SIMReadUtil::processTo3DCross simPoint0.length=" + simPoint0.length);
        //
        //SIM横断
        SIMCross[] simCross = simData.getSimCrossArray();
        if(simCross == null || simCross.length == 0) {
Chk.wrt("SIMReadUtil::processTo3DCross null simCross");
			return false;
		}
Chk.wrt("SIMReadUtil::processTo3DCross simCross.length = " + simCross.length);
        //
        //
        SIMPoint[] simPointC = new SIMPoint[simCross.length];
        SIMPoint[] simPointL = new SIMPoint[simCross.length];
        SIMPoint[] simPointR = new SIMPoint[simCross.length];
        //
        //点をループ
        int ii0 = 0; //中心点
        int iiL = ii0+1; //左点(xx_L)
        int iiR = ii0+2; //右点(xx_R)
        int index = 0;
        // ii0, iiL and iiR always advance together by one per pass, and ii0 starts at 0 while ii
        // starts at 2, so iiR equals ii and never runs past the array.
        for(int ii=2; ii<simPoint0.length; ii++) {
            String name0 = simPoint0[ii0].getPointName();
            if(name0 == null || name0.length()==0 ||
                !StringUtil.isIntegerNumber(name0)) {
                //
                //下準備
                ii0++;
                iiL++;
                iiR++;
                continue;
            }
            // A triple matches when a point with integer name N is directly followed by points
            // named N_L and N_R; for example, names 1, 1_L, 1_R, 2, 2_L, 2_R give two triples,
            // found at windows starting at 0 and 3.
            int page = StringUtil.parseInt(name0);
            //
            //左点名確認
            String nameL = simPoint0[iiL].getPointName();
            if(nameL == null || nameL.length()==0 ||
                nameL.compareTo(page + "_L") != 0) {
                //
                //下準備
                ii0++;
                iiL++;
                iiR++;
                continue;
            }
            //
            //右点名確認
            String nameR = simPoint0[iiR].getPointName();
            if(nameR == null || nameR.length()==0 ||
                nameR.compareTo(page + "_R") != 0) {
                //
                //下準備
                ii0++;
                iiL++;
                iiR++;
                continue;
            }
            //
            //登録
            simPointC[index] = simPoint0[ii0];
            simPointL[index] = simPoint0[iiL];
            simPointR[index] = simPoint0[iiR];
            index++;
            // Matching stops once one triple per cross section is found; N is not compared with a
            // section's position, so the k-th triple goes to the k-th section.
            if(index >= simPointC.length) {
                break;
            }
            //
            //下準備
            ii0++;
            iiL++;
            iiR++;
        }
Chk.wrt("SIMReadUtil::processTo3DCross index = " + index);
        // Fewer triples than sections abandons the whole cross conversion, with no section
        // updated.
        if(index != simCross.length){
Chk.wrt("SIMReadUtil::processTo3DCross simCross.length = " + simCross.length +
        " index = " + index);
            return false;
        }
        //
        //loop
        for(int ii=0; ii<simCross.length; ii++) {
            Polyline3d polyline3d2 = simCross[ii].getPolyline3d();
            //
            //clone
            polyline3d2 = (Polyline3d)polyline3d2.clone();
            //
            //初めに0にする
            polyline3d2.setY(0);
            //
            //Line
            double lineCX = simPointR[ii].getCoordX() - simPointL[ii].getCoordX();
            double lineCY = simPointR[ii].getCoordY() - simPointL[ii].getCoordY();
            // theta is the direction from the left point to the right point.
            double theta = Math.atan2(lineCY, lineCX);
            double sinTheta = Math.sin(theta);
            double cosTheta = Math.cos(theta);
            //
            //loop
            int pointSize = polyline3d2.size();
            double[] coordX = polyline3d2.getX();
            double[] coordY = polyline3d2.getY();
            double[] coordZ = polyline3d2.getZ();
            for(int jj=0; jj<pointSize; jj++) {
                //
                //rotate
                double tempX =  coordX[jj] * cosTheta + coordY[jj] * sinTheta;
                // With Y at zero, a vertex X of 3 and the left-to-right direction along +Y (theta
                // 90 degrees) gives tempX 0 and tempY 3, so the vertex lands 3 units from the
                // centre point toward the right point.
                double tempY =  coordX[jj] * sinTheta - coordY[jj] * cosTheta;
                //
                //translate
                tempX += simPointC[ii].getCoordX();
                tempY += simPointC[ii].getCoordY();
                polyline3d2.setXY(jj, tempX, tempY);
            }
            //
            //設定
            simCross[ii].updatePolyline3dToWorld(polyline3d2);
        }
        return true;
    }
}
