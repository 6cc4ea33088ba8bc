/*
 * Converts the Building features of CityGML files into shapefiles, one per GML file, with
 * attribute fields laid out from a CSV mapping table. processDialog (menu) or
 * processDialogForBatch sets up the shared dialog, which must exist before process00 runs, because
 * every later step reads its settings from that dialog. Control flows process00 → process01 →
 * process02 → process04 (settings and file selection) → process04 (per-file loop) → process05,
 * which builds and writes one shapefile and its PRJ. The inherited hasLicense flag decides whether
 * attributes are withheld on write. The measure fields carry progress, and measureCanceled stops
 * the loop between files.
 */
package ixdefen.main.gml.city;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlBuilding;
import ixdefen.file.gml.city.CityGmlFile;
import ixdefen.file.gml.city.CityGmlFileUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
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

// CityGMLをシェープに変換
public class CityGmlToShpBuilding0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	// 属性フィールド
	private static final String MENU_NAME = "CityGMLのBuildingをシェープに変換";
	/**
	 * Name of the first field, which always holds the building's gml id.
	 */
	private static final String FIELD_NAME_ID = "ID";
	/**
	 * Number of key/value slots per record; each slot adds two fields, so six fields in all, and
	 * pairs beyond the third are not written.
	 */
	private static final int KEY_VALUE_SIZE_3 = 3;
	private static final String FIELD_NAME_PREFIX_KEY = "KEY_";
	/**
	 * The same constant builds the field name and is passed to setAttributeString, so both must
	 * keep the identical spelling.
	 */
	private static final String FIELD_NAME_PREFIX_VALUE = "VALUD_";
    /**
     * Decimal places of the two elevation fields.
     */
    private static final int DECIMAL_PLACE_3 = 3;

	// ダイアログ
	private CityGmlToShpBuilding0Dialog cityGmlToShpBuilding0Dialog;

	//
	// コンストラクタ
	//
	public CityGmlToShpBuilding0Action( boolean isTest, AppMediator appMediator ) {
		super( MENU_NAME, isTest, appMediator );

	}

	//
	// private メソッド(license)
	//

	// 実行ライセンスのチェック
	private void processCheckLicense() {
		// オプションによるライセンス
		if( OptOpt.option_kk_grp_jp_20201018() ) {
			// processCheckLicense only ever sets hasLicense to true and never resets it, so once
			// granted it stays granted for this action instance.
			hasLicense =true;
		}
		// 実行ライセンス
		if( AppOpt.isLicenseOK() ) {
			hasLicense =true;
		}
		return;
	}

	//
	// public メソッド(ダイアログ関係)
	//

	// ダイアログイベント(メニューから)
	@Override
	public boolean processDialog() {
		// 実行ライセンス
		processCheckLicense();

		// 実行ライセンスなし
		if( ! hasLicense ) {
			// Without a license the user must confirm that output will be altered; declining
			// returns false before any dialog is shown.
			if( ! appMediator.showConfirmDialog(
				MENU_NAME,
				"ライセンスが設定されていないので、出力の一部を改変します" ) ) {
				return false;
			}
		}

		// クラス名
		String className =Util.getClassName();
		// LandFrameを取得
		LandFrame landFrame =appMediator.getLandFrame();

		// The dialog is created once and reused; later calls only re-initialize it, so the size
		// and position from the first pack stay.
		if( cityGmlToShpBuilding0Dialog == null ){
			// A null batch file marks interactive use.
			cityGmlToShpBuilding0Dialog = new CityGmlToShpBuilding0Dialog( menuName, className, null, appMediator );
			cityGmlToShpBuilding0Dialog.initialize();
			cityGmlToShpBuilding0Dialog.pack();
			cityGmlToShpBuilding0Dialog.setLocationToCenter( landFrame );
		} else {
			cityGmlToShpBuilding0Dialog.initialize();
		}
		cityGmlToShpBuilding0Dialog.setVisible( true );

		// The caller proceeds to processing only when the dialog reports OK.
		if( ! cityGmlToShpBuilding0Dialog.isOK() ) {
			return	false;
		}

		return true;
	}

//	ダイアログイベント(一括変換から)
	public void processDialogForBatch( File batchFile, Reportable gui ) {
		// 実行ライセンス
		processCheckLicense();
		// クラス名
		String className =Util.getClassName();
		// LandFrameを取得
		LandFrame landFrame =appMediator.getLandFrame();

		if( cityGmlToShpBuilding0Dialog == null ){
			// In batch mode the dialog is never shown and no license confirmation is asked; a
			// missing license is only reported later in process01.
			cityGmlToShpBuilding0Dialog = new CityGmlToShpBuilding0Dialog( MENU_NAME, className, batchFile, appMediator );
			cityGmlToShpBuilding0Dialog.initialize();
			cityGmlToShpBuilding0Dialog.pack();
			cityGmlToShpBuilding0Dialog.setLocationToCenter( landFrame );
		} else {
			// ダイアログの内容を更新
			cityGmlToShpBuilding0Dialog.updateIni( true, batchFile );	// 一括変換 = true
			// updateIni runs first so that initialize picks up the batch file's settings rather
			// than the previous ones.
			cityGmlToShpBuilding0Dialog.initialize();
		}

		// No OK check here; the batch caller goes on to process00 with whatever the dialog now
		// holds.
		return;
	}


	//+++++ public メソッド(計算) ++++++++++++++++++++++++++++++++++++++++++++++++

	//-----------------------------------------------------------------------------------------
	// シェープファイル生成
	//	buildingの属性のフィールドの整理
	//	shpファイルの作成
	//	prjの作成
	//-----------------------------------------------------------------------------------------

	//# メニュー処理
	@Override
	public boolean process00( CheckInfo checkInfo, CheckInfo evacInfo, Rect3d allRect3d ) {
		// process01's outcome is not inspected, so this always reports success even when nothing
		// was written.
		process01(  checkInfo,  evacInfo,  allRect3d );
		return	true;
	}

// private（処理）メソッド ----------------------------------------------------------------

	private void process01( CheckInfo checkInfo, CheckInfo evacInfo, Rect3d allRect3d ) {

		// 実行ライセンスなし
		if( ! hasLicense ) {
			// 出力の一部を改変します
			landReport.report( 4, menuName + " - ライセンスが設定されていません" );
		}

		//
		process02(  checkInfo,  evacInfo,  allRect3d );

		return;
	}
	/**
	 * Echoes the dialog settings to the report before conversion, so each run's report records the
	 * options used.
	 */
	private void process02( CheckInfo checkInfo, CheckInfo evacInfo, Rect3d allRect3d ) {
		// ダイアログの設定をレポートに出力
		cityGmlToShpBuilding0Dialog.processReport( landReport );

		process04( checkInfo, evacInfo, allRect3d );
		return;
	}


	//
	//	04 : gmlからシェープファイル作成
	//
	private void process04( CheckInfo checkInfo, CheckInfo evacInfo, Rect3d allRect3d ) {
		// CSVファイルを読み込み
		DataSetCsv[] dataSetCsv =processOpenCsv();
		// 属性フィールドの設定CSVファイルが無い
		if( dataSetCsv == null ) {
			// processOpenCsv returns null after reporting the reason itself, so nothing more is
			// reported here.
			return;
		}
		landReport.report( 3, "	タグ	フィールド名" );
		//	CSVから読んだ設定を出力
		for( int jj = 0 ; jj < dataSetCsv.length ; jj ++ ) {
			// Lists each configured GML tag and the shapefile field it fills.
			landReport.report( 3, "	" + dataSetCsv[ jj ].tagName + "	" + dataSetCsv[ jj ].fieldName );
		}

		// 保存SHPフォルダを取得
		String saveShpFilepath =cityGmlToShpBuilding0Dialog.getSaveShp();
		// 保存SHPフォルダが無い
		if( saveShpFilepath == null
			|| saveShpFilepath.length() == 0 ) {
			landReport.report( 4, 	"シェープファイル保存のフォルダが指定されていません" );
			return;
		}
		// Only existence is checked; the folder is later used as the parent directory of the
		// output .shp.
		File saveShpFile = new File( saveShpFilepath );
		if( ! saveShpFile.exists() ) {
			landReport.report( 4, saveShpFile.getAbsolutePath() + " フォルダがありません" );
			return;
		}
		// Single-file mode wraps the one file in an array so both modes share the same per-file
		// loop.
		if( cityGmlToShpBuilding0Dialog.isFileOrFolderFile() ) {
			String gmlFilepath =cityGmlToShpBuilding0Dialog.getOpenGml();
			if( gmlFilepath == null || gmlFilepath.length() == 0 ) {
				// Input problems in file mode go to a warning dialog, while folder-mode problems
				// go to the report.
				appMediator.showWarningDialog( "入力のファイルが指定されていません" );
				return;
			}
			File gmlFile = new File( gmlFilepath );
			if( ! gmlFile.exists() ) {
				appMediator.showWarningDialog( "ファイル[" + gmlFilepath + "]がありません" );
				return;
			}
			if( ! gmlFile.isFile() ) {
				appMediator.showWarningDialog( "ファイル[" + gmlFilepath + "]はファイルではありません" );
				return;
			}
			measureString0 =gmlFile.getName();
			process04( new File[] {	gmlFile }, dataSetCsv, saveShpFile, checkInfo, evacInfo, allRect3d );
		} else {
			String openFolderPathname =cityGmlToShpBuilding0Dialog.getOpenGml();
			if( openFolderPathname == null || openFolderPathname.length() == 0 ) {
				// An empty folder path ends the run without any message.
				return;
			}

			File openFolder =new File( openFolderPathname );
			if( ! openFolder.exists() ) {
				landReport.report( 4, openFolder.getAbsolutePath() + "がありません" );
				return;
			}

			// GMLファイルの一覧を取得
			File[] gmlFileArray =GMLFileUtil.listupGmlFiles( openFolder, landReport );
			// A null list means listupGmlFiles found nothing usable; it receives landReport for
			// its own messages.
			if( gmlFileArray == null ) {
				return;
			}

			process04( gmlFileArray, dataSetCsv, saveShpFile, checkInfo, evacInfo, allRect3d );
		}

		return;
	}

	/**
	 * Chooses which GML elements to read from the first LOD option that is set, then converts each
	 * file in turn and stops early if the user cancels.
	 */
	private void process04( File[] gmlFileArray, DataSetCsv[] dataSetCsv, File saveShpFile, CheckInfo checkInfo, CheckInfo evacInfo, Rect3d allRect3d ) {
		// 座標系の番号
		int coordSystemNumber =cityGmlToShpBuilding0Dialog.getCoordSystemNumber();

// LOD0Whole
		boolean isTargetLod0Whole	=cityGmlToShpBuilding0Dialog.isTargetLod0Whole();
// LOD1Whole
		boolean isTargetLod1Whole	=cityGmlToShpBuilding0Dialog.isTargetLod1Whole();
// LOD2Whole
		boolean isTargetLod2Whole	=cityGmlToShpBuilding0Dialog.isTargetLod2Whole();
// LOD2GroundSurface
		boolean isTargetLod2GroundSurface	=cityGmlToShpBuilding0Dialog.isTargetLod2GroundSurface();
// LOD2RoofSurface
		boolean isTargetLod2RoofSurface	=cityGmlToShpBuilding0Dialog.isTargetLod2RoofSurface();

		//	参照する要素
		String[] partArray =null;
		//	LOD2の面の種類
		String lodSurface =null;

		// The flags are tested in a fixed order, so if several are true the earliest wins; for
		// example LOD1 and roof both set gives the LOD1 parts.
		if( isTargetLod0Whole ) {// 構造物の床面積の範囲(FP)
			partArray =new String[] {
				"lod0FootPrint",	// MultiSurface
				"lod0RoofEdge",		// MultiSurface
			};
		} else if( isTargetLod1Whole ) {// マスモデル(Solid/各部品)
			partArray =new String[] {
				"lod1Solid",		// Solid
				"lod1MultiSurface",	// MultiSurface
			};
		} else if( isTargetLod2Whole ) {// 地表面・屋根面(Solid)
			partArray =new String[] {
				"lod2Solid",		// Solid
			};
		} else if( isTargetLod2GroundSurface ) {// 地表面(GroundSurface)
			partArray =new String[] {
				"lod2Solid",		// Solid
			};
			// lodSurface stays null for the three "whole" options and is set only for the ground
			// and roof choices, which also read lod2Solid.
			lodSurface	="GroundSurface";
		} else if( isTargetLod2RoofSurface ) {// 屋根面(RoofSurface)
			partArray =new String[] {
				"lod2Solid",		// Solid
			};
			lodSurface	="RoofSurface";
		} else {
			// With no LOD option selected nothing is converted for any file.
			ErrorLog.println( "CityGmlToShpBuilding0Action::process04 not yet elementName" );
			return;
		}
		landReport.report( 3, new StringBuilder()
			.append( "参照する要素..." )
			.toString() );
		for( int ii = 0 ; ii < partArray.length ; ii ++ ) {
			landReport.report( 3, new StringBuilder()
				.append( " " ).append( partArray[ ii ] )
				.toString() );
		}

		//+++++ リードループ ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

		//
		measureCountAll =gmlFileArray.length;
		//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

		for( int ii = 0 ; ii < gmlFileArray.length ; ii ++ ) {
			// The counter is zero-based while the displayed text uses ii + 1, e.g. "リード 1 / 5".
			measureCountCurrent =ii;
			measureString0 =new StringBuilder()
				.append( "リード " )
					.append( ( ii+ 1 ) ).append( " / " ).append( gmlFileArray.length )
					.append( " " ).append( gmlFileArray[ ii ].getName() )
				.toString();

			// A file that cannot be read as CityGML yields null and is skipped, letting the
			// remaining files still convert.
			CityGmlFile cityGmlFile = CityGmlFileUtil.createCityGmlFile( gmlFileArray[ ii ], coordSystemNumber, landReport );
			if( cityGmlFile == null ) {
				continue;
			}
			// 全CityGmlBuilding構造体
			CityGmlBuilding[] cityGmlBuildingArray =cityGmlFile.getCityGmlBuilding();
			if( cityGmlBuildingArray == null ) {
				continue;
			}

			//
			ArrayList<DataSetBuilding> arrayList =new ArrayList<DataSetBuilding>();

			//
			Rect3d	allRect3d_gml	=new Rect3d();
			int	polygonOutside_C_All =0;
			int	buildingC =0;

			// CityGmlBuilding構造体毎に実行
			for( int ii2 = 0 ; ii2 < cityGmlBuildingArray.length ; ii2 ++ ) {
				// Buildingの外殻ポリゴン配列を取得
				PolygonOutside[] polygonOutsideArray_nw =cityGmlFile.getPolygonOutsideBuilding( cityGmlBuildingArray[ ii2 ], partArray, lodSurface, null );

				// Buildings that have no polygons for the selected parts are dropped and not
				// counted in the totals below.
				if( polygonOutsideArray_nw != null ) {
					arrayList.add( new DataSetBuilding( gmlFileArray[ ii ], cityGmlBuildingArray[ ii2 ], polygonOutsideArray_nw ) );

					allRect3d_gml.expand( PolygonOutsideUtil.getRect3d( polygonOutsideArray_nw ) );

					// Building件数
					buildingC ++;
					// ポリゴン件数
					polygonOutside_C_All +=polygonOutsideArray_nw.length;
				}
			}
			//
			landReport.report( 3, new StringBuilder()
				.append( " 対象のBuildingの総数 = " )
				.append( Fmt.insertComma( buildingC ) )
				.toString() );
			landReport.report( 3, new StringBuilder()
				.append( " 対象のBuildingのポリゴンの総数 = " )
				.append( Fmt.insertComma( polygonOutside_C_All ) )
				.toString() );

			//
			if( arrayList.isEmpty() ) {
				// A file without any matching building produces no shapefile; the loop moves on
				// after showing the last report row.
				landReport.report( 4, "対象のBuildingが含まれていません" );

				appMediator.showReportLastRow();

				continue;
			} else {
				appMediator.showReportLastRow();
			}

			//
			DataSetBuilding[] dataSetBuildingArray =new DataSetBuilding[ arrayList.toArray().length ];
			// Copies the raw list into a typed array for process05.
			System.arraycopy( arrayList.toArray(), 0, dataSetBuildingArray, 0, arrayList.toArray().length );

			process05(
				gmlFileArray[ ii ], dataSetBuildingArray, dataSetCsv, saveShpFile, checkInfo, evacInfo );
			// Cancellation is checked only after a whole file is written, so a file in progress
			// always completes.
			if( measureCanceled ) {
				return;
			}
		}

		return;
	}

	//
	//	05 : gmlからシェープファイル作成
	//
	private void process05(
		File gmlFile, DataSetBuilding[] dataSetBuildingArray, DataSetCsv[] dataSetCsv, File prtFolder, CheckInfo checkInfo, CheckInfo evacInfo 	) {
	//
		boolean isAddFieldElevation	=cityGmlToShpBuilding0Dialog.isAddFirldElevation();
		// Labels for the optional minimum and maximum elevation fields, used both when defining
		// the fields and when setting the values.
		String elevMinLabel	=cityGmlToShpBuilding0Dialog.getFeildNameElevMin();
		String elevMaxLabel	=cityGmlToShpBuilding0Dialog.getFeildNameElevMax();
		//

		// 出力するシェープファイル
		String prtFileBody =StringUtil.getBodyName( gmlFile.getName() );
		// The output is named after the GML file's base name in the output folder, e.g. "abc.gml"
		// becomes "abc.shp".
		File prtShpFile =new File( prtFolder, new StringBuilder().append( prtFileBody ).append( ".shp" ).toString() );

		// フィールド名,型,長さ,小数点桁数からShpData生成
		// ID+CSVの属性+キーと値の組+標高
		// IDの長さ
		int gmlIdLength =1;
		// The ID field width is the longest gml id across all buildings, at least 1; ids of 10 and
		// 36 characters give width 36.
		for( int ii1 = 0 ; ii1 < dataSetBuildingArray.length ; ii1 ++ ) {
			// gmlファイルからの読み取り結果
			CityGmlBuilding	cityGmlBuilding =dataSetBuildingArray[ ii1 ].getCityGmlBuilding();

			// IDの長さ
			String gmlId =cityGmlBuilding.getGmlId();
			if( gmlId != null ) {
				int	gml_s =gmlId.length();
				if( gml_s > gmlIdLength ) {
					gmlIdLength =gml_s;
				}
			}
		}
		// Field count is ID + one per CSV row + six key/value fields, plus two when elevation is
		// added; 4 CSV rows with elevation gives 1+4+6+2 = 13.
		int fieldC =1 + dataSetCsv.length + KEY_VALUE_SIZE_3 * 2;


		if( isAddFieldElevation ) {
			fieldC +=2;

		}
		String[] fieldNameArray =new String[ fieldC ];
		char[] fieldTypeArray =new char[ fieldC ];
		int[] fieldLengthArray =new int[ fieldC ];
		int[] decimalPlaceArray =new int[ fieldC ];
		int[] dispDecimalCountArray =null;
		int[] dispLeftCountArray =null;
		//
		int ii =0;
		fieldNameArray[ ii ] =FIELD_NAME_ID;
		fieldTypeArray[ ii ] ='C';
		// The ID field's decimal place is left at the array default of 0.
		fieldLengthArray[ ii ] =gmlIdLength;
		ii ++;
		//
		for( int jj = 0 ; jj < dataSetCsv.length ; jj ++ ) {
			fieldNameArray[ ii ] =dataSetCsv[ jj ].fieldName;
			// CSV-defined fields follow the ID in CSV row order, with the type, width and decimals
			// taken from the table.
			fieldTypeArray[ ii ] =dataSetCsv[ jj ].fieldType;
			fieldLengthArray[ ii ] =dataSetCsv[ jj ].fieldLength;
			decimalPlaceArray[ ii ] =dataSetCsv[ jj ].decimalPlace;
			ii ++;
		}
		//
		for( int keyC = 0 ; keyC < KEY_VALUE_SIZE_3 ; keyC ++ ) {
			// Fields alternate KEY_n then VALUD_n for n = 1..3; keys are 2-digit numeric fields
			// and values are character fields.
			fieldNameArray[ ii ] =FIELD_NAME_PREFIX_KEY + ( keyC + 1 );
			fieldTypeArray[ ii ] ='N';
			fieldLengthArray[ ii ] =2;
			decimalPlaceArray[ ii ] =0;
			ii ++;
			//
			fieldNameArray[ ii ] =FIELD_NAME_PREFIX_VALUE + ( keyC + 1 );
			fieldTypeArray[ ii ] ='C';

			if( keyC == 0 ) {
				// Only the first value gets the full 254-character width; values two and three are
				// limited to 9 characters.
				fieldLengthArray[ ii ] =254;	// 長さ
			} else {
				fieldLengthArray[ ii ] =9;	// 長さ
			}

			decimalPlaceArray[ ii ] =0;	// 小数点以下の桁数
			ii ++;
		}

// 高さ情報
		if( isAddFieldElevation ) {

			// Elevation fields are numeric, 13 wide with 3 decimals, and come last, after the
			// key/value fields.
			fieldNameArray[ ii ] =elevMinLabel;
			fieldTypeArray[ ii ] ='N';
			fieldLengthArray[ ii ] =13;
			decimalPlaceArray[ ii ] =DECIMAL_PLACE_3;
			ii ++;
			//
			fieldNameArray[ ii ] =elevMaxLabel;
			fieldTypeArray[ ii ] ='N';
			fieldLengthArray[ ii ] =13;
			decimalPlaceArray[ ii ] =DECIMAL_PLACE_3;
			ii ++;
		}

		// シェープファイル作成
		int coordSystemNumber =cityGmlToShpBuilding0Dialog.getCoordSystemNumber();
		// 座標値
		boolean isSaveXyOrBl_bl =cityGmlToShpBuilding0Dialog.isSaveXyOrBl_bl();

		// This flag later chooses between a plane-coordinate PRJ and the JGD2011 geographic PRJ.
		boolean isSaveXyOrBl_xy =cityGmlToShpBuilding0Dialog.isSaveXyOrBl_xy();

		// 2D/3D
		boolean isSaveDimension_2d =cityGmlToShpBuilding0Dialog.isSave2DOr3D_2D();

		// The result is not kept; 3D is assumed whenever 2D is not selected.
		cityGmlToShpBuilding0Dialog.isSave2DOr3D_3D();

		// タイプ1
		// ポリライン型
		boolean isSaveTypePolyline =cityGmlToShpBuilding0Dialog.isSaveTypePolyline();

		// タイプ2
		// ポリゴン型
		cityGmlToShpBuilding0Dialog.isSaveTypePolygonNormal();
		// ポリゴン型 逆順
		boolean isSaveTypePolygonReverse =cityGmlToShpBuilding0Dialog.isSaveTypePolygonReverse();


		// ポリライン型
		// XY	，ポリライン
		// BL	, ポリライン
		// XYZ	, ポリライン
		// BLZ	, ポリライン
		// ポリゴン型
		// XY	, ポリゴン
		// BL	, ポリゴン
		// XYZ	, ポリゴン
		// BLZ	, ポリゴン
		int shpDataType =0;
		// ポリライン型
		if( isSaveTypePolyline ) {

			// Codes follow the ESRI shapefile types: 3 PolyLine, 13 PolyLineZ, 5 Polygon, 15
			// PolygonZ; the normal and reversed polygon choices both map to polygon types.
			if( isSaveDimension_2d ) {
				shpDataType =3;							// 2Dポリライン
			} else {
				shpDataType =13;						// Z付きポリライン
			}
		} else {// ポリゴン型
			if( isSaveDimension_2d ) {
				shpDataType =5;						// 2Dポリゴン
			} else {
				shpDataType =15;						// Z付きポリゴン
			}



		}
		// Display-width arrays are passed as null; the field arrays must all be of length fieldC,
		// filled in the order built above.
		SHPData shp_out =new SHPData(
			shpDataType, prtShpFile.getName(), prtShpFile.getAbsolutePath(),
			fieldNameArray, fieldTypeArray, fieldLengthArray, decimalPlaceArray, dispLeftCountArray, dispDecimalCountArray, landReport );

		// The data is made editable before records are created and added.
		shp_out.setEditable();

		// シェープファイルのレコードに書き込み
		for( int arrayC = 0 ; arrayC < dataSetBuildingArray.length ; arrayC ++ ) {
			// Buildingの外殻ポリゴン配列毎に実行
			DataSetBuilding	dataSetBuilding =dataSetBuildingArray[ arrayC ];
			// gmlファイルからの読み取り結果

			// 属性
			CityGmlBuilding	cityGmlBuilding =dataSetBuilding.getCityGmlBuilding();

			//
			String gmlId =cityGmlBuilding.getGmlId();
			// シェープファイルのレコード
			SHPRecord	shpRcd =shp_out.createNewRecord();

			// ID/String
			shpRcd.setAttributeString( FIELD_NAME_ID, gmlId );

//属性
			for( int jj = 0 ; jj < dataSetCsv.length ; jj ++ ) {
				//
				String value =cityGmlBuilding.getElementText( dataSetCsv[ jj ].tagName );
				// Missing or empty tag text leaves the field unset instead of writing an empty
				// string.
				if( value != null && value.length() > 0 ) {
					shpRcd.setAttributeString( dataSetCsv[ jj ].fieldName, value );
				}
			}
			String[][] stringKeyValue = cityGmlBuilding.getKeyValuePair();
			if( stringKeyValue != null ) {
				// More than three pairs is only logged through Chk.wrt; the loop below still
				// writes just the first three.
				if( stringKeyValue.length >  KEY_VALUE_SIZE_3) {
					Chk.wrt( "CityGmlToShpBuilding0Action::process05 stringKeyValue.length = " + stringKeyValue.length );
				}
				for( int keyC = 0 ; keyC < stringKeyValue.length && keyC < KEY_VALUE_SIZE_3 ; keyC ++ ) {
					//
					shpRcd.setAttributeString( FIELD_NAME_PREFIX_KEY + ( keyC + 1 ), stringKeyValue[ keyC ][ 0 ] );
					//
					shpRcd.setAttributeString( FIELD_NAME_PREFIX_VALUE + ( keyC + 1 ), stringKeyValue[ keyC ][ 1 ] );
				}
			}

			//
			if( isAddFieldElevation ) {
				// The bounding box was computed once when the DataSetBuilding was built, so minZ
				// and maxZ cover all of the building's polygons.
				Rect3d rect3d	=dataSetBuilding.getRect3d() ;
				//
				shpRcd.setAttributeDouble( elevMinLabel, rect3d.minZ );
				//
				shpRcd.setAttributeDouble( elevMaxLabel, rect3d.maxZ );
			}

			//
			PolygonOutside[] out_all =dataSetBuilding.getPolygonOutside();
			// Every polyline of every outside polygon becomes a part of the same record, giving
			// one record per building.
			for( int out_C = 0 ; out_C < out_all.length ; out_C ++ ) {
				Polyline3d[] polyline3d = out_all[ out_C ].getPolyline3dAllWithoutRotate();
				for( int jj = 0 ; jj < polyline3d.length ; jj ++ ) {
					// シェープファイルのレコードのポリライン
					Polyline3d	p1 =( Polyline3d )polyline3d[ jj ].clone();

					// ポリゴン型 逆順
					if( isSaveTypePolygonReverse ) {
						// Reversal flips the vertex order of the polyline written to the record.
						p1.reverse();
					}
					// BL出力ならBLに変換
					if( isSaveXyOrBl_bl ) {
						// BL output converts from the plane coordinate system numbered in the
						// dialog, the same number used to read the GML.
						p1.transformToBL( coordSystemNumber );
					}

					//
					SHPPolyline shpPlyln =new SHPPolyline( p1, true, false, shpRcd );
					//
					shpRcd.addElement( shpPlyln );

				}
			}
			//
			shp_out.addRecord( shpRcd );
		}

		// Only records counted as alive are written; with zero, no .shp and no .prj are produced.
		int recordC =shp_out.getRecordCountAlive();
		if( recordC > 0 ) {
			// 実行ライセンスなし
			boolean isNotOutputAttributes =! hasLicense;

			// When unlicensed, isNotOutputAttributes is true, which is the altered output the user
			// was warned about.
			boolean result =SHPWriteUtil.writeShpFile( shp_out, prtShpFile, landReport, "レコード数=" + Fmt.insertComma( recordC ), isNotOutputAttributes );
			if( result ) {
				// 変換した座標・測地系に合ったPRJファイルを作成
				if( isSaveXyOrBl_xy ) {
					// The PRJ is written only after a successful shapefile write and matches the
					// coordinates chosen: plane system for XY, JGD2011 for BL.
					PRJWriter.writePrjFile( prtShpFile.getAbsolutePath(), coordSystemNumber, landReport );
				} else {
					PRJWriter.writePrjFileJgd2011( prtShpFile.getAbsolutePath(), landReport );
				}
			}
		}

		return;
	}


	// -------------------------------------------------------------------

	// 属性フィールドの設定CSVファイルを開く
	private DataSetCsv[] processOpenCsv() {

		// CSVファイルを取得

		// CSVファイルが無い
		String csvFilePathname =cityGmlToShpBuilding0Dialog.getOpenCsv();
		// Without a mapping CSV the run stops; the caller treats null as "nothing to do".
		if( csvFilePathname == null || csvFilePathname.length() == 0  ) {
			landReport.report( 4,  "対応表のCSVが指定されていまん" );
			return null;
		}
		// The loop runs once; each failure does break FILE and falls through to return null, and
		// only full success returns an array.
		FILE: while( true ) {
			File csvFile =new File( csvFilePathname );
			if( ! csvFile.exists() ) {
				landReport.report( 4, csvFile.getAbsolutePath() + " ありません" );
				break FILE;
			}

			//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			// CSVファイル読み込み
			CSVData csvData =new CSVData();
			boolean isOK =csvData.readCsvFile( csvFile.getAbsolutePath(), csvFile.getName(), landReport );
			if( ! isOK ) {
				break FILE;
			}

			int rowC =csvData.getRowCount();
			// One row means only the header is present, so there is nothing to map.
			if( rowC <= 1 ) {
				landReport.report( 4, csvFile.getAbsolutePath() + " 有効な行がありません" );
				break FILE;
			}

			ArrayList arrayList =new ArrayList();
			// 1行目は見出し
			for( int ii = 1 ; ii < rowC ; ii ++ ) {

				// Rows with fewer than two columns are skipped before columns 0 to 5 are read.
				if( csvData.getColumnCount( ii ) < 2 ) {
					continue;
				}

				//	0	空でない行のみ対象
				String tagName		=csvData.getString( ii, 0 );
				//	1	tagName
				String tag2Name		=csvData.getString( ii, 1 );
				//	2	fieldName
				String fieldName	=csvData.getString( ii, 2 );
				//	3	fieldType
				String strType		=csvData.getString( ii, 3 );
				//	4	fieldLength
				String strLen		=csvData.getString( ii, 4 );
				//	5	decimalPlace
				String strDecimal	=csvData.getString( ii, 5 );


				// Column 0 acts only as an enable flag: empty rows are logged and skipped, and the
				// tag actually looked up is column 1.
				if( tagName == null || tagName.length() == 0 ) {
					Chk.wrt( "DMInfo.initCode2Name ii=" + ii + " empty string0" );
				} else {
					DataSetCsv dataSetCsv =new DataSetCsv();
					dataSetCsv.tagName =tag2Name;
					//
					dataSetCsv.fieldName =fieldName;
					//
					if( strType == null || strType.length() != 1 ) {
						landReport.report(
							4, new StringBuilder().append( csvFile.getAbsolutePath() )
							.append( " " ).append( ( ii + 1 ) ).append( "行" )
							.append( "3列" )
							.append( "=[" ).append( fieldName ).append( "]" )
							.toString() );
						continue;
					}
					// データ型
					dataSetCsv.fieldType =strType.charAt( 0 );
					// データ幅
					int length =StringUtil.parseInt( strLen );
					// Width is clamped to 1..254, e.g. 300 becomes 254 and -5 becomes 1.
					if( length < 1 ) {
						length =1;
					} else if( length > 254 ) {
						length =254;
					}
					dataSetCsv.fieldLength =length;
					// 小数点以下の桁数
					dataSetCsv.decimalPlace =StringUtil.parseInt( strDecimal );

					//
					arrayList.add( dataSetCsv );
				}
			}

			// All rows may have been rejected even when the file had data, which is reported the
			// same way as an empty file.
			if( arrayList.isEmpty() ) {
				landReport.report( 4, csvFile.getAbsolutePath() + " 有効な行がありません" );
				break FILE;
			}
			DataSetCsv[] dataSetCsvArray =new DataSetCsv[ arrayList.toArray().length ];
			System.arraycopy( arrayList.toArray(), 0, dataSetCsvArray, 0, arrayList.toArray().length );

			return	dataSetCsvArray;
		}

		// Reached only through break FILE after a failure has already been reported.
		return null;
	}

	//	private class	DataSetBuilding
	private class	DataSetBuilding {
		//
		private File fileOpenGml;
		//
		private CityGmlBuilding	cityGmlBuilding;
		//
		private PolygonOutside[] polygonOutside;
		//
		private Rect3d rect3d;
		//
		DataSetBuilding( File fileOpenGml, CityGmlBuilding cityGmlBuilding, PolygonOutside[] polygonOutside ) {
			this.fileOpenGml =fileOpenGml;
			this.cityGmlBuilding =cityGmlBuilding;
			this.polygonOutside =polygonOutside;
			// The box is computed once here and later supplies the elevation field values in
			// process05.
			rect3d =PolygonOutsideUtil.getRect3d( polygonOutside );
			hashCode();
			Chk.wrt( "DataSetBuilding::DataSetBuilding rect3d maxZ = " + rect3d.maxZ );
			Chk.wrt( "DataSetBuilding::DataSetBuilding rect3d minZ = " + rect3d.minZ );
		}
		//
		CityGmlBuilding getCityGmlBuilding() {
			return	cityGmlBuilding;
		}

		//
		PolygonOutside[] getPolygonOutside() {
			return	polygonOutside;
		}
		//
		Rect3d getRect3d() {
			return	rect3d;
		}

	}

	//	private class	DataSetCsv
	private class	DataSetCsv {
		//
		private String tagName;
		//
		private String fieldName;
		//
		private char fieldType;
		//
		private int fieldLength;
		//
		private int decimalPlace;
	}
}
