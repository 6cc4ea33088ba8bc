/*
 * Constants shared by the EDEM reader and converters: format codes chosen from the file name, grid
 * pitches in degrees, elevation attribute and precision codes, grid dimensions and an
 * undefined-elevation value.
 */
package ixdefen.file.edem;

//---------------------------------------
// EDEM(E-DEM)ファイルの定数
//---------------------------------------
public class EDEMDefine {

 // 形式
 public static final int EDEM_FORMAT_0_DEM5A = 0;
 public static final int EDEM_FORMAT_1_DEM1A = 1;

 /**
  * 0.2 arc-seconds is 0.2/3600 degrees; EDEMDataUtil uses this pitch for DEM5A data and for mesh
  * grids.
  */
 public static final double SAMPLING_PITCH_DEGREE_020 = 5.555555555555556e-05;               //格子点間隔(度): 0.2秒
 /**
  * 0.04/3600 degrees, one fifth of the DEM5A pitch, used for DEM1A data.
  */
 public static final double SAMPLING_PITCH_DEGREE_004 = 1.1111111111111112e-05;              //格子点間隔(度): 0.04秒

 // 標高点属性
 // DEM5Aの場合
 //　   0：　地表面
 //　   1：　表層面
 //　   2：　海水面
 //　   3：　内水面
 //　   4：　その他
 //　   5：　データなし
 public static final int GROUND_SURFACE_ATTRIBUTE_0_GROUND_SURFACE = 0;
 public static final int GROUND_SURFACE_ATTRIBUTE_1_SURFACE_SURFACE = 1;
 public static final int GROUND_SURFACE_ATTRIBUTE_2_SEA_LEVEL = 2;
 public static final int GROUND_SURFACE_ATTRIBUTE_3_INLAND_WATER_SURFACE = 3;
 public static final int GROUND_SURFACE_ATTRIBUTE_4_SEAWATER_BOTTOM = 4;
 public static final int GROUND_SURFACE_ATTRIBUTE_5_INLAND_WATER_BOTTOM = 5;
 /**
  * Codes 8 and 9 are recognised only in the DEM1A branches of EDEMDataUtil and EDEMPoint.
  */
 public static final int GROUND_SURFACE_ATTRIBUTE_8_NO_DATA = 8;
 public static final int GROUND_SURFACE_ATTRIBUTE_9_OTHER = 9;
// 標高補完情報
public static final int PRECISION_0 = 0;
public static final int PRECISION_1 = 1;
public static final int PRECISION_2 = 2;
public static final int PRECISION_3 = 3;
public static final int PRECISION_9 = 9;

public static final int NUMBER_EAST_WEST_225  = 225;
public static final int NUMBER_SOUTH_NORTH_150= 150;

public static final double UNDEFINED_ELEVATION_MINUS_9999 = -9999.0d;

}
