/*
 * Opens CityGML files picked in a file chooser, whether from the menu or from a drop, and turns
 * their feature elements into JPGIS features that are then displayed. processDialog builds the
 * chooser and its accessory panel once and stores the last folder. process00 then passes control
 * down a chain: process02 logs the panel options; process03 builds the file list, can keep only
 * files whose sheet overlaps a square around a reference point, and loops over them. process04 to
 * process06 parse each file and collect its features, and process07 builds the geometry of each
 * element. jFileChooser and cityGmlOpen1Panel are shared by every step, so a dialog or batch call
 * must run before process00.
 */
package ixdefen.main.gml.city;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.vecmath.Point3d;

import ixdefen.file.gml.GMLFileFilter;
import ixdefen.file.gml.city.CityGmlFeature;
import ixdefen.file.gml.city.CityGmlFile;
import ixdefen.file.gml.city.CityGmlFileUtil;
import ixdefen.file.jpgis.JPGISAnnotation;
import ixdefen.file.jpgis.JPGISCodeTable;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISPoint;
import ixdefen.file.jpgis.JXSData;
import ixdefen.file.xml.XMLElementUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Polyline3sUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.jpgis.JPGISReadAction;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SheetUtil;
import ixdefen.util.SpacialRef;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.w3c.dom.Element;

/**
 ＜概要＞ CityGML DMを開くメニュー
*/
public class CityGmlOpen1Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	//
	// 1つめのメニュー用
	public static final String MENU_NAME_0 = "開く CityGML(.gml)DM";
	// 2つめのメニュー用
	public static final String MENU_NAME_1 = "開く CityGML(.gml)DM 1";
	// 3つめのメニュー用
	public static final String MENU_NAME_2 = "開く CityGML(.gml)DM 2";
	// 4つめのメニュー用
	public static final String MENU_NAME_3 = "開く CityGML(.gml)DM 3";
	//
	private static final String FILE_EXTENSION_GML = "gml";
	private static final int DECIMAL_PLACE_3 = 3; // 面積や長さの小数位
	//
	private JFileChooser jFileChooser;
	// 選択ファイルの着脱可能パネル
	private CityGmlOpen1Panel cityGmlOpen1Panel;
	//
	
	/**
	 コンストラクタ
	 @param menuName メニュー名
	 @param appMediator アプリ全体の仲介者
	*/
	public CityGmlOpen1Action(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}
	
	/**
	 ライセンス確認(処理なし)
	 */
	private void processCheckLicense() {}
	
	/**
	 メニューからのメニュー実行(オーバーライド)
	 */
	@Override
	public boolean processDialog() {
		// Passing null means no dropped files are preselected, so the menu path and the drop path
		// share one body.
		return processDialog(null);
	}
	
	/**
	 ドロップからのメニュー実行(オーバーライド)
	 */
	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
		processCheckLicense();
		//
		// ファイル選択ダイアログ作成
		createFileChooser(null);
		//
		if (dragAndDropInfo != null) {
			// ドロップされたファイルを選択状態にする
			File[] files = dragAndDropInfo.getSelectedFile();
			// When files are dropped, the first file's parent becomes the chooser's directory and
			// all dropped files are preselected, so the user only has to confirm.
			if ((files != null) && (files.length > 0)) {
				jFileChooser.setCurrentDirectory(files[0].getParentFile());
				jFileChooser.setSelectedFiles(files);
			}
		}
		//
		LandFrame landFrame = appMediator.getLandFrame();
		// Cancel, closing the window, or an error all give a result other than APPROVE_OPTION and
		// return false, so nothing is read.
		int showDialogResult = jFileChooser.showOpenDialog(landFrame);
		if (showDialogResult != JFileChooser.APPROVE_OPTION) {
			// ファイルが選択されていない場合
			return false;
		}
		// The single selected file is only used as a non-null check and to record the folder. The
		// full selection is read later by process03 through getSelectedFiles.
		File file = jFileChooser.getSelectedFile();
		if (file == null) {
			return false;
		}
		//
		// 選択ファイル着脱可能パネルiniファイル更新
		cityGmlOpen1Panel.updateIni(false, null);
		//
		// 最後のフォルダ更新
		LastFolder.setFolderName(file, getLastFolderID(), FILE_EXTENSION_GML);
		//
		return true;
	}
	
	/**
	 * バッチの途中での呼び出し
	 */
	public void processDialogForBatch(File batchFile, Reportable errorThrow) {
		// In the batch path the chooser is built but never shown; the panel state decides what
		// later runs will read.
		processCheckLicense();
		// ファイル選択ダイアログ作成
		createFileChooser(batchFile);
		cityGmlOpen1Panel.updateEnabled();
	}
	
	/**
	 * ファイル選択ダイアログ作成
	 */
	private void createFileChooser(File batchFile) {
		//
		// ファイル選択ダイアログ作成
		if (jFileChooser == null) {
			// The chooser and panel are created only on the first call and reused afterwards. A
			// batchFile passed on a later call therefore does not reach the panel.
			jFileChooser = new JFileChooser();
			// ダイアログタイトル
			jFileChooser.setDialogTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");
			// ファイル選択モード 0:ファイルのみ 1:ディレクトリのみ 2:両方
			jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			// 複数の選択有効
			jFileChooser.setMultiSelectionEnabled(true);
			// ファイルフィルター作成
			FileFilter fileFilter = new GMLFileFilter();
			jFileChooser.setFileFilter(fileFilter);
			// 前回カレントディレクトリ復元
			int lastFolderID = getLastFolderID();
			// The previous directory is restored with the same per-menu ID that processDialog
			// writes, keeping the four menus apart.
			LastFolder.updateCurrentDirectory(jFileChooser, lastFolderID);
			// クラス名取得
			String className = Util.getClassName();
			// 選択ファイル着脱可能パネル作成
			cityGmlOpen1Panel = new CityGmlOpen1Panel(menuName, className, batchFile, jFileChooser, appMediator);
			// On a tablet the panel is wrapped in AccessoryPanelForTablet instead of being set
			// directly as the accessory.
			if (RunEnvironment.isTablet()) {
				jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser, cityGmlOpen1Panel));
			} else {
				// アクセサリー設定
				jFileChooser.setAccessory(cityGmlOpen1Panel);
			}
			// パネル初期化
			cityGmlOpen1Panel.initialize();
		}
	}
	
	/**
	 メニュー名からIDを取得
	 @return ID
	 */
	private int getLastFolderID() {
		// Only an exact match of one of the four menu names gives 970 to 973. Any other name is
		// logged and falls back to 910, which makes that menu share a folder entry with whatever
		// else uses 910.
		if (menuName.compareTo(MENU_NAME_0) == 0) {
			return 970;
		} else if (menuName.compareTo(MENU_NAME_1) == 0) {
			return 971;
		} else if (menuName.compareTo(MENU_NAME_2) == 0) {
			return 972;
		} else if (menuName.compareTo(MENU_NAME_3) == 0) {
			return 973;
		} else {
			ErrorLog.println("CityGmlOpen1Action::getLastFolderID unknown");
			return 910;
		}
	}
	
	/**
	 処理の開始から ファイルリスト確定
	 @return 解析された場合true
	 */
	@Override
	public boolean process00(CheckInfo landCheckableInfo, CheckInfo landCheckableAllTree, Rect3d totalRect3d) {
		// The result is true even when no file was read, the filter emptied the list, or the run
		// was cancelled.
		process01(landCheckableInfo, landCheckableAllTree, totalRect3d);
		//
		// 処理をしたので、常にtrue
		return true;
	}
	
	/**
	 * 処理の開始から ファイルリスト確定
	 */
	private void process01(CheckInfo landCheckableInfo, CheckInfo landCheckableAllTree, Rect3d totalRect3d) {
		// ダイアログから情報取り出し
		process02(landCheckableInfo);
	}
	
	/**
	 * ダイアログから情報取り出し
	 */
	private void process02(CheckInfo landCheckableInfo) {
		//
		// 参照点を中心とする矩形
		boolean referencePoint = cityGmlOpen1Panel.isReferencePoint();
		// Level 3 is used here to echo option values and level 4 to report a problem with the
		// input.
		landReport.report(3, "参照点を中心とする矩形 = " + referencePoint);
		// If the square has a size of zero or less, or no reference point, the method returns
		// before process03. In that case no file is read at all, not just the filter skipped.
		if (referencePoint) {
			// 指定した参照点を中心とする矩形の幅と高さ
			double refPointRectSize = cityGmlOpen1Panel.getReferencePointSize();
			if (refPointRectSize <= 0) {
				landReport.report(4, "ダイアログで参照点からの矩形のサイズが指定されていません");
				return;
			}
			landReport.report(3, "参照点を中心とする矩形の幅と高さ = " + refPointRectSize);
			// 参照点を中心とする矩形の中心
			Point3d referencePointForRect = cityGmlOpen1Panel.getReferencePoint();
			if (referencePointForRect == null) {
				landReport.report(4, "ダイアログで参照点の座標がセットされていません");
				return;
			}
			// The y component is printed as survey X and the x component as survey Y. This matches
			// process07, where a point's x is passed as survey Y.
			landReport.report(3, "参照点を中心とする矩形の中心 測量X = " + referencePointForRect.y);
			landReport.report(3, "参照点を中心とする矩形の中心 測量Y = " + referencePointForRect.x);
			landReport.report(3, "参照点を中心とする矩形の中心 標高Z = " + referencePointForRect.z);
		}
		//
		// uro:is3d が 1 以外の場合の表示Z値
		boolean is3dNotTrue = cityGmlOpen1Panel.isIs3dNotTrue();
		landReport.report(3, "uro:is3d が 1  以外の場合の表示Z値 = " + is3dNotTrue);
		// displayZ is only logged here; process07 reads it again from the panel for each element.
		if (is3dNotTrue) {
			double displayZ = cityGmlOpen1Panel.getIs3dFalse();
			landReport.report(3, "uro:is3d が 1  以外の場合の表示Z値 = " + displayZ);
		}
		//
		// データを囲む矩形を表示する
		boolean areaBox = cityGmlOpen1Panel.isShowBox();
		landReport.report(3, "データを囲む矩形を表示する = " + areaBox);
		//
		// 複数面・線の地物をチェックリストにアップする
		boolean listupMultiPart = cityGmlOpen1Panel.isListupMultiPart();
		landReport.report(3, "ひとつの地物に複数面・線が記録されている場合、チェックリストにアップする = " + listupMultiPart);
		// 注記(E7)から変換した全角の地物を地物リストにアップする
		boolean listupAnnotationFullWidth = cityGmlOpen1Panel.isListupAnnotation();
		landReport.report(3, "注記(E7)から変換した地物について、全角の場合、「地物リスト」にリストアップする = " + listupAnnotationFullWidth);
		//
		// GML収集し、GML解析
		process03(landCheckableInfo);
	}
	
	/**
	 * GML収集し、GML解析
	 */
	private void process03(CheckInfo landCheckableInfo) {
		// The chooser allows files and directories. The list is reduced to .gml files, and a null
		// result ends the run without any report.
		File[] fileSelectedFiles = jFileChooser.getSelectedFiles();
		// 拡張子gmlのファイルを列挙
		File[] fileGmls = FileFileUtil.listupFileWithExtension0(fileSelectedFiles, FILE_EXTENSION_GML);
		if (fileGmls == null) {
			return;
		}
		// This starts as every .gml file and is replaced by the filtered list only when the
		// reference-point square is on.
		File[] fileOpenGmls = fileGmls;
		//
		// 指定した参照点を中心とする矩形
		if (cityGmlOpen1Panel.isReferencePoint()) {
			// 指定した参照点を中心とする矩形の幅と高さ
			double refPointRectSize = cityGmlOpen1Panel.getReferencePointSize();
			// 参照点を中心とする矩形の中心
			Point3d referencePointForRect = cityGmlOpen1Panel.getReferencePoint();
			// 矩形
			Rect2d refPointRectSizeRect2d = new Rect2d(
					referencePointForRect.x - refPointRectSize / 2,
					referencePointForRect.y - refPointRectSize / 2,
					referencePointForRect.x + refPointRectSize / 2,
					referencePointForRect.y + refPointRectSize / 2);
			// 矩形と重なるファイルを抽出
			ArrayList<File> arrayListFileGml = new ArrayList<File>(fileGmls.length);
			// The square extends size/2 on each side of the point. For example, centre (1000,
			// 2000) with size 500 gives x 750 to 1250 and y 1750 to 2250. A file is kept when the
			// sheet for its name prefix intersects this square.
			for (int fileGmlPos = 0; fileGmlPos < fileGmls.length; fileGmlPos++) {
				String nameFileOpenGml = fileGmls[fileGmlPos].getName();
				// The prefix is the text before the first underscore, for example "abc" from
				// "abc_x.gml". indexOf gives -1 when there is no underscore and 0 for a leading
				// underscore; the <= 0 test skips both with a warning.
				int underLinePos = nameFileOpenGml.indexOf('_');
				if (underLinePos <= 0) {
					// ファイルのPathNameを付けた警告を表示する
					landReport.report(4, fileGmls[fileGmlPos].getAbsolutePath() + " ファイル名から図郭の範囲で、ファイル名にアンダーバーがありません");
					continue;
				}
				// ファイル名先頭のメッシュコード
				String mesh3Code = nameFileOpenGml.substring(0, underLinePos);
				// メッシュ名から図郭の範囲
				Rect2d meshRect2dMultiple = SheetUtil.getSheetRectMultiple(mesh3Code);
				// A prefix that SheetUtil cannot turn into a sheet rectangle is skipped with a
				// warning rather than kept.
				if (meshRect2dMultiple == null) {
					landReport.report(4, fileGmls[fileGmlPos].getAbsolutePath() + " ファイル名から図郭の範囲が特定できません");
					continue;
				}
				// 図郭の範囲と矩形が重なる場合
				boolean intersect = meshRect2dMultiple.isIntersect(refPointRectSizeRect2d);
				if (intersect) {
					// リストに追加
					arrayListFileGml.add(fileGmls[fileGmlPos]);
				}
			}
			// If no file overlaps the square, the run stops here, before any reading or redrawing.
			if (arrayListFileGml.isEmpty()) {
				landReport.report(4, "ダイアログで指定された矩形範囲と重なる.gmlがありません");
				return;
			}
			fileOpenGmls = FileFileUtil.systemArraycopy(arrayListFileGml);
		}
		//
		// ループ準備
		Rect3d rect3dAll = appMediator.getTotalDataBox();
		int readJpgisCount = 0;
		// Progress uses a zero-based current index and a one-based label. For example, the second
		// of five files shows "2 / 5 name".
		measureCountAll = fileOpenGmls.length;
		for (int fileOpenGmlPos = 0; fileOpenGmlPos < fileOpenGmls.length; fileOpenGmlPos++) {
			measureCountCurrent = fileOpenGmlPos;
			measureString0 = (fileOpenGmlPos + 1) + " / " + fileOpenGmls.length + " " + fileOpenGmls[fileOpenGmlPos].getName();
			if (process04(fileOpenGmls[fileOpenGmlPos], landCheckableInfo)) {
				readJpgisCount++;
			}
			// キャンセルなら終了
			if (measureCanceled) {
				return;
			}
			// ログ表示を確実に行う
			appMediator.showReportLastRow();
		}
		// 2D全体範囲
		boolean allShow = (rect3dAll == null) ? true : false;
		// draw2D is still called when the area was not updated, so new data always appears.
		if (!appMediator.update2DArea(allShow)) {
			// 範囲が更新されなかった場合も再描画
			appMediator.draw2D();
		}
		//
		// 参照座標を全体の中心に更新
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene != null) {
			// The 3D reference is moved to the scene centre only on the first load and only when
			// the scene reports a centre.
			if (rect3dAll == null) {
				Point3d totalCenter = trunkScene.getCenter();
				if (totalCenter != null) {
					appMediator.updateRefCoord(totalCenter, 0, 0);
				}
			}
		}
		//
		// 二次元図
		int[] show2DMoveViewToPos = new int[] {0, 1};
		boolean show2DMoveViewToEnabled = false;
		for (int i2DPos = 0; i2DPos < show2DMoveViewToPos.length; i2DPos++) {
			if (appMediator.hasMap2DPanel(show2DMoveViewToPos[i2DPos])) {
				show2DMoveViewToEnabled = true;
				break;
			}
		}
		if (show2DMoveViewToEnabled) {
			JPGISData[] jpgisDatas = appMediator.getJpgisDataArray();
			if ((jpgisDatas != null) && (jpgisDatas.length > 0)) {
				Rect2d rect2dAll = new Rect2d();
				// The extent joins the bounding boxes of every loaded JPGISData, not only the
				// files read in this run.
				for (int jpgisCurrentPos = 0; jpgisCurrentPos < jpgisDatas.length; jpgisCurrentPos++) {
					Rect3d boundingBox = jpgisDatas[jpgisCurrentPos].getBoundingBox();
					if (boundingBox != null) {
						rect2dAll.expand(boundingBox);
					}
				}
				if (rect2dAll.isValid()) {
					for (int i2DPos = 0; i2DPos < show2DMoveViewToPos.length; i2DPos++) {
						if (appMediator.hasMap2DPanel(show2DMoveViewToPos[i2DPos])) {
							Point3d existRefPoint = appMediator.getReferencePoint(show2DMoveViewToPos[i2DPos]);
							// An existing map reference point is kept. Only a panel without one
							// gets the data centre; for example, x 0 to 100 and y 0 to 40 give
							// (50, 20).
							if (existRefPoint == null) {
								// 地図参照点が無いので、データ範囲の中心を参照点にする
								double centerX = (rect2dAll.minX + rect2dAll.maxX) / 2;
								double centerY = (rect2dAll.minY + rect2dAll.maxY) / 2;
								Point3d center = new Point3d(centerX, centerY, -999.0);
								appMediator.updateRefCoord(center, 0, show2DMoveViewToPos[i2DPos]);
							}
						}
					}
				}
				// The draw runs whenever data exists, even if the joined rectangle was not valid.
				appMediator.updateDraw();
				// 再描画
				appMediator.draw2D();
			}
		}
		//
		landReport.report(3, "リードし表示したファイル数 = " + Fmt.insertComma(readJpgisCount) + " / " + Fmt.insertComma(fileGmls.length));
	}
	
	/**
	 * GMLファイル読み込み
	 */
	private boolean process04(File fileOpenGml, CheckInfo landCheckableInfo) {
		// If no CityGmlFile is created for the file, it counts as not read.
		CityGmlFile cityGmlFile = CityGmlFileUtil.createCityGmlFile(fileOpenGml, 0, landReport);
		if (cityGmlFile == null) {
			return false;
		}
		boolean isRead = false;
		if (process05(fileOpenGml, cityGmlFile, landCheckableInfo)) {
			isRead = true;
		}
		return isRead;
	}
	
	/**
	 * 地物要素の収集
	 */
	private boolean process05(File fileOpenGml, CityGmlFile cityGmlFile, CheckInfo landCheckableInfo) {
		// Files whose coordinates are decimal latitude and longitude are rejected with a warning.
		if (cityGmlFile.isCoordBl()) {
			// 座標は十進緯度経度です
			landReport.report(4, fileOpenGml.getAbsolutePath() + " 座標は十進緯度経度です");
			return false;
		}
		// 収集する地物要素のローカル名
		String rootElementStandardTagName = null;
		// The elements are collected one name at a time in this order, so features end up grouped
		// by element type rather than in document order.
		String rootElementStandardTagNameIn[] = {
				"Administration",
				"Annotation",
				"BreaklineRelief",
				"Bridge",
				"Building",
				"CityFurniture",
				"CityObjectGroup",
				"LandUse",
				"MassPointRelief",
				"OtherConstruction",
				"PlantCover",
				"Railway",
				"Road",
				"Track",
				"Tunnel",
				"Vegetation",
				"WaterBody",
				};
		ArrayList<Element> arrayListElement = new ArrayList<Element>();
		for (int rootElementStandardTagNameInPos = 0; rootElementStandardTagNameInPos < rootElementStandardTagNameIn.length; rootElementStandardTagNameInPos++) {
			rootElementStandardTagName = rootElementStandardTagNameIn[rootElementStandardTagNameInPos];
			Element[] rootElementStandardTagNameElements = cityGmlFile.getElementByLocalName(
					rootElementStandardTagName, 4);
			if (rootElementStandardTagNameElements != null) {
				for (int rootElementStandardTagNameElementPos = 0; rootElementStandardTagNameElementPos < rootElementStandardTagNameElements.length; rootElementStandardTagNameElementPos++) {
					arrayListElement.add(rootElementStandardTagNameElements[rootElementStandardTagNameElementPos]);
				}
			}
		}
		// An empty result is written only through Chk and not to the report, and the file counts
		// as not read.
		if (arrayListElement.isEmpty()) {
			// chk扱い
			Chk.wrt("CityGmlOpen1Action::process05 arrayListElement is empty for fileOpenGml = "
					+ fileOpenGml.getAbsolutePath());
			return false;
		}
		Element[] arrayElement = XMLElementUtil.systemArraycopy(arrayListElement);
		return process06(fileOpenGml, cityGmlFile, arrayElement, landCheckableInfo);
	}
	
	/**
	 * 地物要素からデータ作成
	 */
	private boolean process06(File fileOpenGml, CityGmlFile cityGmlFile, Element[] elements, CheckInfo landCheckableInfo) {
		// Each file gets its own JPGISData with no schema data and no index map, and with a fresh
		// code table and spatial reference.
		JXSData jxsData = null;
		JPGISCodeTable jpgisCodeTable = new JPGISCodeTable();
		HashMap hashMap = null;
		SpacialRef spacialRef = new SpacialRef();
		JPGISData jpgisData = new JPGISData(fileOpenGml.getAbsolutePath(), fileOpenGml.getName(), jxsData, jpgisCodeTable, hashMap, spacialRef);
		boolean hasGeometry = false;
		// Every element is processed even after one fails. hasGeometry becomes true if at least
		// one feature was added.
		for (int elementPos = 0; elementPos < elements.length; elementPos++) {
			
			if (process07(fileOpenGml, cityGmlFile, elements[elementPos], jpgisData, landCheckableInfo)) {
				hasGeometry = true;
			}
		}
		// Display happens only when at least one feature has geometry.
		if (hasGeometry) {
			// 読み込んだデータを表示
			JPGISReadAction.process5(jpgisData, cityGmlOpen1Panel.isShowBox(), true, appMediator);
		}
		// An annotation is listed only if its string is non-empty and StringUtil.isFullString
		// accepts it. Each one is tagged with the file name.
		if (cityGmlOpen1Panel.isListupAnnotation()) {
			// 全角の注記を地物リストに追加
			JPGISAnnotation[] jpgisAnnotations = jpgisData.getAnnotationArray();
			if (jpgisAnnotations != null) {
				for (int annotationPos = 0; annotationPos < jpgisAnnotations.length; annotationPos ++) {
					String annotationString = jpgisAnnotations[annotationPos].getAnnotationString();
					if (annotationString != null) {
						int length = annotationString.length();
						if (length > 0) {
							if (StringUtil.isFullString(annotationString)) {
								Point3d annotationPosition = jpgisAnnotations[annotationPos].createReferPoint();
								appMediator.addAnnotation(annotationPosition, annotationString, fileOpenGml.getName(), 0, jpgisAnnotations[annotationPos]);
							}
						}
					}
				}
			}
		}
		return hasGeometry;
	}
	
	/**
	 * 地物要素1つからフィーチャー作成
	 */
	private boolean process07(File fileOpenGml, CityGmlFile cityGmlFile, Element element, JPGISData jpgisData, CheckInfo landCheckableInfo) {
		// The local name is used as both the feature name and its type.
		String tagName = XMLUtil.getLocalName(element);
		String elementType = tagName;
		// DOM getAttribute returns an empty string for a missing attribute, so elementId and uuid
		// are never null.
		String elementId = element.getAttribute("gml:id");
		String uuid = element.getAttribute("uuid");
		JPGISFeature jpgisFeature = new JPGISFeature(tagName, elementType, elementId, uuid, jpgisData);
		JXSData jxsData = null;
		HashMap indexHashMap = null;
		// No schema or index map is available here, so null is passed for both.
		jpgisFeature.setJpgisAttribute0(element, jxsData, indexHashMap, false);
		jpgisFeature.setElementInfo(element, jxsData, indexHashMap, null, false);
		// 座標を集める
		CityGmlFeature cityGmlFeature = new CityGmlFeature(element);
		// 座標を取り出すタグ名
		String[] tagNames = new String[] {
				"breaklines",
				"lod0anchorPoint",
				"lod0Geometry",
				"lod0MultiCurve",
				"lod0Network",
				"lod0RoofEdge",
				"lod1MultiSurface",
				"ReliefFeature",
				"reliefPoints",
				"ridgeOrValleyLines",
				};
		String namespace = null;
		boolean isPolygon = false;
		HashMap hashMap = null;
		ArrayList arrayList = null;
		// is3dが1以外ならZ値を置き換える
		boolean isZero = false;
		double zZero = 0.0;
		if (cityGmlOpen1Panel.isIs3dNotTrue()) {
			isZero = true;
			Element is3dElement = XMLUtil.searchFirstElementNest(element, "is3d");
			if (is3dElement != null) {
				String is3d = XMLUtil.getTextString(is3dElement);
				if (is3d != null) {
					if (is3d.compareToIgnoreCase("1") == 0) {
						isZero = false;
					}
				}
			}
			if (isZero) {
				zZero = cityGmlOpen1Panel.getIs3dFalse();
			}
		}
		// Polygon outlines and lines go into this one list, which becomes a single curve for the
		// feature.
		ArrayList listPolygonOrPolyline = new ArrayList();
		// 面があればfalse
		boolean isLine = true;
		// 面を読み込み
		PolygonOutside[] polygonOutsides = cityGmlFeature.getPolygonOutside(tagNames, namespace, isPolygon, 0, hashMap, arrayList);
		if (polygonOutsides != null) {
			for (int outsidePos = 0; outsidePos < polygonOutsides.length; outsidePos++) {
				Polyline3d[] polyline3ds = polygonOutsides[outsidePos].getPolyline3dAll();
				if (isZero) {
					Polyline3dUtil.setZ(polyline3ds, zZero);
				}
				isLine = false;
				for (int arrayCurrentPos = 0; arrayCurrentPos < polyline3ds.length; arrayCurrentPos++) {
					listPolygonOrPolyline.add(polyline3ds[arrayCurrentPos]);
				}
			}
		}
		// 線を読み込み
		Polyline3s[] polyline3Array = cityGmlFeature.getPolyline3s(tagNames, isPolygon,
				0);
		if (polyline3Array != null) {
			if (isZero) {
				Polyline3sUtil.setZ(polyline3Array, zZero);
			}
			for (int i = 0; i < polyline3Array.length; i ++) {
				listPolygonOrPolyline.add(polyline3Array[i]);
			}
		}
		if (listPolygonOrPolyline.isEmpty() == false) {
			Polyline3d[] polyline3ds = Polyline3dUtil.systemArraycopy(listPolygonOrPolyline);
			// One JPGISCurve holds every part of the feature, whether those parts are polygons or
			// lines.
			JPGISCurve jpgisCurve = new JPGISCurve(isLine, polyline3ds, true, false, jpgisFeature);
			jpgisFeature.addGeom(jpgisCurve);
			// Only features with two or more parts are listed, and only when the option is on.
			// consecutiveChecked is incremented once per feature, so all parts of one feature
			// share the same number.
			if ((polyline3ds.length >= 2) && cityGmlOpen1Panel.isListupMultiPart()) {
				// リストに結果表示する
				consecutiveChecked++;
				String name = fileOpenGml.getName();
				// IDテキスト
				String labelText = name + " " + tagName + " " + elementId;
				for (int polyline3dsPos = 0; polyline3dsPos < polyline3ds.length; polyline3dsPos ++) {
					int arraySizeElement = polyline3ds[polyline3dsPos].size();
					boolean arrayClosedElement = polyline3ds[polyline3dsPos].isClosed();
					String areaOrLengthText = null;
					String vertexCountCurrent = " 頂点数 = " + arraySizeElement;
					// A closed part reports its 2D area and an open part its 2D length, each with
					// 3 decimals. A label might read " 1 / 3 name Building id 頂点数 = 5 閉じている 面積
					// 12.345㎡".
					if (arrayClosedElement) {
						double sizeOrArea2D = polyline3ds[polyline3dsPos].getArea2D();
						areaOrLengthText = vertexCountCurrent + " 閉じている 面積 " + Fmt.fmt(sizeOrArea2D, DECIMAL_PLACE_3) + "㎡";
					} else {
						double sizeOrArea2D = polyline3ds[polyline3dsPos].getLength2D();
						areaOrLengthText = vertexCountCurrent + " 開いている 長さ " + Fmt.fmt(sizeOrArea2D, DECIMAL_PLACE_3) + "m";
					}
					// チェックリスト用の複製
					Polyline3d meterPolylineClone = (Polyline3d)polyline3ds[polyline3dsPos].clone();
					// 先頭点
					Point3d firstPoint = polyline3ds[polyline3dsPos].getFirstPoint();
					landCheckableInfo.addInfo(consecutiveChecked, " " + (polyline3dsPos + 1) + " / " + polyline3ds.length + " " + labelText + areaOrLengthText, jpgisCurve, firstPoint, meterPolylineClone);
				}
			}
		}
		Point3s[] point3s = cityGmlFeature.getPoint3s(tagNames, false, 0);
		if (point3s != null) {
			// 注記の文字列
			String labelText = null;
			// Any tag containing "Annotation" is first searched for a nested label. If none is
			// found, a nested DmAnnotation is searched for its label, whatever the tag.
			if (tagName.indexOf("Annotation") >= 0) {
				Element labelElement = XMLUtil.searchFirstElementNest(element, "label");
				if (labelElement != null) {
					labelText = XMLUtil.getTextString(labelElement);
				}
			}
			if (labelText == null) {
				Element dmAnnotationElement = XMLUtil.searchFirstElementNest(element,
						"DmAnnotation");
				if (dmAnnotationElement != null) {
					// 配下のlabelを取得
					Element labelElement = XMLUtil.searchFirstElementNest(dmAnnotationElement, "label");
					if (labelElement != null) {
						labelText = XMLUtil.getTextString(labelElement);
					}
				}
			}
			// With a non-empty label, every point becomes an annotation with that same text;
			// otherwise every point becomes a plain point. Z is replaced by zZero when isZero is
			// set.
			if ((labelText != null) && (labelText.length() > 0)) {
				// 文字列があれば注記
				for (int point3sPos = 0; point3sPos < point3s.length; point3sPos++) {
					// The point's x is passed as survey Y and y as survey X, the same order used
					// for plain points below.
					JPGISAnnotation jpgisAnnotation = new JPGISAnnotation(point3s[point3sPos].x, // 測量Y
							point3s[point3sPos].y, // 測量X
							((isZero) == false) ? point3s[point3sPos].z : zZero, // 標高Z
							0, labelText, tagName, null, true, false, jpgisFeature);
					jpgisFeature.addGeom(jpgisAnnotation);
				}
			} else {
				// 文字列がなければ点
				for (int point3sPos = 0; point3sPos < point3s.length; point3sPos++) {
					JPGISPoint jpgisPoint =
							new JPGISPoint(point3s[point3sPos].x, point3s[point3sPos].y,
									((isZero) == false) ? point3s[point3sPos].z : zZero, true, false, jpgisFeature);
					jpgisFeature.addGeom(jpgisPoint);
				}
			}
		}
		// The feature joins the data only if it has live geometry. Otherwise it is logged through
		// Chk, reported at level 6, and false is returned.
		if (jpgisFeature.hasAliveGeom()) {
			// データに地物を追加
			jpgisData.addFeature(jpgisFeature);
			return true;
		}
		Chk.wrt("CityGmlOpen1Action::process07 not geometry fileOpenGml = " + fileOpenGml.getName()
			+ " id = " + elementId);
		landReport.report(6, " " +fileOpenGml.getAbsolutePath() + " id = " + elementId + " 図形(幾何オブジェクト)が特定できません");
		return false;
	}
}
