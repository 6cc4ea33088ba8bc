/*
 * Holds one SIM coordinate point: its number, optional name, coordinates both as text and as
 * doubles, the file line it came from, a used-at-least-once flag and a caller-attached object. The
 * constructor fills missing X and Y text from the doubles and turns an empty Z string into null,
 * and is3D then depends only on whether Z text exists. The text and numbers feed message strings,
 * the attribute table and a debug dump, while draw2D plots the point through DrawUtil after an
 * optional clip test. moveForNoLicense, called from SIMPointUtil, overwrites X and Y and rebuilds
 * their text.
 */
package ixdefen.file.sim;

import java.awt.Graphics;
import java.io.PrintStream;

import ixdefen.geometry.Rect2d;
import ixdefen.swing.DrawUtil;
import ixdefen.util.AttrInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Util;

/**
* SIMファイルの点情報を保持するクラス。<br>
*/
public class SIMPoint extends SIMElem {
    // 点種別
    static final int KIND_A01 = 0;

    /**
     * Decimal places passed to Fmt.fmt whenever X or Y text is built from the double value.
     */
    private static final int DECIMAL_PLACE_3 = 3;
 
    /**
     * Draw size used when the caller passes a pixelSize of 0 or less.
     */
    private static final int DRAW_RADIUS = 2;

    // 種別
    private int pointKind = KIND_A01;

    // 点番号
    private int pointNumber;

    // 点名称
    private String pointName;

    // x座標
    protected String strX;

    // y座標
    protected String strY;

    // z座標
    protected String strZ;

    //一度でも使用されたか
    private boolean isReferred;

    //オブジェクト
    private Object option;

    // x座標
    private double coordX;

    // y座標
    private double coordY;

    // z座標
    private double coordZ;

   /**
    * コンストラクタ
    * @param pointNumber 点番号
    * @param coordX x座標
    * @param coordY y座標
    * @param simData simファイルデータ
    * @param lineNumber simファイル行番号
    */
    public SIMPoint(int pointNumber, String pointName,
                    String strX, String strY, String strZ, 
                    double coordX, double coordY, double coordZ, 
                    SIMData simData, int lineNumber) {

        // The doubles are stored as given and the text forms are kept as supplied unless missing,
        // so a parsed file keeps its own spelling of the numbers.
        super(simData, lineNumber);

        this.coordX = coordX;
        this.coordY = coordY;
        this.coordZ = coordZ;

        this.pointNumber = pointNumber;
        this.pointName = pointName;

        this.strX = strX;
        this.strY = strY;
        this.strZ = strZ;

        // A null or empty X or Y string is replaced by the double formatted to three places, so
        // the text and number come from the same value in that case.
        if(this.strX == null || this.strX.length() == 0) {
Chk.wrt("SIMPoint::SIMPoint strX=[" + strX + "]");
            this.strX = Fmt.fmt(this.coordX, DECIMAL_PLACE_3);
        }
        if(this.strY == null || this.strY.length() == 0) {
Chk.wrt("SIMPoint::SIMPoint strY=[" + strY + "]");
            this.strY = Fmt.fmt(this.coordY, DECIMAL_PLACE_3);
        }
        // Z is handled the other way: an empty string becomes null instead of being filled from
        // coordZ, which marks the point as two-dimensional for is3D and toStringInfo.
        if(this.strZ != null && this.strZ.length() == 0) {
Chk.wrt("SIMPoint::SIMPoint strZ=[" + strZ + "]");
            this.strZ = null;
        }

        //一度でも使用されたか
        isReferred = false;
    }

    /**
     * 一度でも使用されたことを通知する
     */
    public final void setRefered() {
        isReferred = true;
    }

    /**
     * 一度でも使用されたか
     */
    public final boolean isRefered() {
        return isReferred;
    }

    /**
     * 点番号取得
     */
    public final int getPointNumber() {
        return pointNumber;
    }

    /**
     * 点名称取得
     */
    public final String getPointName() {
        return pointName;
    }

    /**
     * 点名称Message用取得
     */
    public final String getPointNameForMessage() {
        // A null name is replaced by an empty string so message text does not show the word null.
        if(pointName == null) {
            return "";
        } else {
            return pointName;
        }
    }

    /**
     * x座標文字列取得
     * @return x座標文字列<br>
     *         取得できない場合はnull
     */
    public String getStrX() {
        return strX;
    }

    /**
     * y座標文字列取得
     * @return y座標文字列<br>
     *         取得できない場合はnull
     */
    public String getStrY() {
        return strY;
    }

    /**
     * z座標文字列取得
     * @return z座標文字列<br>
     *         返すものがなければnull
     */
    public String getStrZ() {
        return strZ;
    }

    /**
     * 文字列を返す
     */
    public String toString() {
        return toStringInfo(false);
    }

   /**
    * メッセージに使う文字列を返す
    */
    public String toStringInfo(boolean forExpire) {
        StringBuffer sb = new StringBuffer();
        // With forExpire every value except the file name is replaced by ###, but the Z slot is
        // still added when Z text exists, so the masked text keeps the point's shape.
        if(forExpire) {
            sb.append("【点番号(###),");
            sb.append("点名称(###),");
        } else {
            sb.append("【点番号(" + pointNumber + "),");
            if(pointName != null) {
                sb.append("点名称(" + pointName + "),");
            } else {
                sb.append("点名称(),");
            }
        }
        //
        //座標
        //
        if(!forExpire) {
            // Coordinates are written in the order Y, X, then Z when Z text exists.
            sb.append("座標(" + strY + "," + strX);
            if(strZ != null) {
                sb.append("," + strZ);
            }
        } else {
            sb.append("座標(###,###");
            if(strZ != null) {
                sb.append(",###");
            }
        }
        sb.append(")");
        //
        //SIMファイルでの行番号
        if(forExpire) {
            sb.append(simData.getFileName() + "での行番号(###)】");
        } else {
            sb.append(simData.getFileName() + "での行番号(" + lineNumber + ")】");
        }
        return sb.toString();
    }

    /**
     * 点情報のz成分があるか
     * @return z成分があればtrue<br>
     *             2次元の場合はfalse
     */
    public boolean is3D() {
        // Depends on the text only: a point built with an empty or null Z string reports false
        // even though coordZ still holds a number.
        return (strZ != null);
    }

    /**
     * x座標値を返す
     */
    public final double getCoordX() {
        return this.coordX;
    }

    /**
     * y座標値を返す
     */
    public final double getCoordY() {
        return this.coordY;
    }

    /**
     * z座標値を返す
     */
    public final double getCoordZ() {
        return this.coordZ;
    }

    /**
     * オブジェクトを設定する
     */
    public void setOptionObject(Object object) {
        this.option = object;
    }

    /**
     * オブジェクトを得る
     */
    public Object getOptionObject() {
        return this.option;
    }

    /**
     * 内容を出力する
     */
    public void dump(PrintStream out, int indent) {
        Util.printIndent(out, indent);
        out.println("SIMPoint::dump lineNumber=" + lineNumber +
                        " pointNumber=" + pointNumber +
                        " pointName=" + pointName +
                        " x=" + coordX +
                        " y=" + coordY +
                        " z=" + coordZ);
    }

    /**
     * SIMPointか
     * @param object 判定するObject
     * @return SIMPointの場合はtrue<br>
     *             nullの場合とそれ以外はfalse
     */
    public static final boolean isSimPoint(Object object) {
        boolean result = false;
        // instanceof alone is already false for null; the explicit branch just makes that case
        // visible.
        if(object == null) {
            result = false; //nullの場合は該当しない
        } else if(object instanceof SIMPoint) {
            result = true;
        }
        return result;
    }

	/**
	 * AttrInfoを得る
	 */
    public AttrInfo getAttrInfo() {
		// Nine is the most entries added below: kind, number, name, X, Y, Z, a separator, file
		// name and line number.
		int attrCount = 9;
        AttrInfo attrInfo = new AttrInfo(attrCount);
        //
        //種別
        switch(pointKind) {
            case KIND_A01: {
                String kindValue = "A01";
                attrInfo.addAttribute("区分", kindValue, "座標", true, false);
                break;
            }
            default: {
                break;
            }
        }
        //
        //点番号
        String numberValue = Integer.toString(pointNumber);
        attrInfo.addAttribute("点番号", numberValue, null, true, false);
        //
        //点名称
        attrInfo.addAttribute("点名称", pointName, null, true, false);
        //
        //X座標
        attrInfo.addAttribute("X", strX, null, true, false);
        //
        //Y座標
        attrInfo.addAttribute("Y", strY, null, true, false);
        //
        //Z座標
        attrInfo.addAttribute("Z", strZ, null, true, false);
        //
        //区切り
        attrInfo.addAttribute(null, null, null, false, false);
        //
        //ファイル名
        String filenameLabel = "ファイル名";
        attrInfo.addAttribute(filenameLabel, simData.getFileName(),
                                                    null, false, false);
        //
        //行番号
        if(lineNumber > 0) {
            // The line row is left out for line numbers of zero or below, so such points give
            // eight entries.
            attrInfo.addAttribute("行番号", Integer.toString(lineNumber),
                                                    null, false, false);
        }
        return attrInfo;
    }

    /**
     * 点を描画する
     * @param clip 表示範囲
     * @param pixelSize PixelSize
     * @param transform 回転や移動・拡大縮小をするための行列
     * @param g2 描画のグラフィックス
     */
    void draw2D(Rect2d clip,
                int pixelSize,
                double[][] transform,
                Graphics g2) {
        //
        //表示範囲が指定されている場合の判定
        if(clip != null) {
            // Clipping uses the model X and Y before any transform, and a point outside the clip
            // is not drawn at all.
            if(!clip.isInside(this.coordX , this.coordY)) {
                return;
            }
        }
        // Only X and Y reach DrawUtil; coordZ is not passed.
        DrawUtil.drawPoint(this.coordX , this.coordY + 0.0, 0,
                            (pixelSize > 0) ? pixelSize : DRAW_RADIUS,
                            transform,
                            g2);
    }
    /**
     * ライセンスが無い場合の移動処理
     */
    void moveForNoLicense(double nextX, double nextY) {
        // Both the doubles and the X and Y text are overwritten, so the file's own text for them
        // is lost; Z text and coordZ stay unchanged.
        this.coordX = nextX;
        this.coordY = nextY;
        this.strX = Fmt.fmt(this.coordX, DECIMAL_PLACE_3);
        this.strY = Fmt.fmt(this.coordY, DECIMAL_PLACE_3);
    }

}
