package ixdefen.main.rnd;

import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.file.rnd.RNDData;
import ixdefen.file.rnd.RNDFileFilter;
import ixdefen.file.rnd.RNDPoint;
import ixdefen.file.rnd.RNDReadUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.main.shp.SHPReadPanel;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * RND(.rnd) の点を、点名と旗を属性とする PointZ のシェープのデータにして表示する
 * （ドラッグ・アンド・ドロップの「開く RND(.rnd)shp」）
 */
public class RNDOpenToShp0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME_0 = "開く RND(.rnd)shp";

	/** 最後に使ったフォルダの種類 */
	private static final int LAST_FOLDER_TYPE = 1040;

	/** フィールド名 */
	static final String FIELD_NAME_NAME = "NAME";
	static final String FIELD_NAME_USE = "USE";
	static final String FIELD_NAME_INSIDE = "INSIDE";
	static final String FIELD_NAME_DRAW = "DRAW";

	private JFileChooser jFileChooser = null;
	private SHPReadPanel shpReadPanel = null;

	public RNDOpenToShp0Action(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}

	@Override
	public boolean processDialog() {
		return processDialog(null);
	}

	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
		createFileChooser(null);
		if (dragAndDropInfo != null && dragAndDropInfo.getSelectedFile() != null
				&& dragAndDropInfo.getSelectedFile().length > 0) {
			jFileChooser.setCurrentDirectory(dragAndDropInfo.getSelectedFile()[0].getParentFile());
			jFileChooser.setSelectedFiles(dragAndDropInfo.getSelectedFile());
		}
		if (jFileChooser.showOpenDialog(appMediator.getLandFrame()) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		File file = jFileChooser.getSelectedFile();
		if (file == null) {
			return false;
		}
		shpReadPanel.updateIni(false, null);
		appMediator.setDirectory(file, LAST_FOLDER_TYPE, null);
		return true;
	}

	/**
	 * バッチ処理用。ini ファイルの選択したファイルとパネルの設定を読む
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		createFileChooser(iniFile);
	}

	private void createFileChooser(File iniFile) {
		if (jFileChooser != null) {
			return;
		}
		jFileChooser = new JFileChooser();
		jFileChooser.setDialogTitle(menuName);
		jFileChooser.setFileFilter(new RNDFileFilter());
		jFileChooser.setMultiSelectionEnabled(true);
		appMediator.updateCurrentDirectory(jFileChooser, LAST_FOLDER_TYPE);
		shpReadPanel = new SHPReadPanel(menuName, Util.getClassName(), iniFile, jFileChooser, landReport);
		jFileChooser.setAccessory(shpReadPanel);
	}

	@Override
	public boolean process00(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rect3d) {
		File[] files = jFileChooser.getSelectedFiles();
		if (files == null || files.length == 0) {
			landReport.report(4, "RNDファイルが指定されていません");
			return true;
		}
		Rect3d totalDataBox = appMediator.getTotalDataBox();
		int count = 0;
		measureCountAll = files.length;
		for (int ii = 0; ii < files.length && !measureCanceled; ii++) {
			measureCountCurrent = ii;
			SHPData shpData = createShpData(files[ii]);
			if (shpData == null) {
				continue;
			}
			SHPReadAction.process5(shpData, SHPReadAction.TOOL_MODE_CREATED, shpData.getFileName(), menuName, 0f,
					null, shpReadPanel.isShowBox(), checkInfo1, shpReadPanel, appMediator, false);
			count++;
		}
		if (!appMediator.update2DArea(totalDataBox == null)) {
			appMediator.draw2D();
		}
		if (count > 0) {
			appMediator.updateShpFileTablePanel();
		}
		landReport.report(3, "リードしたRNDファイルの数 = " + Fmt.insertComma(count));
		return true;
	}

	/**
	 * RND の点の PointZ のデータ（名前は拡張子を shp にしたもの）
	 * @return データ、読めなければ null
	 */
	SHPData createShpData(File file) {
		RNDData rndData = RNDReadUtil.readLandFile(file, this, landReport);
		if (rndData == null) {
			return null;
		}
		String fullName = StringUtil.getChangedExtension(file.getAbsolutePath(), "shp");
		SHPData shpData = new SHPData(11, new File(fullName).getName(), fullName,
				new String[] { FIELD_NAME_NAME, FIELD_NAME_USE, FIELD_NAME_INSIDE, FIELD_NAME_DRAW },
				new char[] { 'C', 'C', 'C', 'C' }, new int[] { 8, 1, 1, 1 }, new int[] { 0, 0, 0, 0 }, null, null,
				landReport);
		shpData.setEditable();
		RNDPoint[] rndPoint = rndData.getRndPoint();
		for (int ii = 0; ii < rndPoint.length; ii++) {
			SHPRecord record = shpData.createNewRecord();
			try {
				record.setAttributeString(FIELD_NAME_NAME, rndPoint[ii].getPointName().trim());
				record.setAttributeString(FIELD_NAME_USE, rndPoint[ii].getUseFlag());
				record.setAttributeString(FIELD_NAME_INSIDE, rndPoint[ii].getInsideFlag());
				record.setAttributeString(FIELD_NAME_DRAW, rndPoint[ii].getDrawFlag());
				record.addElement(new SHPPoint(rndPoint[ii].getCoordX(), rndPoint[ii].getCoordY(),
						rndPoint[ii].getCoordZ(), true, true, record));
			} catch (StringIndexOutOfBoundsException e) {
				landReport.report(4, file.getName() + " " + (ii + RNDData.RND_HEADER_ROW_5 + 1) + "行目 点の行が短すぎます");
				continue;
			}
			shpData.addRecord(record, true);
		}
		if (!shpData.hasAliveShape()) {
			landReport.report(4, file.getAbsolutePath() + " 点がありません");
			return null;
		}
		return shpData;
	}
}
