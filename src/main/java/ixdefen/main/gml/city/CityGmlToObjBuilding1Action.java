/*
 * Converts the Building part of CityGML files into OBJ files whose materials point at the texture
 * images, and copies those images next to each OBJ file. processDialog or processDialogForBatch
 * prepares the settings dialog, which must exist before process00 runs, because every later step
 * reads its options from that dialog. process00 then runs process01 through process05 for each
 * input file. process06 and process07 match lod2Solid rings to texture coordinates by LineRing
 * gml_id and build one DataSetTexture per texture image. The ids of textured rings go into a set
 * shared with process05, which can add the remaining faces as one untextured group before
 * processSaveObj writes the file.
 */
package ixdefen.main.gml.city;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.vecmath.Point3d;

import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlDataSet;
import ixdefen.file.gml.city.CityGmlFile;
import ixdefen.file.gml.city.CityGmlFileUtil;
import ixdefen.file.gml.city.CityGmlParameterizedTexture;
import ixdefen.file.gml.city.CityGmlTextureCoordinates;
import ixdefen.file.jpg.JPGFileUtil;
import ixdefen.file.obj.OBJWriter;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.PolygonInside;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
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

//**********************************************************************************************************************
//概要
//数値地図CityGMLデータのBuildingをOBJ形式に変換(テクスチャあり)
/**
 数値地図CityGMLデータをOBJ形式に変換(テクスチャあり)
 */
public class CityGmlToObjBuilding1Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Used as the action name passed to the superclass and as the title of the license
	 * confirmation and batch dialogs.
	 */
	private static final String MENU_NAME = "CityGMLのBuildingをOBJに変換(テクスチャ)";
	
	//CityGMLファイルと同じフォルダにあるテクスチャ画像フォルダの接尾辞
	private static final String POST_FIX_APPEARANCE = "_appearance" ;
	/**
	 * Fixed names for the single group of faces without texture in processSaveObj; textured groups
	 * are named from DataSetTexture.getStringID instead.
	 */
	private static final String GROUP_DEFAULT = "group_default" ;
	private static final String MTL_DEFAULT = "mtl_default" ;


	/** ダイアログ */
	private CityGmlToObjBuilding1Dialog cityGmlToObjBuilding1Dialog = null ;
	/**
	コンストラクタ
	@param	isClose		クローズするか
	@param	mediatorTarget		メディエーター
	*/
	public CityGmlToObjBuilding1Action( boolean isClose, AppMediator mediatorTarget ){
		// The menu name goes to the superclass together with the close flag and mediator.
		super( MENU_NAME, isClose, mediatorTarget ) ;
	}
	/**
	ライセンスチェック
	*/
	private void processCheckLicense(){
		//OptOptのオプションチェック
		if( OptOpt.option_kk_grp_jp_20201018() ){
			// Any one of the three checks is enough to set hasLicense, and nothing in this class
			// sets it back to false, so it stays true once set.
			hasLicense = true ;
		}
		if( OptOpt.option_geo_labo_jp_20170831() ){
			hasLicense = true ;
		}
		//この一行でライセンスのチェックをしている
		if( AppOpt.isLicenseOK() ){
			hasLicense = true ;
		}

	}
	/**
	ダイアログを表示
	@return true：処理続行　false：キャンセルされた
	*/
	@Override
	public boolean processDialog(){
		// The license check runs first, so the confirmation appears before the settings dialog,
		// and declining it cancels the whole action.
		processCheckLicense() ;
		if( ! hasLicense ){
			if( ! appMediator.showConfirmDialog( MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します" ) ){
				return false ;
			}
		}
		String className = Util.getClassName() ;
		LandFrame landFrame = appMediator.getLandFrame() ;
		// The dialog is built, packed and centred only once; later calls reuse it and only run
		// initialize again, so it keeps its current position.
		if( cityGmlToObjBuilding1Dialog == null ){
			cityGmlToObjBuilding1Dialog = new CityGmlToObjBuilding1Dialog( menuName, className, null, appMediator ) ;
			cityGmlToObjBuilding1Dialog.initialize() ;
			cityGmlToObjBuilding1Dialog.pack() ;
			cityGmlToObjBuilding1Dialog.setLocationToCenter( landFrame ) ;
		} else {
			cityGmlToObjBuilding1Dialog.initialize() ;
		}

		// The value of isOK, read after the dialog is shown, decides whether processing continues.
		cityGmlToObjBuilding1Dialog.setVisible( true ) ;
		if( ! cityGmlToObjBuilding1Dialog.isOK() ){
			return false ;
		}

		return true ;
	}
	/**
	バッチ処理のためにダイアログを表示
	*/
	public void processDialogForBatch( File fileIniBatch, Reportable landReport ){
		// The batch variant shows nothing and asks no confirmation; it only readies the dialog
		// with the batch ini file so that process00 can read its settings.
		processCheckLicense() ;
		String className = Util.getClassName() ;
		LandFrame landFrame = appMediator.getLandFrame() ;
		
		if( cityGmlToObjBuilding1Dialog == null ){
			cityGmlToObjBuilding1Dialog = new CityGmlToObjBuilding1Dialog( MENU_NAME, className, fileIniBatch, appMediator ) ;
			cityGmlToObjBuilding1Dialog.initialize() ;
			cityGmlToObjBuilding1Dialog.pack() ;
			cityGmlToObjBuilding1Dialog.setLocationToCenter( landFrame ) ;
		} else {
			// A reused dialog loads the batch ini file before initialize, so the new settings
			// replace those from the earlier run.
			cityGmlToObjBuilding1Dialog.updateIni( true, fileIniBatch ) ;
			cityGmlToObjBuilding1Dialog.initialize() ;
		}

	}
	/**
	メイン処理 00
	@return 常に true
	*/
	@Override
	public boolean process00( CheckInfo checkInfo00, CheckInfo checkInfo01, Rect3d rectProject3d ){
		// Returns true whatever happens below; problems surface only as reports, warning dialogs
		// or error log lines.
		process01( checkInfo00, checkInfo01, rectProject3d ) ;
		return true ;
	}
	/**
	メイン処理 01
	*/
	private void process01( CheckInfo checkInfo00, CheckInfo checkInfo01, Rect3d rectProject3d ){

		// A missing license does not stop the run; it is reported at level 4, and processSaveObj
		// later passes it on as the free-version flag.
		if( ! hasLicense ){
			landReport.report( 4, menuName + " - ライセンスが設定されていません" ) ;
		}
		process02( checkInfo00, checkInfo01, rectProject3d ) ;
	}
	/**
	メイン処理 02
	*/
	private void process02( CheckInfo checkInfo00, CheckInfo checkInfo01, Rect3d rectProject3d ){

		//テクスチャファイルの拡張子
		boolean isTextureFileExtensionTif = cityGmlToObjBuilding1Dialog.isTextureFileExtensionTif() ;
		// These values are only reported here; processSaveObj reads the same options again from
		// the dialog when it writes.
		boolean isTextureFileExtensionJpg = cityGmlToObjBuilding1Dialog.isTextureFileExtensionJpg() ;
		landReport.report( 3, "テクスチャファイルの拡張子 tif = " + isTextureFileExtensionTif ) ;
		landReport.report( 3, "テクスチャファイルの拡張子 jpg = " + isTextureFileExtensionJpg ) ;
		//テクスチャファイルのコピー先
		boolean isTextureDestinationCurrent = cityGmlToObjBuilding1Dialog.isTextureDestinationCurrent() ;
		boolean isTextureDestinationChild = cityGmlToObjBuilding1Dialog.isTextureDestinationChild() ;
		landReport.report( 3, "テクスチャファイルのコピー先 objファイルと同じフォルダ = " + isTextureDestinationCurrent ) ;
		landReport.report( 3, "テクスチャファイルのコピー先 objファイルの子フォルダ = " + isTextureDestinationChild ) ;

		process03( checkInfo00, checkInfo01, rectProject3d ) ;
	}
	/**
	メイン処理 03 処理前の設定、レポート
	*/
	private void process03( CheckInfo checkInfo00, CheckInfo checkInfo01, Rect3d rectProject3d ){
		cityGmlToObjBuilding1Dialog.processReport( landReport ) ;

		//出力フォルダ
		File fileFolderSave = null ;
		// An empty save-folder setting leaves fileFolderSave null: files are still parsed and
		// textured in process05, but no OBJ is written. A folder that does not exist stops the run
		// at once.
		String saveObjEach =  cityGmlToObjBuilding1Dialog.getSaveObjEach() ;
		if( saveObjEach != null && saveObjEach.length() > 0 ){
			fileFolderSave = new File( saveObjEach ) ;
			if( ! fileFolderSave.exists() ){
				landReport.report( 4, fileFolderSave.getAbsolutePath() + " フォルダがありません" ) ;
				return ;
			}
		} 

		// In single-file mode, input problems are shown as warning dialogs. In folder mode, an
		// empty path returns silently and a missing folder is only reported.
		if( cityGmlToObjBuilding1Dialog.isFileOrFolderFile() ){

			String gmlPath = cityGmlToObjBuilding1Dialog.getOpenGml() ;
			if( gmlPath == null || gmlPath.length() == 0 ){
				appMediator.showWarningDialog( "入力のファイルが指定されていません" ) ;
				return ;
			}
			File fileGml = new File( gmlPath ) ;
			if( ! fileGml.exists() ){
				appMediator.showWarningDialog( "ファイル[" + gmlPath + "]がありません" ) ;
				return ;
			}
			if( ! fileGml.isFile() ){
				appMediator.showWarningDialog( "ファイル[" + gmlPath + "]はファイルではありません" ) ;
				return ;
			}

			//タイトルを表示するため
			measureString0 = fileGml.getName() ;
			
			//ファイルを処理
			File[] fileArrayGml = new File[] { fileGml } ;
			// The single file is wrapped in an array, so both modes share the per-file loop in
			// process04.
			process04( fileArrayGml, fileFolderSave, checkInfo00, checkInfo01, rectProject3d ) ;

		} else {
			String openFolder = cityGmlToObjBuilding1Dialog.getOpenGml() ;
			if( openFolder == null || openFolder.length() == 0 ){
				return ;
			}
			File fileFolderInput = new File( openFolder ) ;
			if( ! fileFolderInput.exists() ){
				landReport.report( 4, fileFolderInput.getAbsolutePath() + "がありません" ) ;
				return ;
			}
			// A null list from listupGmlFiles ends the run with nothing processed.
			File[] fileArrayGml = GMLFileUtil.listupGmlFiles( fileFolderInput, landReport ) ;
			if( fileArrayGml ==  null ){
				return ;
			}
			process04( fileArrayGml, fileFolderSave, checkInfo00, checkInfo01, rectProject3d ) ;
		}
	}
	/**
	メイン処理 04 GMLファイル毎の処理
	*/
	private void process04( File[] fileArrayGml, File fileFolderSave
		, CheckInfo checkInfo00, CheckInfo checkInfo01, Rect3d rectProject3d ){

		// Progress fields: measureCountCurrent is the zero-based index, and measureString0 reads,
		// for example, "2 / 5 b.gml" when ii is 1 of 5 files. Cancellation is checked only after a
		// file is done, so the current file always finishes.
		measureCountAll = fileArrayGml.length ;
		for( int ii = 0 ; ii < fileArrayGml.length ; ii ++ ){
			measureCountCurrent = ii ;
			measureString0 = ( ii + 1 ) + " / " + fileArrayGml.length + " " + fileArrayGml[ ii ].getName() ;
			process05( fileArrayGml[ ii ], fileFolderSave, checkInfo00, checkInfo01 ) ;
			if( measureCanceled ){
				return ;
			}
		}
		return ;
	}
	/**
	メイン処理 05 ファイル毎の処理
	*/
	private void process05( File fileGml, File fileFolderSave, CheckInfo checkInfo00, CheckInfo checkInfo01 ){
		// The coordinate system number from the dialog is handed to the parser. A file that fails
		// to parse, or that has no Building, is skipped without output.
		CityGmlFile cityGmlFile = CityGmlFileUtil.createCityGmlFile( fileGml
			, cityGmlToObjBuilding1Dialog.getCoordSystemNumber(), landReport ) ;
		if( cityGmlFile == null ){
			return ;
		}
		if( cityGmlFile.getCityGmlBuilding() == null ){
			return ;
		}

		//テクスチャを処理
		HashSet hashSetIdLinerExist = new HashSet() ;
		// process06 adds ring ids to the set only for textures that succeed. A null result means
		// no usable texture, so the whole file is skipped, untextured faces included.
		DataSetTexture[] dataSetTextureArray = process06( fileGml, cityGmlFile, hashSetIdLinerExist, checkInfo00, checkInfo01 ) ;
		if( dataSetTextureArray == null ){
			return ;
		}
		//*****
		//テクスチャがないLineRingの面を作成
		//*****
		PolygonOutside[] polygonOutsideArrayTextureNothing = null ;
		// Untextured faces are gathered only when the whole-face option is set in the dialog.
		if( cityGmlToObjBuilding1Dialog.isSaveFaceWhole() ){
			if( ! hashSetIdLinerExist.isEmpty() ){
				//*****
				//LineRingのハッシュで処理
				//*****
				ArrayList arrayListPolygonOutsideTextureNothing = new ArrayList() ;
				String lodName = "lod2Solid" ;
				String description = null ;
				String[] lodNameArray = { lodName } ;
				for( int ii = 0 ; ii < lodNameArray.length ; ii ++ ){
					ArrayList listSide = new ArrayList() ;
					// The lod2Solid polygons are fetched again here. Each polygon must carry its
					// CityGmlDataSet in getTemporary. Rings without an id are left out here, as
					// they are in process07, so such faces appear in neither group.
					PolygonOutside[] polygonOutsideArray = cityGmlFile.getPolygonOutsideBuilding(
						lodNameArray[ ii ], description, listSide ) ;
					if( polygonOutsideArray != null ){
						for( int jj = 0 ; jj < polygonOutsideArray.length ; jj ++ ){
							CityGmlDataSet cityGmlDataSet = ( CityGmlDataSet ) polygonOutsideArray[ jj ].getTemporary() ;
							if( cityGmlDataSet == null ){
								continue ;
							}
							//LineRingのgml_idを取得
							String id = cityGmlDataSet.get_gml_id_LineRing() ;
							if( id == null || id.length() == 0 ){
								continue ;
							}
							if( hashSetIdLinerExist.contains( id ) ){
								continue ;
							}
							arrayListPolygonOutsideTextureNothing.add( polygonOutsideArray[ jj ] ) ;
						}
					}
				}
				// Debug trace of how many faces have no texture.
				Chk.wrt( "CityGmlToObjBuilding1Action::process04 arrayListTmp.size = " + Fmt.insertComma( arrayListPolygonOutsideTextureNothing.size() ) ) ;
				if( ! arrayListPolygonOutsideTextureNothing.isEmpty() ){
					polygonOutsideArrayTextureNothing = PolygonOutsideUtil.systemArraycopy( arrayListPolygonOutsideTextureNothing ) ;
				}
			}
		}
		//*****
		//処理保存
		//*****
		if( fileFolderSave != null ){
			// The OBJ name is the GML body name plus ".obj"; per the body-name rule in
			// DataSetTexture, "abc.gml" gives "abc.obj" inside the save folder.
			String fileBodyName = StringUtil.getBodyName( fileGml.getName() ) ;
			File fileObj = new File( fileFolderSave, fileBodyName + ".obj" ) ;
			//処理保存
			processSaveObj( fileGml, dataSetTextureArray, polygonOutsideArrayTextureNothing, fileObj, checkInfo00, checkInfo01 ) ;
		}
	}
	/**
	メイン処理 06 テクスチャを処理
	@param	hashSetIdLinerExist	テクスチャが処理されたLineRingのgml_idの集合
	@return 処理されたデータ配列
	*/
	private DataSetTexture[] process06( File fileGml, CityGmlFile cityGmlFile, HashSet hashSetIdLinerExist
		, CheckInfo checkInfo00, CheckInfo checkInfo01 ){

		// With no ParameterizedTexture at all the file yields null and is skipped by process05.
		CityGmlParameterizedTexture[] cityGmlParameterizedTextureArray = cityGmlFile.getCityGmlParameterizedTexture() ;
		if( cityGmlParameterizedTextureArray == null ){
			return null ;
		}
		Chk.wrt( "CityGmlToObjBuilding1Action::process30 cityGmlParameterizedTexture.length = " + cityGmlParameterizedTextureArray.length ) ;
		ArrayList arrayListDataSetTexture = new ArrayList( cityGmlParameterizedTextureArray.length ) ;
		// Each ParameterizedTexture is handled on its own; one that fails is simply dropped and
		// does not stop the others.
		for( int ii = 0 ; ii < cityGmlParameterizedTextureArray.length ; ii ++ ){
			DataSetTexture dst = process07( fileGml, cityGmlFile, cityGmlParameterizedTextureArray[ ii ], hashSetIdLinerExist ) ;
			if( dst != null ){
				arrayListDataSetTexture.add( dst ) ;
			}
		}
		if( arrayListDataSetTexture.isEmpty() ){
			return null ;
		}
		// The untyped list is copied into a typed array for the later steps.
		Object[] objectArray = arrayListDataSetTexture.toArray() ;
		DataSetTexture[] dataSetTextureArray = new DataSetTexture[ objectArray.length ] ;
		System.arraycopy( objectArray, 0, dataSetTextureArray, 0, objectArray.length ) ;
		Chk.wrt( "CityGmlToObjBuilding1Action::process30 dataSetTexture.length = " + dataSetTextureArray.length ) ;

		return dataSetTextureArray ;
	}
	/**
	メイン処理 07 ParameterizedTextureを処理
	*/
	private DataSetTexture process07( File fileGml, CityGmlFile cityGmlFile, CityGmlParameterizedTexture cityGmlParameterizedTexture, HashSet hashSetIdLinerExist ){
		
		// A texture without an image file cannot become a material, so it is dropped before any
		// geometry work.
		File fileOpenTif = cityGmlParameterizedTexture.getFileImage() ;
		if( fileOpenTif == null ){
			Chk.wrt( "CityGmlToObjBuilding1Action::process07 fileOpenTif is null" ) ;
			return null ;
		}
		Chk.wrt( "CityGmlToObjBuilding1Action::process07 fileOpenTif = " + fileOpenTif.getAbsolutePath() ) ;
		// The map is keyed by LineRing gml_id and holds that ring's texture coordinates.
		HashMap hashMapIdTextureCoordinates = cityGmlParameterizedTexture.getHashMapIdTextureCoordinates() ;
		if( hashMapIdTextureCoordinates == null ){
			Chk.wrt( "CityGmlToObjBuilding1Action::process07 hashMapIdTextureCoordinates is null" ) ;
			return null ;
		}
		Chk.wrt( "CityGmlToObjBuilding1Action::process07 hashMapIdTextureCoordinates.size = " + Fmt.insertComma( hashMapIdTextureCoordinates.size() ) ) ;

		ArrayList arrayListPolygonOutsideTexture = new ArrayList() ;
		HashSet hashSetIdLinerTexture = new HashSet() ;
		String lodName = "lod2Solid" ;
		String description = null ;
		String[] lodNameArray = { lodName } ;
		for( int ii = 0 ; ii < lodNameArray.length ; ii ++ ){
			ArrayList listSide = new ArrayList() ;
			PolygonOutside[] polygonOutsideArray = cityGmlFile.getPolygonOutsideBuilding(
				lodNameArray[ ii ], description, listSide ) ;
			if( polygonOutsideArray != null ){
				for( int jj = 0 ; jj < polygonOutsideArray.length ; jj ++ ){
					//LineRingのテクスチャ情報があるかをチェック
					boolean isHas_TextureCoordinates = false ;
					// A polygon without a data set is logged and its outer ring counts as
					// untextured, but its inner rings are still visited below.
					CityGmlDataSet cityGmlDataSet = ( CityGmlDataSet ) polygonOutsideArray[ jj ].getTemporary() ;
					if( cityGmlDataSet == null ){
						ErrorLog.println( "CityGmlToObjBuilding1Action::process07 cityGmlDataSet is null ii=" + ii + " jj=" + jj ) ;
					} else {
						//LineRingのgml_idを取得
						String idLineRing = cityGmlDataSet.get_gml_id_LineRing() ;
						if( idLineRing != null && idLineRing.length() > 0 ){
							//テクスチャ座標
							CityGmlTextureCoordinates cityGmlTextureCoordinates = ( CityGmlTextureCoordinates ) hashMapIdTextureCoordinates.get( idLineRing ) ;
							if( cityGmlTextureCoordinates != null ){
								Polyline2d polyline2dTexture = cityGmlTextureCoordinates.getPolyline2d() ;
								if( polyline2dTexture != null ){
									cityGmlDataSet.setPolyline2dTexture( polyline2dTexture ) ;
									isHas_TextureCoordinates = true ;
									// Only outer rings whose coordinates were applied are
									// recorded, and they join the shared set only when this
									// texture succeeds. process05 uses that set to leave those
									// faces out of the untextured group, so no face is written twice.
									hashSetIdLinerTexture.add( idLineRing ) ;
								}
							}
						}
					}

					//内側
					PolygonInside[] polygonInsideArray = polygonOutsideArray[ jj ].getPolygonInside() ;
					// Inner rings store their own coordinates when found, but they do not decide
					// whether the face is kept.
					if( polygonInsideArray != null ){
						for( int kk = 0 ; kk < polygonInsideArray.length ; kk ++ ){
							cityGmlDataSet = ( CityGmlDataSet ) polygonInsideArray[ kk ].getTemporary() ;
							if( cityGmlDataSet == null ){
							} else {
								//LineRingのgml_idを取得
								String idLineRing = cityGmlDataSet.get_gml_id_LineRing() ;
								if( idLineRing != null && idLineRing.length() > 0 ){
									//テクスチャ座標
									CityGmlTextureCoordinates cityGmlTextureCoordinates = ( CityGmlTextureCoordinates ) hashMapIdTextureCoordinates.get( idLineRing ) ;
									if( cityGmlTextureCoordinates != null ){
										Polyline2d polyline2dTexture = cityGmlTextureCoordinates.getPolyline2d() ;
										if( polyline2dTexture != null ){
											cityGmlDataSet.setPolyline2dTexture( polyline2dTexture ) ;
										}
									}
								}
							}
						}
					}

					// Only faces whose outer ring received coordinates are kept for this texture.
					if( isHas_TextureCoordinates ){
						arrayListPolygonOutsideTexture.add( polygonOutsideArray[ jj ] ) ;
					}
				}
			}
		}

Chk.wrt( "CityGmlToObjBuilding1Action::process07 arrayListPolygonOutiseTexture.size = " + Fmt.insertComma( arrayListPolygonOutsideTexture.size() ) ) ;
		// No face matches this texture, so it is dropped; the other textures of the file are
		// unaffected.
		if( arrayListPolygonOutsideTexture.isEmpty() ){
			ErrorLog.println( "CityGmlToObjBuilding1Action::process07 arrayListPolygonOutise is empty" ) ;
			return null ;
		}
		ArrayList arrayListTriPoint = new ArrayList() ;
		PolygonOutside[] polygonOutsideTextureArray = PolygonOutsideUtil.systemArraycopy( arrayListPolygonOutsideTexture ) ;

		for( int ii = 0 ; ii < polygonOutsideTextureArray.length ; ii ++ ){
			ArrayList arrayListAllPolyline2d = new ArrayList() ;
			ArrayList arrayListAllPolyline3d = new ArrayList() ;

			// The data set is non-null here because only faces with an outer-ring match were
			// added. Its triangles come from getTriPoint.
			CityGmlDataSet cityGmlDataSet = ( CityGmlDataSet ) polygonOutsideTextureArray[ ii ].getTemporary() ;
			TriPoint[] triPointArray = cityGmlDataSet.getTriPoint() ;

			//テクスチャのPolyline2d
			Polyline2d polyline2dTexture = cityGmlDataSet.getPolyline2dTexture() ;
			// Index 0 of both lists is the outer ring, and each inner ring is appended to both
			// lists at the same index, so the 2d and 3d arrays stay parallel; a face with two
			// holes gives three entries in each.
			arrayListAllPolyline2d.add( polyline2dTexture ) ;

			Polyline3d polyline3d = polygonOutsideTextureArray[ ii ].createPolyline3d() ;
			arrayListAllPolyline3d.add( polyline3d ) ;

			//内側
			PolygonInside[] polygonInsideArray = polygonOutsideTextureArray[ ii ].getPolygonInside() ;
			if( polygonInsideArray != null ){
				for( int jj = 0 ; jj < polygonInsideArray.length ; jj ++ ){
					cityGmlDataSet = ( CityGmlDataSet ) polygonInsideArray[ jj ].getTemporary() ;
					//テクスチャのPolyline2d
					Polyline2d polyline2dTextureWK = cityGmlDataSet.getPolyline2dTexture() ;

					//内側のテクスチャは未処理のため、外側のテクスチャを使う
					arrayListAllPolyline2d.add( polyline2dTexture ) ;
					polyline3d = polygonInsideArray[ jj ].createPolyline3d() ;
					arrayListAllPolyline3d.add( polyline3d ) ;
				}
			}
			Polyline2d[] polyline2dArrayTexture = Polyline2dUtil.systemArraycopy( arrayListAllPolyline2d ) ;
			Polyline3d[] polyline3dArray = Polyline3dUtil.systemArraycopy( arrayListAllPolyline3d ) ;
		
			// If any face fails, the whole texture is discarded. Its ring ids never reach the
			// shared set, because addAll runs only at the end.
			if( ! TriPointUtil.setTextureCoordinate( triPointArray, polyline3dArray, polyline2dArrayTexture ) ){
				ErrorLog.println( "CityGmlToObjBuilding1Action::process07 setTextureCoordinate is faile" ) ;
				return null ;
			}

			// The triangles of all faces for this texture are merged into one array, which becomes
			// one OBJ group.
			for( int jj = 0 ; jj < triPointArray.length ; jj ++ ){
				arrayListTriPoint.add( triPointArray[ jj ] ) ;
			}
		}
		if( arrayListTriPoint.isEmpty() ){
			ErrorLog.println( "CityGmlToObjBuilding1Action::process07 arrayListTriPoint is empty" ) ;
			return null ;
		}
		TriPoint[] triPointArray = TriPointUtil.systemArraycopy( arrayListTriPoint ) ;
		Chk.wrt( "CityGmlToObjBuilding1Action::process07 triPoint.length = " + Fmt.insertComma( triPointArray.length ) ) ;

		DataSetTexture dataSetTexture = new DataSetTexture( fileGml, fileOpenTif, triPointArray ) ;
		// Ids are published only after success, so faces of a failed texture can still fall into
		// the untextured group.
		hashSetIdLinerExist.addAll( hashSetIdLinerTexture ) ;
		return dataSetTexture ;
	}

	
	//====================================================================
	/**
	 objファイルへ保存
	 @param	fileGml								CityGMLファイル
	 @param	dataSetTextureArray					処理されたデータ配列
	 @param	polygonOutsideArrayTextureNothing	テクスチャがない面
	 @param	objFile								保存ファイル
	 */
	private void processSaveObj( File fileGml, DataSetTexture[] dataSetTextureArray
		, PolygonOutside[] polygonOutsideArrayTextureNothing
		, File objFile, CheckInfo checkInfo00, CheckInfo checkInfo01 ){
		//ファイルがないときは、何もしない
		if( objFile == null ){
			// No output file means nothing is written and no image is copied.
			return ;
		}

		//テクスチャファイルの拡張子
		boolean isExTif = cityGmlToObjBuilding1Dialog.isTextureFileExtensionTif() ;
		// If both extensions are selected, tif takes precedence; if neither is selected, nothing
		// is written for this file.
		boolean isExJpg = cityGmlToObjBuilding1Dialog.isTextureFileExtensionJpg() ;

		//テクスチャファイルのコピー
		//格納先フォルダ
		File fileFolderGml = fileGml.getParentFile() ;
		String fileNameOnly = StringUtil.getBodyName( fileGml.getName() ) ;
		// Images are looked for in a folder named after the GML body plus "_appearance" beside the
		// GML file. If it is missing, this file's OBJ is not written.
		String folderAppearance = fileNameOnly + POST_FIX_APPEARANCE ;
		File fileFolderAppearance = new File( fileFolderGml, folderAppearance ) ;
		//フォルダがないときは、何もしない
		if( ! fileFolderAppearance.exists() ){
			landReport.report( 4, "テクスチャ画像のフォルダがありません " + fileFolderAppearance.getAbsolutePath() ) ;
			return ;
		}
		File[] fileArray = null ;
		if( isExTif ){
			// fileArray lists every image of the matching type in that folder. All of them are
			// copied later, not only those used by a material.
			fileArray = TIFFileUtil.listupTifFiles( fileFolderAppearance, landReport ) ;
		} else if( isExJpg ){
			fileArray = JPGFileUtil.listupJpgFiles( fileFolderAppearance, landReport ) ;
		} else {
			ErrorLog.println( "CityGmlToObjBuilding1Action::processSaveObj not yet textrue extension" ) ;
			return ;
		}
		if( fileArray == null ){
			return ;
		}

		//ポリゴンの外接矩形
		Rect3d rect3dAll = new Rect3d() ;
		//点数
		int pointCountAll = 0 ;
		// The bounding box and point total combine textured triangles with the vertex counts of
		// untextured faces; both go to the OBJWriter constructor.
		for( int ii = 0 ; ii < dataSetTextureArray.length ; ii ++ ){
			rect3dAll.expand( dataSetTextureArray[ ii ].getRect3d() ) ;
			pointCountAll += dataSetTextureArray[ ii ].getCount() ;
		}

		if( polygonOutsideArrayTextureNothing != null ){
			for( int ii = 0 ; ii < polygonOutsideArrayTextureNothing.length ; ii ++ ){
				rect3dAll.expand( polygonOutsideArrayTextureNothing[ ii ].getRect3d() ) ;
				pointCountAll += polygonOutsideArrayTextureNothing[ ii ].getVertexAll() ;
			}
		}

		// Only the XY extent of the box is given to the writer.
		Rect2d rect2d = new Rect2d( rect3dAll.minX, rect3dAll.minY, rect3dAll.maxX, rect3dAll.maxY ) ;
		OBJWriter objWriter = new OBJWriter( rect2d, pointCountAll ) ;
		
		// The single building colour from the dialog is used for every material, textured or not.
		Color colorDefault = cityGmlToObjBuilding1Dialog.getColorBuilding() ;

		int triPointCountAll = 0 ;
		for( int ii = 0 ; ii < dataSetTextureArray.length ; ii ++ ){
			// The group and material names share the texture id; image "tex1.tif" from "abc.gml"
			// gives "group_abc_tex1" and "mtl_abc_tex1".
			String stringID = dataSetTextureArray[ ii ].getStringID() ;
			
			//三角
			TriPoint[] triPointArray = dataSetTextureArray[ ii ].getTriPoint() ;
			
			//グループ
			String groupName = "group_" + stringID ;
			//マテリアル
			String materialName = "mtl_" + stringID ;
			//マテリアルのMap_Kd
			String pathTexture ;
			//テクスチャファイルをobjファイルと同じフォルダにコピー
			if( cityGmlToObjBuilding1Dialog.isTextureDestinationCurrent() ){
				// The map path equals the name used when copying at the end, GML body + "_" +
				// image name, for example "abc_tex1.tif"; the two must change together.
				pathTexture = createTextureFileName( fileGml.getName(), dataSetTextureArray[ ii ].getOpenTif().getName() ) ;			
			} else {
				//テクスチャファイルを子フォルダにコピー
				File fileTexture = dataSetTextureArray[ ii ].getOpenTif() ;
				File folder = fileTexture.getParentFile() ;
				// Otherwise the path is ".", a backslash, the image's folder name, a backslash and
				// the file name. This matches the child folder created later, which takes the same
				// folder name.
				pathTexture = "." + "\\" + folder.getName() + "\\" + fileTexture.getName() ;			
			}
			//マテリアルを設定
			objWriter.addMaterial( materialName, colorDefault, pathTexture ) ;
			//グループにマテリアルを設定
			objWriter.addGroup( groupName, materialName ) ;
			// Textured groups pass true and the untextured group passes false; what the flag
			// changes is up to OBJWriter.
			objWriter.addTriPoint( groupName, triPointArray, true ) ;
			triPointCountAll += triPointArray.length ;
		}

		if( polygonOutsideArrayTextureNothing != null ){
			// Untextured faces are triangulated here; a null result adds no default group.
			TriPoint[] triPointArray = PolygonOutsideUtil.createVerticalTriPoint( polygonOutsideArrayTextureNothing ) ;
			if( triPointArray != null ){
				String materialName = MTL_DEFAULT ;
				String groupName = GROUP_DEFAULT ;
				// The default material gets the value 1.0 instead of a texture path.
				objWriter.addMaterial( materialName, colorDefault, 1.0 ) ;
				objWriter.addGroup( groupName, materialName ) ;
				objWriter.addTriPoint( groupName, triPointArray, false ) ;
				triPointCountAll += triPointArray.length ;
			}
		}

		// With no triangles at all, no OBJ is written and no image is copied.
		if( triPointCountAll == 0 ){
			return ;
		}
		
		//Objファイル書き込み
		String description = "三角ポリゴン数=" + Fmt.insertComma( triPointCountAll ) ;

		// The free-version flag is true exactly when no license was found.
		boolean isFreeVersion = false ;
		if( ! hasLicense ){
			isFreeVersion = true ;
		}

		// Images are copied only after the OBJ has been written successfully.
		if( ! objWriter.writeObjFile( objFile.getAbsolutePath(), landReport, description, isFreeVersion ) ){
			return ;
		}
		//テクスチャファイルをコピー
		if( cityGmlToObjBuilding1Dialog.isTextureDestinationCurrent() ){
			String fileNameOnlyObj = StringUtil.getBodyName( objFile.getName() ) ;
			File fileFolderObj = objFile.getParentFile() ;
			// Each image is copied under the GML-prefixed name. Only a result of 0 is reported;
			// other results are not reported.
			for( int ii = 0 ; ii < fileArray.length ; ii ++ ){
				String fileNameTexture = createTextureFileName( fileGml.getName(), fileArray[ ii ].getName() ) ;
				File fileCopy = new File( fileFolderObj, fileNameTexture ) ;
				int result = Util.copyFileCmd( fileArray[ ii ], fileCopy ) ;
				if( result == 0 ){
					landReport.report( 3, "コピー " + fileCopy.getAbsolutePath() ) ;
				}
			}
		} else {
			// All images come from one appearance folder, so they share one child folder. It is
			// created on first use and reused afterwards; if mkdir fails, that file is skipped.
			for( int ii = 0 ; ii < fileArray.length ; ii ++ ){
				//テクスチャ画像のフォルダ名をそのまま使う
				String folderName = fileArray[ ii ].getParentFile().getName() ;
				File folderCopy = new File( objFile.getParentFile(), folderName ) ;
				//まだ作成されてないときは、作成

				if( ! folderCopy.exists() ){
					if( ! folderCopy.mkdir() ){
						ErrorLog.println( "CityGmlToObjBuilding1Action::processSaveObj fail mkdir" ) ;
						continue ;
					}
				}

				File fileCopy = new File( folderCopy, fileArray[ ii ].getName() ) ;
				int result = Util.copyFileCmd( fileArray[ ii ], fileCopy ) ;
				if( result == 0 ){
					landReport.report( 3, "コピー " + fileCopy.getAbsolutePath() ) ;
				}
			}
		}
		//*****
		//確認データを設定
		//*****
		Polyline3d polyline3dBox = rect3dAll.createPolyline3dBox1() ;
		// The check entry holds the bounding box outline and its centre. consecutiveConfirm grows
		// by one per saved file, so each entry gets its own number.
		Point3d point3dCenter = rect3dAll.createPoint3d() ;
		consecutiveConfirm ++ ;
		String addBoxTitle = "保存 "
			+ objFile.getName()
			+ " 三角ポリゴン数=" + Fmt.insertComma( triPointCountAll ) ;

		checkInfo01.addInfo( consecutiveConfirm, addBoxTitle, polyline3dBox, point3dCenter, polyline3dBox ) ;
		return ;
	}
	/**
	コピー先のテクスチャファイル名を作成
	*/
	private String createTextureFileName( String fileNameGml, String fileNameTexture ){
		// For example "abc.gml" and "tex1.tif" give "abc_tex1.tif"; the GML prefix keeps images
		// from different GML files apart when they are copied into the same folder.
		String bodyName = StringUtil.getBodyName( fileNameGml ) ;
		return bodyName + "_" + fileNameTexture ;
	}
	//========================================================================
	//データを一まとめ
	private class DataSetTexture {

		/** CityGMLファイル */
		private final File fileOpenGml ;
		/** Tifファイル */
		private final File fileOpenTif ;
		/** 三角ポイント */
		private final TriPoint[] triPoint ;
		//--------------------------------------------------------------------
		/**
		@param	fileOpenGml	CityGMLファイル
		@param	fileOpenTif	Tifファイル
		@param	triPoint	三角ポイント
		*/
		DataSetTexture( File fileOpenGml, File fileOpenTif, TriPoint[] triPoint ){
			// Stores the given triangle array directly; the getters hand back that same array.
			this.fileOpenGml = fileOpenGml ;
			this.fileOpenTif = fileOpenTif ;
			this.triPoint = triPoint ;
		}
		/**
		Tif読み込みファイル
		*/
		File getOpenTif(){
			return fileOpenTif ;
		}
		/**
		外接矩形
		@return 外接矩形
		*/
		Rect3d getRect3d(){
			Rect3d rect3d = new Rect3d() ;
			// The box is computed again from the triangles on every call.
			rect3d.expand( triPoint ) ;
			return rect3d ;
		}
		/**
		点数
		@return 点数
		*/
		int getCount(){
			// The count is the number of TriPoint entries and is summed in processSaveObj.
			return triPoint.length ;
		}
		/**
		@return 三角ポイント
		*/
		TriPoint[] getTriPoint(){
			return triPoint ;
		}
		/**
		IDを作成
		*/
		String getStringID(){
			//テクスチャのIDは、CityGMLファイル名_TIFファイル名(拡張子なし)
			String bodyGml = StringUtil.getBodyName( fileOpenGml.getName() ) ;
			// For example "abc.gml" and "tex1.tif" give the id "abc_tex1", which is the suffix of
			// the group and material names.
			String bodyTiff = StringUtil.getBodyName( fileOpenTif.getName() ) ;

			String name = bodyGml + "_" + bodyTiff ;

			return name ;
		}
		/**
		Object - mtllibのMap_Kdの名称
		*/
		String getMtlTextureName(){
			// Id plus the image extension; for "abc.gml" and "tex1.tif" this gives "abc_tex1.tif",
			// the same name that createTextureFileName produces.
			String extension = StringUtil.getExtension( fileOpenTif.getName() ) ;
			String body = getStringID() ;
			return body + "." + extension ;
		}


	}

}
