package ixdefen.main.shp;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPFileFilter;
import ixdefen.file.shp.SHPIniUtil;
import ixdefen.file.shp.SHPReader;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.SHPLoader;
import ixdefen.j3d.loader.SHPScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataProcess;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.LandReport;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.SwingUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * シェープファイル（.shp と .dbf）を開き、2D・3D表示とデータツリーに出す。
 * 他の処理が作ったシェープのデータを表示する {@link #process5} と、処理のために
 * シェープファイルを読む {@link #readShpFile(File, AppMediator)} も持つ。
 */
public class SHPReadAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	public static final String MENU_NAME = "開く シェープファイル(.shp)";

	/** 表示の種類: ファイルから読んだデータ */
	public static final int TOOL_MODE_READ = 0;
	/** 表示の種類: 他の処理が作った（保存していない）データ */
	public static final int TOOL_MODE_CREATED = 8;

	/** 最後に使ったフォルダの種類 */
	private static final int LAST_FOLDER_TYPE = 200;

	private JFileChooser jFileChooser = null;
	private SHPReadPanel shpReadPanel = null;
	/** 開くファイル */
	private File[] files = null;

	public SHPReadAction(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}

	public SHPReadAction(AppMediator appMediator) {
		this(MENU_NAME, appMediator);
	}

	//==========
	// ダイアログ
	//==========
	/** パネルが無ければ作る */
	private void createPanel() {
		if (jFileChooser != null) {
			return;
		}
		jFileChooser = new JFileChooser();
		jFileChooser.setDialogTitle(menuName);
		jFileChooser.setMultiSelectionEnabled(true);
		jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		jFileChooser.setFileFilter(new SHPFileFilter());
		SwingUtil.increaseFileChooserHeight(jFileChooser);
		appMediator.updateCurrentDirectory(jFileChooser, LAST_FOLDER_TYPE);
		shpReadPanel = new SHPReadPanel(menuName, getClass().getName(), null, jFileChooser, landReport);
		jFileChooser.setAccessory(shpReadPanel);
	}

	@Override
	public boolean processDialog() {
		createPanel();
		landReport.report(3, menuName);
		landReport.report(3, "シェープファイル(.shp)あるいはフォルダを選択してください");
		appMediator.popReportPanel();
		if (jFileChooser.showOpenDialog(appMediator.getLandFrame()) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		files = jFileChooser.getSelectedFiles();
		if (files == null || files.length == 0) {
			return false;
		}
		shpReadPanel.updateIni(false, null);
		appMediator.setDirectory(files[0], LAST_FOLDER_TYPE, null);
		return true;
	}

	/**
	 * 落としたファイルを、パネルの設定（ini）で開く
	 */
	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
		createPanel();
		files = dragAndDropInfo.getSelectedFile();
		return files != null && files.length > 0;
	}

	/**
	 * ダイアログを出さずに、ini ファイルのパネルの設定で開くファイルを決める
	 * @param file .shp ファイル、またはそのあるフォルダ
	 * @param iniFile パネルの設定 (null ならば標準のファイル)
	 */
	public void processDialogForBatch(File file, File iniFile) {
		createPanel();
		shpReadPanel.updateIni(true, iniFile);
		files = new File[] { file };
	}

	//==========
	// 処理
	//==========
	@Override
	public boolean process00(CheckInfo info1, CheckInfo info2, Rect3d rect3d) {
		if (files == null) {
			landReport.report(4, "シェープファイルが指定されていません");
			return true;
		}
		Rect3d totalDataBox = appMediator.getTotalDataBox();
		ArrayList<File> list = new ArrayList<File>();
		for (File file : files) {
			if (file.isDirectory()) {
				File[] shpFiles = SHPUtil.listupShpFiles(file, landReport);
				if (shpFiles != null) {
					for (File shpFile : shpFiles) {
						list.add(shpFile);
					}
				}
			} else {
				list.add(file);
			}
		}
		int count = 0;
		measureCountAll = list.size();
		for (int ii = 0; ii < list.size() && !measureCanceled; ii++) {
			measureCountCurrent = ii;
			measureString0 = (ii + 1) + " / " + list.size() + " " + list.get(ii).getName();
			if (process01(list.get(ii), info1)) {
				count++;
			}
			landReport.report(3, " ");
		}
		if (!appMediator.update2DArea(totalDataBox == null)) {
			appMediator.draw2D();
		}
		if (count > 0) {
			appMediator.updateShpFileTablePanel();
			landReport.report(3, count + "個のシェープファイルをリードしました");
		} else {
			landReport.report(4, "シェープファイルをリードできませんでした");
		}
		return true;
	}

	/**
	 * 1つのシェープファイルを読んで表示する
	 */
	private boolean process01(File file, CheckInfo checkInfo) {
		SHPReader shpReader = new SHPReader();
		SHPData shpData = shpReader.readShpFile(file.getAbsolutePath(), file.getName(),
				shpReadPanel.getElevationNames(), null, landReport, true, appMediator.getLandFrame());
		if (shpReader.isCanceled()) {
			measureCanceled = true;
			return false;
		}
		if (shpData == null) {
			return false;
		}
		landReport.reportOpen(file, "レコード数=" + Fmt.insertComma(shpData.getRecordCountAlive()));
		shpData.setEditable();
		if (shpReadPanel.isTransformToXy()) {
			processTransformToXy(shpData);
		}
		SHPIniUtil.openFrom(shpData, landReport);
		return process5(shpData, TOOL_MODE_READ, file.getName(), menuName, 0f, null, shpReadPanel.isShowBox(),
				checkInfo, shpReadPanel, appMediator, false) != null;
	}

	/**
	 * 経緯度らしいデータは、座標系を尋ねて平面直角座標系に変換する
	 */
	private void processTransformToXy(SHPData shpData) {
		Rect3d box = shpData.getBoundingBox();
		if (!box.isValidXY() || !DecimalLatitudeAndLongitude.mayBeBl(box.minX, box.minY, box.maxX, box.maxY)) {
			return;
		}
		SHPReadDialog shpReadDialog = new SHPReadDialog(menuName);
		shpReadDialog.initialize(shpData.getFileName() + " の座標は経緯度のようです。\n"
				+ "平面直角座標系に変換します。座標系を選んでください。");
		shpReadDialog.pack();
		shpReadDialog.setLocationToCenter(appMediator.getLandFrame());
		shpReadDialog.setVisible(true);
		if (!shpReadDialog.isOK()) {
			return;
		}
		int zone = shpReadDialog.getCoordNumber();
		landReport.report(3, shpData.getFileName() + " 平面直角座標系 " + zone + " に変換");
		if (!shpData.transformBL2XY(!shpReadDialog.isJGD20xx(), zone)) {
			landReport.report(4, shpData.getFileName() + " 平面直角座標系に変換できない点があります");
		}
	}

	/**
	 * シェープファイルを処理のために読む。レコードは編集できる
	 * @param file .shp ファイル
	 * @param appMediator アプリケーションの仲介者
	 * @return データ、読めないか中止したときは null
	 */
	public static SHPData readShpFile(File file, AppMediator appMediator) {
		LandReport landReport = appMediator.getLandReport();
		if (!file.isFile()) {
			landReport.report(4, file.getAbsolutePath() + " ファイルがありません");
			return null;
		}
		SHPReader shpReader = new SHPReader();
		SHPData shpData = shpReader.readShpFile(file.getAbsolutePath(), file.getName(), null, null, landReport,
				false, appMediator.getLandFrame());
		if (shpReader.isCanceled() || shpData == null) {
			return null;
		}
		shpData.setEditable();
		landReport.reportOpen(file, shpData.getShapeTypeName(true) + " レコード数="
				+ Fmt.insertComma(shpData.getRecordCountAlive()));
		return shpData;
	}

	/**
	 * シェープのデータを3D表示、2D表示、データツリーに出す
	 * @param shpData データ
	 * @param toolMode {@link #TOOL_MODE_READ} か、保存していないデータの {@link #TOOL_MODE_CREATED}
	 * @param fileName データツリーに出す名前
	 * @param menuName メニュー名
	 * @param pointSize 点の大きさ (0 以下ならばデータのまま)
	 * @param color 色 (null ならばデータのまま)
	 * @param showBox データを囲む矩形を表示するか
	 * @param checkInfo レコードの属性の一覧を加える先 (null ならば加えない)
	 * @param shpReadPanel 一覧の設定 (null ならば一覧に出さない)
	 * @param appMediator アプリケーションの仲介者
	 * @param isUpdate 同じファイルのデータを開いていれば、それと置き換えるか
	 * @return シェープファイルの仲介者、メモリが足りなければ null
	 */
	public static SHPMediator process5(SHPData shpData, int toolMode, String fileName, String menuName,
			float pointSize, Color color, boolean showBox, CheckInfo checkInfo, SHPReadPanel shpReadPanel,
			AppMediator appMediator, boolean isUpdate) {
		LandReport landReport = appMediator.getLandReport();
		if (isUpdate) {
			for (SHPMediator opened : new ArrayList<SHPMediator>(appMediator.getShpMediatorList())) {
				if (shpData.getFullName() != null && shpData.getFullName().equals(opened.getShpData().getFullName())) {
					appMediator.removeShpMediator(opened);
				}
			}
		}
		if (color != null) {
			shpData.setColor2D(color);
		}
		if (pointSize > 0f) {
			shpData.setPointSize(pointSize);
		}
		shpData.initColor();
		shpData.initializeColorByColor();
		shpData.setShow3D(true);

		SHPScene shpScene = null;
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene != null) {
			Rect3d dataBox = shpData.getBoundingBox();
			if (!dataBox.isValidZ()) {
				dataBox.minZ = -999.0;
				dataBox.maxZ = -999.0;
			}
			if (dataBox.isValidXY()) {
				trunkScene.addMapRectangle(dataBox, false);
			}
			Vector3d offsetVector = trunkScene.getOffsetVector();
			try {
				shpScene = new SHPLoader().load(shpData, showBox, offsetVector, appMediator.getElevation2D(), true);
				if (color != null) {
					shpScene.setColor3f(new Color3f(color));
				}
				trunkScene.addMapGroup(shpScene.getSceneGroup());
			} catch (OutOfMemoryError ex) {
				System.gc();
				landReport.report(4, "メモリ不足で処理を中断しました");
				landReport.report(2, null);
				appMediator.showWarningDialog("メモリ不足で処理を中断しました");
				return null;
			}
		}
		SHPMediator shpMediator = new SHPMediator(shpData, shpScene, appMediator);
		appMediator.addShpMediator(shpMediator);
		appMediator.getDataManager().addShpNode(fileName, shpMediator, pointSize, showBox,
				toolMode == TOOL_MODE_CREATED);

		if (checkInfo != null && shpReadPanel != null && shpReadPanel.isListAttribute()) {
			processListAttribute(shpData, shpReadPanel.getAttributeName(), shpReadPanel.getListCount(), checkInfo,
					landReport);
		}
		if (trunkScene != null && shpData.hasAliveShape() && !DataProcess.hasMapData(appMediator)) {
			appMediator.updateRefCoord(trunkScene.getCenter(), 0, 0);
		}
		return shpMediator;
	}

	/**
	 * 生きているレコードの属性をチェックの一覧に加える。レコードが多すぎるときは加えない
	 */
	private static void processListAttribute(SHPData shpData, String attributeName, int listCount,
			CheckInfo checkInfo, Reportable reportable) {
		SHPRecord[] records = shpData.getRecordArrayAlive();
		if (records == null) {
			return;
		}
		if (records.length > listCount) {
			reportable.report(3, shpData.getFileName() + " レコード数=" + Fmt.insertComma(records.length)
					+ "が" + Fmt.insertComma(listCount) + "を超えるので、属性を一覧に出しません");
			return;
		}
		for (int ii = 0; ii < records.length; ii++) {
			String message;
			if (attributeName != null) {
				String value = records[ii].getAttributeString(attributeName);
				message = attributeName + "=" + ((value == null) ? "" : value);
			} else {
				message = records[ii].getAttributeMessage();
			}
			SHPElem elem = records[ii].getFirstAliveElem();
			Point3d point = elem.getReferPoint();
			checkInfo.addInfo(ii + 1, shpData.getFileName() + " (" + (ii + 1) + ") " + message, elem, point);
		}
	}
}
