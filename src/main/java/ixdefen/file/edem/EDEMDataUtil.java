/*
 * Reads EDEM text files into EDEMData and converts that data into other structures: a PointZ
 * SHPData with one record per row, or a RectGridBL that holds points by latitude/longitude cell.
 * readEdemFile picks the format from the file name, splits each line on commas and builds one
 * EDEMPoint per line, then links every point to the new EDEMData. createShpData copies each row's
 * column strings as attributes and can add a COLOR field chosen from the format and attribute
 * codes. A second createRectGridBL overload builds an empty grid for a mesh and puts a Counter in
 * every cell.
 */
package ixdefen.file.edem;

import java.io.File;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.BLMeshCode;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridBL;
import ixdefen.util.Chk;
import ixdefen.util.Counter;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

//---------------------------------------
// EDEMファイルの読み込みと変換
//---------------------------------------
public class EDEMDataUtil {
 /**
  * The only two column counts a line may have; EDEMPoint.getStringRowLength checks against these
  * as well.
  */
 public static final int COLUMN_COUNT_08 = 8;
 public static final int COLUMN_COUNT_10 = 10;
 /**
  * The same name both declares the extra field and sets its value on each record, so the two uses
  * stay matched.
  */
 private static final String FIELD_NAME_COLOR = "COLOR";

 //---------------------------------------
 public static EDEMData readEdemFile(
    File      fileEdem   // INPUT: 読み込み元のEDEMファイル
   ,Reportable reportable // INPUT: 読み込み処理をレポートするReportable
 ) {
    // フォーマットの判定
    String file_name = fileEdem.getName();
    int edem_format;
    // The DEM5A check runs first, so a name containing both tags is read as DEM5A; a name with
    // neither tag returns null before the file is opened.
    if ((file_name.indexOf("DEM5A") > 0)||(file_name.indexOf("dem5a") > 0)) {
       edem_format = EDEMDefine.EDEM_FORMAT_0_DEM5A;
    } else 
    if ((file_name.indexOf("DEM1A") > 0)||(file_name.indexOf("dem1a") > 0)) {
       edem_format = EDEMDefine.EDEM_FORMAT_1_DEM1A;
    } else {
       ErrorLog.println("EDEMDataUtil.readEdemFile cannot get format for "
                       + fileEdem.getAbsolutePath());
       return null;
    }

    // Each string is one text line; a read failure ends the method with null before any point is
    // built.
    String string0[] = TXTFileUtil.readTxtToStrings(fileEdem,reportable);
    if (string0 == null) {
       ErrorLog.println("EDEMDataUtil.readEdemFile string0 is null for"
                       + fileEdem.getAbsolutePath());
       return null;
    }
    Chk.wrt("EDEMDataUtil::fileOpenEdem string0.length = "+Fmt.insertComma(string0.length));

    int string1_length = 0;
    EDEMPoint[] edem_point = new EDEMPoint[string0.length];
    for(int ii=0;ii<string0.length;ii++) {
       // カンマ区切りの各行を分解する
       {
          String[] string1 = StringUtil.parseCommaToString(string0[ii]);
          if (string1 == null) {
             ErrorLog.println("EDEMDataUtil.readEdemFile string1 is null for ii="+ii+" "+fileEdem.getAbsolutePath());
             return null;
          } 
          // Every row must have exactly 8 or 10 fields; one bad row aborts the whole read with
          // null, so no partial EDEMData is returned.
          switch (string1.length) {
          case COLUMN_COUNT_08:
               if (string1_length == 0) {
                           string1_length = COLUMN_COUNT_08;
               }
               break;
          case COLUMN_COUNT_10:
               if (string1_length == 0) {
                           string1_length = COLUMN_COUNT_10;
               }
               break;
          default:
               // 8,10列以外はエラー
               ErrorLog.println("EDEMDataUtil.readEdemFile string1 length is not eight, ten for ii="+ii+" "+fileEdem.getAbsolutePath());
               return null;
          } // string1の列数による分岐
          edem_point[ii] = new EDEMPoint( string1 );
       }
    }// 各行
   
    // Points are created before their owner exists, so the back-reference is set in a second pass;
    // EDEMPoint.getAttributeDescription depends on it.
    EDEMData edemData = new EDEMData(
              fileEdem
             ,edem_format
             ,edem_point);
    // 各点にedemDataを設定する
    for(int ii=0;ii<edem_point.length;ii++) {
       edem_point[ii].setEdemData( edemData );
    }
   
    // Unlike the error paths, the success report is skipped when reportable is null.
    if (reportable != null) {
       reportable.reportOpen(fileEdem
                    ,"\u884c\u6570="+Fmt.insertComma(edem_point.length));
    } 
   
    return edemData;

 }
 //---------------------------------------
 public static SHPData createShpData(
    EDEMData  edem       // EDEMデータ

   ,boolean   use_color   // INPUT: 各点を色分けしてShapeに含める場合はtrue
   ,Reportable reportable //        ログ出力先
 ) {
Chk.wrt("EDEMDataUtil::createShpData start");
    File   fileEdem   = edem.getFileEdem();
    File   folder_shp = fileEdem.getParentFile();
    String fileName   = StringUtil.getBodyName(fileEdem.getName())+ ".shp";
    File   fileShp    = new File(folder_shp, fileName );

    int edem_format       = edem.getEdemFormat();
    // size0 comes from the first row and decides how many columns every record copies, so it is 8
    // or 10 for data read by readEdemFile.
    int size0 = edem.getStringRowLength();
Chk.wrt("EDEMDataUtil::createShpData size0 = "+size0);

    int color_enable = 0;
    if (use_color) color_enable = 1;
    // With use_color and 10 columns array_size is 11, and index 10 holds COLOR.
    int array_size = size0     + color_enable;


    //---------------------------------------
    // SHPDataフィールドデータ1
    // 各カラムを属性フィールドとし，use_colorのときは末尾にCOLORを追加する
    //---------------------------------------
    String[]           fieldName       = new String[array_size];  // 属性のフィールド名
    char  []           fieldDatatype   = new char[array_size];  // 属性のデータタイプ
    int   []           fieldByteCount  = new int [array_size];  // 属性のバイト数
    int   []           fieldFormatForN = new int [array_size];  // 属性の小数点以下文字数
    int   []           aryInt_03       = null;
    int   []           aryInt_04       = null; 

    //--------------------------------------------------
    // フィールドの種類(N(数値)かC文字)
    //--------------------------------------------------
    {
       // The names follow the column order; an 8-column file uses ROW through ID, and a 10-column
       // file adds the two date names.
       String fieldName_work[] = {"ROW","COLUMN","L","B","Z"
                                 ,"ATTRIBUTE","PRECISION"
                                 ,"ID"
                                 ,"START_DATE"
                                 ,"END_DATE"
      };
      for(int ii=0;ii<size0         ;ii++) { fieldName [ii] = fieldName_work[ii]; }
      for(int ii=0;ii<size0         ;ii++) {
         // Only ID is declared as character data; every other column, the two date columns
         // included, is declared numeric.
         if (fieldName_work[ii].compareToIgnoreCase("ID") == 0) {
                                  fieldDatatype[ii] = 'C';
      } else                      fieldDatatype[ii] = 'N';
      }

    //---------------------------------------
    // 属性長の設定
    //---------------------------------------
      for(int ii=0;ii<size0;ii++) {
                                  // Each width is the longest byte length that column reaches in
                                  // any row, so the declared width equals the longest value
                                  // present.
                                  fieldByteCount[ii] = edem.getByteCount(ii);
      }
    //---------------------------------------
    // 小数点以下文字数(L,B,Zは2桁)
    //---------------------------------------
       fieldFormatForN[2] = 2;
       // Only L, B and Z get two decimals; the other entries keep the 0 from array creation, COLOR
       // included.
       fieldFormatForN[3] = 2;
       fieldFormatForN[4] = 2;

    }

    //--------------------------------------------------
    // colorフィールド
    //--------------------------------------------------
    if (color_enable == 1) {
       fieldName     [array_size-1] = FIELD_NAME_COLOR;
       fieldDatatype [array_size-1] = 'C';
       // A width of 10 holds the longest color name used, "lightgray", at 9 bytes.
       fieldByteCount[array_size-1] = 10;
    }

  //--------------------------------------------------
    // SHPDataフィールドデータ2
    //--------------------------------------------------
    SHPData shpDataNew = new SHPData(
                     11 // シェイプタイプ(PointZ)
                    ,fileShp.getName() // filename
                    ,fileShp.getAbsolutePath()
                    ,fieldName
                    ,fieldDatatype
                    ,fieldByteCount
                    ,fieldFormatForN    //小数点以下桁数
                    ,aryInt_03
                    ,aryInt_04
                 ,reportable);
    shpDataNew.setEditable();

    EDEMPoint[] edemPoint = edem.getEdemPoint();
    for(int ii=0;ii<edemPoint.length;ii++) {
       SHPRecord shpRecord = shpDataNew.createNewRecord();

    //---------------------------------------
    // 各カラムの文字列をそのまま属性に設定する
    //---------------------------------------
       for(int jj=0;jj<size0;jj++) {
          // Values are copied as the original text, so numbers keep the file's own formatting
          // rather than being reformatted.
          shpRecord.setAttributeString(jj
              , edemPoint[ii].getStringRow(jj));
       } // column

      // Both codes are parsed for every row, even when use_color is false and they go unused.
      int attribute = edemPoint[ii].getAttributeInt();
      int precision = edemPoint[ii].getPrecisionInt();
      if (use_color) 
      switch(edem_format) {
      case EDEMDefine.EDEM_FORMAT_0_DEM5A:
               switch(attribute) {
               case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_0_GROUND_SURFACE:
                    // A ground-surface row is green only when precision is 1 and brown for any
                    // other precision value.
                    if (precision==1) {
                         shpRecord.setAttributeString(FIELD_NAME_COLOR,"green");
                    } else{
                         shpRecord.setAttributeString(FIELD_NAME_COLOR,"brown");
                    }
                    break;
               case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_1_SURFACE_SURFACE:
                    shpRecord.setAttributeString(FIELD_NAME_COLOR,"yellow");
                    break;
               case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_2_SEA_LEVEL:
                    shpRecord.setAttributeString(FIELD_NAME_COLOR,"blue");
                    break;
               case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_3_INLAND_WATER_SURFACE:
                    shpRecord.setAttributeString(FIELD_NAME_COLOR,"cyan");
                    break;
               // In DEM5A codes 4 and 5 get their own gray shades, unlike the DEM1A branch below.
               case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_4_SEAWATER_BOTTOM:
                    shpRecord.setAttributeString(FIELD_NAME_COLOR,"lightgray");
                    break;
               case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_5_INLAND_WATER_BOTTOM:
                    shpRecord.setAttributeString(FIELD_NAME_COLOR,"darkgray");
                    break;
               default:
                    // An unknown code is only logged; that record's COLOR stays unset and the loop
                    // goes on.
                    ErrorLog.println("EDEMDataUtil::createShpData unknown attribute = "+attribute);
                    break;
               } // attribute
               break;
      case EDEMDefine.EDEM_FORMAT_1_DEM1A:
               switch(attribute) {
               case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_0_GROUND_SURFACE:
                    if (precision==1) {
                         shpRecord.setAttributeString(FIELD_NAME_COLOR,"green");
                    } else{
                    shpRecord.setAttributeString(FIELD_NAME_COLOR,"brown");
                    }
                    break;
               case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_1_SURFACE_SURFACE:
                    shpRecord.setAttributeString(FIELD_NAME_COLOR,"yellow");
                    break;
               case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_2_SEA_LEVEL:
                    shpRecord.setAttributeString(FIELD_NAME_COLOR,"blue");
                    break;
               case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_3_INLAND_WATER_SURFACE:
                    shpRecord.setAttributeString(FIELD_NAME_COLOR,"cyan");
                    break;
               case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_4_SEAWATER_BOTTOM:
                    // 海底も海水面と同じblue
                    shpRecord.setAttributeString(FIELD_NAME_COLOR,"blue");
                    break;
               case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_5_INLAND_WATER_BOTTOM:
                    // 内水底も内水面と同じcyan
                    shpRecord.setAttributeString(FIELD_NAME_COLOR,"cyan");
                    break;
               // Codes 8 and 9 are matched only for DEM1A; in DEM5A they reach the default branch.
               case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_8_NO_DATA:
                    shpRecord.setAttributeString(FIELD_NAME_COLOR,"darkgray");
                    break;
               case EDEMDefine.GROUND_SURFACE_ATTRIBUTE_9_OTHER:
                    shpRecord.setAttributeString(FIELD_NAME_COLOR,"lightgray");
                    break;
               default:
                    ErrorLog.println("EDEMDataUtil::createShpData unknown attribute = "+attribute);
                    break;
               } // attribute
               break;
      default:
           Chk.wrt("EDEMDataUtil::createShpData not yet for color");
           break;
      } // edem_format

       // X and Y come from coordX/coordY, which hold degrees unless EDEMData.transformToXy ran
       // earlier, so the caller's order of calls decides the units of the geometry; Z is parsed
       // again from the row text.
       double  coordinateX = edemPoint[ii].getCoordX();
       double  coordinateY = edemPoint[ii].getCoordY();
       double  elevation  = edemPoint[ii].getCoordZ();
       boolean bcaCoord      = true;
       shpRecord.addElement( 
                new SHPPoint(coordinateX, coordinateY, elevation
                        , bcaCoord, true, shpRecord));
   
       // Record numbers are 1-based, so row 0 becomes record 1.
       shpRecord.setRecordNumber(ii+1);

       shpDataNew.addRecord(shpRecord);
    } // row

Chk.wrt("EDEMDataUtil::createShpData end");
    return shpDataNew;
 }

  //---------------------------------------
  public static RectGridBL createRectGridBL(
     EDEMData  edem       // EDEMデータ

    ,Reportable reportable //        ログ出力先
  ) {
     // 形式に応じた格子間隔を決める
     double sa;
     // DEM5A uses the 0.2-second pitch and DEM1A the 0.04-second pitch; any other code returns
     // null before a grid is built.
     int edemFormat = edem.getEdemFormat();
     switch(edemFormat) {
     case EDEMDefine.EDEM_FORMAT_0_DEM5A:
          sa = EDEMDefine.SAMPLING_PITCH_DEGREE_020;
          break;
     case EDEMDefine.EDEM_FORMAT_1_DEM1A:
          sa = EDEMDefine.SAMPLING_PITCH_DEGREE_004;
          break;
      default:
           ErrorLog.println("EDEMDataUtil::createRectGridBL not yet supprt edemFormat = "+edemFormat);
           return null;
      }

      // The grid spans exactly the points' extent, with latitude bounds passed as the Y arguments
      // and longitude bounds as X.
      Rect2d rect2d = edem.getRect2dFromPoint();
      RectGridBL rectGridBL = new RectGridBL(rect2d.minY, rect2d.minX, rect2d.maxY,  rect2d.maxX
                            ,sa);

      rectGridBL.initializeTemporaryObject();

     //---------------------------------------
     // 各点をグリッドに登録する
     //---------------------------------------
     EDEMPoint[] edemPoint = edem.getEdemPoint();
     for(int ii=0;ii<edemPoint.length;ii++) {
       // Latitude goes first and longitude second, matching the B-before-L order of the
       // constructor; each point itself is stored as the cell's object.
       rectGridBL.addPointWithObject(
                  edemPoint[ii].getDegreeB() // y(緯度)
                 ,edemPoint[ii].getDegreeL() // x(経度)
                 ,edemPoint[ii].getCoordZ()
                 ,edemPoint[ii] );
     }
     return rectGridBL;
   }
  //---------------------------------------
  public static RectGridBL createRectGridBL(
     BLMeshCode blMesh     // INPUT: 対象にするBLMESH

  ) {

     // メッシュの範囲から半ピッチ内側の矩形を作成する
     Rect2d rect2d = new Rect2d(blMesh.getMinL()+ EDEMDefine.SAMPLING_PITCH_DEGREE_020/2
                   ,blMesh.getMinB()+ EDEMDefine.SAMPLING_PITCH_DEGREE_020/2
                   ,blMesh.getMaxL()- EDEMDefine.SAMPLING_PITCH_DEGREE_020/2
                   ,blMesh.getMaxB()- EDEMDefine.SAMPLING_PITCH_DEGREE_020/2);

     // The rectangle is the mesh pulled in by half of the 0.2-second pitch on every side, so a
     // mesh n pitches wide leaves n-1 pitches between the outer grid lines, each half a pitch
     // inside the border; this overload always uses the DEM5A pitch.
     RectGridBL rectGridBL = new RectGridBL(rect2d.minY, rect2d.minX, rect2d.maxY,  rect2d.maxX
                           ,EDEMDefine.SAMPLING_PITCH_DEGREE_020);
     int nb = rectGridBL.getNumberB();
     int nl = rectGridBL.getNumberL();
Chk.wrt("EDEMDataUtil::createRectGridBL numberB = "+nb);
Chk.wrt("EDEMDataUtil::createRectGridBL numberL = "+nl);

     rectGridBL.initializeTemporaryObject();
   
     //---------------------------------------
     // 各格子にCounterを設定する
     //---------------------------------------
     for(int ii=0;ii<nb;ii++) {
        for(int jj=0;jj<nl;jj++) {
           rectGridBL.setTemporaryObject(ii,jj
                     ,new Counter());
        }
     }
     return rectGridBL;
  }
  //---------------------------------------
}
