/*
 * Wraps one comma-split line of an EDEM file as its field strings and derives values from them on
 * demand: longitude and latitude in degrees, elevation, attribute and precision codes, row and
 * column numbers. Only coordX and coordY are stored separately; they start as longitude and
 * latitude and are overwritten by transformToXy with projected coordinates. The owning EDEMData is
 * attached after construction and is needed to describe the attribute, since the description
 * depends on the file's format.
 */
package ixdefen.file.edem;

import ixdefen.geometry.BL2XY;
import ixdefen.util.Chk;
import ixdefen.util.DegreeUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

//---------------------------------------
// EDEMファイルの１行
//---------------------------------------
public class EDEMPoint {

 /**
  * Kept as split by the reader; each numeric getter parses its value from this text on every call
  * instead of caching it.
  */
 private final String[] stringRow;   //   0：行番号
                                     //   1：列番号
                                     //   2：経度
                                     //   3：緯度
                                     //   4：標高値(m)
                                     //   5：標高点属性
                                     //   6：標高補完情報
 private double coordX; // 初期値は経度, transformToXy後はX座標
 private double coordY; // 初期値は緯度, transformToXy後はY座標

 /**
  * Null until the second pass in EDEMDataUtil.readEdemFile; getAttributeDescription dereferences
  * it, so calling that earlier throws NullPointerException.
  */
 private EDEMData edemData_private = null;

 //---------------------------------------
 // コンストラクタ
 //---------------------------------------
 EDEMPoint(
    String[] callerStringRow
 ) {
    // カラム数は8もしくは10
    stringRow = callerStringRow;
    // Reading fields 2 and 3 here needs at least four fields; readEdemFile only builds points from
    // rows of 8 or 10.
    coordX       = getDegreeL();   // 経度
    coordY       = getDegreeB();   // 緯度
 }
 //---------------------------------------
 // 自分を保持しているedemDataをセットする
 //---------------------------------------
 void setEdemData(EDEMData caller) { edemData_private = caller; }
 //---------------------------------------

 public double getDegreeL() { return DegreeUtil.parseDDMMSS(stringRow[2]); }
 public double getDegreeB() { return DegreeUtil.parseDDMMSS(stringRow[3]); }
 double getCoordX() { return coordX; }
 double getCoordY() { return coordY; }
 public double getCoordZ() { return StringUtil.parseDouble(stringRow[4]); }

 String getStringRow(int index) {
    // An out-of-range index is logged and gives null instead of throwing; createShpData only asks
    // for indices below the first row's column count.
    if ((0 <= index)&&(index < stringRow.length)) {
       return stringRow[index];
    }
    ErrorLog.println("EDEMPoint::getStringRow index = "+index);
    return null;
 }
 //---------------------------------------
 // カラムの長さ(あるはずのない値の時はログ表示してreturnするのだ)
 //---------------------------------------
 int getStringRowLength() {
    // Any other count is only logged through Chk; the actual length is still returned.
    switch(stringRow.length) {
    case EDEMDataUtil.COLUMN_COUNT_10:
    case EDEMDataUtil.COLUMN_COUNT_08:
          break;
    default:
          Chk.wrt("EDEMPoint::getStringRowLength stringRow.length = "+stringRow.length);
          break;
    } 
    return stringRow.length;
 }
 //---------------------------------------
 // 指定したカラムのバイト数を返す
 //---------------------------------------
 int getByteCount(int index) {
    if ((0 <= index)&&(index < stringRow.length)) {
       if (stringRow[index] == null) {
            return 0;
       } else {
           // getBytes uses the platform default charset, so counts for non-ASCII text depend on
           // that setting; plain digits give one byte each, so "123.45" gives 6.
           return stringRow[index].getBytes().length;
       }
    }
    ErrorLog.println("EDEMPoint::getByteCount index = "+index);
    return 0;
 }
 //---------------------------------------
 // 標高点属性
 //---------------------------------------
 String getAttributeString() { return stringRow[5]; }
 int    getAttributeInt()     { return StringUtil.parseInt( getAttributeString() ); }
 public String getAttributeDescription() {
    int edemFormat = edemData_private.getEdemFormat();
    int attribute = getAttributeInt();
    // The same code can map to different strings per format: under DEM1A codes 4 and 5 return the
    // same strings as codes 2 and 3, and unknown codes or formats are logged and fall back to the
    // string also returned for DEM1A code 9.
    switch(edemFormat) {
    case EDEMDefine.EDEM_FORMAT_0_DEM5A:
         switch(attribute) {
         case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_0_GROUND_SURFACE:               return "\u5730\u8868\u9762"; 
         case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_1_SURFACE_SURFACE:              return "\u8868\u5c64\u9762";
         case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_2_SEA_LEVEL:                    return "\u6d77\u6c34\u9762";
         case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_3_INLAND_WATER_SURFACE:         return "\u5185\u6c34\u9762";
         case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_4_SEAWATER_BOTTOM:              return "\u305d\u306e\u4ed6";
         case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_5_INLAND_WATER_BOTTOM:          return "\u30c7\u30fc\u30bf\u306a\u3057";
         default: ErrorLog.println("EDEMPoint::getAttributeDescription unknown value EDEM_FORMAT_0_DEM5A = "+attribute);
           return "\u305d\u306e\u4ed6";
         }
    // Every inner case returns, so no outer break is needed and control never falls through into
    // the next format.
    case EDEMDefine.EDEM_FORMAT_1_DEM1A:
         switch(attribute) {
         case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_0_GROUND_SURFACE:               return "\u5730\u8868\u9762"; 
         case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_1_SURFACE_SURFACE:              return "\u8868\u5c64\u9762";
         case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_2_SEA_LEVEL:                    return "\u6d77\u6c34\u9762";
         case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_3_INLAND_WATER_SURFACE:         return "\u5185\u6c34\u9762";
         case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_4_SEAWATER_BOTTOM:              return "\u6d77\u6c34\u9762";
         case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_5_INLAND_WATER_BOTTOM:          return "\u5185\u6c34\u9762";
         case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_8_NO_DATA:                      return "\u30c7\u30fc\u30bf\u306a\u3057";
         case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_9_OTHER:                        return "\u305d\u306e\u4ed6";
         default: ErrorLog.println("EDEMPoint::getAttributeDescription unknown value EDEM_FORMAT_1_DEM1A = "+attribute);
                  return "\u305d\u306e\u4ed6";
         }
    default: ErrorLog.println("EDEMPoint::getAttributeDescription unknown edemFormat = "+edemFormat);
             return "\u305d\u306e\u4ed6";
    } 
 }
 //---------------------------------------
 // 標高補完情報
 //---------------------------------------
 String getPrecisionString() { return stringRow[6]; }
 int getPrecisionInt() { return StringUtil.parseInt( getPrecisionString() ); }

 //---------------------------------------
 // 経緯度を指定した座標系番号でXY座標に変換して
 // coordX,coordYに設定する
 //---------------------------------------
 boolean transformToXy(int callerCoordSystemNumber) {
    // BL2XY hands back its result through static fields, so they are read right after the call; on
    // failure coordX and coordY keep their previous values.
    if (BL2XY.calcXYDegree(getDegreeL(),getDegreeB(),callerCoordSystemNumber)) {
        coordX = BL2XY.coordinateX;
        coordY = BL2XY.coordinateY;
        return true;
    }
    ErrorLog.println("EDEMPoint::transformToXy faile");
    return false;
 }
 //---------------------------------------

 //---------------------------------------
 public int getRowNumber()    { return StringUtil.parseInt(stringRow[0]); }
 public int getColumnNumber() { return StringUtil.parseInt(stringRow[1]); }
}
