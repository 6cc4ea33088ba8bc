package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.GraphicsConfigTemplate3D;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import ixdefen.j3d.node.TrunkScene;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * メイン画面。
 * <p>
 * 上にメニューバー（オプションキー種別で決まる, {@link LandMenuBar}）、左にデータツリーとLF2、
 * 中央に3D表示と2D表示のタブ、その下に報告・チェック一覧・座標・属性・スナップショットのタブ、
 * 下にステータスバー（メモリの表示）を置く。ファイルを落とすと拡張子に応じたダイアログを出す。
 */
public class LandFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	/** 初期の大きさ */
	private static final Dimension FRAME_SIZE = new Dimension(1200, 860);

	private final boolean isDevelop;
	private final boolean isSystems;
	private final boolean isDemo;
	private final AppMediator appMediator;
	private final JTabbedPane jTabbedPaneData = new JTabbedPane();
	private final JTabbedPane jTabbedPaneView = new JTabbedPane();
	private final JTabbedPane jTabbedPaneInfo = new JTabbedPane();
	private final JPanel jPanelLf2 = new JPanel(new BorderLayout());
	private final CoordSnapShotPanel coordSnapShotPanel = new CoordSnapShotPanel();
	private boolean isInitialized = false;

	/**
	 * @param isDevelop 開発モード
	 */
	public LandFrame(boolean isDevelop) {
		this(isDevelop, false, false);
	}

	/**
	 * @param isDevelop 開発モード
	 * @param isSystems システム（社内）モード
	 * @param isDemo デモモード
	 */
	public LandFrame(boolean isDevelop, boolean isSystems, boolean isDemo) {
		this.isDevelop = isDevelop;
		this.isSystems = isSystems;
		this.isDemo = isDemo;
		// 3D表示は重いコンポーネントなので、メニューも重いコンポーネントにする
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
		appMediator = new AppMediator(this);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setSize(FRAME_SIZE);
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLog.println("LandFrame::LandFrame " + e);
			throw new IllegalStateException("画面を作れませんでした", e);
		}
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				initialize();
			}
		});
		Chk.wrt("LandFrame::LandFrame optKeyType=" + AppOpt.getOptKeyType() + " develop=" + isDevelop
				+ " systems=" + isSystems + " demo=" + isDemo);
	}

	private void jbInit() {
		setJMenuBar(LandMenuBar.createMenuBar(AppOpt.getOptKeyType(), appMediator));

		// 3D表示
		Canvas3D canvas3D = new Canvas3D(getPreferredConfiguration3D());
		canvas3D.setPreferredSize(new Dimension(800, 500));
		TrunkScene trunkScene = new TrunkScene(canvas3D);
		int indexView3D = jTabbedPaneView.getTabCount();
		jTabbedPaneView.addTab("3D表示", canvas3D);
		appMediator.setView(canvas3D, trunkScene, jTabbedPaneView, indexView3D);

		// 2D表示
		PickProcess pickProcess = new PickProcess(appMediator);
		for (int ii = 0; ii < AppMediator.MAP2D_COUNT; ii++) {
			Dlg2DToolBarView toolBar = new Dlg2DToolBarView();
			Dlg2DOperate operate = new Dlg2DOperate(ii, pickProcess, appMediator, toolBar, new GeoToolBarShow(appMediator));
			toolBar.setDlg2DOperate(operate);
			appMediator.setDlg2DOperate(ii, operate);
			jTabbedPaneView.addTab("2D表示", operate);
		}

		// 報告・チェック一覧・座標・属性・スナップショット
		jTabbedPaneInfo.addTab("報告", new JScrollPane(appMediator.getLandReport()));
		jTabbedPaneInfo.addTab("チェック一覧", new JScrollPane(appMediator.getCheckPanel(0)));
		jTabbedPaneInfo.addTab("関連データ", new JScrollPane(appMediator.getCheckPanel(1)));
		jTabbedPaneInfo.addTab("要確認一覧", new JScrollPane(appMediator.getCheckPanel(2)));
		CoordTableModel coordTableModel = new CoordTableModel(appMediator, appMediator.getSelectManager());
		jTabbedPaneInfo.addTab("座標", new JScrollPane(new JTable(coordTableModel)));
		AttrTable attrTable = new AttrTable();
		jTabbedPaneInfo.addTab("属性", new AttrTablePanel(attrTable));
		jTabbedPaneInfo.addTab("スナップショット", coordSnapShotPanel);
		appMediator.getSelectManager().setTables(coordTableModel, attrTable);
		appMediator.setInfoPane(jTabbedPaneInfo);

		// データ
		jTabbedPaneData.addTab("データ", appMediator.getDataManager());
		jTabbedPaneData.addTab("LF2", jPanelLf2);
		setEnableLf2Tab(false);

		JSplitPane jSplitPaneRight = new JSplitPane(JSplitPane.VERTICAL_SPLIT, jTabbedPaneView, jTabbedPaneInfo);
		jSplitPaneRight.setResizeWeight(0.7);
		jSplitPaneRight.setOneTouchExpandable(true);
		JSplitPane jSplitPaneMain = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, jTabbedPaneData, jSplitPaneRight);
		jSplitPaneMain.setDividerLocation(220);
		jSplitPaneMain.setOneTouchExpandable(true);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(jSplitPaneMain, BorderLayout.CENTER);
		getContentPane().add(appMediator.getLandStatusBar(), BorderLayout.SOUTH);

		// ファイルのドロップ
		new DropTarget(getRootPane(), DnDConstants.ACTION_COPY, new FileDrop(), true);
		new DropTarget(canvas3D, DnDConstants.ACTION_COPY, new FileDrop(), true);
	}

	/**
	 * 3D表示の設定を返す。
	 * @return 設定
	 */
	static GraphicsConfiguration getPreferredConfiguration3D() {
		GraphicsConfigTemplate3D template = new GraphicsConfigTemplate3D();
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getBestConfiguration(template);
	}

	/**
	 * 表示した後の初期化。2D表示の大きさを決める。2回目以降は何もしない。
	 */
	public void initialize() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (isInitialized) {
					return;
				}
				isInitialized = true;
				for (int ii = 0; ii < AppMediator.MAP2D_COUNT; ii++) {
					Dlg2DOperate operate = getDlg2DOperate(ii);
					if (operate != null) {
						operate.initialize();
					}
				}
				appMediator.updateMemoryStatus();
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}
	}

	private Dlg2DOperate getDlg2DOperate(int panelIndex) {
		for (int ii = 0; ii < jTabbedPaneView.getTabCount(); ii++) {
			if (jTabbedPaneView.getComponentAt(ii) instanceof Dlg2DOperate) {
				if (panelIndex-- == 0) {
					return (Dlg2DOperate)jTabbedPaneView.getComponentAt(ii);
				}
			}
		}
		return null;
	}

	/**
	 * このアプリケーションの仲介者を返す。
	 * @return 仲介者
	 */
	public AppMediator getAppmediator() {
		return appMediator;
	}

	/**
	 * 警告を表示する。
	 * @param title 題
	 * @param message メッセージ
	 */
	public void showWarningDialog(String title, String message) {
		appMediator.showWarningDialog(title, message);
	}

	/**
	 * LF2 のタブを使えるようにする。
	 * @param isEnable 使えるようにするか
	 */
	public void setEnableLf2Tab(boolean isEnable) {
		int index = jTabbedPaneData.indexOfComponent(jPanelLf2);
		if (index >= 0) {
			jTabbedPaneData.setEnabledAt(index, isEnable);
			if (!isEnable && jTabbedPaneData.getSelectedIndex() == index) {
				jTabbedPaneData.setSelectedIndex(0);
			}
		}
	}

	/** LF2 のタブのパネル */
	JPanel getLf2Panel() {
		return jPanelLf2;
	}

	/** スナップショット一覧 */
	public CoordSnapShotPanel getCoordSnapShotPanel() {
		return coordSnapShotPanel;
	}

	/** 開発モードか */
	public boolean isDevelop() {
		return isDevelop;
	}

	/** システム（社内）モードか */
	public boolean isSystems() {
		return isSystems;
	}

	/** デモモードか */
	public boolean isDemo() {
		return isDemo;
	}

	/**
	 * 落としたファイルを、最初のファイルの拡張子に応じたダイアログで開く。
	 * 形式ごとの拡張子は「drop」の節に各形式の部が加える。
	 * @param files 落としたファイル
	 */
	void processDropFiles(File[] files) {
		if (files == null || files.length == 0) {
			return;
		}
		File first = files[0];
		String extension = StringUtil.getExtension(first.getName());
		extension = (extension == null) ? "" : extension.toLowerCase();
		Chk.wrt("LandFrame::processDropFiles extension=" + extension + " count=" + files.length);
		if (dropFiles(extension, files)) {
			return;
		}
		appMediator.showWarningDialog("ファイルを開く", "拡張子「" + extension + "」のファイルは開けません\n" + first.getAbsolutePath());
	}

	/** ドロップの開き方を選ぶダイアログを画面の中央に出す（閉じるまで待つ） */
	private void showDropDialog(JDialog dialog) {
		dialog.pack();
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	/**
	 * 拡張子に応じたダイアログ（DragAndDropXxxDialog）を出し、選んだアクションに
	 * new DragAndDropInfo(files) を渡して開く。
	 * @param extension 小文字の拡張子
	 * @param files 落としたファイル
	 * @return この拡張子を扱ったら true
	 */
	private boolean dropFiles(String extension, File[] files) {
		// ==== drop: dm ====
		if (extension.equals("dm") || extension.equals("kih")) {
			new ixdefen.main.dm.DMReadAction(appMediator).actionPerformed(new DragAndDropInfo(files));
			return true;
		}



		// ==== drop: shp ====
		if (extension.equals("shp")) {
			new ixdefen.main.shp.SHPReadAction(appMediator).actionPerformed(new DragAndDropInfo(files));
			return true;
		}
		if (extension.equals("kml") || extension.equals("kmz")) {
			new ixdefen.main.kml.KMLRead0Action(ixdefen.main.kml.KMLRead0Action.MENU_NAME_0, appMediator)
				.actionPerformed(new DragAndDropInfo(files));
			return true;
		}
		if (extension.equals("nmea")) {
			new ixdefen.main.nmea0183.NMEA0183OpenToShp0Action(ixdefen.main.nmea0183.NMEA0183OpenToShp0Action.MENU_NAME_0,
				appMediator).actionPerformed(new DragAndDropInfo(files));
			return true;
		}
		if (extension.equals("sl2")) {
			DragAndDropSl2Dialog dialog = new DragAndDropSl2Dialog();
			dialog.updateIni(true);
			showDropDialog(dialog);
			if (dialog.isOk()) {
				dialog.updateIni(false);
				if (dialog.is_SL2Open0Action()) {
					new ixdefen.main.sl2.SL2Open0Action(ixdefen.main.sl2.SL2Open0Action.MENU_NAME_0, appMediator)
						.actionPerformed(new DragAndDropInfo(files));
				} else {
					new ixdefen.main.sl2.SL2OpenToShp0Action(ixdefen.main.sl2.SL2OpenToShp0Action.MENU_NAME_0, appMediator)
						.actionPerformed(new DragAndDropInfo(files));
				}
			}
			return true;
		}
		if (extension.equals("rnd")) {
			DragAndDropRndDialog dialog = new DragAndDropRndDialog();
			dialog.updateIni(true);
			showDropDialog(dialog);
			if (dialog.isOk()) {
				dialog.updateIni(false);
				if (dialog.is_RNDOpenToDem0Action()) {
					new ixdefen.main.rnd.RNDOpenToDem0Action(ixdefen.main.rnd.RNDOpenToDem0Action.MENU_NAME_0, appMediator)
						.actionPerformed(new DragAndDropInfo(files));
				} else {
					new ixdefen.main.rnd.RNDOpenToShp0Action(ixdefen.main.rnd.RNDOpenToShp0Action.MENU_NAME_0, appMediator)
						.actionPerformed(new DragAndDropInfo(files));
				}
			}
			return true;
		}



		// ==== drop: las ====
		if (extension.equals("las")) {
			new ixdefen.main.las.LASOpenPart0Action(ixdefen.main.las.LASOpenPart0Action.MENU_NAME_0, appMediator)
				.actionPerformed(new DragAndDropInfo(files));
			return true;
		}



		// ==== drop: dxf ====
		if (extension.equals("dxf")) {
			DragAndDropDxfDialog dialog = new DragAndDropDxfDialog();
			dialog.updateIni(true);
			showDropDialog(dialog);
			if (dialog.isOk()) {
				dialog.updateIni(false);
				if (dialog.is_DXFReadAction()) {
					new ixdefen.main.dxf.DXFReadAction(appMediator).actionPerformed(new DragAndDropInfo(files));
				} else {
					// TIN(.dxf)、レイヤ別表示はレイヤごとのTIN
					ixdefen.main.dxf.DXFReadAction.openTin(files, dialog.is_TINOpenDxf1Action(), appMediator);
				}
			}
			return true;
		}



		// ==== drop: image ====
		if (extension.equals("tif") || extension.equals("tiff")) {
			DragAndDropTifDialog dialog = new DragAndDropTifDialog();
			dialog.updateIni(true);
			showDropDialog(dialog);
			if (dialog.isOk()) {
				dialog.updateIni(false);
				if (dialog.is_ImageReadTiffAction()) {
					new ixdefen.main.image.ImageReadTiffAction(ixdefen.main.image.ImageReadTiffAction.MENU_NAME_OPEN_ORTHO_0,
						appMediator).actionPerformed(new DragAndDropInfo(files));
				} else {
					// TIFF(標高)の標高のある画素を DEM の点として表示する
					for (File file : files) {
						showDemPoints(file, ixdefen.file.tif.TIFElevReadUtil.createPoint3d(file, 0, appMediator.getLandReport(), false));
					}
					appMediator.showReportLastRow();
				}
			}
			return true;
		}
		if (extension.equals("jpg") || extension.equals("jpeg")) {
			DragAndDropJpgDialog dialog = new DragAndDropJpgDialog();
			dialog.updateIni(true);
			showDropDialog(dialog);
			if (dialog.isOk()) {
				dialog.updateIni(false);
				if (dialog.is_ImageReadTiffAction()) {
					new ixdefen.main.image.ImageReadTiffAction(ixdefen.main.image.ImageReadTiffAction.MENU_NAME_OPEN_ORTHO_0,
						appMediator).actionPerformed(new DragAndDropInfo(files));
				} else {
					new ixdefen.main.image.ImageReadPictureExifAction(ixdefen.main.image.ImageReadPictureExifAction.MENU_NAME_0,
						appMediator).actionPerformed(new DragAndDropInfo(files));
				}
			}
			return true;
		}

		// ==== drop: grid ====
		if (extension.equals("csv")) {
			DragAndDropCsvDialog dialog = new DragAndDropCsvDialog();
			dialog.updateIni(true);
			showDropDialog(dialog);
			if (dialog.isOk()) {
				dialog.updateIni(false);
				if (dialog.is_CSVOpenVerticalLine0Action()) {
					new ixdefen.main.csv.CSVOpenVerticalLine0Action(ixdefen.main.csv.CSVOpenVerticalLine0Action.MENU_NAME_0, appMediator)
						.actionPerformed(new DragAndDropInfo(files));
				} else if (dialog.is_CSVOpenVerifiedResult0Action()) {
					new ixdefen.main.csv.CSVOpenVerifiedResult0Action(ixdefen.main.csv.CSVOpenVerifiedResult0Action.MENU_NAME_0, appMediator)
						.actionPerformed(new DragAndDropInfo(files));
				} else {
					dropDem(dialog.is_DEM0ReadAction(), files);
				}
			}
			return true;
		}
		if (extension.equals("lem")) {
			DragAndDropLemDialog dialog = new DragAndDropLemDialog();
			dialog.updateIni(true);
			showDropDialog(dialog);
			if (dialog.isOk()) {
				dialog.updateIni(false);
				if (dialog.is_LEMReadToImageAction()) {
					dropLemImage(files);
				} else {
					dropLemPoints(files);
				}
			}
			return true;
		}
		if (extension.equals("edem")) {
			DragAndDropEdemDialog dialog = new DragAndDropEdemDialog();
			dialog.updateIni(true);
			showDropDialog(dialog);
			if (dialog.isOk()) {
				dialog.updateIni(false);
				if (dialog.is_EDEMOpenToShp0Action()) {
					new ixdefen.main.edem.EDEMOpenToShp0Action(ixdefen.main.edem.EDEMOpenToShp0Action.MENU_NAME_0, appMediator)
						.actionPerformed(new DragAndDropInfo(files));
				} else {
					new ixdefen.main.edem.EDEMOpenToDem0Action(ixdefen.main.edem.EDEMOpenToDem0Action.MENU_NAME_0, appMediator)
						.actionPerformed(new DragAndDropInfo(files));
				}
			}
			return true;
		}
		if (extension.equals("txt")) {
			DragAndDropTxtDialog dialog = new DragAndDropTxtDialog();
			dialog.updateIni(true);
			showDropDialog(dialog);
			if (dialog.isOk()) {
				dialog.updateIni(false);
				if (dialog.is_TINReadAction()) {
					new ixdefen.main.tin.TINOpenTxt0Action(ixdefen.main.tin.TINOpenTxt0Action.MENU_NAME_0, appMediator)
						.actionPerformed(new DragAndDropInfo(files));
				} else {
					dropDem(dialog.is_DEM0ReadAction(), files);
				}
			}
			return true;
		}
		if (extension.equals("dem") || extension.equals("xyz")) {
			DragAndDropDemDialog dialog = new DragAndDropDemDialog();
			dialog.updateIni(true);
			showDropDialog(dialog);
			if (dialog.isOk()) {
				dialog.updateIni(false);
				dropDem(dialog.is_DEM0ReadAction(), files);
			}
			return true;
		}
		if (extension.equals("dat")) {
			DragAndDropDatDialog dialog = new DragAndDropDatDialog();
			dialog.updateIni(true);
			showDropDialog(dialog);
			if (dialog.isOk()) {
				dialog.updateIni(false);
			}
			if (dialog.isOk() && dialog.is_NIF2ReadAction()) {
				new ixdefen.main.nif.NIF2ReadAction(appMediator).actionPerformed(new DragAndDropInfo(files));
			} else if (dialog.isOk()) {
				dropDem(dialog.is_DEM0ReadAction(), files);
			}
			return true;
		}



		// ==== drop: gml ====
		if (extension.equals("gml")) {
			DragAndDropGmlDialog dialog = new DragAndDropGmlDialog();
			dialog.updateIni(true);
			showDropDialog(dialog);
			if (dialog.isOk()) {
				dialog.updateIni(false);
				if (dialog.is_CityGmlOpen1Action()) {
					new ixdefen.main.gml.city.CityGmlOpen1Action(ixdefen.main.gml.city.CityGmlOpen1Action.MENU_NAME_0, appMediator)
						.actionPerformed(new DragAndDropInfo(files));
				} else {
					new ixdefen.main.gml.city.CityGmlOpen0Action(ixdefen.main.gml.city.CityGmlOpen0Action.MENU_NAME_0, appMediator)
						.actionPerformed(new DragAndDropInfo(files));
				}
			}
			return true;
		}
		if (extension.equals("xml")) {
			DragAndDropXmlDialog dialog = new DragAndDropXmlDialog();
			dialog.updateIni(true);
			showDropDialog(dialog);
			if (dialog.isOk()) {
				dialog.updateIni(false);
				if (dialog.is_JPGISReadAction()) {
					new ixdefen.main.jpgis.JPGISReadAction(appMediator).actionPerformed(new DragAndDropInfo(files));
				} else {
					// 開く LandXML(.xml): 面を TIN にする
					DropOpenTin.openLandXml(files, appMediator);
				}
			}
			return true;
		}
		if (extension.equals("obj")) {
			DragAndDropObjDialog dialog = new DragAndDropObjDialog();
			dialog.updateIni(true);
			showDropDialog(dialog);
			if (dialog.isOk()) {
				dialog.updateIni(false);
				// 参照はピックしない TIN、開く TIN はピックする TIN
				DropOpenTin.openObj(files, dialog.is_TINOpenObj0Action(), appMediator);
			}
			return true;
		}

		return false;
	}

	/**
	 * 点のファイルを開く。[開く DEM(中規模データ)] はそのアクションで、[開く DEM（.dem)]、
	 * [開く DEMファイル] は DEMファイル（1行1点「x,y,z」か「番号,x,y,z」）として DEMLoader で読んで表示する。
	 * @param isDem0Read [開く DEM(中規模データ)] を選んだか
	 * @param files 落としたファイル
	 */
	private void dropDem(boolean isDem0Read, File[] files) {
		if (isDem0Read) {
			new ixdefen.main.dem.DEM0ReadAction(ixdefen.main.dem.DEM0ReadAction.MENU_NAME_0, appMediator)
				.actionPerformed(new DragAndDropInfo(files));
			return;
		}
		LandReport landReport = appMediator.getLandReport();
		for (File file : files) {
			ixdefen.j3d.loader.DEMLoader demLoader = new ixdefen.j3d.loader.DEMLoader();
			try {
				demLoader.load(file.getAbsolutePath());
			} catch (java.io.FileNotFoundException | RuntimeException e) {
				landReport.report(4, file.getAbsolutePath() + " " + e.getMessage());
				continue;
			}
			showDemPoints(file, demLoader.getDemData().getPoints());
		}
		appMediator.showReportLastRow();
	}

	/** LEMファイルの通常部の格子点を DEM の点として表示する（[開く LEM]） */
	private void dropLemPoints(File[] files) {
		for (File file : files) {
			showDemPoints(file, ixdefen.file.lem.LEMReadUtil.readLemFileToPoint3d(null, new File[] { file },
				true, false, false, 0, 0, appMediator.getLandReport()));
		}
		appMediator.showReportLastRow();
	}

	/** 点を DEMMediator にして3次元表示とデータツリーに加える。点が無ければ報告する */
	private void showDemPoints(File file, javax.vecmath.Point3d[] point3d) {
		LandReport landReport = appMediator.getLandReport();
		if (point3d == null || point3d.length == 0) {
			landReport.report(4, file.getAbsolutePath() + " 点がありません");
			return;
		}
		final int pointSize = 2;
		TrunkScene trunkScene = appMediator.getTrunkScene();
		javax.vecmath.Point3d originalPosition = trunkScene.getCenter();
		ixdefen.geometry.Rect3d rect3d = new ixdefen.geometry.Rect3d();
		rect3d.expand(point3d);
		trunkScene.addMapRectangle(rect3d, false);
		ixdefen.j3d.loader.DEMScene demScene = new ixdefen.j3d.loader.DEMLoader()
			.load(point3d, java.awt.Color.GRAY, pointSize, trunkScene.getOffsetVector());
		trunkScene.addMapGroup(demScene.getSceneGroup());
		DEMMediator demMediator = new DEMMediator(new ixdefen.file.dem.DEMData(file.getName(), point3d), demScene);
		appMediator.addDemMediator(demMediator);
		appMediator.getDataManager().addDemNode(file.getName(), pointSize, demMediator);
		if (originalPosition == null) {
			appMediator.updateRefCoord(trunkScene.getCenter(), 0, 0);
		}
		landReport.reportOpen(file, "点数=" + point3d.length);
	}

	/**
	 * LEMファイルを、格子の種類（通常部・水部・湛水域、データなしは不明）の色の画像にして図郭に表示する
	 * （[開く LEM(画像表示)]）。
	 */
	private void dropLemImage(File[] files) {
		LandReport landReport = appMediator.getLandReport();
		for (File file : files) {
			final ixdefen.geometry.Rect2d rect2d = ixdefen.file.lem.LEMFileUtil.getSheetRect(file, landReport);
			if (rect2d == null) {
				continue;
			}
			final double gridSize = ixdefen.file.lem.LEMFileUtil.getGridSize(file);
			final java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(
				(int)Math.round((rect2d.maxX - rect2d.minX) / gridSize), (int)Math.round((rect2d.maxY - rect2d.minY) / gridSize),
				java.awt.image.BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g2 = image.createGraphics();
			g2.setColor(ixdefen.file.lem.LEMFileUtil.COLOR_LEM_UNKNOWN);
			g2.fillRect(0, 0, image.getWidth(), image.getHeight());
			g2.dispose();
			boolean isRead = new ixdefen.file.lem.LEMParser().readLemFile(file, null, (x, y, z) -> {
				double elevation = ixdefen.file.lem.LEMReadUtil.getElevationFromString(z);
				int index = ixdefen.file.lem.LEMFileUtil.INDEX_LEM_ELEV_NORMAL;
				if (elevation == ixdefen.file.lem.LEMFileUtil.ALTITUDE_METER_MINUS_9999) {
					index = ixdefen.file.lem.LEMFileUtil.INDEX_LEM_ELEV_WATER;
				} else if (elevation == ixdefen.file.lem.LEMFileUtil.ALTITUDE_METER_MINUS_8888) {
					index = ixdefen.file.lem.LEMFileUtil.INDEX_LEM_ELEV_FLOOD;
				}
				int col = (int)Math.floor((x - rect2d.minX) / gridSize);
				int row = (int)Math.floor((rect2d.maxY - y) / gridSize);
				if (col >= 0 && col < image.getWidth() && row >= 0 && row < image.getHeight()) {
					image.setRGB(col, row, ixdefen.file.lem.LEMFileUtil.COLOR_LEM_ARRAY[index].getRGB());
				}
			}, landReport);
			if (!isRead) {
				continue;
			}
			ixdefen.main.image.ImageMediator imageMediator = new ixdefen.main.image.ImageMediator(
				new ixdefen.file.image.ImageData(file, rect2d, image));
			appMediator.addImageMediator(imageMediator, 0);
			appMediator.getDataManager().addImageNode(file.getName(), imageMediator, 0);
			appMediator.getTrunkScene().addMapRectangle(imageMediator.getBoundingBox(), false);
			landReport.reportOpen(file, "画像 " + image.getWidth() + "×" + image.getHeight());
		}
		appMediator.showReportLastRow();
	}

	/**
	 * ファイルのドロップを受ける
	 */
	private class FileDrop extends DropTargetAdapter {
		@Override
		public void drop(DropTargetDropEvent event) {
			try {
				if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					event.rejectDrop();
					return;
				}
				event.acceptDrop(DnDConstants.ACTION_COPY);
				@SuppressWarnings("unchecked")
				List<File> list = (List<File>)event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
				event.dropComplete(true);
				final File[] files = list.toArray(new File[list.size()]);
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						processDropFiles(files);
					}
				});
			} catch (Exception e) {
				ErrorLog.println("LandFrame::drop " + e);
				JOptionPane.showMessageDialog(LandFrame.this, "ファイルを受け取れませんでした", getTitle(), JOptionPane.WARNING_MESSAGE);
			}
		}
	}
}
