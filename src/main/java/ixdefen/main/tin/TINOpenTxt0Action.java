/*
 * Opens one or more TIN text files and adds each as a triangle mesh to the 3D scene. processDialog
 * builds a shared file chooser on first use, with a TINOpenTxt0Panel as its options accessory. It
 * then preselects dropped files, shows the chooser, and on approval saves the panel settings and
 * the last folder. process00 later reads the chooser's current selection, so processDialog or
 * processDialogForBatch must have created the chooser first. process02 updates the inherited
 * progress fields per file and reports totals.
 */
package ixdefen.main.tin;

import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.file.txt.TXTFileFilter;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.Util;

public class TINOpenTxt0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	public static final String MENU_NAME_0 = "開く TIN(.txt)";
	/** メニュー名 */
	public static final String MENU_NAME_1 = "開く TIN(.txt) 1";
	/** メニュー名 */
	public static final String MENU_NAME_2 = "開く TIN(.txt) 2";
	/** メニュー名 */
	public static final String MENU_NAME_3 = "開く TIN(.txt) 3";

	/**
	 * Used both to filter the collected files and as the key when remembering the last folder.
	 */
	private static final String FILE_EXTENSION = "txt"; // 拡張子はこれだけ

	/** ファイル選択ダイアログ */
	private JFileChooser jFileChooser;
	/**
	 * Created together with the chooser in createFileChooser and null until then.
	 */
	private TINOpenTxt0Panel tinOpenTxt0Panel;

	/**
	 * コンストラクタ。
	 */
	public TINOpenTxt0Action(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}

	private void processCheckLicense() {
	}

	@Override
	public boolean processDialog() {
		return processDialog(null);
	}

	/**
	 * オブジェクトを開く。
	 */
	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
		processCheckLicense();

		createFileChooser(null); // ファイル選択ダイアログを作成する。

		// ドラッグ＆ドロップされたファイルを選択状態にする。
		if (dragAndDropInfo != null) {
			// The chooser's directory is set to the first file's parent so the preselected files
			// are visible in it.
			File file[] = dragAndDropInfo.getSelectedFile();

			if (file != null) {
				if (file.length > 0) {
					jFileChooser.setCurrentDirectory(file[0].getParentFile());
					jFileChooser.setSelectedFiles(file); // Collectionはだめ。
				}
			}
		}

		// showXXXDialogは画面の中央にダイアログを表示する。
		LandFrame landFrame = appMediator.getLandFrame();

		// Any result other than approval returns false before settings or folder are saved.
		if (jFileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION)
			return false; // キャンセルされた。
		// ファイル（またはディレクトリ）が選択された。
		File file = jFileChooser.getSelectedFile();
		if (file == null)
			return false;

		// 共通設定保存
		tinOpenTxt0Panel.updateIni(false, null);
		LastFolder.setFolderName(file, getLastFolderID(), FILE_EXTENSION);
		return true;
	}

	/**
	 * バッチ処理用のダイアログ処理
	 */
	public void processDialogForBatch(File projectFolder, Reportable landReport) {
		processCheckLicense();
		createFileChooser(projectFolder); // ファイル選択ダイアログを作成する。
		// updateEnable
		tinOpenTxt0Panel.updateEnabled();
	}

	/**
	 * ファイル選択ダイアログ。
	 */
	private void createFileChooser(File projectFolder) {
		// The chooser and panel are made once and reused, so settings persist across calls and
		// projectFolder matters only on the first call.
		if (jFileChooser == null) {
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(menuName + " --- " + "「開く バッチ処理(複数メニュー指定)」対応");
			jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES); // ファイルとディレクトリ
			jFileChooser.setMultiSelectionEnabled(true); // 複数ファイル選択可

			// TXTのみ
			jFileChooser.setFileFilter(new TXTFileFilter());

			// カレントディレクトリ設定
			int lastFolderID = getLastFolderID();
			LastFolder.updateCurrentDirectory(jFileChooser, lastFolderID);

			// アクセサリ（オプション設定）部分
			String className = Util.getClassName();
			tinOpenTxt0Panel = new TINOpenTxt0Panel(menuName, className, projectFolder, jFileChooser, appMediator);
			if (RunEnvironment.isTablet()) {
				// ダイアログが右にずれないようにする
				jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser, tinOpenTxt0Panel));
			} else {
				jFileChooser.setAccessory(tinOpenTxt0Panel);
			}
			tinOpenTxt0Panel.initialize();
		}
	}

	/**
	 * 最終フォルダのID
	 */
	private int getLastFolderID() {
		// Each menu variant maps to its own folder ID (910 to 913), so each remembers a separate
		// last folder; an unknown name logs and falls back to 910.
		if (menuName.compareTo(MENU_NAME_0) == 0) {
			return 910;
		} else if (menuName.compareTo(MENU_NAME_1) == 0) {
			return 911;
		} else if (menuName.compareTo(MENU_NAME_2) == 0) {
			return 912;
		} else if (menuName.compareTo(MENU_NAME_3) == 0) {
			return 913;
		}
		ErrorLog.println("TINOpenTxt0Action::getLastFolderID unknown");
		return 910;
	} // getLastFolderID()

	/**
	 * 実際に開く。
	 */
	@Override
	public boolean process00(CheckInfo aCheckInfo, CheckInfo bCheckInfo, Rect3d crossRect3d) {
		process01(aCheckInfo, bCheckInfo, crossRect3d);
		return true;
	}

	/**
	 * 実際に開く。
	 */
	private void process01(CheckInfo aCheckInfo, CheckInfo bCheckInfo, Rect3d crossRect3d) {
		// 実際の処理
		process02();
	}

	/**
	 * ファイルアクセスする
	 */
	private void process02() {
		// 選択したファイルを取得し、TXT拡張子のファイルのみを集める。
		File file[] = FileFileUtil.listupFileWithExtension0(jFileChooser.getSelectedFiles(), FILE_EXTENSION);
		if (file == null)
			return;

		// TXTファイル読み込み処理
		int countFileAll = 0;
		int countPoint4ColAll = 0;
		// Progress state for the running task; for the second of five files the label reads "2 / 5
		// name.txt".
		measureCountAll = file.length;
		for (int i = 0; i < file.length; i++) {
			// 経過表示更新
			measureCountCurrent = i;
			measureString0 = (i + 1) + " / " + file.length + " " + file[i].getName();

			// 処理
			int countPoint4Col = process03(file[i]);
			// Files yielding no triangles are neither counted nor checked for cancellation.
			if (countPoint4Col > 0) {
				countFileAll += 1;
				countPoint4ColAll += countPoint4Col;

				// Cancelling returns before the totals are reported, since they would be
				// incomplete.
				if (measureCanceled == true)
					return; // 処理の途中で中断したので結果は正しくない。
				// ログ表示
				appMediator.showReportLastRow();
			}
		}

		// ログ表示
		landReport.report(3,
				("リードしたファイル数 = " + Fmt.insertComma(countFileAll)));
		landReport.report(3,
				("リードした三角形の総数 = " + Fmt.insertComma(countPoint4ColAll)));
	}

	/**
	 * TXTファイルの内容を読み込み、3D表示にする。
	 */
	private int process03(File file) {
		// TXTを読み込み、TINを完成する。
		TriPointTile triPointTile = TINTxtReader.createTriPointTile(file,
				appMediator.getLandFrame(), file.getName(), landReport);
		// A null tile or an empty one counts as nothing loaded, and 0 makes process02 skip the
		// file.
		if (triPointTile == null)
			return 0;
		int triangleCount = triPointTile.size();
		if (triangleCount <= 0)
			return 0; // 何もロードしてない

		// Each display option is read from the panel at the moment the file is added, so all files
		// in one run share the same settings.
		TINOpenUtil.appendToSceneGraph(
				0,
				tinOpenTxt0Panel.isShowTin(),
				tinOpenTxt0Panel.isCullBack(),
				tinOpenTxt0Panel.isTextureMap(),
				tinOpenTxt0Panel.isTextureHigh(),
				tinOpenTxt0Panel.getOffsetMeter(),
				tinOpenTxt0Panel.isReportDetail(),
				file,
				triPointTile,
				appMediator);

		return triangleCount; // 成功
	}
}
