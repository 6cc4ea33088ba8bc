package ixdefen.main.image;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import javax.vecmath.Point3d;

import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.StringUtil;

/**
 * 写真の一覧ファイル（.txt, .csv）を開き、写真の撮影位置を確認済みの一覧に出す。
 * 一覧ファイルの1行は「写真ファイル名,X,Y,Z」（カンマ、タブ、空白で区切る）。
 * 写真ファイル名は一覧ファイルのフォルダからの相対パスでもよい。数値の無い行（見出しなど）は読み飛ばす。
 */
public class ImageReadPictureTxtAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** 写真の一覧ファイル */
	private final File fileTxt;

	/**
	 * @param fileTxt 写真の一覧ファイル
	 * @param menuName メニュー名
	 * @param appMediator 仲介者
	 */
	public ImageReadPictureTxtAction(File fileTxt, String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
		this.fileTxt = fileTxt;
	}

	/** 開くファイルは決まっているので、ダイアログは出さない */
	@Override
	public boolean processDialog() {
		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		process01(checkInfo, confirmInfo);
		return true;
	}

	private void process01(CheckInfo checkInfo, CheckInfo confirmInfo) {
		if (!fileTxt.isFile()) {
			landReport.report(4, fileTxt.getAbsolutePath() + " ファイルがありません");
			return;
		}
		File folder = fileTxt.getAbsoluteFile().getParentFile();
		int count = 0;
		int countMissing = 0;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileTxt),
			Charset.forName("MS932")))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] columns = line.trim().split("\\s*[,\\t ]\\s*");
				if (columns.length < 4 || !StringUtil.isNumber(columns[1]) || !StringUtil.isNumber(columns[2])
					|| !StringUtil.isNumber(columns[3])) {
					continue;
				}
				File filePicture = new File(columns[0]);
				if (!filePicture.isAbsolute()) {
					filePicture = new File(folder, columns[0]);
				}
				Point3d point3d = new Point3d(StringUtil.parseDouble(columns[1]), StringUtil.parseDouble(columns[2]),
					StringUtil.parseDouble(columns[3]));
				if (filePicture.isFile()) {
					count++;
					checkInfo.addInfo(count, filePicture.getName(), filePicture, point3d);
				} else {
					// 写真の無い位置は要確認にする
					countMissing++;
					confirmInfo.addInfo(countMissing, filePicture.getName() + " 写真がありません", filePicture, point3d);
				}
			}
		} catch (IOException e) {
			landReport.report(4, fileTxt.getAbsolutePath() + " が読めません");
			return;
		}
		landReport.reportOpen(fileTxt, "写真の数=" + count);
		if (countMissing > 0) {
			landReport.report(4, "写真ファイルの無い行の数 = " + countMissing);
		}
	}
}
