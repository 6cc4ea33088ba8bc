/*
 * Checks CityGML Building solids for places where the wall polygons of two different buildings
 * cross in 3D, and reports the crossing lines. The dialog supplies the input file or folder, the
 * LOD to read, the angle and edge-distance filters and the shapefile output settings. Each
 * requested LOD runs as its own pass. A pass loads buildings into DataSetBuilding objects, finds
 * candidate pairs through a RectChecker on their XY bounds, and intersects the pairs' triangles.
 * Each crossing polygon pair becomes a DataSetIntersection, which feeds both processSaveShp and
 * processCheckInfo. The two counter fields are shared across the pass methods and reset at the
 * start and end of each run.
 */
package ixdefen.main.gml.city;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.check.RectChecker;
import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlBuilding;
import ixdefen.file.gml.city.CityGmlDataSet;
import ixdefen.file.gml.city.CityGmlFile;
import ixdefen.file.gml.city.CityGmlFileUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

//============================================================
/** <BR>
 * CityGMLのBuildingのSolid同士の交差をチェックするメニューのクラス
 */
public class CityGmlCheckBuilding2Action extends WelraTroAction {
//============================================================
private static final long serialVersionUID = 1L;
/**
 * Used as the title of the license confirmation, as the name given to the superclass, and as the
 * dialog name in batch mode.
 */
private static final String MENU_NAME = "CityGMLのBuildingチェック(Solidの交差)";
/**
 * These are the attribute names of the six character fields in every shapefile record, in the
 * order processSaveShp defines them. They hold the source file name, the building gml:id and the
 * polygon id, first for building 0 of a pair and then for building 1.
 */
private static final String FIELD_NAME_FILE_1     = "FILE_1";
private static final String FIELD_NAME_FILE_2     = "FILE_2";
private static final String FIELD_NAME_BUILDING_1 = "BUILDING_1";
private static final String FIELD_NAME_BUILDING_2 = "BUILDING_2";
private static final String FIELD_NAME_POLYGON_1  = "POLYGON_1";
private static final String FIELD_NAME_POLYGON_2  = "POLYGON_2";
/** 集計用変数  交差の組数 */ private int countIntersectedBuilding = 0;
/** 集計用変数  交線の除外数 */ private int countSkip = 0;
/**
 * The dialog is created on the first dialog call and kept for later runs. Every processing step
 * reads its settings from it, so processDialog or processDialogForBatch must have run before
 * process00 is called.
 */
private CityGmlCheckBuilding2Dialog cityGmlCheckBuilding2Dialog;

//============================================================
/** コンストラクタ */
public CityGmlCheckBuilding2Action (final boolean bInitial, final AppMediator appMediator_ ) {
//============================================================
	super( MENU_NAME, bInitial, appMediator_ );
}

//============================================================
/** <PRE>
 * ライセンスの確認
 * </PRE> */
private void processCheckLicense() {
//============================================================
	if ( OptOpt.option_kk_grp_jp_20201018() ) hasLicense = true; // オプション指定時に有効
	// Either condition sets the flag. This method never clears it, so once it is true it stays
	// true for this instance.
	if ( AppOpt.isLicenseOK()               ) hasLicense = true; // ライセンス認証を有効
}

//============================================================
/** <PRE>
 * ダイアログ表示前処理 (バッチ処理でないとき)
 * ＠return true: ダイアログOK  false: ダイアログキャンセル
 * </PRE> */
@Override
public boolean processDialog() {
//============================================================	
	processCheckLicense();
	// Without a license the user may still go on. The run then masks part of the output: building
	// 1's ID in the crossing text becomes "***", and the shapefile writer is told it is
	// unlicensed.
	if ( !hasLicense ) {
		if ( !appMediator.showConfirmDialog( MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します" ) ) return false;
	}
	final String className = Util.getClassName();
	final LandFrame landFrame = appMediator.getLandFrame();
	// The first call builds, sizes and centres the dialog. Later calls only re-initialize the
	// existing one, so the previous window position is kept.
	if ( cityGmlCheckBuilding2Dialog == null ) {
		cityGmlCheckBuilding2Dialog = new CityGmlCheckBuilding2Dialog( menuName, className, null, appMediator );		cityGmlCheckBuilding2Dialog.initialize();
		cityGmlCheckBuilding2Dialog.pack();
		cityGmlCheckBuilding2Dialog.setLocationToCenter( landFrame );
	} else {
		cityGmlCheckBuilding2Dialog.initialize();
	}
	cityGmlCheckBuilding2Dialog.setVisible( true );
	// Cancelling the dialog returns false, and no check is run.
	if ( !cityGmlCheckBuilding2Dialog.isOK() ) return false;
	return true;
}

//============================================================
/** <PRE>
 * バッチ処理におけるダイアログの表示
 * </PRE> */
public void processDialogForBatch( final File fileIni, final Reportable reportable ) {
//============================================================	
	processCheckLicense();
	final String className = Util.getClassName();
	final LandFrame landFrame = appMediator.getLandFrame();
	if ( cityGmlCheckBuilding2Dialog == null ) {
		// Batch mode passes the ini file to the constructor and never makes the dialog visible.
		// Its settings therefore come from the file alone.
		cityGmlCheckBuilding2Dialog = new CityGmlCheckBuilding2Dialog( MENU_NAME, className, fileIni, appMediator );
		cityGmlCheckBuilding2Dialog.initialize();
		cityGmlCheckBuilding2Dialog.pack();
		cityGmlCheckBuilding2Dialog.setLocationToCenter( landFrame );
	} else {
		// A reused dialog must load the new ini file before initialize, so that the fields are
		// filled from that file and not from the previous run.
		cityGmlCheckBuilding2Dialog.updateIni( true, fileIni );
		cityGmlCheckBuilding2Dialog.initialize();
	}
}

//============================================================
/** <PRE>
 * メイン処理
 * <PRE>
 * @param info1 CheckInfo インスタンス レポート用
 * @param info2 CheckInfo インスタンス レポート用
 */
@Override
public boolean process00( final CheckInfo info1, final CheckInfo info2, final Rect3d rect3d )
//============================================================
{
	// This always reports success. Problems with the input are shown through warnings and report
	// lines instead of the return value.
	process01( info1, info2, rect3d );
	return true;
}

//============================================================
/** <PRE>
 * ライセンスの確認と処理の実行 終了後に集計用変数をクリア
 * </PRE>
 * @param info1 CheckInfo インスタンス レポート用
 * @param info2 CheckInfo インスタンス レポート用
 */
private void process01( final CheckInfo info1, final CheckInfo info2, final Rect3d rect3d ) {
//============================================================
	if ( !hasLicense ) {
		landReport.report( 4, menuName + " - ライセンスが設定されていません" );
	}
	// The counters are cleared in finally, so an exception or an early return cannot carry counts
	// into the next run.
	try {
		process02( info1, info2, rect3d );
	} finally {
		countSkip = 0;
		countIntersectedBuilding = 0;
	}
}

//============================================================
/** <PRE>
 * 入力のファイルまたはフォルダの確認
 * </PRE>
 * @param info1 CheckInfo インスタンス レポート用
 * @param info2 CheckInfo インスタンス レポート用
 */
private void process02( final CheckInfo info1, final CheckInfo info2, final Rect3d rect3d ) {
//============================================================
	cityGmlCheckBuilding2Dialog.processReport( landReport );
	// In single-file mode each problem is shown as a warning dialog. In folder mode the problems
	// go only to the report, or the method returns silently when the path is empty.
	if ( cityGmlCheckBuilding2Dialog.isFileOrFolderFile() ) {
		final String openFile = cityGmlCheckBuilding2Dialog.getOpenGml();
		if ( openFile == null || openFile.length() == 0 ) {
			appMediator.showWarningDialog("入力のファイルが指定されていません");
			return;
		}
		final File file = new File( openFile );
		if ( !file.exists() ) {
			appMediator.showWarningDialog("ファイル[" + openFile + "]がありません");
			return;
		}
		if ( !file.isFile() ) {
			appMediator.showWarningDialog("ファイル[" + openFile + "]はファイルではありません");
			return;
		}
		measureString0 = file.getName(); // 進捗表示用
		// The single file is wrapped in a one-element array, so both modes share the same
		// process03 path.
		process03( new File[]{file}, info1, info2, rect3d );
	} else {
		final String openFolder = cityGmlCheckBuilding2Dialog.getOpenGml();
		if ( openFolder == null || openFolder.length() == 0 ) return;
		final File folder = new File( openFolder );
		if ( !folder.exists() ) {
			landReport.report( 4, folder.getAbsolutePath() + "がありません" );
			return;
		}
		// A null list ends the run. A non-null list goes on to process03 even when it is empty,
		// and process03 then reports that there are no crossings.
		final File[] files = GMLFileUtil.listupGmlFiles( folder, landReport ); // GMLファイルのリストアップ
		if ( files == null ) return;
		process03( files, info1, info2, rect3d );
	}
		
	// The threshold is read again only to label the skip count. This report line runs after
	// process03 whether or not process03 found anything.
	final boolean distanceFromTriangleEdge = cityGmlCheckBuilding2Dialog.isDistanceFromTriangleEdge();
	final double distance = distanceFromTriangleEdge ? cityGmlCheckBuilding2Dialog.getDistanceFromTriangleEdge() : 0.0;
	if ( distanceFromTriangleEdge ) {
		landReport.report( 3, "交線と三角形の辺との距離（メートル）=" + distance + "で除外した交線の数=" + Fmt.insertComma( countSkip ) ); 
	}
}

//============================================================
/** <PRE>
 * lod1Solid、lod2Solidの交差を求めて出力する
 * </PRE>
 * @param filesGml gmlファイルの配列
 * @param info1 CheckInfo インスタンス レポート用
 * @param info2 CheckInfo インスタンス レポート用
 */
private void process03( final File[] filesGml, final CheckInfo info1, final CheckInfo info2, final Rect3d rect3d ) {
//============================================================

	// 変数のクリア カウントアップ用
	countIntersectedBuilding = 0;
	// The counters are reset here as well because one run may hold two LOD passes, and both passes
	// add to the same totals.
	countSkip = 0;
	
	final ArrayList arrayList = new ArrayList();
	final Rect3d rect3dAll = new Rect3d(); // 参照したBuilding全体の範囲
	// The lod1 and lod2 passes are separate. Solids from one LOD are never compared with solids
	// from the other, but both passes append to the same arrayList and widen the same rect3dAll.
	final boolean targetLod1 = cityGmlCheckBuilding2Dialog.isPatternTargetLod1(); // 要素Building lod1Solidを参照するか
	final boolean targetLod2 = cityGmlCheckBuilding2Dialog.isPatternTargetLod2(); // 要素Building lod2Solidを参照するか
	
	if ( targetLod1 ) {
		final String[] surfaceInclude = new String[]{ "lod1Solid" };
		process04( filesGml, surfaceInclude, arrayList, rect3dAll, info1, info2 );
	}
	// The second pass is skipped if the user cancelled during the first pass.
	if ( targetLod2 && !measureCanceled ) {
		final String[] surfaceInclude = new String[]{ "lod2Solid" };
		process04( filesGml, surfaceInclude, arrayList, rect3dAll, info1, info2 );
	}
	if ( measureCanceled ) return;
	// When there are no crossings, the box around every building that was read is still added to
	// info1. This shows the area that was checked.
	if ( arrayList.isEmpty() ) {
		landReport.report( 5, "BuildingのSolidの交差はありません" );
		if ( rect3dAll.isValid() ) {
			final Polyline3d polyline3d = rect3dAll.createPolyline3dBox1(); // 直方体の辺の枠のポリライン
			info1.addInfo( 1, "参照したBuilding全体の範囲", polyline3d, rect3dAll.createPoint3d(), polyline3d );
		}
		return;
	}
	// The raw list is copied into a typed array. Both output steps then index into the same set of
	// DataSetIntersection objects.
	final Object[] objects = arrayList.toArray();
	final DataSetIntersection[] dataSetIntersection = new DataSetIntersection[ objects.length ]; 
	System.arraycopy( objects, 0, dataSetIntersection, 0, objects.length );
	landReport.report( 4, "交差するBuildingの組数=" + Fmt.insertComma( countIntersectedBuilding ) );
	landReport.report( 4, "交差するSurfaceの組数=" + Fmt.insertComma( dataSetIntersection.length ) );
	// The shapefile is written before the CheckInfo entries are set, and both steps use the same
	// array in the same order.
	appMediator.showReportLastRow();
	
	// shpファイルの出力
	processSaveShp( filesGml, dataSetIntersection );
	
	// info1とinfo2の設定
	processCheckInfo( dataSetIntersection, info1, info2 );
}
	
//============================================================
/** <PRE>
 * 要素Buildingのlod1SolidまたはLod2Solidを参照し、他のBuildingのSolidとの交差を求める
 * </PRE>
 * @param filesGml gmlファイルの配列
 * @param surfaceInclude 指定の要素(文字列の配列)
 * @param arrayList 交差が見つかるたびにDataSetIntersectionの要素を追加
 * @param rect3d 参照した要素の範囲を広げる
 */
private void process04( final File[] filesGml, final String[] surfaceInclude, final ArrayList arrayList, final Rect3d rect3d, final CheckInfo info1, final CheckInfo info2 ) {
//============================================================
	
	final int coordSystemNumber = cityGmlCheckBuilding2Dialog.getCoordSystemNumber(); // 平面直角座標系の系番号
	landReport.report( 3, "参照する要素..." );
	for ( int i=0; i< surfaceInclude.length; i++ ) {
		landReport.report( 3, " " + surfaceInclude[i] );
	}
	// Passing null means no building filter is applied. Every building in each file is offered to
	// getPolygonOutsideBuilding.
	String buildingToInclude = null; // 条件無し
	final ArrayList arrayList00 = new ArrayList();
	int countBuilding = 0; // 要素Buildingの総数
	int countLodPolygon = 0; // チェック対象のSolidの総数
	int countPolygonOutside = 0; // チェック対象のポリゴンの総数
	measureCountAll = filesGml.length;
	// measureCountAll and measureCountCurrent drive the progress display. Here they count files;
	// process05 later reuses them to count buildings.
	for ( int i=0; i<filesGml.length; i++ ) {
		measureCountCurrent = i;
		measureString0 = "リード " + (i+1) + " / " + filesGml.length + " " + filesGml[i].getName();
		final CityGmlFile cityGmlFileReference = CityGmlFileUtil.createCityGmlFile( filesGml[i], coordSystemNumber, landReport );
		// A file that cannot be read, or one with no buildings, is skipped. The other files still
		// go through.
		if ( cityGmlFileReference == null ) continue;
		final CityGmlBuilding[] cityGmlBuilding = cityGmlFileReference.getCityGmlBuilding();
		if ( cityGmlBuilding == null ) continue;
		countBuilding += cityGmlBuilding.length;
		for ( int j=0; j<cityGmlBuilding.length; j++ ) {
			// A null result means the building has no surface of the requested kind. Such a
			// building adds to countBuilding but not to the solid or polygon totals.
			final PolygonOutside[] polygonOutside =  cityGmlFileReference.getPolygonOutsideBuilding( cityGmlBuilding[j], surfaceInclude, buildingToInclude, null );
			if ( polygonOutside == null ) continue;
			// Each building that has a matching solid becomes one DataSetBuilding. Because of
			// this, countLodPolygon counts buildings with a solid, not separate solids.
			arrayList00.add( new DataSetBuilding( filesGml[i], cityGmlBuilding[j], polygonOutside ) );
			// The caller's box grows by the bounds of every accepted building. process03 uses this
			// box for the "nothing found" display.
			rect3d.expand( PolygonOutsideUtil.getRect3d( polygonOutside ) );
			countLodPolygon++;
			countPolygonOutside += polygonOutside.length;
		}
		// Cancellation is checked once after each file. The method returns with nothing added to
		// arrayList, and the pass does no comparisons.
		if ( measureCanceled ) return;
	}
	
	landReport.report( 3, "要素Buildingの総数 = " + Fmt.insertComma( countBuilding ) ); 
	landReport.report( 3, "要素Buildingのチェック対象のSolidの総数 = " + Fmt.insertComma( countLodPolygon ) );
	landReport.report( 3, "要素Buildingのチェック対象のポリゴンの総数 = " + Fmt.insertComma( countPolygonOutside ) );
	// No file had the requested element, so this pass ends before any comparisons.
	if ( arrayList00.isEmpty() ) {
		landReport.report( 4, "参照したgmlのBuildingに参照する要素が含まれていません" );
		return;
	}
	appMediator.showReportLastRow();
	
	// 他のBuildingのポリゴンと交差を検索する
	final Object[] objects = arrayList00.toArray();
	final DataSetBuilding[] dataSetBuilding = new DataSetBuilding[ objects.length ]; 
	System.arraycopy( objects, 0, dataSetBuilding, 0, objects.length );
	// メイン処理
	process05( dataSetBuilding, arrayList, info1, info2 );
}
	
//============================================================
/** <PRE>
 * 要素Buildingに含まれるPolygonOutsideと他のBuildingのPolygonOutsideとの交差を求める
 * インスタンスRectChecker.javaの利用による方法
 * </PRE>
 * @param dataSetBuilding 要素Buildingのデータセット
 * @param arrayList 交差が見つかるたびにDataSetIntersectionの要素を追加
 */
private void process05( final DataSetBuilding[] dataSetBuilding, final ArrayList arrayList, final CheckInfo info1, final CheckInfo info2 ) {
//============================================================
Chk.wrt( "CityGmlCheckBuilding2Action::process05 dataSetBuilding.length = " + Fmt.insertComma(dataSetBuilding.length) ); // テスト用
	// Rect2dを決める 2次元の範囲
	final Rect2d rect2d = new Rect2d();
	// The index extent is the union of every building's XY bounds. Z plays no part in choosing
	// candidates.
	for ( int i=0; i<dataSetBuilding.length; i++ ) {
		rect2d.expand( dataSetBuilding[i].getRect3d() ); // 3次元の直方体のx, y要素を使う
	}
	
	// RectCheckerを作成
	final RectChecker rectChecker = new RectChecker( rect2d, dataSetBuilding.length );
	// Each building's own XY box is registered, with the DataSetBuilding as its source. A query
	// can then map a hit back to its building.
	for ( int i=0; i<dataSetBuilding.length; i++ ) {
		final Rect3d rect3d = dataSetBuilding[i].getRect3d();
		rectChecker.addRect( rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY, dataSetBuilding[i] );
	}
	
	// メインループ
	final HashSet hashSet = new HashSet();
	measureCountAll = dataSetBuilding.length;
	// The loop runs once per building as building 0. The shared hashSet makes sure each unordered
	// pair is compared only once over the whole pass.
	for ( int i=0; i<dataSetBuilding.length; i++ ) {
		measureCountCurrent = i;
		// Cancellation is checked before each building. Crossings found so far stay in arrayList,
		// but process03 returns on cancel without any output.
		if ( measureCanceled ) return;
		measureString0 = "チェック " + (i+1) + " / " + Fmt.insertComma( dataSetBuilding.length );
		process06( dataSetBuilding[i], rectChecker, hashSet, arrayList, info1, info2 );
	}
}
	
//============================================================
/** <PRE>
 * 要素Buildingに含まれるPolygonOutsideと他のBuildingのPolygonOutsideとの交差を求める
 * </PRE>
 * @param dataSetBuilding0 要素Buildingのデータセット
 * @param rectChecker 全Buildingの範囲を記録したRectChecker
 * @param hashSet 既にチェックされたBuildingの組み合わせのリスト
 * @param arrayList 交差が見つかるたびにDataSetIntersectionの要素を追加
 */
private void process06( final DataSetBuilding dataSetBuilding0, final RectChecker rectChecker, final HashSet hashSet, final ArrayList arrayList, final CheckInfo info1, final CheckInfo info2 ) {
//============================================================
	
	// 候補となるBuildingのリストをRectCheckerから取得
	final Rect3d rect3d = dataSetBuilding0.getRect3d();
	// The candidates are the registered boxes that the query returns for this building's own XY
	// box.
	final Rect2s[] rect2s = rectChecker.getRect2sByRectangle( rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY );
	// A lone result is taken to be this building's own box, so there is nothing to pair it with.
	if ( rect2s.length == 1 ) return;
	
	// 比較先のBuildingとの組み合わせを確認
	final String hashString0 = dataSetBuilding0.getHashString();
	for ( int i=0; i<rect2s.length; i++ ) {
		final DataSetBuilding dataSetBuilding1 = (DataSetBuilding)rect2s[i].getSource();
		// The building's own entry is skipped by reference comparison.
		if ( dataSetBuilding1 == dataSetBuilding0 ) continue;
		final String hashString1 = dataSetBuilding1.getHashString();
		final String key0 = hashString0 + "_" + hashString1;
		final String key1 = hashString1 + "_" + hashString0;
		// Both key orders are stored and tested. For example, with hash strings "111" and "222",
		// the keys "111_222" and "222_111" are stored. When building "222" later meets "111", its
		// key is already present and the pair is skipped.
		if ( hashSet.contains( key0 ) || hashSet.contains( key1 ) ) continue;
		hashSet.add( key0 ); // 両方向の組み合わせを記録
		hashSet.add( key1 ); // 両方向の組み合わせを記録
		
		// Only pairs whose XY boxes overlap reach the triangle tests.
		process07( dataSetBuilding0, dataSetBuilding1, arrayList, info1, info2 );
	}
}

//============================================================
/** <PRE>
 * 要素Buildingに含まれるPolygonOutsideと他のBuildingのPolygonOutsideとの交差を求める
 * </PRE>
 * @param dataSetBuilding0 要素Buildingのデータセット
 * @param dataSetBuilding1 他のBuildingのデータセット
 * @param arrayList 交差が見つかるたびにDataSetIntersectionの要素を追加
 */
private void process07( final DataSetBuilding dataSetBuilding0, final DataSetBuilding dataSetBuilding1, final ArrayList arrayList, final CheckInfo info1, final CheckInfo info2 ) {
//============================================================
	final TriPoint[][] triPoint0 = dataSetBuilding0.getTriPoint();
	// If either building has no triangle data, the pair is dropped. It is then not counted as
	// intersected.
	if ( triPoint0 == null ) return;
	final TriPoint[][] triPoint1 = dataSetBuilding1.getTriPoint();
	if ( triPoint1 == null ) return;
	
	boolean bIntersectedBuilding = false;
	// Every polygon of building 0 is tried against every polygon of building 1. For example, 2
	// polygons against 3 polygons means up to 6 process08 calls.
	for ( int ii=0; ii<triPoint0.length; ii++ ) {
		if ( triPoint0[ii] == null || triPoint0[ii].length == 0 ) continue;
		for ( int jj=0; jj<triPoint1.length; jj++ ) {
			if ( triPoint1[jj] == null || triPoint1[jj].length == 0 ) continue;
			if ( process08( dataSetBuilding0, dataSetBuilding1, ii, jj, triPoint0[ii], triPoint1[jj], arrayList, info1, info2 ) ) {
				bIntersectedBuilding = true;
			}
		}
	}
	// The building pair counts once, however many polygon pairs cross. If two of the six polygon
	// pairs above cross, arrayList gains 2 entries and the counter rises by 1.
	if ( bIntersectedBuilding ) countIntersectedBuilding++;
}

//============================================================
/** <PRE>
 * 要素Buildingの壁TriPointと他のBuildingの壁TriPointとの交差を求める
 * </PRE>
 */
private boolean process08( final DataSetBuilding dataSetBuilding0, final DataSetBuilding dataSetBuilding1, final int i, final int j,
	final TriPoint[] triPoints0, final TriPoint[] triPoints1, final ArrayList arrayList, final CheckInfo info1, final CheckInfo info2 )
//============================================================
{
	// ダイアログの設定を取得
	final double facingAngleDegree = cityGmlCheckBuilding2Dialog.getFacingAngleDegree();
	// The settings are read again on every polygon pair. A polygon pair takes all its triangle
	// pairs through the same filters.
	final boolean distanceFromTriangleEdge = cityGmlCheckBuilding2Dialog.isDistanceFromTriangleEdge();
	final double distance = distanceFromTriangleEdge ? cityGmlCheckBuilding2Dialog.getDistanceFromTriangleEdge() : 0.0; // メートル
	
	DataSetIntersection dataSetIntersection = null;
	final Point3d point0 = new Point3d();
	final Point3d point1 = new Point3d();
	final Vector3d vector0 = new Vector3d();
	final Vector3d vector1 = new Vector3d();
	
	// A triangle with no normal is logged and skipped. This usually means a degenerate triangle,
	// and its partners are then never tested.
	for ( int ii=0; ii<triPoints0.length; ii++ ) {
		if ( !triPoints0[ii].getNormalVector(vector0) ) {
			ErrorLog.println( "CityGmlCheckBuilding2Action::process08 cannot get normal ii=" + ii );
			continue;
		}
		for ( int jj=0; jj<triPoints1.length; jj++ ) {
			if ( !triPoints1[jj].getNormalVector(vector1) ) {
				ErrorLog.println( "CityGmlCheckBuilding2Action::process08 cannot get normal jj=" + jj );
				continue;
			}
			// 面対向角度のチェック
			final double angle = vector0.angle( vector1 );
			// The angle between the normals runs from 0 to 180 degrees. For example, with a limit
			// of 10, normals (1,0,0) and (1,0,0) give 0 degrees and are tested. Normals (1,0,0)
			// and (0,1,0) give 90 degrees and are skipped.
			final double degree = Math.toDegrees( angle );
			if ( degree >= facingAngleDegree ) continue;
			// When the triangles meet, point0 and point1 receive the two ends of the crossing
			// segment. The same Point3d objects are reused, so they must be copied by add before
			// the next loop step.
			if ( !TriPointUtil.getTriangleTriangleIntersection( triPoints0[ii], triPoints1[jj], false, point0, point1 ) ) continue;
			// If the ends coincide, the triangles touch at a single point. That is not reported as
			// a crossing line.
			if ( Geom3d.isSame( point0.x, point0.y, point0.z, point1.x, point1.y, point1.z ) ) continue; // 点の交差は除外
			// 三角形の辺の上にある交線を除外
			if ( triPoints0[ii].isOnSameEdge( point0.x, point0.y, point0.z, point1.x, point1.y, point1.z, true ) ) continue;
			if ( triPoints1[jj].isOnSameEdge( point0.x, point0.y, point0.z, point1.x, point1.y, point1.z, true ) ) continue;
			// The exact-edge tests run before the distance tests. Only segments that pass the
			// exact tests but lie within the threshold of an edge add to countSkip.
			if ( distanceFromTriangleEdge ) {
				if ( triPoints0[ii].isOnSameEdge( point0.x, point0.y, point0.z, point1.x, point1.y, point1.z, distance ) ) {
					countSkip++;
					continue;
				}
				if ( triPoints1[jj].isOnSameEdge( point0.x, point0.y, point0.z, point1.x, point1.y, point1.z, distance ) ) {
					countSkip++;
					continue;
				}
			}
			// The intersection object is created only with its first segment. Every stored
			// DataSetIntersection therefore holds at least one polyline, and the polygon indices i
			// and j are kept for the output steps.
			if ( dataSetIntersection == null ) dataSetIntersection = new DataSetIntersection( dataSetBuilding0, dataSetBuilding1, i, j );
			final Polyline3d polyline3d = new Polyline3d(2);
			polyline3d.add( point0 );
			polyline3d.add( point1 );
			dataSetIntersection.addPolyline3d(polyline3d);
		}
	}
	// Each polygon pair that crosses adds exactly one entry, whatever the number of segments it
	// holds.
	if ( dataSetIntersection != null ) {
		arrayList.add( dataSetIntersection );
		return true;
	}
	return false;
}

//============================================================
/** <PRE>
 * 集合DataSetIntersectionの要素を1個ずつ
 * gml要素Buildingを加工しcheckInfoを設定
 *
 * </PRE>
 * @param dataSetIntersection 交差のリスト
 * @param info1 CheckInfo インスタンス 壁のレポート用
 * @param info2 CheckInfo インスタンス 交線のレポート用
 */
private void processCheckInfo( final DataSetIntersection[] dataSetIntersection, final CheckInfo info1, final CheckInfo info2 ) {
//============================================================
	consecutiveChecked = 0;
	consecutiveConfirm = 0;

	// Entry ii gets number consecutiveChecked for both walls in info1 and number
	// consecutiveConfirm for all its lines in info2. Both counters rise by one per entry, so the
	// two numbers stay equal for the same crossing.
	for ( int ii=0; ii<dataSetIntersection.length; ii++ ) {
		final DataSetBuilding dataSetBuilding0 = dataSetIntersection[ii].getDataSetBuilding0();
		final DataSetBuilding dataSetBuilding1 = dataSetIntersection[ii].getDataSetBuilding1();
		final CityGmlBuilding building0 = dataSetBuilding0.getCityGmlBuilding();
		final CityGmlBuilding building1 = dataSetBuilding1.getCityGmlBuilding();
		final String gmlId0 = building0.getGmlId();
		final String gmlId1 = building1.getGmlId();
		final String gmlName0 = building0.getGmlName();
		final String gmlName1 = building1.getGmlName();
		// The labels start with the file name and add ID and name only when these are present. For
		// example, a result is "Building a.gml ID=[b1]" when gmlName0 is null.
		consecutiveChecked++;
		
		// 壁の情報
		final PolygonOutside[] polygonOutside0 = dataSetBuilding0.getPolygonOutside();
		final PolygonOutside[] polygonOutside1 = dataSetBuilding1.getPolygonOutside();
		
		// 壁の名前をつける
		String name0 = "Building";
		String name1 = "Building";
		name0 += " " + dataSetBuilding0.getFileOpenGml().getName(); // ファイル名
		name1 += " " + dataSetBuilding1.getFileOpenGml().getName(); // ファイル名
		if ( gmlId0 != null ) name0 += " ID=[" + gmlId0 + "]";
		if ( gmlName0 != null ) name0 += " name=[" + gmlName0 + "]";
		if ( gmlId1 != null ) name1 += " ID=[" + gmlId1 + "]";
		if ( gmlName1 != null ) name1 += " name=[" + gmlName1 + "]";
		final int index0 = dataSetIntersection[ii].getIndex0(); // 壁のインデックス
		final int index1 = dataSetIntersection[ii].getIndex1(); // 壁のインデックス
		// index0 and index1 are positions in the polygon arrays. These match the triangle arrays
		// one to one because getTriPoint builds one row per polygon.
		PolygonOutsideUtil.processToCheckInfo( polygonOutside0[index0], consecutiveChecked, name0, info1 );
		PolygonOutsideUtil.processToCheckInfo( polygonOutside1[index1], consecutiveChecked, name1, info1 );
		
		// 交線の情報
		consecutiveConfirm++;
		// The list is never empty here, so this array is not null. It holds the joined lines from
		// getConnectPolyline3dVertical, not the raw segments.
		final Polyline3d[] polyline3d = dataSetIntersection[ii].getPolyline3d();
		for ( int jj=0; jj<polyline3d.length; jj++ ) {
			// Each line is cloned, so info2 gets its own object rather than the one kept in the
			// intersection. Its marker point is taken from the line's bounding box.
			final Polyline3d line = (Polyline3d)polyline3d[jj].clone();
			final Rect3d rect3d = new Rect3d();
			rect3d.expand( line );
			final Point3d point = rect3d.createPoint3d();
			String text = "交差" + " " + dataSetBuilding0.getFileOpenGml().getName(); // ファイル名
			if ( gmlId0 != null ) text += " ID=[" + gmlId0 + "]";
			if ( gmlName0 != null ) text += " name=[" + gmlName0 + "]";
			text += " " + dataSetBuilding1.getFileOpenGml().getName(); // ファイル名
			// Only building 1's gml:id is masked when unlicensed. hasLicense is also passed to
			// addInfo so the info layer can treat unlicensed entries in its own way.
			if ( gmlId1 != null ) text += " ID=[" + (hasLicense ? gmlId1 : "***") + "]";
			if ( gmlName1 != null ) text += " name=[" + gmlName1 + "]";
			info2.addInfo( consecutiveConfirm, text, line, point, line, hasLicense );
		}
	}
}

//============================================================
/** <PRE>
 * 交線をSHPファイルに保存
 * </PRE>
 * @param filesGml gmlファイルの配列
 * @param dataSetIntersection 交線のリスト
 */
private void processSaveShp( final File[] filesGml, final DataSetIntersection[] dataSetIntersection) {
//============================================================
	final String fileSave = cityGmlCheckBuilding2Dialog.getSaveShp();
	// An empty save path means no shapefile is wanted. In that case only the CheckInfo output is
	// produced.
	if ( fileSave == null || fileSave.length() == 0 ) return;
	
	String saveFile = fileSave;
	// A path without the shp extension gets ".shp" appended. For example, "out" becomes "out.shp".
	// The PRJ file is then written beside that name.
	if ( !StringUtil.isSameExtension( saveFile, "shp" ) ) saveFile += ".shp";
	final File file = new File( saveFile );
	final int zoneNo   = cityGmlCheckBuilding2Dialog.getCoordSystemNumber();
	final boolean saveBl = cityGmlCheckBuilding2Dialog.isSaveXyOrBl_bl();
	final boolean saveXy = cityGmlCheckBuilding2Dialog.isSaveXyOrBl_xy();
	final boolean save2d = cityGmlCheckBuilding2Dialog.isSave2DOr3D_2D();
	cityGmlCheckBuilding2Dialog.isSave2DOr3D_3D();

	// 各フィールドの最大長を確認
	int maxFileNameLength = 1;
	// Field widths are the longest values present, and each starts at 1 so no field has zero
	// width. The file-name width covers every input file, not only the files that had crossings.
	for ( int ii=0; ii<filesGml.length; ii++ ) {
		final String name = filesGml[ii].getName();
		final int length = name.length();
		if ( length > maxFileNameLength ) maxFileNameLength = length;
	}
	int maxGmlIdLength = 1;
	int maxPolygonIdLength = 1;
	for ( int ii=0; ii<dataSetIntersection.length; ii++ ) {
		final DataSetBuilding dataSetBuilding0 = dataSetIntersection[ii].getDataSetBuilding0();
		final DataSetBuilding dataSetBuilding1 = dataSetIntersection[ii].getDataSetBuilding1();
		final CityGmlBuilding building0 = dataSetBuilding0.getCityGmlBuilding();
		final CityGmlBuilding building1 = dataSetBuilding1.getCityGmlBuilding();
		final String gmlId0 = building0.getGmlId();
		final String gmlId1 = building1.getGmlId();
		if ( gmlId0 != null ) {
			final int length = gmlId0.length();
			if ( length > maxGmlIdLength ) maxGmlIdLength = length;
		}
		if ( gmlId1 != null ) {
			final int length = gmlId1.length();
			if ( length > maxGmlIdLength ) maxGmlIdLength = length;
		}
		final String polygonId0 = dataSetIntersection[ii].getPolygonID0();
		final String polygonId1 = dataSetIntersection[ii].getPolygonID1();
		if ( polygonId0 != null ) {
			final int length = polygonId0.length();
			if ( length > maxPolygonIdLength ) maxPolygonIdLength = length;
		}
		if ( polygonId1 != null ) {
			final int length = polygonId1.length();
			if ( length > maxPolygonIdLength ) maxPolygonIdLength = length;
		}
	}
	
	// 属性ファイルの定義
	final String[]  fieldName   = new String[ 6]; // 6種類のCHAR
	final char[]    fieldType   = new char[   6];
	final int[]     fieldLength = new int[    6];
	final int[]     fieldDec    = new int[    6];
	// All six fields are character fields. fieldDec stays all zeros because Java initializes int
	// arrays to zero, and the two optional number arrays are passed as null.
	final int[]     numberLowerN = null;
	final int[]     numberUpperZ = null;
	int ii = 0;
	fieldName[ii]   = CityGmlCheckBuilding2Action.FIELD_NAME_FILE_1;
	fieldType[ii]   = 'C';
	fieldLength[ii] = maxFileNameLength;
	ii++;
	fieldName[ii]   = CityGmlCheckBuilding2Action.FIELD_NAME_FILE_2;
	fieldType[ii]   = 'C';
	fieldLength[ii] = maxFileNameLength;
	ii++;
	fieldName[ii]   = CityGmlCheckBuilding2Action.FIELD_NAME_BUILDING_1;
	fieldType[ii]   = 'C';
	fieldLength[ii] = maxGmlIdLength;
	ii++;
	fieldName[ii]   = CityGmlCheckBuilding2Action.FIELD_NAME_BUILDING_2;
	fieldType[ii]   = 'C';
	fieldLength[ii] = maxGmlIdLength;
	ii++;
	fieldName[ii]   = CityGmlCheckBuilding2Action.FIELD_NAME_POLYGON_1;
	fieldType[ii]   = 'C';
	fieldLength[ii] = maxPolygonIdLength;
	ii++;
	fieldName[ii]   = CityGmlCheckBuilding2Action.FIELD_NAME_POLYGON_2;
	fieldType[ii]   = 'C';
	fieldLength[ii] = maxPolygonIdLength;

	// SHPデータの設定
	final int shpType = save2d ? 3 : 13; // 3=POLYLINE 13=POLYLINEZ
	// Shape type 3 stores 2D polylines and 13 stores polylines with Z, as set in the 2D/3D choice.
	final SHPData shp = new SHPData(
		shpType, // 入力 SHPファイルのタイプ
		file.getName(),       // 入力 名前
		file.getAbsolutePath(), // 入力 フルパスのストリング名
		fieldName,    // 入力 属性名の1次元配列
		fieldType,    // 入力 属性型の1次元配列
		fieldLength,  // 入力 属性長の1次元配列
		fieldDec,     // 入力 属性小数点以下の1次元配列
		numberLowerN,
		numberUpperZ,
		landReport
	);
	// The data must be marked editable before records can be created and added to it.
	shp.setEditable();

	// データを作る
	for ( int i=0; i<dataSetIntersection.length; i++ ) {
		final DataSetBuilding dataSetBuilding0 = dataSetIntersection[i].getDataSetBuilding0();
		final DataSetBuilding dataSetBuilding1 = dataSetIntersection[i].getDataSetBuilding1();
		final File fileBuilding0 = dataSetBuilding0.getFileOpenGml();
		final File fileBuilding1 = dataSetBuilding1.getFileOpenGml();
		final CityGmlBuilding building0 = dataSetBuilding0.getCityGmlBuilding();
		final CityGmlBuilding building1 = dataSetBuilding1.getCityGmlBuilding();
		final String gmlId0 = building0.getGmlId();
		final String gmlId1 = building1.getGmlId();
		final String polygonId0 = dataSetIntersection[i].getPolygonID0();
		final String polygonId1 = dataSetIntersection[i].getPolygonID1();
		// There is one record per crossing polygon pair. Its attributes are set by field name in
		// the defined order, and all of that pair's lines become parts of the record.
		final SHPRecord record = shp.createNewRecord();
		int jj = 0;
		record.setAttributeString( fieldName[jj], fileBuilding0.getName() );  jj++;
		record.setAttributeString( fieldName[jj], fileBuilding1.getName() );  jj++;
		record.setAttributeString( fieldName[jj], gmlId0 ); jj++;
		record.setAttributeString( fieldName[jj], gmlId1 ); jj++;
		// Polygon IDs are written only when the polygon carries a CityGmlDataSet with an ID.
		// Otherwise the field keeps its default.
		if ( polygonId0 != null )record.setAttributeString( fieldName[jj], polygonId0 );  jj++;
		if ( polygonId1 != null )record.setAttributeString( fieldName[jj], polygonId1 );  jj++;

		final Polyline3d[] polyline3d = dataSetIntersection[i].getPolyline3d();
		for ( int j=0; j<polyline3d.length; j++ ) {
			// The clone keeps the BL conversion from changing the XY coordinates that
			// processCheckInfo uses afterwards.
			final Polyline3d line = (Polyline3d)polyline3d[j].clone();
			// With the BL option, coordinates are converted from the selected plane-rectangular
			// zone to latitude/longitude before they are stored.
			if ( saveBl ) line.transformToBL( zoneNo ); // XY系→BL系に変換
			final SHPPolyline shpLine = new SHPPolyline( line, true, false, record );
			record.addElement( shpLine );
		}
		shp.addRecord( record );
	}

	final int count = shp.getRecordCountAlive();
	// When no live records remain, the method returns without writing the shp or prj file.
	if (count <= 0 ) return; // 入っていなければ終了

	// SHPファイルの保存
	final boolean unlicensed = !hasLicense; // ライセンスが無いときはtrue
	// The record count goes into the writer's report text. The unlicensed flag lets the writer
	// change its output when no license is set.
	final boolean success = SHPWriteUtil.writeShpFile( shp, file, landReport, "レコード数=" + Fmt.insertComma(count), unlicensed );
	
	// PRJファイルの保存
	if (success) {
		// XY output gets a projection file for the plane-rectangular zone. BL output gets the
		// JGD2011 geographic definition.
		if ( saveXy ) {
			PRJWriter.writePrjFile( file.getAbsolutePath(), zoneNo, landReport );
		} else {
			PRJWriter.writePrjFileJgd2011( file.getAbsolutePath(), landReport );
		}
	}
}

//============================================================
/** <PRE>
 * 条件に合うDataSetBuilding
 * </PRE>
 */
private class DataSetBuilding {
//============================================================
	/** gmlファイル */ private File fileOpenGml;
	/** ファイルfileOpenGmlのCityGmlBuilding */ private CityGmlBuilding cityGmlBuilding;
	/** 条件に合うPolygonOutside */ private PolygonOutside[] polygonOutside;
	/** 3次元領域 */ private Rect3d rect3d;
	/** 組み合わせ判定用の識別文字列 */ private String hashString; 
	/** PolygonOutsideの壁部分をTriPointsに変換 */ private TriPoint[][] triPoint = null;
	
	/** コンストラクタ */
	DataSetBuilding( final File fileOpenGml_, final CityGmlBuilding cityGmlBuilding_, final PolygonOutside[] polygonOutside_ ) {
		// The building's file, its CityGML building and the polygons of the requested LOD are kept
		// together. The pair checks can then trace a crossing back to its source.
		fileOpenGml = fileOpenGml_;
		cityGmlBuilding = cityGmlBuilding_;
		polygonOutside = polygonOutside_;
		rect3d = PolygonOutsideUtil.getRect3d( polygonOutside_ );
		// DataSetBuilding does not override hashCode, so this is Object's identity hash turned
		// into text. process06 joins two of these strings to build its pair keys.
		hashString = Integer.toString( this.hashCode() );
	}
	/** ファイルfileOpenGmlを返す */ File getFileOpenGml() { return fileOpenGml; } 
	/** ファイルfileOpenGmlのCityGmlBuilding */ CityGmlBuilding getCityGmlBuilding() { return cityGmlBuilding; }
	/** 条件に合うPolygonOutsideを返す */ PolygonOutside[] getPolygonOutside() { return polygonOutside; }
	/** 3次元領域を返す */ Rect3d getRect3d() { return rect3d; } 
	/** 組み合わせ判定用の識別文字列を返す */ String getHashString() { return hashString; }
	/** PolygonOutsideの壁部分をTriPointsに変換 */
	TriPoint[][] getTriPoint() {
		// The triangles are built on first request and then cached. A building that takes part in
		// many pairs is triangulated only once, and a building that never reaches process07 is
		// never triangulated.
		if ( triPoint == null ) {
			triPoint = new TriPoint[ polygonOutside.length ][];
			for ( int i=0; i<polygonOutside.length; i++ ) {
				triPoint[i] = polygonOutside[i].createVerticalTriPoint();
			}
		}
		return triPoint;
	}
}

//============================================================
/** <PRE>
 * 交差要素だけのリストDataSetIntersection
 * </PRE>
 */
private class DataSetIntersection {
//============================================================
	/** 条件に合うDataSetBuilding */ private DataSetBuilding dataSetBuilding0;
	/** 条件に合うDataSetBuilding */ private DataSetBuilding dataSetBuilding1;
	/** dataSetBuilding0のpolygonOutsideのindex */ private int index0;
	/** dataSetBuilding1のpolygonOutsideのindex */ private int index1;
	/** 交線 のリスト */ private ArrayList arrayListPolyline3d = new ArrayList();

	// コンストラクタ
	DataSetIntersection( final DataSetBuilding dataSetBuilding0_, final DataSetBuilding dataSetBuilding1_, final int index0_, final int index1_ ) {
		// index0 and index1 point into each building's polygonOutside array. getPolygonID0/1 and
		// processCheckInfo use them to find the crossing polygons.
		dataSetBuilding0 = dataSetBuilding0_;
		dataSetBuilding1 = dataSetBuilding1_;
		index0 = index0_;
		index1 = index1_;
	}
	
	// 関連の取得
	/** dataSetBuilding0を返す */ DataSetBuilding getDataSetBuilding0() { return dataSetBuilding0; }
	/** dataSetBuilding1を返す */ DataSetBuilding getDataSetBuilding1() { return dataSetBuilding1; }
	
	/** 交線の追加処理 */ void addPolyline3d( final Polyline3d polyline3d ) { arrayListPolyline3d.add( polyline3d ); }
	/** 交線の取出処理 */
	Polyline3d[] getPolyline3d() {
		// This branch is logged and returns null. Callers loop over the result, and process08
		// always adds a segment when it creates an object.
		if ( arrayListPolyline3d.isEmpty() ) {
			ErrorLog.println( "CityGmlCheckBuilding2Action::DataSetIntersection::getPolyline3d arrayListPolyline3d is empty" );
			return null;
		}
		final Polyline3d[] polylineArray3d = Polyline3dUtil.systemArraycopy( arrayListPolyline3d );
		// The segments are copied into an array and passed to getConnectPolyline3dVertical. Both
		// output steps use its result, not the raw two-point segments.
		return Polyline3dUtil.getConnectPolyline3dVertical( polylineArray3d, true ); 
	}
	
	/** dataSetBuilding0のpolygonOutsideのindex */ int getIndex0() { return index0; }
	/** dataSetBuilding1のpolygonOutsideのindex */ int getIndex1() { return index1; }

	/** dataSetBuilding0側のポリゴンのID */
	String getPolygonID0() {
		final PolygonOutside[] polygonOutside0 = dataSetBuilding0.getPolygonOutside();
		// The polygon ID comes from the temporary object attached to the polygon. It is returned
		// only when that object is a CityGmlDataSet; otherwise the result is null.
		final Object object = polygonOutside0[index0].getTemporary();
		if ( object == null ) return null;
		// Any other attached type is written to the test log and treated as having no ID. The
		// shapefile field for it is then left unset.
		if ( !(object instanceof CityGmlDataSet) ) {
			Chk.wrt( "CityGmlCheckBuilding2Action::DataSetIntersection::getPolygonID0 object is not CityGmlDataSet" ); // テスト用
			return null;
		}
		final CityGmlDataSet cityGmlDataSet = (CityGmlDataSet)object;
		return cityGmlDataSet.get_gml_id_Polygon(); 
	}
	/** dataSetBuilding1側のポリゴンのID */
	String getPolygonID1() {
		final PolygonOutside[] polygonOutside1 = dataSetBuilding1.getPolygonOutside();
		final Object object = polygonOutside1[index1].getTemporary();
		if ( object == null ) return null;
		if ( !(object instanceof CityGmlDataSet) ) {
			Chk.wrt( "CityGmlCheckBuilding2Action::DataSetIntersection::getPolygonID1 object is not CityGmlDataSet" ); // テスト用
			return null;
		}
		final CityGmlDataSet cityGmlDataSet = (CityGmlDataSet)object;
		return cityGmlDataSet.get_gml_id_Polygon(); 
	}
}
 
}
