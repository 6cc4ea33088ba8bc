package ixdefen.main.nif;

import java.io.File;

import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFReader;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;

/**
 * 落としたNIF2ファイル（.dat）を開き、図郭と要素をチェックリスト（確認済み）に出す。
 */
public class NIF2ReadAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME = "開く NIF2(.dat)";

	/** 開くファイル */
	private File[] files;

	/**
	 * @param appMediator アプリケーションの仲介者
	 */
	public NIF2ReadAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * 落としたファイルをそのまま開く
	 */
	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
		files = dragAndDropInfo.getSelectedFile();
		return files != null && files.length > 0;
	}

	@Override
	public boolean process00(CheckInfo info1, CheckInfo info2, Rect3d rect3d) {
		measureCountAll = files.length;
		for (int ii = 0; ii < files.length && !measureCanceled; ii++) {
			measureCountCurrent = ii;
			measureString0 = (ii + 1) + " / " + files.length + " " + files[ii].getName();
			NIFData nifData = NIFReader.readNifFile(files[ii], landReport);
			if (nifData == null) {
				continue;
			}
			int count = nifData.addToCheckInfo(info1);
			landReport.reportOpen(files[ii], "要素数=" + Fmt.insertComma(count));
		}
		return true;
	}
}
