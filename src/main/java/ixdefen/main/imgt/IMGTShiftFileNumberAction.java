package ixdefen.main.imgt;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.main.image.ImageProcessUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * フォルダのファイルを、ファイル名の最後の数字に指定した数を足した名前（桁数は元のまま）で出力フォルダへコピーする。
 */
public class IMGTShiftFileNumberAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "ファイル名の数字をシフト";

	private IMGTShiftFileNumberDialog imgtShiftFileNumberDialog;

	public IMGTShiftFileNumberAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/** ライセンスがあれば制限を外す */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();
		if (!hasLicense) {
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します");
		}
		String classNameAction = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (imgtShiftFileNumberDialog == null) {
			imgtShiftFileNumberDialog = new IMGTShiftFileNumberDialog(MENU_NAME, classNameAction, null, appMediator);
			imgtShiftFileNumberDialog.initialize();
			imgtShiftFileNumberDialog.pack();
			imgtShiftFileNumberDialog.setLocationToCenter(landFrame);
		} else {
			imgtShiftFileNumberDialog.initialize();
		}
		imgtShiftFileNumberDialog.setVisible(true);
		return imgtShiftFileNumberDialog.isOK();
	}

	/** バッチ処理用に、設定ファイルからダイアログの値を読み込む */
	public void processDialogForBatch(File fileIni, Reportable reportable) {
		processCheckLicense();
		String classNameAction = Util.getClassName();
		if (imgtShiftFileNumberDialog == null) {
			imgtShiftFileNumberDialog = new IMGTShiftFileNumberDialog(MENU_NAME, classNameAction, fileIni, appMediator);
			imgtShiftFileNumberDialog.initialize();
		} else {
			imgtShiftFileNumberDialog.updateIni(true, fileIni);
			imgtShiftFileNumberDialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		if (!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}
		process01(checkInfo, confirmInfo);
		return true;
	}

	private void process01(CheckInfo checkInfo, CheckInfo confirmInfo) {
		File[] files = ImageProcessUtil.listupImages(imgtShiftFileNumberDialog.getOpenAny(), imgtShiftFileNumberDialog.getFileExtension(), landReport);
		if (files == null) {
			return;
		}
		File saveFolder = ImageProcessUtil.getSaveFolder(imgtShiftFileNumberDialog.getSaveAny(), landReport);
		if (saveFolder == null) {
			return;
		}
		// 出力フォルダが入力フォルダと同じ場合、上書きされる前に元のファイルを一時ファイルへ退避する
		File[] sources = files.clone();
		try {
			for (int ii = 0; ii < files.length; ii++) {
				if (files[ii].getCanonicalFile().getParentFile().equals(saveFolder.getCanonicalFile())) {
					sources[ii] = File.createTempFile("shift", null);
					sources[ii].deleteOnExit();
					Files.copy(files[ii].toPath(), sources[ii].toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} catch (IOException e) {
			landReport.report(4, "一時ファイルを作成できません");
			deleteTempFiles(files, sources);
			return;
		}
		int shift = imgtShiftFileNumberDialog.getShiftNumber();
		landReport.report(3, "足す数 = " + shift);
		measureCountAll = files.length;
		int count = 0;
		for (int ii = 0; ii < files.length; ii++) {
			measureCountCurrent = ii;
			String newName = shiftNumber(files[ii].getName(), shift);
			if (newName == null) {
				landReport.report(4, files[ii].getName() + " は名前に数字が無い、または数が負になります");
				continue;
			}
			// 試用版は 10ファイルのうち2ファイルをコピーしない
			if (!Util.isLicense80Output(ii, !hasLicense)) {
				continue;
			}
			File saveFile = new File(saveFolder, newName);
			try {
				Files.copy(sources[ii].toPath(), saveFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				landReport.report(4, saveFile.getAbsolutePath() + " にコピーできません");
				continue;
			}
			landReport.report(3, files[ii].getName() + " -> " + saveFile.getAbsolutePath());
			count++;
		}
		deleteTempFiles(files, sources);
		landReport.report(3, count + " 個のファイルをコピーしました");
	}

	/** 退避用に作成した一時ファイルを削除する */
	private static void deleteTempFiles(File[] files, File[] sources) {
		for (int ii = 0; ii < files.length; ii++) {
			if (sources[ii] != files[ii]) {
				sources[ii].delete();
			}
		}
	}

	/**
	 * ファイル名（拡張子を除く）の最後の数字に shift を足す。桁数は元の桁数以上にゼロで埋める。
	 * 「img0099.bmp」に 2 を足すと「img0101.bmp」。
	 * @return 新しい名前、数字が無い・負になる場合は null
	 */
	static String shiftNumber(String name, int shift) {
		String body = StringUtil.getBodyName(name);
		int end = body.length();
		while (end > 0 && !Character.isDigit(body.charAt(end - 1))) {
			end--;
		}
		int start = end;
		while (start > 0 && Character.isDigit(body.charAt(start - 1))) {
			start--;
		}
		if (start == end) {
			return null;
		}
		long number = Long.parseLong(body.substring(start, end)) + shift;
		if (number < 0) {
			return null;
		}
		String digits = String.valueOf(number);
		while (digits.length() < end - start) {
			digits = "0" + digits;
		}
		return body.substring(0, start) + digits + body.substring(end) + name.substring(body.length());
	}
}
