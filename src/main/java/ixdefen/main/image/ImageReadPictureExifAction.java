package ixdefen.main.image;

import java.io.File;

import javax.swing.JFileChooser;
import javax.vecmath.Point3d;

import ixdefen.file.exif.ExifInfo;
import ixdefen.file.jpg.JPGFileFilter;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;

/**
 * 写真（JPEG）を開き、Exif の緯度経度を平面直角座標にした撮影位置を確認済みの一覧に出す
 * （Z は Exif の高度、無ければ 0）。緯度経度の無い写真は報告する。
 */
public class ImageReadPictureExifAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニュー名（ドラッグ・アンド・ドロップの .jpg の選択肢） */
	public static final String MENU_NAME_0 = "開く 写真Exif";

	/** 写真の選択 */
	private JFileChooser jFileChooser;
	/** 平面直角座標系の選択 */
	private ImageReadPictureExifPanel imageReadPictureExifPanel;

	/**
	 * @param menuName メニュー名
	 * @param appMediator 仲介者
	 */
	public ImageReadPictureExifAction(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}

	@Override
	public boolean processDialog() {
		return processDialog(null);
	}

	/** 写真（落としたファイルを選んだ状態）と平面直角座標系を選ぶ */
	@Override
	public boolean processDialog(DragAndDropInfo dropInfo) {
		if (jFileChooser == null) {
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(menuName);
			jFileChooser.setMultiSelectionEnabled(true);
			jFileChooser.setFileFilter(new JPGFileFilter());
			imageReadPictureExifPanel = new ImageReadPictureExifPanel(menuName, jFileChooser);
			jFileChooser.setAccessory(imageReadPictureExifPanel);
			imageReadPictureExifPanel.initialize();
		}
		if (dropInfo != null) {
			File[] droppedFiles = dropInfo.getSelectedFile();
			if (droppedFiles != null && droppedFiles.length > 0) {
				jFileChooser.setCurrentDirectory(droppedFiles[0].getParentFile());
				jFileChooser.setSelectedFiles(droppedFiles);
			}
		}
		if (jFileChooser.showOpenDialog(appMediator.getLandFrame()) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		if (jFileChooser.getSelectedFiles().length == 0) {
			return false;
		}
		imageReadPictureExifPanel.updateIni(false);
		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		int coordSystemNumber = imageReadPictureExifPanel.getCoordSystemNumber();
		landReport.report(3, "平面直角座標系 = " + coordSystemNumber);
		File[] files = jFileChooser.getSelectedFiles();
		int count = 0;
		for (int ii = 0; ii < files.length; ii++) {
			ExifInfo exifInfo = new ExifInfo(files[ii]);
			if (!exifInfo.isValidBL() || !BL2XY.calcXYDegree(exifInfo.getDegreeL(), exifInfo.getDegreeB(), coordSystemNumber)) {
				landReport.report(4, files[ii].getAbsolutePath() + " Exifに緯度経度がありません");
				continue;
			}
			double z = exifInfo.isValidAltitude() ? exifInfo.getAltitude() : 0.0;
			Point3d point3d = new Point3d(BL2XY.coordinateX, BL2XY.coordinateY, z);
			count++;
			checkInfo.addInfo(count, files[ii].getName(), files[ii], point3d);
			landReport.reportOpen(files[ii], Fmt.getCoord(point3d));
		}
		landReport.report(3, "写真の数=" + count);
		return true;
	}
}
