/*
 * Holds the rows of one parsed EDEM file together with the source file and its format code, and
 * answers questions over all rows: the widest byte length of a column, the longitude/latitude
 * bounding rectangle, a mesh code cut from the file name and the column count. transformToXy
 * pushes a projection into every EDEMPoint and records the coordinate system number only when
 * every row succeeds. Instances are built by EDEMDataUtil.readEdemFile, which also links each
 * point back to this object.
 */
package ixdefen.file.edem;

import java.io.File;

import ixdefen.geometry.Rect2d;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

//---------------------------------------
// EDEM(E-DEM)ファイルの１ファイル
//---------------------------------------
// 各行(EDEMPoint)のフィールド
//	行番号
//	列番号
//	経度
//	緯度
//	標高値(m)
//	標高点属性
//	標高補完情報フラグ
//---------------------------------------
public class EDEMData {

 private final File      fileEdem;            // EDEMファイルのFILE
 private final int       edemFormat;          // 形式(EDEMDefine.EDEM_FORMAT_*)

 /**
  * getEdemPoint hands out this same array reference, so changes made through it are seen here too.
  */
 private final EDEMPoint[] edemPoint;         // 点配列

 /**
  * Stays 0 until a transformToXy call succeeds for every point; a failed call leaves the earlier
  * value.
  */
 private int coordSystemNumber = 0;           //BL2XYを実行したとき座標系番号を設定する



 //---------------------------------------
 // コンストラクタ
 //---------------------------------------
 EDEMData(
    File        fileEdem_on
   ,int         edemFormat_on
   ,EDEMPoint[] edemPoint_on
 ) {
    fileEdem       = fileEdem_on;
    edemFormat     = edemFormat_on;
    edemPoint      = edemPoint_on;
 }

 File        getFileEdem()    { return fileEdem  ; }

 public int  getEdemFormat()  { return edemFormat; }

 public EDEMPoint[] getEdemPoint() {
    return edemPoint;
 }

 //---------------------------------------
 // 指定したカラムに出現したバイト数の最大値を返す
 //---------------------------------------
 public int getByteCount(int args_column) {
    // Starting at zero means an empty point array gives 0; EDEMDataUtil.createShpData uses the
    // result as the field width of that column.
    int byte_count_max = 0;
    for(int ii=0;ii<edemPoint.length;ii++) {
     int byte_count = edemPoint[ii].getByteCount(args_column);
     if (byte_count > byte_count_max) { byte_count_max = byte_count; }
    }
    return byte_count_max;
 }
 //---------------------------------------

 //---------------------------------------
 // 各点の経緯度を指定した座標系番号でXY座標に変換し，
 // 各点のcoordX,coordYに設定する
 //---------------------------------------
 public boolean transformToXy(int callerCoordSystemNumber) {
    if (edemPoint == null) {
       ErrorLog.println("EDEMData::transformToXy edemPoint is null");
       return false;
    }
    // Stops at the first failing point, so points before it already hold XY coordinates while
    // later ones still hold degrees.
    for(int ii=0;ii<edemPoint.length;ii++) {
       if (!(edemPoint[ii].transformToXy(callerCoordSystemNumber)))  {
          ErrorLog.println("EDEMData::transformToXy fail ii="+ii);
          return false;
       }
    }
    coordSystemNumber = callerCoordSystemNumber;
    return true;
 }
 //---------------------------------------

 //---------------------------------------
 // EDEMPointに含まれるデータから矩形を返す
 //---------------------------------------
 Rect2d getRect2dFromPoint() {
    // Longitude and latitude are parsed from the row text again rather than taken from
    // coordX/coordY, so the rectangle stays in degrees even after transformToXy.
    Rect2d rect2d = new Rect2d();

    for (int ii=0;ii<edemPoint.length;ii++) {
       rect2d.expand(edemPoint[ii].getDegreeL()
                    ,edemPoint[ii].getDegreeB());
    }
    return rect2d;
 } 
 //---------------------------------------

 //---------------------------------------
 // 自分が保持しているfileEdemのファイル名からメッシュコードを生成する
 // ファイル名を"-"で区切った先頭3つをつなげて返す
 // delimiter_enableがtrueのときは"-"でつなぐ
 //---------------------------------------
 public String getMedhCodeFromFileName(boolean delimiter_enable) {
    // Example: "aa-bb-cc-rest.edem" gives "aabbcc", or "aa-bb-cc" when delimiter_enable is true.
    // Fewer than three parts gives null.
    String[] string = StringUtil.parseAnyToString(fileEdem.getName(),"-");
    if (string.length < 3) {
       ErrorLog.println("EDEMData::getMedhCodeFromFileName low string.length = "+string.length);
       return null;
    }

    String return_string = string[0];
    if (delimiter_enable) return_string += "-";
                          return_string += string[1];
    if (delimiter_enable) return_string += "-";
                          return_string += string[2];
    return return_string;
 } 
 //---------------------------------------
 // edemPoint[0].getStringRowLength()を呼び出す
 //---------------------------------------
 public int getStringRowLength() {
    if (edemPoint == null) {
       ErrorLog.println("EDEMData::getStringRowLength edemPoint is null");
       return 0;
    }
    // The first row's column count stands for the whole file.
    return edemPoint[0].getStringRowLength();
 } 
 //---------------------------------------

}
