package ixdefen.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileNameExtensionFilter;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayerUtil;
import ixdefen.geometry.TriPoint;
import ixdefen.main.common.CommonQueryAction;
import ixdefen.main.tin.TINWriteAction;
import ixdefen.main.zip.ZIPDecode0Action;
import jp.co.welratro.application.common.LineOfSight2Action;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.LicenseHPDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.Fmt;
import ixdefen.util.Lang;
import ixdefen.util.OptOpt;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;

/**
 * メイン画面のメニューバー。
 * <p>
 * オプションキー種別（プログラム）ごとに見せる形式のメニューを決める。
 * 形式ごとのメニューは createMenuXxx で作り、各形式の部がそのメソッドに自分のアクションを加える。
 * アクションのないメニューは出さない。ヘルプは最後に置く。
 */
public class LandMenuBar {

	/** ファイルを開く種類 (最後のフォルダ) */
	private static final int FOLDER_KIND_OPEN = 1;

	/**
	 * オプションキー種別のメニューバーを作る。
	 * @param keyType オプションキー種別
	 * @param mediator このアプリケーションの仲介者
	 * @return メニューバー
	 */
	static JMenuBar createMenuBar(int keyType, AppMediator mediator) {
		JMenuBar menuBar = new JMenuBar();
		JMenu menuFile = createMenuFile(mediator);
		if (keyType == 9 && OptOpt.optionTaiseik()) {
			// 拡張DMエディタの甲社オプション: [ファイル]-[レイヤ別TIN保存]、[レイヤ別TIN表示]
			addMenuFileTinByLayer(menuFile, mediator);
		}
		menuBar.add(menuFile);
		menuBar.add(createMenuEdit(mediator));
		switch (keyType) {
		case 11:	// WelraTro3D
		case 44:	// WelraTroSE
			add(menuBar, createMenuDm(mediator));
			add(menuBar, createMenuContour(mediator));
			add(menuBar, createMenuShp(mediator));
			add(menuBar, createMenuKml(mediator));
			add(menuBar, createMenuLas(mediator));
			add(menuBar, createMenuPly(mediator));
			add(menuBar, createMenuDxf(mediator));
			add(menuBar, createMenuNif(mediator));
			add(menuBar, createMenuTif(mediator));
			add(menuBar, createMenuImage(mediator));
			add(menuBar, createMenuTin(mediator));
			add(menuBar, createMenuDem(mediator));
			add(menuBar, createMenuCsv(mediator));
			add(menuBar, createMenuGml(mediator));
			add(menuBar, createMenuLod(mediator));
			add(menuBar, createMenuSim(mediator));
			add(menuBar, createMenuXml(mediator));
			addMenuImgt(menuBar, mediator);
			// 試用メニュー (終わりの日を過ぎたものは加えない)
			LandMenuBarTrial.add_trial_menu_to_20240331_a(menuBar, mediator);
			LandMenuBarTrial.add_trial_menu_to_20241231_a(menuBar, mediator);
			LandMenuBarTrial.add_trial_menu_to_20250630_a(menuBar, mediator);
			break;
		case 9:		// DM_E
			add(menuBar, createMenuDm(mediator));
			add(menuBar, createMenuTin(mediator));
			add(menuBar, createMenuContour(mediator));
			add(menuBar, createMenuDxf(mediator));
			add(menuBar, createMenuNif(mediator));
			break;
		case 10:	// DM_F
			add(menuBar, createMenuDm(mediator));
			add(menuBar, createMenuTin(mediator));
			add(menuBar, createMenuContour(mediator));
			break;
		case 16:	// DXF_T
			add(menuBar, createMenuDxf(mediator));
			add(menuBar, createMenuNif(mediator));
			break;
		case 19:	// GC3D_PRO
			add(menuBar, createMenuGml(mediator));
			add(menuBar, createMenuLod(mediator));
			break;
		case 23:	// IMG_T
			addMenuImgt(menuBar, mediator);
			break;
		case 33:	// LEM_T
			add(menuBar, createMenuDem(mediator));
			add(menuBar, createMenuTin(mediator));
			break;
		case 38:	// LSR_D
			add(menuBar, createMenuLas(mediator));
			add(menuBar, createMenuPly(mediator));
			add(menuBar, createMenuTin(mediator));
			add(menuBar, createMenuTif(mediator));
			add(menuBar, createMenuCsv(mediator));
			break;
		case 45:	// SE_1
			add(menuBar, createMenuImage(mediator));
			add(menuBar, createMenuTif(mediator));
			break;
		case 64:	// TIF_T
			add(menuBar, createMenuTif(mediator));
			add(menuBar, createMenuImage(mediator));
			break;
		case 53:	// SHP_C
		case 54:	// SHP_D
		case 56:	// SHP_F
		case 62:	// SHP_T
			add(menuBar, createMenuShp(mediator));
			add(menuBar, createMenuKml(mediator));
			add(menuBar, createMenuCsv(mediator));
			break;
		case 47:	// SIMA_F
		case 49:	// SIMA_S
		case 50:	// SIMA_T
			add(menuBar, createMenuSim(mediator));
			add(menuBar, createMenuXml(mediator));
			break;
		default:
			break;
		}
		menuBar.add(createMenuTool(mediator));
		menuBar.add(createMenuHelp(mediator));
		return menuBar;
	}

	/** アクションのあるメニューだけをメニューバーに加える */
	private static void add(JMenuBar menuBar, JMenu menu) {
		if (menu.getMenuComponentCount() > 0) {
			menuBar.add(menu);
		}
	}

	//==================
	// ファイル・編集
	//==================
	/**
	 * [ファイル] 開く（拡張子に応じたダイアログ）、終了。
	 */
	static JMenu createMenuFile(final AppMediator mediator) {
		JMenu menu = new JMenu(Lang.select("ファイル", "File"));
		menu.setMnemonic(KeyEvent.VK_F);
		JMenuItem open = new JMenuItem(Lang.select("開く...", "Open..."));
		open.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_DOWN_MASK));
		open.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				JFileChooser jFileChooser = new JFileChooser();
				jFileChooser.setMultiSelectionEnabled(true);
				SwingUtil.increaseFileChooserHeight(jFileChooser);
				mediator.updateCurrentDirectory(jFileChooser, FOLDER_KIND_OPEN);
				if (jFileChooser.showOpenDialog(mediator.getLandFrame()) != JFileChooser.APPROVE_OPTION) {
					return;
				}
				File[] files = jFileChooser.getSelectedFiles();
				if (files == null || files.length == 0) {
					return;
				}
				mediator.setDirectory(files[0], FOLDER_KIND_OPEN, null);
				mediator.openFiles(files);
			}
		});
		menu.add(open);
		menu.addSeparator();
		JMenuItem exit = new JMenuItem(Lang.select("終了", "Exit"));
		exit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				mediator.getLandFrame().dispose();
				System.exit(0);
			}
		});
		menu.add(exit);
		return menu;
	}

	/**
	 * [ファイル]-[レイヤ別TIN保存]、[レイヤ別TIN表示] を[終了]の前に加える。
	 * 表示は DXF のレイヤごとに別の TIN として開き、保存は表示している TIN ごとに1つのレイヤとして
	 * 1つの DXF ファイルに書く。
	 */
	static void addMenuFileTinByLayer(JMenu menu, final AppMediator mediator) {
		final String saveTitle = "レイヤ別TIN保存";
		JMenuItem save = new JMenuItem(saveTitle + "...");
		save.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				JFileChooser jFileChooser = new JFileChooser();
				jFileChooser.setDialogTitle(saveTitle);
				jFileChooser.setFileFilter(new FileNameExtensionFilter("DXFファイル (*.dxf)", "dxf"));
				mediator.updateCurrentDirectory(jFileChooser, 0);
				if (jFileChooser.showSaveDialog(mediator.getLandFrame()) != JFileChooser.APPROVE_OPTION) {
					return;
				}
				File file = jFileChooser.getSelectedFile();
				if (!StringUtil.isSameExtension(file.getName(), "dxf")) {
					file = new File(file.getAbsolutePath() + ".dxf");
				}
				if (saveTinByLayer(file, saveTitle, mediator) > 0) {
					mediator.setDirectory(file, 0, "dxf");
				}
				mediator.showReportLastRow();
			}
		});
		final String openTitle = "レイヤ別TIN表示";
		JMenuItem open = new JMenuItem(openTitle + "...");
		open.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				JFileChooser jFileChooser = new JFileChooser();
				jFileChooser.setDialogTitle(openTitle);
				jFileChooser.setMultiSelectionEnabled(true);
				jFileChooser.setFileFilter(new FileNameExtensionFilter("DXFファイル (*.dxf)", "dxf"));
				mediator.updateCurrentDirectory(jFileChooser, FOLDER_KIND_OPEN);
				if (jFileChooser.showOpenDialog(mediator.getLandFrame()) != JFileChooser.APPROVE_OPTION) {
					return;
				}
				File[] files = jFileChooser.getSelectedFiles();
				if (files == null || files.length == 0) {
					return;
				}
				mediator.setDirectory(files[0], FOLDER_KIND_OPEN, null);
				ixdefen.main.dxf.DXFReadAction.openTin(files, true, mediator);
				mediator.showReportLastRow();
			}
		});
		// [終了]とその前の区切りの前に置く
		int index = menu.getMenuComponentCount() - 2;
		menu.insert(save, index);
		menu.insert(open, index + 1);
		menu.insertSeparator(index);
	}

	/**
	 * 表示している TIN (1番目の表示) を、TIN ごとのレイヤ (名前は開いたファイルの名前) にして
	 * 1つの DXF ファイルに書く。ライセンスがないときは約80%を書く。
	 * @param file 保存先
	 * @param title 報告と警告の題
	 * @param mediator このアプリケーションの仲介者
	 * @return 書いたレイヤの数. 書けなかったときは 0
	 */
	static int saveTinByLayer(File file, String title, AppMediator mediator) {
		ArrayList<TriPoint[]> triPoints = new ArrayList<TriPoint[]>();
		ArrayList<String> layerNames = new ArrayList<String>();
		int total = 0;
		for (TINMediator tinMediator : mediator.getTinMediatorList(0)) {
			TriPointTile tile = tinMediator.getTriPointTile();
			if (!tinMediator.isShowWhole() || tile == null || tile.size() == 0) {
				continue;
			}
			ArrayList<TriPoint> list = new ArrayList<TriPoint>(tile.size());
			tile.getTriPoint(list);
			String name = (tinMediator.getOpenFile() == null) ? "TIN" : StringUtil.getBodyName(tinMediator.getOpenFile().getName());
			String layerName = DXFLayerUtil.replaceToUnderScore(name);
			// 同じ名前のレイヤには番号を付けて分ける
			for (int number = 2; layerNames.contains(layerName); number++) {
				layerName = DXFLayerUtil.replaceToUnderScore(name) + "_" + number;
			}
			triPoints.add(list.toArray(new TriPoint[list.size()]));
			layerNames.add(layerName);
			total += list.size();
		}
		if (layerNames.isEmpty()) {
			mediator.showWarningDialog(title, "TINデータがありません");
			return 0;
		}
		boolean isLimited = TINWriteAction.getLicense80(mediator.getTriPointTile(0), title, mediator, null);
		DXFData dxfData = new DXFData(null, file.getName(), file.getAbsolutePath());
		for (int ii = 0; ii < layerNames.size(); ii++) {
			// 色番号 1 から 7 を順に使う
			dxfData.addLayer(layerNames.get(ii), ii % 7 + 1, 0);
			dxfData.add3DFace(triPoints.get(ii), layerNames.get(ii));
		}
		dxfData.updateDataRect();
		if (!dxfData.writeToFile(file.getAbsolutePath(), null, isLimited, mediator.getLandReport())) {
			return 0;
		}
		mediator.getLandReport().reportSave(file, "レイヤ数=" + layerNames.size() + " 三角ポリゴン数=" + Fmt.insertComma(total));
		return layerNames.size();
	}

	/**
	 * [編集] 元に戻す、やり直し。
	 */
	static JMenu createMenuEdit(final AppMediator mediator) {
		JMenu menu = new JMenu(Lang.select("編集", "Edit"));
		JMenuItem undo = new JMenuItem(Lang.select("元に戻す", "Undo"));
		undo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK));
		undo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				mediator.undo();
			}
		});
		menu.add(undo);
		JMenuItem redo = new JMenuItem(Lang.select("やり直し", "Redo"));
		redo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK));
		redo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				mediator.redo();
			}
		});
		menu.add(redo);
		return menu;
	}

	//==================
	// 形式ごとのメニュー (各形式の部がアクションを加える)
	//==================
	/** DM (ixdefen.main.dm) */
	static JMenu createMenuDm(final AppMediator mediator) {
		JMenu menu = new JMenu("DM");
		boolean hasLicense = ixdefen.util.AppOpt.isLicenseOK();
		menu.add(new ixdefen.main.dm.DMReadAction(mediator));
		menu.add(new ixdefen.main.dm.DMCheckSubjectAction(mediator));
		menu.addSeparator();
		menu.add(new ixdefen.main.dm.DMListupInformation0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dm.DMListupInformation1Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dm.DMListupInformation2Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dm.DMListupInformation3Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dm.DMCountElem2Action(mediator));
		menu.add(new ixdefen.main.dm.DMCountElem3Action(mediator));
		menu.add(new ixdefen.main.dm.DMAnnotationToCsv0Action(mediator));
		menu.add(new ixdefen.main.dm.DMAnnotationToCsv1Action(mediator));
		menu.add(new ixdefen.main.dm.DMFigureKindCheck0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dm.DMRoadCheck2Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dm.DMIndexFile1Action(mediator));
		menu.add(new ixdefen.main.dm.DMIndexFile2Action(mediator));
		menu.addSeparator();
		menu.add(new ixdefen.main.dm.DMFromFolderToFolder1Action(mediator));
		menu.add(new ixdefen.main.dm.DMFromFolderToFolder10Action(mediator));
		menu.add(new ixdefen.main.dm.DMFromFolderToFolder19Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dm.DMFromFolderToFolder20Action(mediator));
		menu.add(new ixdefen.main.dm.DMFromFolderToFolder21Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dm.DMFromFolderToFolder22Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dm.DMFromFolderToFolder23Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dm.DMFromFolderToFolder26Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dm.DMFromFolderToFolder27Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dm.DMFromFolderToFolderUtf8Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dm.DMSheetToHorizontalAction(mediator));
		menu.add(new ixdefen.main.dm.DMPatchJgdToSampling0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dm.DMOldNewMerge1Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dm.DMOldNewSaveDiff2Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dm.DMOldNewSaveDiff3Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dm.DMFromFolderToTin0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dm.DMElementGroupHeaderRecord0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dm.DMFromFolderToFolder18Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dm.DMFromFolderToFolder25Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dm.DMFromFolderToFolder28Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dm.DMAddElemFromShp0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dm.DMAddGridFromTiffElev0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dm.DMAndErrorCsvToShp0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dm.DMToShpLXTtatemono0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dm.DMToShpPlateau0Action(hasLicense, mediator));
		menu.addSeparator();
		// 開いているDMの編集・保存
		menu.add(new ixdefen.main.dm.DMSaveAction(mediator));
		menu.add(new ixdefen.main.dm.DMSaveAnnotationAction(mediator));
		menu.add(new ixdefen.main.dm.DMSaveAnnotation1Action(mediator));
		menu.add(new ixdefen.main.dm.DMToExtendDmAction(mediator));
		menu.add(new ixdefen.main.dm.DMSheetChangeAction(mediator));
		// 開いているDMの図郭レコード編集（DMSheetAction）。DMが複数ならどれかを選ぶ
		menu.add(new javax.swing.AbstractAction("図郭レコード編集...") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				java.util.ArrayList<DMMediator> list = mediator.getDmMediatorList();
				if (list.isEmpty()) {
					mediator.showWarningDialog("図郭レコード編集", "DMデータがありません");
					return;
				}
				DMMediator target = list.get(0);
				if (list.size() > 1) {
					String[] names = new String[list.size()];
					for (int ii = 0; ii < names.length; ii++) {
						names[ii] = (ii + 1) + ". " + list.get(ii).getOpenFile().getAbsolutePath();
					}
					Object chosen = javax.swing.JOptionPane.showInputDialog(mediator.getLandFrame(), "DMを選んでください",
							"図郭レコード編集", javax.swing.JOptionPane.QUESTION_MESSAGE, null, names, names[0]);
					if (chosen == null) {
						return;
					}
					target = list.get(java.util.Arrays.asList(names).indexOf(chosen));
				}
				new ixdefen.main.dm.DMSheetAction(target.getDmData(), mediator).actionPerformed(e);
			}
		});
		menu.add(new ixdefen.main.dm.DMShiftElevAction(mediator));
		menu.add(new ixdefen.main.dm.DMParallelAction(mediator));
		menu.add(new ixdefen.main.DMSubtractOverlapAction(mediator));
		menu.add(new ixdefen.main.dm.DMDivideAtIntersectionAction(mediator));
		menu.add(new ixdefen.main.dm.DMDeleteNoiseContourAction(mediator));
		menu.add(new ixdefen.main.dm.DMTinFromBuilding0Action(mediator));
		// LOD（地表のTIN）との標高差。LODMediator0 のツールのメニューにもある
		menu.add(new ixdefen.main.dm.DMDiffPoint2LodAction(mediator));
		menu.add(new ixdefen.main.dm.DMDiffPoly2LodAction(mediator));
		return menu;
	}

	/** 等高線 */
	static JMenu createMenuContour(AppMediator mediator) {
		return new JMenu("等高線");
	}

	/** シェープ (ixdefen.main.shp, nmea0183, sl2, rnd) */
	static JMenu createMenuShp(AppMediator mediator) {
		JMenu menu = new JMenu("SHP");
		boolean hasLicense = ixdefen.util.AppOpt.isLicenseOK();
		menu.add(new ixdefen.main.shp.SHPReadAction(mediator));
		menu.add(new ixdefen.main.shp.SHPReadPolygonAction(ixdefen.main.shp.SHPReadPolygonAction.MENU_NAME_OPEN_0, mediator));
		menu.add(new ixdefen.main.nmea0183.NMEA0183OpenToShp0Action(ixdefen.main.nmea0183.NMEA0183OpenToShp0Action.MENU_NAME_0, mediator));
		menu.add(new ixdefen.main.sl2.SL2Open0Action(ixdefen.main.sl2.SL2Open0Action.MENU_NAME_0, mediator));
		menu.add(new ixdefen.main.sl2.SL2OpenToShp0Action(ixdefen.main.sl2.SL2OpenToShp0Action.MENU_NAME_0, mediator));
		menu.add(new ixdefen.main.rnd.RNDOpenToDem0Action(ixdefen.main.rnd.RNDOpenToDem0Action.MENU_NAME_0, mediator));
		menu.add(new ixdefen.main.rnd.RNDOpenToShp0Action(ixdefen.main.rnd.RNDOpenToShp0Action.MENU_NAME_0, mediator));
		menu.addSeparator();
		menu.add(new ixdefen.main.shp.SHPQueryValueAction("シェープ 地物リストアップ", mediator));
		menu.add(new ixdefen.main.shp.SHPBillboardAction(hasLicense, "シェープ ラベル表示", mediator));
		menu.add(new ixdefen.main.shp.SHPCharacterSet0Action(false, mediator));
		menu.addSeparator();
		menu.add(new ixdefen.main.shp.SHPAddField17Action(hasLicense, mediator));
		menu.add(new ixdefen.main.shp.SHPAddField19Action(hasLicense, mediator));
		menu.add(new ixdefen.main.shp.SHPAddField21Action(hasLicense, mediator));
		menu.add(new ixdefen.main.shp.SHPAddField22Action(hasLicense, mediator));
		menu.add(new ixdefen.main.shp.SHPAddFieldPlateau0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.shp.SHPChangeFieldValue1Action(hasLicense, mediator));
		menu.add(new ixdefen.main.shp.SHPDeleteRecord1Action(hasLicense, mediator));
		menu.add(new ixdefen.main.shp.SHPDeleteRecord2Action(hasLicense, mediator));
		menu.add(new ixdefen.main.shp.SHPSeparateByRecordValue0Action(hasLicense, mediator));
		menu.addSeparator();
		menu.add(new ixdefen.main.shp.SHPTo3DFile1Action(hasLicense, mediator));
		menu.add(new ixdefen.main.shp.SHPTo3DAction(mediator));
		menu.add(new ixdefen.main.shp.SHPShpToTin1Action(false, mediator));
		// ベクトルマッピングは開いているシェープファイルを TIN に載せる: 開いているファイルごとの項目を、開くときに作る
		final JMenu menuVectorMapping = new JMenu("ベクトルマッピング(shp)");
		menuVectorMapping.addMenuListener(new javax.swing.event.MenuListener() {
			@Override
			public void menuSelected(javax.swing.event.MenuEvent e) {
				menuVectorMapping.removeAll();
				for (ixdefen.main.shp.SHPMediator shpMediator : mediator.getShpMediatorList()) {
					ixdefen.file.shp.SHPData shpData = shpMediator.getShpData();
					menuVectorMapping.add(new ixdefen.main.shp.SHPVectorMapping0Action(shpData, mediator))
							.setText(shpData.getFileName() + "...");
				}
				if (menuVectorMapping.getItemCount() == 0) {
					menuVectorMapping.add("開いているシェープファイルはありません").setEnabled(false);
				}
			}

			@Override
			public void menuDeselected(javax.swing.event.MenuEvent e) {
			}

			@Override
			public void menuCanceled(javax.swing.event.MenuEvent e) {
			}
		});
		menu.add(menuVectorMapping);
		menu.add(new ixdefen.main.shp.SHPAdjustPolygonToLas0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.shp.SHPCheckSegmentOnGrid0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.shp.SHPDividePolygonByPolyline0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.shp.SHPRoadCenterLine0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.shp.SHPPolygonFromPlgCsvAction(true, mediator));
		menu.add(new ixdefen.main.shp.SHPPolygonToPlgCsvAction(hasLicense, mediator));
		menu.addSeparator();
		menu.add(new ixdefen.main.shp.SHPSlopePointFromTin0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.shp.SHPSlopePointFromTin2Action(hasLicense, mediator));
		menu.add(new ixdefen.main.shp.SHPSteepSlopeFromTin0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.shp.SHPFallenRocksFromTin0Action(hasLicense, mediator));
		menu.addSeparator();
		menu.add(new ixdefen.main.sl2.SL2ConvertToCsv0Action(hasLicense, mediator));
		return menu;
	}

	/** KML (ixdefen.main.kml) */
	static JMenu createMenuKml(AppMediator mediator) {
		JMenu menu = new JMenu("KML");
		boolean hasLicense = ixdefen.util.AppOpt.isLicenseOK();
		menu.add(new ixdefen.main.kml.KMLRead0Action(ixdefen.main.kml.KMLRead0Action.MENU_NAME_0, mediator));
		menu.addSeparator();
		menu.add(new ixdefen.main.kml.KMLFromKmz0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.kml.KMLToKmz0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.kml.KMLToKmlOneFile0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.kml.KMLToKml3D0Action(hasLicense, mediator));
		return menu;
	}

	/** LAS (ixdefen.main.las) */
	static JMenu createMenuLas(AppMediator mediator) {
		JMenu menu = new JMenu("LAS");
		boolean hasLicense = ixdefen.util.AppOpt.isLicenseOK();
		menu.add(new ixdefen.main.las.LASOpenPart0Action(ixdefen.main.las.LASOpenPart0Action.MENU_NAME_0, mediator));
		menu.addSeparator();
		JMenu sub;
		sub = new JMenu("情報");
		menu.add(sub);
		sub.add(new ixdefen.main.las.LASListupInformation0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASListupInformation1Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASListupInformation2Action(hasLicense, mediator));
		sub = new JMenu("変換");
		menu.add(sub);
		sub.add(new ixdefen.main.las.LASConvertToCsvAttr1Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASConvertToTxtIdXyzPlus0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASConvertToTiffElev0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASToImage01Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASToImage02Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASToImage03Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASToImage04Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASToGeometryNet0Action(hasLicense, mediator));
		sub = new JMenu("分割・結合");
		menu.add(sub);
		sub.add(new ixdefen.main.las.LASDivideByClassification0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASDivideByGpsTime0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASDivideByIntensity0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASDivideByRecord0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASDivideByReturnNumber0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASDivideByReturnNumber1Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASDivideByReturnNumber2Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASDivideIntoEqualParts0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASToOneFile0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASToThirdMesh0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASToSheetLas0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASToSheetTin1Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASToPowerLineLas0Action(hasLicense, mediator));
		sub = new JMenu("フィルタリング");
		menu.add(sub);
		sub.add(new ixdefen.main.las.LASFilteringNoise0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASFilteringNoise2Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASFilteringNoise3Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASFilteringNoise4Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASFilteringNoise5Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASFilteringToSurface0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASFilteringToSurface1Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASDeleteSameXyz0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASDeleteSameXyz1Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASOriginalGroundOther0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASOriginalGroundOther1Action(hasLicense, mediator));
		sub = new JMenu("点の抽出・計測");
		menu.add(sub);
		sub.add(new ixdefen.main.las.LASGetJustUnder0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASGetJustUnder1Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASGetPointOnSegment0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASGetPointOverTin0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASGetSphereCenter0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASGetCylinderCenter0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASGetDifferenceFromTin0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASGetDifferenceFromTin1Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASGetDifferenceFromTin2Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASIsolationFromPowerLine4Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASToVisibleRange0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASToVisibleRange1Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASToVisibleRange2Action(hasLicense, mediator));
		sub = new JMenu("精度管理表");
		menu.add(sub);
		sub.add(new ixdefen.main.las.LASGetHorizontalDifference0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASGetAltitudeDifference2Action(ixdefen.main.las.LASGetAltitudeDifference2Action.MENU_NAME_1, hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASDivideByGpsTime1Action(ixdefen.main.las.LASDivideByGpsTime1Action.MENU_NAME_2, hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASDivideByGpsTime2Action(ixdefen.main.las.LASDivideByGpsTime2Action.MENU_NAME_2, hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASToDensityShp2Action(ixdefen.main.las.LASToDensityShp2Action.MENU_NAME_2, hasLicense, mediator));
		sub = new JMenu("編集");
		menu.add(sub);
		sub.add(new ixdefen.main.las.LASChangeElevationOnTin0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASChangePointRecord0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASSetClassification0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASSetColorFromOrtho0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASRoundCoordinate0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASTranslate0Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASTranslate1Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASTranslate2Action(hasLicense, mediator));
		sub.add(new ixdefen.main.las.LASTransformXyUtm0Action(hasLicense, mediator));
		return menu;
	}

	/** PLY (ixdefen.main.ply) */
	static JMenu createMenuPly(AppMediator mediator) {
		JMenu menu = new JMenu("PLY");
		menu.add(new ixdefen.main.ply.PLYConvertToLas0Action(ixdefen.util.AppOpt.isLicenseOK(), mediator));
		return menu;
	}

	/** DXF (ixdefen.main.dxf, LF2) */
	static JMenu createMenuDxf(AppMediator mediator) {
		JMenu menu = new JMenu("DXF");
		boolean hasLicense = ixdefen.util.AppOpt.isLicenseOK();
		menu.add(new ixdefen.main.dxf.DXFReadAction(mediator));
		menu.addSeparator();
		menu.add(new ixdefen.main.dxf.DXFToShp0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dxf.DXFToLitchiCsv0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dxf.DXFToImage0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dxf.DXFToImage1Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dxf.DXFToImage2Action(hasLicense, mediator));
		menu.addSeparator();
		menu.add(new ixdefen.main.dxf.DXFLayeringContour0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dxf.DXFApproximatePolyline2Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dxf.DXFAddHachure0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dxf.DXFTo3DContour0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dxf.DXFTo3DContour1Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dxf.DXFPolygonUnion0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dxf.DXFFromFolderToFolder04Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dxf.DXFInsidePolygon0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dxf.DXFSectionFromLas1Action(ixdefen.main.dxf.DXFSectionFromLas1Action.MENU_NAME_2,
				hasLicense, mediator));
		menu.addSeparator();
		menu.add(new LF2MiscAction(LF2MiscAction.MENU_NAME_HED_EDIT, mediator));
		menu.add(new LF2MiscAction(LF2MiscAction.MENU_NAME_HED_SAVE, mediator));
		menu.add(new LF2MiscAction(LF2MiscAction.MENU_NAME_TXT, mediator));
		menu.add(new LF2MiscAction(LF2MiscAction.MENU_NAME_XML, mediator));
		return menu;
	}

	/** NIF (ixdefen.main.nif) */
	static JMenu createMenuNif(AppMediator mediator) {
		JMenu menu = new JMenu("NIF");
		boolean hasLicense = ixdefen.util.AppOpt.isLicenseOK();
		menu.add(new ixdefen.main.nif.NIFConvertFromDxf0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.nif.NIFConvertFromDm0Action(hasLicense, mediator));
		return menu;
	}

	/** TIFF(標高) (ixdefen.main.tif) */
	static JMenu createMenuTif(AppMediator mediator) {
		JMenu menu = new JMenu("TIFF");
		boolean hasLicense = AppOpt.isLicenseOK();
		menu.add(new ixdefen.main.tif.TIFFElevToTiffElev0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tif.TIFFElevCheckRange0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tif.TIFFElevIntegrateToSheet0Action(hasLicense, mediator));
		menu.addSeparator();
		menu.add(new ixdefen.main.tif.TIFFElevToLas0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tif.TIFFElevToDmGrid1Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tif.TIFFElevToContour0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tif.TIFFElevFromShpToCsv0Action(hasLicense, mediator));
		menu.addSeparator();
		menu.add(new ixdefen.main.tif.TIFFElevToSection2Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tif.TIFFElevToSection3Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tif.TIFFElevToSection4Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tif.TIFFElevToSection5Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tif.TIFFElevFallingWaterLine0Action(hasLicense, mediator));
		menu.addSeparator();
		menu.add(new ixdefen.main.tif.TIFFElevToTiltAngle0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tif.TIFFElevFallenRocks0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tif.TIFFElevFallenRocks1Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tif.TIFFElevToEmbankment0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tif.TIFFElevAltitudeDifference0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tif.TIFFElevAltitudeDifference1Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tif.TIFFElevToDebrisFlow0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tif.TIFFElevToVisibleRange1Action(hasLicense, mediator));
		return menu;
	}

	/** 画像 (ixdefen.main.image, jpg, bmp) */
	static JMenu createMenuImage(AppMediator mediator) {
		JMenu menu = new JMenu(Lang.select("画像", "Image"));
		boolean hasLicense = AppOpt.isLicenseOK();
		menu.add(new ixdefen.main.image.ImageReadTiffAction(ixdefen.main.image.ImageReadTiffAction.MENU_NAME_OPEN_ORTHO_0, mediator));
		menu.addSeparator();
		menu.add(new ixdefen.main.image.ImageToOneFile0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.image.ImageTransformBlToXy0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.image.ImageTransformXyToBl0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.image.ImageGeoTiffToPolygon0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.image.ImageGeoTiffToPolygon2Action(hasLicense, mediator));
		menu.add(new ixdefen.main.image.ImageToPowerLineImageAction(hasLicense, mediator));
		menu.add(new ixdefen.main.image.ImageToPowerLineImage0Action(hasLicense, mediator));
		menu.addSeparator();
		menu.add(new ixdefen.main.image.ImageExifToShp1Action(hasLicense, mediator));
		menu.add(new ixdefen.main.image.ImageExifAddBl0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.image.ImageExifAddBl1Action(hasLicense, mediator));
		menu.addSeparator();
		menu.add(new ixdefen.main.image.ImageFromMp4Action(hasLicense, mediator));
		menu.add(new ixdefen.main.image.ImageToVideo0Action(hasLicense, mediator));
		menu.addSeparator();
		menu.add(new ixdefen.main.jpg.JPGExifListupInformation0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.jpg.JPGExifToKml0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.jpg.JPGExifToKml1Action(hasLicense, mediator));
		menu.add(new ixdefen.main.jpg.JPGExifToJpg0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.jpg.JPGExifToLas0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.jpg.JPGToTagXml0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.jpg.JPGPhotoClipping0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.bmp.BMPPhotoClipping0Action(hasLicense, mediator));
		return menu;
	}

	/** トンネル画像処理 (IMGTUtil の3つのメニュー) */
	static void addMenuImgt(JMenuBar menuBar, AppMediator mediator) {
		add(menuBar, ixdefen.main.imgt.IMGTUtil.createMenu(mediator));
		add(menuBar, ixdefen.main.imgt.IMGTUtil.createMenu2(mediator));
		add(menuBar, ixdefen.main.imgt.IMGTUtil.createMenu3(mediator));
	}

	/** TIN (ixdefen.main.tin) */
	static JMenu createMenuTin(final AppMediator mediator) {
		JMenu menu = new JMenu("TIN");
		boolean hasLicense = AppOpt.isLicenseOK();
		menu.add(new ixdefen.main.tin.TINOpenTxt0Action(ixdefen.main.tin.TINOpenTxt0Action.MENU_NAME_0, mediator));
		menu.add(new ixdefen.main.tin.TINTxtOpen0Action(ixdefen.main.tin.TINTxtOpen0Action.MENU_NAME, mediator));
		menu.add(new ixdefen.main.tin.TINReadSheetAction(ixdefen.main.tin.TINReadSheetAction.MENU_NAME_OPEN_0, mediator));
		menu.add(new ixdefen.main.tin.TINReadSheetAction(ixdefen.main.tin.TINReadSheetAction.MENU_NAME_0, mediator));
		menu.add(new ixdefen.main.tin.TINWriteAction(mediator));
		// 保存 図郭別は表示しているTINを開いているDMの図郭ごとに保存する: TINは、メニューを開くときに渡す
		final JMenuItem itemWriteSheet = menu.add(new ixdefen.main.tin.TINWriteSheetAction(null, mediator));
		itemWriteSheet.setEnabled(false);
		menu.addMenuListener(new javax.swing.event.MenuListener() {
			@Override
			public void menuSelected(javax.swing.event.MenuEvent e) {
				ixdefen.tin.TriPointTile tile = mediator.getTriPointTile(0);
				itemWriteSheet.setAction(new ixdefen.main.tin.TINWriteSheetAction(tile, mediator));
				itemWriteSheet.setEnabled(tile != null);
			}

			@Override
			public void menuDeselected(javax.swing.event.MenuEvent e) {
			}

			@Override
			public void menuCanceled(javax.swing.event.MenuEvent e) {
			}
		});
		menu.addSeparator();
		menu.add(new ixdefen.main.tin.TINCheckAction(mediator));
		menu.add(new ixdefen.main.tin.TINTxtListupInformation0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tin.TINTxtListupInformation2Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tin.TINTxtListupInformation1Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tin.TINLayeredConfirmAction(ixdefen.main.tin.TINLayeredConfirmAction.MENU_NAME_LAYER, mediator));
		menu.add(new ixdefen.main.tin.TINLayeredConfirmAction(ixdefen.main.tin.TINLayeredConfirmAction.MENU_NAME_CODE, mediator));
		menu.addSeparator();
		menu.add(new ixdefen.main.tin.TINTxtToTinTxt0Action(mediator));
		menu.add(new ixdefen.main.tin.TINTxtToTinTxt2Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tin.TINTxtToTinTxtClipping0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tin.TINTxtInsidePolygon1Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tin.TINTxtInsidePolygon0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tin.TINTxtDivideInto0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tin.TINTxtToCorrect0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tin.TINTxtToOneFile0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tin.TINSubtract4Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tin.TINTxtToLandXml0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tin.TINTxtFromLandXml0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tin.TINFormatConversion1Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tin.TINFormatConversion2Action(hasLicense, mediator));
		menu.add(new ixdefen.main.tin.TINFormatConversion0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.gsi.tile.GSITileElevToTinTxt0Action(hasLicense, mediator));
		return menu;
	}

	/** LEM, EDEM, DEM, FGD (ixdefen.main.lem, edem, dem, fgd, gsi.tile, mem, par) */
	static JMenu createMenuDem(AppMediator mediator) {
		JMenu menu = new JMenu("DEM");
		boolean hasLicense = AppOpt.isLicenseOK();
		menu.add(new ixdefen.main.dem.DEM0ReadAction(ixdefen.main.dem.DEM0ReadAction.MENU_NAME_0, mediator));
		menu.add(new ixdefen.main.GsiReadAction(mediator));
		menu.add(new ixdefen.main.gsi.tile.GSITileElevOpen0Action(ixdefen.main.gsi.tile.GSITileElevOpen0Action.MENU_NAME_OPEN_0, mediator));
		menu.add(new ixdefen.main.edem.EDEMOpenToDem0Action(ixdefen.main.edem.EDEMOpenToDem0Action.MENU_NAME_0, mediator));
		menu.add(new ixdefen.main.edem.EDEMOpenToShp0Action(ixdefen.main.edem.EDEMOpenToShp0Action.MENU_NAME_0, mediator));
		menu.add(new ixdefen.main.DEMMake3Action(mediator));
		menu.addSeparator();
		menu.add(new ixdefen.main.lem.LEMUpDownAltitudeAction(mediator));
		menu.add(new ixdefen.main.lem.LEMToDifferentMapLevelAction(hasLicense, mediator));
		menu.add(new ixdefen.main.lem.LEMDiffFromGridTxt0Action(mediator));
		menu.add(new ixdefen.main.lem.LEMGridTxtToLem2Action(hasLicense, mediator));
		menu.add(new ixdefen.main.lem.LEMTinTxt2Lem3Action(hasLicense, mediator));
		menu.add(new ixdefen.main.edem.EDEMConvertFromLem0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.edem.EDEMConvertFromTxt0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dem.DEMGroundToGridTxt1Action(hasLicense, mediator));
		menu.add(new ixdefen.main.edem.EDEMConvertToShp0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.edem.EDEMConvertToShp1Action(hasLicense, mediator));
		menu.add(new ixdefen.main.edem.EDEMConvertToShp2Action(hasLicense, mediator));
		menu.add(new ixdefen.main.edem.EDEMConvertToXml0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.dem.DEMGroundToGridTxt2Action(hasLicense, mediator));
		menu.addSeparator();
		menu.add(new ixdefen.main.fgd.FGDDem2XyFlowingDown0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.fgd.FGDDem2XyTin2Action(hasLicense, mediator));
		menu.add(new ixdefen.main.fgd.FGDDem2BlEsriAscii0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.fgd.FGDDem2XyEsriAscii0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.fgd.FGDDem2XyTiffElev0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.mem.MEMToTiffElev0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.par.ParToInversePar0Action(hasLicense, mediator));
		return menu;
	}

	/** CSV, テキスト (ixdefen.main.csv, txt) */
	static JMenu createMenuCsv(AppMediator mediator) {
		JMenu menu = new JMenu("CSV");
		boolean hasLicense = AppOpt.isLicenseOK();
		menu.add(new ixdefen.main.csv.CSVCsvToCsv0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.csv.CSVCsvToCsv1Action(hasLicense, mediator));
		menu.add(new ixdefen.main.csv.CSVCsvToCsv5Action(hasLicense, mediator));
		menu.add(new ixdefen.main.csv.CSVCsvToCsvOrder0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.csv.CSVDeleteSameXyzAction(hasLicense, mediator));
		menu.add(new ixdefen.main.csv.CSVAddRgbFromOrtho0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.csv.CSVGridToTifElev0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.csv.CSVGridToEsriAscii0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.txt.TXTToCsv00Action(hasLicense, mediator));
		menu.add(new ixdefen.main.csv.CSVOpenVerticalLine0Action(ixdefen.main.csv.CSVOpenVerticalLine0Action.MENU_NAME_0, mediator));
		menu.add(new ixdefen.main.csv.CSVOpenVerifiedResult0Action(ixdefen.main.csv.CSVOpenVerifiedResult0Action.MENU_NAME_0, mediator));
		menu.add(new ixdefen.main.csv.CSVCsvToPointShp3Action(hasLicense, mediator));
		menu.add(new ixdefen.main.csv.CSVCatenaryToVariousFormats0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.csv.CSVCatenaryToVariousFormats2Action(hasLicense, mediator));
		menu.add(new ixdefen.main.csv.CSVToPowerLineCsv2Action(hasLicense, mediator));
		menu.add(new ixdefen.main.txt.TXTEsriAsciiRasterToSection0Action(hasLicense, mediator));
		menu.add(new ixdefen.main.txt.TXTEsriAsciiRasterToShp1Action(hasLicense, mediator));
		menu.add(new ixdefen.main.txt.TXTQualityControlTable05Action(hasLicense, mediator));
		return menu;
	}

	/** CityGML, GeoJSON, OBJ (ixdefen.main.gml.city, jp.co.welratro.application.citygml, geojson) */
	static JMenu createMenuGml(AppMediator mediator) {
		JMenu menu = new JMenu("GML");
		menu.add(new ixdefen.main.gml.city.CityGmlOpen0Action(ixdefen.main.gml.city.CityGmlOpen0Action.MENU_NAME_0, mediator));
		menu.add(new ixdefen.main.gml.city.CityGmlOpen1Action(ixdefen.main.gml.city.CityGmlOpen1Action.MENU_NAME_0, mediator));
		menu.add(new jp.co.welratro.application.geojson.GeoJsonRead0Action(jp.co.welratro.application.geojson.GeoJsonRead0Action.MENU_NAME_0, mediator));
		menu.add(new jp.co.welratro.application.citygml.CityGmlReadAsTinTxt0Action(mediator));
		menu.addSeparator();
		JMenu check = new JMenu("CityGMLのチェック");
		check.add(new ixdefen.main.gml.city.CityGmlCheckBoundedBy0Action(AppOpt.isLicenseOK(), mediator));
		check.add(new ixdefen.main.gml.city.CityGmlCheckBuilding0Action(AppOpt.isLicenseOK(), mediator));
		check.add(new ixdefen.main.gml.city.CityGmlCheckBuilding1Action(AppOpt.isLicenseOK(), mediator));
		check.add(new ixdefen.main.gml.city.CityGmlCheckBuilding2Action(AppOpt.isLicenseOK(), mediator));
		check.add(new ixdefen.main.gml.city.CityGmlCheckBuilding3Action(AppOpt.isLicenseOK(), mediator));
		check.add(new ixdefen.main.gml.city.CityGmlCheckPolygon0Action(AppOpt.isLicenseOK(), mediator));
		check.add(new ixdefen.main.gml.city.CityGmlCheckPolygon1Action(AppOpt.isLicenseOK(), mediator));
		check.add(new ixdefen.main.gml.city.CityGmlCheckPolygon2Action(AppOpt.isLicenseOK(), mediator));
		check.add(new ixdefen.main.gml.city.CityGmlCheckPolygon3Action(AppOpt.isLicenseOK(), mediator));
		check.add(new ixdefen.main.gml.city.CityGmlCheckPolygon4Action(AppOpt.isLicenseOK(), mediator));
		check.add(new ixdefen.main.gml.city.CityGmlCheckTriangle0Action(AppOpt.isLicenseOK(), mediator));
		menu.add(check);
		JMenu convert = new JMenu("CityGMLの変換");
		convert.add(new ixdefen.main.gml.city.CityGmlToShpBuilding0Action(AppOpt.isLicenseOK(), mediator));
		convert.add(new ixdefen.main.gml.city.CityGmlToObjBuilding0Action(AppOpt.isLicenseOK(), mediator));
		convert.add(new ixdefen.main.gml.city.CityGmlToObjBuilding1Action(AppOpt.isLicenseOK(), mediator));
		convert.add(new ixdefen.main.gml.city.CityGmlToObjDem0Action(AppOpt.isLicenseOK(), mediator));
		convert.add(new ixdefen.main.gml.city.CityGmlToCsvDem0Action(AppOpt.isLicenseOK(), mediator));
		convert.addSeparator();
		convert.add(new jp.co.welratro.application.citygml.dm.CityGmlFromDm0Action(AppOpt.isLicenseOK(), mediator));
		convert.add(new jp.co.welratro.application.citygml.dm.CityGmlFromDm1Action(AppOpt.isLicenseOK(), mediator));
		convert.add(new jp.co.welratro.application.citygml.dm.CityGmlFromDm2Action(AppOpt.isLicenseOK(), mediator));
		convert.add(new jp.co.welratro.application.citygml.dm.CityGmlToDm0Action(AppOpt.isLicenseOK(), mediator));
		convert.add(new jp.co.welratro.application.citygml.CityGmlFromShp1Action(AppOpt.isLicenseOK(), mediator));
		menu.add(convert);
		return menu;
	}

	/** LOD (ixdefen.main.lod, LandMenuBarLSR_S) */
	static JMenu createMenuLod(AppMediator mediator) {
		JMenu menu = new JMenu("LOD");
		menu.add(new ixdefen.main.lod.LODReadLodAction(ixdefen.main.lod.LODReadLodAction.MENU_NAME_0, mediator));
		menu.add(new ixdefen.main.lod.LODReadLodAction(ixdefen.main.lod.LODReadLodAction.MENU_NAME_ZERO, mediator));
		menu.add(new ixdefen.main.lod.LODReadGc1Action(ixdefen.main.lod.LODReadGc1Action.MENU_NAME_0, mediator));
		menu.addSeparator();
		menu.add(ixdefen.main.lod.LODMediator0.createMenuCreate(mediator));
		menu.add(ixdefen.main.lod.LODMediator0.createMenuAnalyze(mediator));
		menu.add(ixdefen.main.lod.LODMediator0.createMenuTool(true, mediator, true));
		menu.add(ixdefen.main.lod.LODMediator0.createMenuFile3D(mediator));
		javax.swing.JMenuItem drone = new javax.swing.JMenuItem("ドローン飛行計画...");
		drone.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				jp.co.welratro.application.panel.DroneFlightPlan0Panel.showDialog(mediator);
			}
		});
		menu.add(drone);
		javax.swing.JMenuItem fire = new javax.swing.JMenuItem("火と煙を表示(FIRE_0 フォルダの Parameter.csv)");
		fire.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				jp.co.welratro.application.common.FireAndSmokeCsv.initialize(mediator);
			}
		});
		menu.add(fire);
		// 決まったフォルダにある LOD と写真の一覧を開く項目 (そのフォルダがあるときだけ)
		LandMenuBarLSR_S.initialize(menu, mediator);
		return menu;
	}

	/** SIMA, JPGIS (ixdefen.main.sim, jpgis) */
	static JMenu createMenuSim(AppMediator mediator) {
		JMenu menu = new JMenu("SIMA");
		menu.add(new ixdefen.main.jpgis.JPGISReadAction(mediator));
		menu.add(new ixdefen.main.jpgis.JPGISQueryValueAction(mediator));
		menu.addSeparator();
		menu.add(new ixdefen.main.jpgis.JPGISMinjiXmlToSimAction(AppOpt.isLicenseOK(), mediator));
		menu.add(new ixdefen.main.jpgis.JPGISMinjiXmlToKml0Action(AppOpt.isLicenseOK(), mediator));
		menu.add(new ixdefen.main.sim.SIMFromMinjiXml0Action(AppOpt.isLicenseOK(), mediator));
		menu.add(new ixdefen.main.sim.SIMToTin0Action(AppOpt.isLicenseOK(), mediator));
		menu.addSeparator();
		menu.add(new ixdefen.main.jpgis.JPGISCheckValidity1Action(AppOpt.isLicenseOK(), mediator));
		return menu;
	}

	/** XML (ixdefen.main.xml) */
	static JMenu createMenuXml(AppMediator mediator) {
		JMenu menu = new JMenu("XML");
		menu.add(new ixdefen.main.xml.XMLCheckSecondRow0Action(AppOpt.isLicenseOK(), mediator));
		menu.add(new ixdefen.main.xml.XMLListupFileSize0Action(AppOpt.isLicenseOK(), mediator));
		menu.add(new ixdefen.main.xml.XMLCheckCodeSpace0Action(AppOpt.isLicenseOK(), mediator));
		return menu;
	}

	//==================
	// ツール・ヘルプ
	//==================
	/**
	 * [ツール] どのプログラムにもある処理。
	 */
	static JMenu createMenuTool(AppMediator mediator) {
		JMenu menu = new JMenu(Lang.select("ツール", "Tool"));
		boolean hasLicense = AppOpt.isLicenseOK();
		menu.add(new CheckedReadAction(mediator));
		menu.add(new DisplayRectInfoAction(mediator));
		menu.addSeparator();
		menu.add(new SnapshotAction(SnapshotAction.MENU_NAME_SNAP, mediator));
		menu.add(new SnapshotAction(SnapshotAction.MENU_NAME_PRINT, mediator));
		menu.add(new LineOfSight2Action(hasLicense, mediator));
		menu.addSeparator();
		menu.add(new CopyFileToLowercase0Action(hasLicense, mediator));
		menu.add(new CopyFileToZeroFive0Action(hasLicense, mediator));
		menu.add(new CopyFileAppendPostfix0Action(hasLicense, mediator));
		menu.add(new ZIPDecode0Action(hasLicense, mediator));
		menu.addSeparator();
		menu.add(new CommonQueryAction(CommonQueryAction.MENU_NAME_0, mediator));
		return menu;
	}

	/**
	 * [ヘルプ] ヘルプのブラウザ設定、バージョン情報、ライセンス（最後）。
	 */
	static JMenu createMenuHelp(final AppMediator mediator) {
		JMenu menu = new JMenu(Lang.select("ヘルプ", "Help"));
		menu.setMnemonic(KeyEvent.VK_H);

		final String browserTitle = Lang.select("ヘルプのブラウザ設定", "Browser for help");
		// 保存した設定のブラウザでヘルプを開く
		HelpBrowserSettingDialog saved = new HelpBrowserSettingDialog(browserTitle, mediator);
		DialogHelp.setBrowserPath(saved.getBrowserPath());
		saved.dispose();
		JMenuItem browser = new JMenuItem(browserTitle + "...");
		browser.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				HelpBrowserSettingDialog dialog = new HelpBrowserSettingDialog(browserTitle, mediator);
				dialog.initialize();
				dialog.pack();
				dialog.setLocationToCenter(mediator.getLandFrame());
				dialog.setVisible(true);
				if (dialog.isOK()) {
					DialogHelp.setBrowserPath(dialog.getBrowserPath());
				}
			}
		});
		menu.add(browser);

		JMenuItem version = new JMenuItem(Lang.select("バージョン情報...", "About..."));
		version.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				String name = RunEnvironment.getApplicationName();
				String text = ((name == null) ? "" : name) + "\n" + RunEnvironment.getApplicationVersion()
						+ "\n" + (AppOpt.isLicenseOK() ? Lang.select("製品版", "licensed") : Lang.select("試用版", "trial"));
				JOptionPane.showMessageDialog(mediator.getLandFrame(), text, Lang.select("バージョン情報", "About"),
						JOptionPane.INFORMATION_MESSAGE);
			}
		});
		menu.add(version);
		menu.addSeparator();

		final String licenseTitle = Lang.select("ライセンス", "License");
		JMenuItem license = new JMenuItem(licenseTitle + "...");
		license.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				LicenseHPDialog dialog = new LicenseHPDialog(mediator.getLandFrame(), licenseTitle, true,
						mediator.getLandReport());
				dialog.setLocationToCenter(mediator.getLandFrame());
				dialog.setVisible(true);
			}
		});
		menu.add(license);
		return menu;
	}
}
