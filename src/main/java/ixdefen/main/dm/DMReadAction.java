package ixdefen.main.dm;

import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.JFileChooser;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileFilter;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMFormatException;
import ixdefen.file.dm.DMReader;
import ixdefen.file.dm.KIHFileFilter;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DMLoader;
import ixdefen.j3d.loader.DMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.LandReport;
import ixdefen.main.WelraTroAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;

/**
 * DMファイル（.dm .kih）を開き、3D表示と2D表示に出す。
 * 他のDMのアクションがDMファイルを読むときにも使う。
 */
public class DMReadAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME = "開く DM";

	/** 分類コードの表示色の設定ファイル */
	private static final String COLOR_TABLE = "DMColorTable.csv";
	/** 開いたフォルダを覚える種類 */
	private static final int LAST_FOLDER_TYPE = 110;

	private JFileChooser jFileChooser;
	/** 開くファイル */
	private File[] files;

	/**
	 * @param appMediator アプリケーションの仲介者
	 */
	public DMReadAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	//==========
	// 読み込み（他のアクションも使う）
	//==========
	/**
	 * DMファイルを読む。読めないときは報告して null
	 * @param file DMファイル
	 * @param appMediator アプリケーションの仲介者
	 * @return DMデータ
	 */
	public static DMData createDmData(File file, AppMediator appMediator) {
		LandReport landReport = appMediator.getLandReport();
		File colorTable = RunEnvironment.getSettingFile(COLOR_TABLE, null);
		try {
			return new DMReader().readDmFile0(file.getAbsolutePath(),
					(colorTable == null) ? null : colorTable.getAbsolutePath(),
					false, null, null, null, null, landReport, true, true, null);
		} catch (FileNotFoundException e) {
			landReport.report(4, file.getAbsolutePath() + " ファイルがありません");
		} catch (DMFormatException e) {
			landReport.report(4, e.getMessage());
		}
		return null;
	}

	/**
	 * DMファイルを全て読む。１つでも読めないときは null
	 * @param files DMファイル
	 * @param isReportOpen 読んだファイルを報告するとき true
	 * @param appMediator アプリケーションの仲介者
	 * @return DMデータ
	 */
	public static DMData[] createDmData(File[] files, boolean isReportOpen, AppMediator appMediator) {
		if (files == null || files.length == 0) {
			return null;
		}
		DMData[] dmData = new DMData[files.length];
		for (int ii = 0; ii < files.length; ii++) {
			dmData[ii] = createDmData(files[ii], appMediator);
			if (dmData[ii] == null) {
				return null;
			}
			if (isReportOpen) {
				appMediator.getLandReport().reportOpen(files[ii]);
			}
		}
		return dmData;
	}

	/**
	 * フォルダのDMファイル（.dm .kih）を全て読む
	 * @return DMファイルが無いか、１つでも読めないときは null
	 */
	public static DMData[] createDmDataFromFolder(File folder, boolean isReportOpen, AppMediator appMediator) {
		File[] files = DMFileUtil.listupDmFiles(folder, appMediator.getLandReport());
		return createDmData(files, isReportOpen, appMediator);
	}

	//==========
	// ダイアログ
	//==========
	@Override
	public boolean processDialog() {
		if (jFileChooser == null) {
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(menuName);
			jFileChooser.setMultiSelectionEnabled(true);
			jFileChooser.setFileFilter(new KIHFileFilter());
			jFileChooser.setFileFilter(new DMFileFilter());
			appMediator.updateCurrentDirectory(jFileChooser, LAST_FOLDER_TYPE);
		}
		if (jFileChooser.showOpenDialog(appMediator.getLandFrame()) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		files = jFileChooser.getSelectedFiles();
		if (files == null || files.length == 0) {
			return false;
		}
		appMediator.setDirectory(files[0], LAST_FOLDER_TYPE, null);
		return true;
	}

	/**
	 * 落としたファイルをそのまま開く
	 */
	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
		files = dragAndDropInfo.getSelectedFile();
		return files != null && files.length > 0;
	}

	/**
	 * ダイアログを出さずに開くファイルを決める
	 * @param file DMファイル、またはDMファイルのあるフォルダ
	 * @param reportable 報告先
	 */
	public void processDialogForBatch(File file, Reportable reportable) {
		if (file.isDirectory()) {
			files = DMFileUtil.listupDmFiles(file, reportable);
		} else {
			files = new File[] { file };
		}
	}

	//==========
	// 処理
	//==========
	@Override
	public boolean process00(CheckInfo info1, CheckInfo info2, Rect3d rect3d) {
		if (files == null) {
			landReport.report(4, "DMファイルが指定されていません");
			return true;
		}
		measureCountAll = files.length;
		int count = 0;
		for (int ii = 0; ii < files.length; ii++) {
			measureCountCurrent = ii;
			measureString0 = (ii + 1) + " / " + files.length + " " + files[ii].getName();
			landReport.report(3, files[ii].getAbsolutePath() + " リード…");
			DMData dmData = createDmData(files[ii], appMediator);
			if (dmData == null) {
				continue;
			}
			landReport.reportOpen(files[ii]);
			show(dmData, files[ii]);
			count++;
			appMediator.updateMemoryStatus();
			if (measureCanceled) {
				break;
			}
		}
		if (count > 0) {
			landReport.report(3, count + "個のDMファイルをリードしました");
		}
		return true;
	}

	/**
	 * DMデータを3D表示と2D表示に出し、仲介者に加える
	 */
	private void show(DMData dmData, File file) {
		TrunkScene trunkScene = appMediator.getTrunkScene();
		Point3d originalPosition = (trunkScene == null) ? null : trunkScene.getCenter();
		Rect3d rect3d = dmData.getBoundingBox();
		Rect2d sheetRect = dmData.getSheetRect();
		if (sheetRect != null && sheetRect.isValid()) {
			rect3d.expand(sheetRect);
		}
		DMScene dmScene = null;
		if (trunkScene != null) {
			trunkScene.addMapRectangle(rect3d, false);
			Vector3d offsetVector = trunkScene.getOffsetVector();
			dmScene = new DMLoader().load(dmData, offsetVector, appMediator.getElevation2D(),
					DMLoader.SHOW_3D_OPTION_WHOLE, true);
			trunkScene.addMapGroup(dmScene.getSceneGroup());
		}
		appMediator.addDmMediator(new DMMediator(dmData, dmScene, file));
		appMediator.update2DArea(originalPosition == null);
		if (originalPosition == null && trunkScene != null && trunkScene.getCenter() != null) {
			appMediator.updateRefCoord(trunkScene.getCenter(), 0, 0);
		}
	}
}
