package ixdefen.main;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.media.j3d.Canvas3D;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.OffScreenCanvas3D;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoUndoManager;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.LastFolder;

/**
 * アプリケーションの仲介者。メイン画面の部品（報告、ステータスバー、3D表示、2D表示、
 * データツリー、チェックリスト、座標表、属性表）をつなぎ、アクションはこれを通して画面を使う。
 * <p>
 * 形式ごとのデータ（DM, SHP, LAS, DXF, 画像, グリッド, GML）の仲介は、ファイルの後ろの
 * 「part」の節に各形式の部が加える。
 */
public class AppMediator {

	/** 2D表示の数 */
	static final int MAP2D_COUNT = 1;

	/** 情報のタブ: 報告 */
	static final int TAB_REPORT = 0;
	/** 情報のタブ: チェック一覧(確認済み) */
	static final int TAB_CHECKED1 = 1;
	/** 情報のタブ: チェック一覧(関連データ) */
	static final int TAB_CHECKED2 = 2;
	/** 情報のタブ: 要確認一覧 */
	static final int TAB_CONFIRM = 3;

	private final LandFrame landFrame;
	private final LandReport landReport;
	private final LandStatusBar landStatusBar;
	private final DataManager dataManager;
	private final SelectManager selectManager;
	private final GeoUndoManager geoUndoManager = new GeoUndoManager();

	/** チェック一覧の報告 (確認済み, 関連データ, 要確認) */
	private final LandReport[] checkPanel = new LandReport[3];
	private CheckInfo checkInfoChecked1 = null;
	private CheckInfo checkInfoChecked2 = null;
	private CheckInfo checkInfoConfirm = null;

	private Canvas3D canvas3D = null;
	private TrunkScene trunkScene = null;
	private OffScreenCanvas3D offScreenCanvas3D = null;
	private final Dlg2DOperate[] dlg2DOperate = new Dlg2DOperate[MAP2D_COUNT];
	private JTabbedPane jTabbedPaneView = null;
	private JTabbedPane jTabbedPaneInfo = null;
	private int indexView3D = -1;

	/** 2D表示ごとの参照点 (世界座標) */
	private final Point3d[] referencePoint = new Point3d[MAP2D_COUNT];
	/** 選ばれている2D表示の番号 */
	private int activePanelIndex = 0;

	/**
	 * @param landFrame メイン画面
	 */
	AppMediator(LandFrame landFrame) {
		this.landFrame = landFrame;
		this.landReport = new LandReport();
		this.landStatusBar = new LandStatusBar();
		this.dataManager = new DataManager(this);
		this.selectManager = new SelectManager(this);
		for (int ii = 0; ii < checkPanel.length; ii++) {
			checkPanel[ii] = new LandReport();
			checkPanel[ii].setText("");
		}
	}

	//==================
	// 画面の部品 (LandFrame が設定する)
	//==================
	void setView(Canvas3D canvas3D, TrunkScene trunkScene, JTabbedPane jTabbedPaneView, int indexView3D) {
		this.canvas3D = canvas3D;
		this.trunkScene = trunkScene;
		this.jTabbedPaneView = jTabbedPaneView;
		this.indexView3D = indexView3D;
	}

	void setDlg2DOperate(int panelIndex, Dlg2DOperate operate) {
		dlg2DOperate[panelIndex] = operate;
	}

	void setInfoPane(JTabbedPane jTabbedPaneInfo) {
		this.jTabbedPaneInfo = jTabbedPaneInfo;
	}

	LandReport getCheckPanel(int index) {
		return checkPanel[index];
	}

	public LandFrame getLandFrame() {
		return landFrame;
	}

	public LandReport getLandReport() {
		return landReport;
	}

	public LandStatusBar getLandStatusBar() {
		return landStatusBar;
	}

	public DataManager getDataManager() {
		return dataManager;
	}

	public SelectManager getSelectManager() {
		return selectManager;
	}

	public TrunkScene getTrunkScene() {
		return trunkScene;
	}

	public GeoUndoManager getGeoUndoManager() {
		return geoUndoManager;
	}

	//==================
	// 報告・ステータスバー・ダイアログ
	//==================
	/** 報告のタブを前に出す */
	public void popReportPanel() {
		selectInfoTab(TAB_REPORT);
	}

	/** 報告の最後の行を表示する */
	public void showReportLastRow() {
		landReport.showLastRow();
	}

	/** ステータスバーにメッセージを表示する. null ならば消す */
	public void messageToStatusbar(String message) {
		landStatusBar.message(message);
	}

	/** ステータスバーのメモリの表示を更新する */
	public void updateMemoryStatus() {
		landStatusBar.updateMemory();
	}

	/** 警告を表示する */
	public void showWarningDialog(String message) {
		showWarningDialog(landFrame.getTitle(), message);
	}

	/** 警告を表示する */
	public void showWarningDialog(final String title, final String message) {
		runOnEventThread(new Runnable() {
			@Override
			public void run() {
				JOptionPane.showMessageDialog(landFrame, message, title, JOptionPane.WARNING_MESSAGE);
			}
		});
	}

	/**
	 * 確認する。
	 * @return 「はい」なら true
	 */
	public boolean showConfirmDialog(final String title, final String message) {
		final AtomicBoolean answer = new AtomicBoolean(false);
		runOnEventThread(new Runnable() {
			@Override
			public void run() {
				int result = JOptionPane.showConfirmDialog(landFrame, message, title,
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				answer.set(result == JOptionPane.YES_OPTION);
			}
		});
		return answer.get();
	}

	private static void runOnEventThread(Runnable runnable) {
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(runnable);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			ErrorLog.println("AppMediator::runOnEventThread " + e.getCause());
		}
	}

	private void selectInfoTab(final int index) {
		if (jTabbedPaneInfo == null) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (index < jTabbedPaneInfo.getTabCount()) {
					jTabbedPaneInfo.setSelectedIndex(index);
				}
			}
		});
	}

	//==================
	// フォルダ
	//==================
	/** 種類 kind で最後に使ったフォルダをファイル選択に設定する */
	public void updateCurrentDirectory(JFileChooser jFileChooser, int kind) {
		LastFolder.updateCurrentDirectory(jFileChooser, kind);
	}

	/** 種類 kind で使ったフォルダを覚える */
	public void setDirectory(File file, int kind, String extension) {
		LastFolder.setFolderName(file, kind, extension);
	}

	//==================
	// チェック一覧
	//==================
	/** チェックの一覧を表示するパネルがあるか */
	public boolean hasCheckedPanel() {
		return jTabbedPaneInfo != null;
	}

	/** チェック一覧(確認済み)を設定する */
	public void setCheckInfoChecked1(CheckInfo checkInfo, String source) {
		checkInfoChecked1 = checkInfo;
		showCheckInfo(0, checkInfo, source);
	}

	/** チェック一覧(確認済み)と処理した範囲を設定する */
	public void setCheckInfoChecked1(CheckInfo checkInfo, Rect3d rect3d, String source) {
		setCheckInfoChecked1(checkInfo, source);
		if (rect3d != null && rect3d.isValidXY() && trunkScene != null) {
			trunkScene.addMapRectangle(rect3d, false);
		}
	}

	/** チェック一覧(確認済み)を設定する */
	public void setCheckInfoChecked(CheckInfo checkInfo, String source) {
		setCheckInfoChecked1(checkInfo, source);
	}

	/** チェック一覧(関連データ)を設定する */
	public void setCheckInfoChecked2(CheckInfo checkInfo) {
		checkInfoChecked2 = checkInfo;
		showCheckInfo(1, checkInfo, null);
	}

	/** 要確認一覧を設定する */
	public void setCheckInfoConfirm(CheckInfo checkInfo) {
		checkInfoConfirm = checkInfo;
		showCheckInfo(2, checkInfo, null);
	}

	/** 要確認一覧と処理した範囲を設定する */
	public void setCheckInfoConfirm(CheckInfo checkInfo, Rect3d rect3d) {
		setCheckInfoConfirm(checkInfo);
		if (rect3d != null && rect3d.isValidXY() && trunkScene != null) {
			trunkScene.addMapRectangle(rect3d, false);
		}
	}

	public CheckInfo getCheckInfoChecked1() {
		return checkInfoChecked1;
	}

	public CheckInfo getCheckInfoChecked2() {
		return checkInfoChecked2;
	}

	public CheckInfo getCheckInfoConfirm() {
		return checkInfoConfirm;
	}

	private void showCheckInfo(final int index, final CheckInfo checkInfo, final String source) {
		final LandReport panel = checkPanel[index];
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				panel.setText("");
				if (checkInfo == null) {
					return;
				}
				if (source != null) {
					panel.report(3, source + " " + checkInfo.size() + " 件");
					panel.report(2, null);
				}
				checkInfo.report(panel);
			}
		};
		runOnEventThread(runnable);
	}

	public void popCoordListPanelChecked() {
		selectInfoTab(TAB_CHECKED1);
	}

	public void popCoordListPanelChecked1() {
		selectInfoTab(TAB_CHECKED1);
	}

	public void popCoordListPanelChecked2() {
		selectInfoTab(TAB_CHECKED2);
	}

	public void popCoordListPanelConfirm() {
		selectInfoTab(TAB_CONFIRM);
	}

	//==================
	// 編集
	//==================
	/**
	 * 編集を元に戻せるように記録する。
	 * @param geoStateEdit 編集の記録
	 * @param isDraw 表示を描き直すか
	 */
	public void addUndoableEdit(GeoStateEdit geoStateEdit, boolean isDraw) {
		geoUndoManager.addEdit(geoStateEdit);
		updateEditStatus();
		if (isDraw) {
			updateDraw();
		}
	}

	/** 編集を元に戻す */
	public void undo() {
		if (geoUndoManager.canUndo()) {
			String name = geoUndoManager.getUndoPresentationName();
			geoUndoManager.undo();
			messageToStatusbar(name);
			updateEditStatus();
			updateDraw();
		}
	}

	/** 元に戻した編集をやり直す */
	public void redo() {
		if (geoUndoManager.canRedo()) {
			String name = geoUndoManager.getRedoPresentationName();
			geoUndoManager.redo();
			messageToStatusbar(name);
			updateEditStatus();
			updateDraw();
		}
	}

	/** データツリーの編集の状態を更新する */
	public void updateEditStatus() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				updateDmEditStatus();
				dataManager.updateAll();
			}
		});
	}

	//==================
	// 3D表示
	//==================
	/** 3D表示のオフセット (原点). データがなければ null */
	public Vector3d getOffsetVector() {
		return (trunkScene == null) ? null : trunkScene.getOffsetVector();
	}

	/** 全てのデータの範囲. データがなければ null */
	public Rect3d getTotalDataBox() {
		if (trunkScene == null) {
			return null;
		}
		return trunkScene.getMapRectangle();
	}

	/** 2D表示のデータの範囲. データがなければ null */
	public Rect3d getTotalDataBox(int panelIndex) {
		return getTotalDataBox();
	}

	/** 2Dのデータを3Dに置く高さ (データの最も低い高さ, なければ 0) */
	public double getElevation2D() {
		Rect3d box = getTotalDataBox();
		if (box == null || !box.isValidZ()) {
			return 0.0;
		}
		return box.minZ;
	}

	/** 3D表示が選ばれているか */
	public boolean isView3D() {
		return jTabbedPaneView != null && jTabbedPaneView.getSelectedIndex() == indexView3D;
	}

	/** 3D表示の大きさ */
	public Dimension getSizePanel3D() {
		if (canvas3D == null) {
			return new Dimension(0, 0);
		}
		Dimension size = canvas3D.getSize();
		if (size.width <= 0 || size.height <= 0) {
			return canvas3D.getPreferredSize();
		}
		return size;
	}

	/** 3D表示を描き直す */
	public void repaintCanvas3d1() {
		if (canvas3D != null) {
			canvas3D.repaint();
		}
	}

	/**
	 * 3D表示と同じ視点で画像を作るキャンバスを返す。最初に呼んだときに作る。
	 * @return キャンバス. 3D表示がなければ null
	 */
	public synchronized OffScreenCanvas3D getOffScreenCanvas3D() {
		if (offScreenCanvas3D == null && canvas3D != null && trunkScene != null) {
			// 画面のキャンバスの設定はウィンドウの設定になっているので、3D表示の設定を選び直す
			GraphicsConfiguration configuration = LandFrame.getPreferredConfiguration3D();
			offScreenCanvas3D = new OffScreenCanvas3D(configuration, canvas3D, trunkScene.getView());
		}
		return offScreenCanvas3D;
	}

	/** 3D表示の注視点と参照点を移す */
	public void moveReferPoint(double x, double y, double z) {
		updateRefCoord(new Point3d(x, y, z), 0, activePanelIndex);
	}

	//==================
	// 2D表示と参照点
	//==================
	/**
	 * 参照点を設定し、3D表示の注視点を移す。
	 * @param point 参照点 (世界座標)
	 * @param kind 0 ならば2D表示の中央も移す, 1 ならば2D表示は動かさない (指した点)
	 * @param panelIndex 2D表示の番号
	 */
	public void updateRefCoord(Point3d point, int kind, int panelIndex) {
		if (point == null) {
			return;
		}
		int index = getPanelIndex(panelIndex);
		referencePoint[index] = new Point3d(point);
		if (trunkScene != null) {
			trunkScene.moveReferPoint(point.x, point.y, point.z);
		}
		if (lodMediator0 != null) {
			// 参照点の周りの LOD を詳しくする
			lodMediator0.processDisplay0(point);
		}
		Dlg2DOperate operate = dlg2DOperate[index];
		if (operate != null && kind == 0 && operate.getDlg2DPanel().isMapDataSet()) {
			operate.getDlg2DPanel().scrollToCenter(point.x, point.y);
		}
		Chk.wrt("AppMediator::updateRefCoord " + point + " kind=" + kind + " panel=" + index);
		draw2D();
	}

	/**
	 * 参照点を返す。
	 * @param panelIndex 2D表示の番号
	 * @return 参照点. なければ null
	 */
	public Point3d getReferencePoint(int panelIndex) {
		Point3d point = referencePoint[getPanelIndex(panelIndex)];
		return (point == null) ? null : new Point3d(point);
	}

	/**
	 * 2D表示の番号を返す。
	 * @param panelIndex 番号. 負ならば選ばれている2D表示
	 * @return 番号
	 */
	public int getPanelIndex(int panelIndex) {
		if (panelIndex < 0 || panelIndex >= MAP2D_COUNT) {
			return activePanelIndex;
		}
		return panelIndex;
	}

	/** 2D表示があるか */
	public boolean hasMap2DPanel(int panelIndex) {
		return 0 <= panelIndex && panelIndex < MAP2D_COUNT && dlg2DOperate[panelIndex] != null;
	}

	/** 2D表示を返す. なければ null */
	public Map2DPanel getMap2DPanel(int panelIndex) {
		if (!hasMap2DPanel(panelIndex)) {
			return null;
		}
		return dlg2DOperate[panelIndex].getDlg2DPanel();
	}

	/** 全ての2D表示を返す */
	public Map2DPanel[] getMap2DPanelAll() {
		Map2DPanel[] panels = new Map2DPanel[MAP2D_COUNT];
		for (int ii = 0; ii < MAP2D_COUNT; ii++) {
			panels[ii] = getMap2DPanel(ii);
		}
		return panels;
	}

	/**
	 * 2D表示の範囲をデータの範囲にする。
	 * @param isZoomWhole 全体を表示するか
	 * @return 範囲を設定して描き直したら true
	 */
	public boolean update2DArea(boolean isZoomWhole) {
		Rect3d box = getTotalDataBox();
		if (box == null || !box.isValidXY()) {
			return false;
		}
		boolean status = false;
		for (int ii = 0; ii < MAP2D_COUNT; ii++) {
			if (dlg2DOperate[ii] != null) {
				Dlg2DPanel panel = dlg2DOperate[ii].getDlg2DPanel();
				status |= panel.setDataRectangle(new Rect2d(box.minX, box.minY, box.maxX, box.maxY), isZoomWhole);
				panel.repaint();
			}
		}
		return status;
	}

	/**
	 * 2D表示の左クリックの状態を設定する。
	 * @param mode 0: 点を指す, 1: チェック対象を指定する
	 */
	public void setDrawUtilMode(int mode) {
		for (int ii = 0; ii < MAP2D_COUNT; ii++) {
			if (dlg2DOperate[ii] != null) {
				dlg2DOperate[ii].getDlg2DPanel().setDrawUtilMode(mode);
			}
		}
	}

	/**
	 * 2D表示の指示アパチュアの大きさを返す。
	 * @param panelIndex 2D表示の番号
	 * @return 大きさ (世界座標). 2D表示がなければ 0
	 */
	public double getApertureSize2D(int panelIndex) {
		if (!hasMap2DPanel(panelIndex)) {
			return 0.0;
		}
		return dlg2DOperate[panelIndex].getDlg2DPanel().getApertureSize();
	}

	/** 2D表示を描き直す */
	public void draw2D() {
		for (int ii = 0; ii < MAP2D_COUNT; ii++) {
			if (dlg2DOperate[ii] != null) {
				dlg2DOperate[ii].getDlg2DPanel().repaint();
			}
		}
	}

	/** 2D表示と3D表示を描き直す */
	public void updateDraw() {
		draw2D();
		repaintCanvas3d1();
	}

	/**
	 * 2D表示のキー操作。矢印で動かし、+ と - で拡大・縮小、Home で全体を表示する。
	 */
	public void processKeyEvent2D(KeyEvent event, int panelIndex) {
		if (!hasMap2DPanel(panelIndex)) {
			return;
		}
		activePanelIndex = panelIndex;
		Dlg2DPanel panel = dlg2DOperate[panelIndex].getDlg2DPanel();
		Rect2d world = panel.getWorldRect();
		double stepX = (world.maxX - world.minX) / 4.0;
		double stepY = (world.maxY - world.minY) / 4.0;
		double cx = (world.minX + world.maxX) / 2.0;
		double cy = (world.minY + world.maxY) / 2.0;
		switch (event.getKeyCode()) {
		case KeyEvent.VK_LEFT:
			panel.scrollToCenter(cx - stepX, cy);
			break;
		case KeyEvent.VK_RIGHT:
			panel.scrollToCenter(cx + stepX, cy);
			break;
		case KeyEvent.VK_UP:
			panel.scrollToCenter(cx, cy + stepY);
			break;
		case KeyEvent.VK_DOWN:
			panel.scrollToCenter(cx, cy - stepY);
			break;
		case KeyEvent.VK_ADD:
		case KeyEvent.VK_PLUS:
		case KeyEvent.VK_SEMICOLON:
			panel.zoomCenter(2.0);
			break;
		case KeyEvent.VK_SUBTRACT:
		case KeyEvent.VK_MINUS:
			panel.zoomCenter(0.5);
			break;
		case KeyEvent.VK_HOME:
			panel.zoomWhole();
			break;
		default:
			return;
		}
		panel.repaint();
	}

	/**
	 * ファイルを開く。メイン画面に落としたのと同じく、拡張子に応じたダイアログを出す。
	 * @param files ファイル
	 */
	public void openFiles(File[] files) {
		landFrame.processDropFiles(files);
	}

	/** 親にする部品 */
	Component getParentComponent() {
		return landFrame;
	}

	// ==== part: dm ====
	/** 開いているDMデータ */
	private final java.util.ArrayList<DMMediator> dmMediatorList = new java.util.ArrayList<DMMediator>();
	/** DMデータごとの2D表示の描画 */
	private final java.util.HashMap<DMMediator, Dlg2DPaint.Paintable> dmPaintableMap
		= new java.util.HashMap<DMMediator, Dlg2DPaint.Paintable>();
	/** 地図情報レベルごとの点の記号 */
	private final java.util.HashMap<Integer, java.util.ArrayList[][]> dmSymbolMap
		= new java.util.HashMap<Integer, java.util.ArrayList[][]>();

	/** 開いているDMデータの仲介者 */
	public java.util.ArrayList<DMMediator> getDmMediatorList() {
		return dmMediatorList;
	}

	/** チェックの対象にする（表示している）DMデータの仲介者 */
	public java.util.ArrayList<DMMediator> getDmMediatorListForCheck() {
		java.util.ArrayList<DMMediator> list = new java.util.ArrayList<DMMediator>();
		for (DMMediator dmMediator : dmMediatorList) {
			if (dmMediator.isShowWhole()) {
				list.add(dmMediator);
			}
		}
		return list;
	}

	/** 開いているDMデータ (なければ長さ0) */
	public ixdefen.file.dm.DMData[] getDmDataArray() {
		ixdefen.file.dm.DMData[] dmData = new ixdefen.file.dm.DMData[dmMediatorList.size()];
		for (int ii = 0; ii < dmData.length; ii++) {
			dmData[ii] = dmMediatorList.get(ii).getDmData();
		}
		return dmData;
	}

	/** 開いているDMデータに拡張DMがあれば true */
	public boolean isExtendDm() {
		for (DMMediator dmMediator : dmMediatorList) {
			if (dmMediator.getDmData().isFromExtendDm()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * DMデータを加え、データツリーと2D表示と図形の選択に出す。
	 * @param dmMediator DMデータの仲介者
	 */
	public void addDmMediator(final DMMediator dmMediator) {
		dmMediatorList.add(dmMediator);
		DataNode dataNode = new DataNode("　" + dmMediator.getDmData().getFileName(), dmMediator);
		dmMediator.setDataNode(dataNode);
		dataManager.addNode("DM", dataNode);
		Dlg2DPaint.Paintable paintable = new Dlg2DPaint.Paintable() {
			@Override
			public void paint2D(ixdefen.swing.ScrollViewToWorld scrollViewToWorld, java.awt.Graphics2D g2) {
				ixdefen.file.dm.DMData dmData = dmMediator.getDmData();
				if (dmData != null) {
					dmData.draw2D(scrollViewToWorld.getWorldRect(), scrollViewToWorld.getMatrix33ToView(), g2);
				}
			}
		};
		dmPaintableMap.put(dmMediator, paintable);
		Dlg2DPaint.addPaintable(paintable);
		selectManager.addSelectable(dmMediator);
	}

	/**
	 * DMデータを閉じる。データツリー、3D表示、2D表示、図形の選択から外す。
	 * @param dmMediator DMデータの仲介者
	 */
	public void removeDmMediator(DMMediator dmMediator) {
		if (!dmMediatorList.remove(dmMediator)) {
			return;
		}
		Dlg2DPaint.Paintable paintable = dmPaintableMap.remove(dmMediator);
		if (paintable != null) {
			Dlg2DPaint.removePaintable(paintable);
		}
		selectManager.removeSelectable(dmMediator);
		dmMediator.tearDown(dataManager.getDefaultTreeModel(), this);
		updateDraw();
	}

	/**
	 * 開いているDMのデータツリーの表示（編集したものは「＊」）を更新する。
	 * updateEditStatus() から呼ぶ。
	 * @return 表示が変わったとき true
	 */
	public boolean updateDmEditStatus() {
		boolean isChanged = false;
		for (DMMediator dmMediator : dmMediatorList) {
			isChanged |= dmMediator.updateEditStatus();
		}
		return isChanged;
	}

	/**
	 * 点の記号。設定ファイル「DMSymbol{地図情報レベル}.csv」、なければ「DMSymbol.csv」の
	 * 1行（分類コード,図形区分,x0,y0,x1,y1,... 図上ミリメートル）が記号の線1本。
	 * @param mapLevel 地図情報レベル
	 * @return [分類コード][図形区分] の Polyline2d の並び. 設定ファイルがなければ null
	 */
	public java.util.ArrayList[][] getSymbolList(int mapLevel) {
		Integer key = Integer.valueOf(mapLevel);
		if (dmSymbolMap.containsKey(key)) {
			return dmSymbolMap.get(key);
		}
		File file = ixdefen.util.RunEnvironment.getSettingFile("DMSymbol" + mapLevel + ".csv", null);
		if (file == null) {
			file = ixdefen.util.RunEnvironment.getSettingFile("DMSymbol.csv", null);
		}
		java.util.ArrayList[][] symbol = null;
		ixdefen.file.csv.CSVData csvData = (file == null) ? null : ixdefen.file.csv.CSVData.readCsvFile(file, landReport);
		if (csvData != null) {
			symbol = new java.util.ArrayList[10000][];
			for (int row = 0; row < csvData.getRowCount(); row++) {
				String[] column = csvData.getString(row);
				if (column.length < 6 || !ixdefen.util.StringUtil.isIntegerNumber(column[0].trim())
						|| !ixdefen.util.StringUtil.isIntegerNumber(column[1].trim())) {
					continue;
				}
				int classCode = ixdefen.util.StringUtil.parseInt(column[0]);
				int figureKind = ixdefen.util.StringUtil.parseInt(column[1]);
				if (classCode < 0 || classCode >= 10000 || figureKind < 0 || figureKind >= 100) {
					continue;
				}
				ixdefen.geometry.Polyline2d polyline2d = new ixdefen.geometry.Polyline2d((column.length - 2) / 2);
				for (int ii = 2; ii + 1 < column.length; ii += 2) {
					polyline2d.add(ixdefen.util.StringUtil.parseDouble(column[ii]),
							ixdefen.util.StringUtil.parseDouble(column[ii + 1]));
				}
				if (symbol[classCode] == null) {
					symbol[classCode] = new java.util.ArrayList[100];
				}
				if (symbol[classCode][figureKind] == null) {
					symbol[classCode][figureKind] = new java.util.ArrayList();
				}
				symbol[classCode][figureKind].add(polyline2d);
			}
		}
		dmSymbolMap.put(key, symbol);
		return symbol;
	}



	// ==== part: shp ====
	/** 開いているシェープファイル */
	private final java.util.ArrayList<ixdefen.main.shp.SHPMediator> shpMediatorList
		= new java.util.ArrayList<ixdefen.main.shp.SHPMediator>();

	/** 開いているシェープファイルの仲介者 */
	public java.util.ArrayList<ixdefen.main.shp.SHPMediator> getShpMediatorList() {
		return shpMediatorList;
	}

	/** 開いているシェープファイルのデータ (なければ長さ0) */
	public ixdefen.file.shp.SHPData[] getShpDataArray() {
		ixdefen.file.shp.SHPData[] shpData = new ixdefen.file.shp.SHPData[shpMediatorList.size()];
		for (int ii = 0; ii < shpData.length; ii++) {
			shpData[ii] = shpMediatorList.get(ii).getShpData();
		}
		return shpData;
	}

	/**
	 * シェープファイルを加え、2D表示と図形の選択に出す。データツリーの節は DataManager.addShpNode で加える。
	 * @param shpMediator シェープファイルの仲介者
	 */
	public void addShpMediator(ixdefen.main.shp.SHPMediator shpMediator) {
		shpMediatorList.add(shpMediator);
		Dlg2DPaint.addPaintable(shpMediator);
		selectManager.addSelectable(shpMediator);
	}

	/**
	 * シェープファイルを閉じる。データツリー、3D表示、2D表示、図形の選択から外す。
	 * @param shpMediator シェープファイルの仲介者
	 */
	public void removeShpMediator(ixdefen.main.shp.SHPMediator shpMediator) {
		if (!shpMediatorList.remove(shpMediator)) {
			return;
		}
		Dlg2DPaint.removePaintable(shpMediator);
		selectManager.removeSelectable(shpMediator);
		shpMediator.tearDown(dataManager.getDefaultTreeModel());
		updateDraw();
	}

	/** シェープファイルの一覧（データツリーの節の編集の状態）を更新する */
	public void updateShpFileTablePanel() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				boolean isChanged = false;
				for (ixdefen.main.shp.SHPMediator shpMediator : shpMediatorList) {
					isChanged |= shpMediator.updateEditStatus();
				}
				if (isChanged) {
					dataManager.updateAll();
				}
			}
		});
	}



	// ==== part: las ====



	// ==== part: dxf ====
	/** 開いているDXFデータ */
	private final java.util.ArrayList<ixdefen.main.dxf.DXFMediator> dxfMediatorList = new java.util.ArrayList<ixdefen.main.dxf.DXFMediator>();

	/** 開いているLF2データ */
	private final java.util.ArrayList<LF2Mediator> lf2MediatorList = new java.util.ArrayList<LF2Mediator>();

	/** 開いているLF2データの仲介者 */
	public java.util.ArrayList<LF2Mediator> getLf2MediatorList() {
		return lf2MediatorList;
	}

	/** 開いているDXFデータの仲介者 */
	public java.util.ArrayList<ixdefen.main.dxf.DXFMediator> getDxfMediatorList() {
		return dxfMediatorList;
	}

	/**
	 * DXFデータを加え、2D表示に出す（表示しているものだけ描く）。データツリーには呼び出し側が
	 * DataManager.addDxfNode で加える。
	 * @param dxfMediator DXFデータの仲介者
	 */
	public void addDxfMediator(final ixdefen.main.dxf.DXFMediator dxfMediator) {
		dxfMediatorList.add(dxfMediator);
		Dlg2DPaint.addPaintable(new Dlg2DPaint.Paintable() {
			@Override
			public void paint2D(ixdefen.swing.ScrollViewToWorld scrollViewToWorld, java.awt.Graphics2D g2) {
				if (dxfMediator.isVisible()) {
					dxfMediator.getDxfData().draw2D(scrollViewToWorld.getWorldRect(), false,
							scrollViewToWorld.getMatrix33ToView(), null, g2);
				}
			}
		});
		updateDraw();
	}



	// ==== part: image ====
	/** 開いている画像（0: 参照、1: 開く 1、2: 開く 2） */
	@SuppressWarnings("unchecked")
	private final java.util.ArrayList<ixdefen.main.image.ImageMediator>[] imageMediatorList = new java.util.ArrayList[] {
		new java.util.ArrayList<ixdefen.main.image.ImageMediator>(),
		new java.util.ArrayList<ixdefen.main.image.ImageMediator>(),
		new java.util.ArrayList<ixdefen.main.image.ImageMediator>() };

	/**
	 * 開いている画像。
	 * @param index 0: 参照、1: 開く 1、2: 開く 2
	 * @return 画像の仲介者の並び
	 */
	public java.util.ArrayList<ixdefen.main.image.ImageMediator> getImageMediatorList(int index) {
		return imageMediatorList[index];
	}

	/**
	 * 画像を加え、2D表示に描く。
	 * @param imageMediator 画像の仲介者
	 * @param index 0: 参照、1: 開く 1、2: 開く 2
	 */
	public void addImageMediator(ixdefen.main.image.ImageMediator imageMediator, int index) {
		imageMediatorList[index].add(imageMediator);
		Dlg2DPaint.addPaintable(imageMediator);
	}

	/**
	 * 画像を読んだ後に2D表示の範囲を画像とデータの全体にする。
	 * @param isZoomWhole 全体を表示するか
	 * @param index 1: 開く 1（2D表示 0）、2: 開く 2（2D表示 1）
	 * @return 範囲を設定して描いたら true
	 */
	public boolean update2DAreaImage(boolean isZoomWhole, int index) {
		Rect2d rect2d = new Rect2d();
		for (ixdefen.main.image.ImageMediator imageMediator : imageMediatorList[index]) {
			rect2d.expand(imageMediator.getImageData().getRect2dArea());
		}
		Rect3d box = getTotalDataBox();
		if (box != null && box.isValidXY()) {
			rect2d.expand(box);
		}
		if (!rect2d.isValid()) {
			return false;
		}
		int panelIndex = getPanelIndex(index - 1);
		if (!hasMap2DPanel(panelIndex)) {
			return false;
		}
		Dlg2DPanel panel = dlg2DOperate[panelIndex].getDlg2DPanel();
		boolean status = panel.setDataRectangle(rect2d, isZoomWhole);
		panel.repaint();
		return status;
	}

	// ==== part: grid ====
	/** TINの表示の数（参照と開くのメニューの組ごとに 0 から 2） */
	private static final int TIN_LIST_COUNT = 3;
	/** 開いているTIN */
	@SuppressWarnings("unchecked")
	private final java.util.ArrayList<TINMediator>[] tinMediatorList = new java.util.ArrayList[TIN_LIST_COUNT];
	/** 表示しているTINをまとめたもの（TINを加えたり外したりすると作り直す） */
	private final ixdefen.tin.TriPointTile[] triPointTileCache = new ixdefen.tin.TriPointTile[TIN_LIST_COUNT];
	/** 開いているDEM */
	private final java.util.ArrayList<DEMMediator> demMediatorList = new java.util.ArrayList<DEMMediator>();
	/** 開いている数値地図2500 */
	private final java.util.ArrayList<GsiMediator> gsiMediatorList = new java.util.ArrayList<GsiMediator>();

	/**
	 * 開いているTINの仲介者。
	 * @param index TINの表示の番号 (0から2)
	 * @return 仲介者のリスト
	 */
	public synchronized java.util.ArrayList<TINMediator> getTinMediatorList(int index) {
		if (tinMediatorList[index] == null) {
			tinMediatorList[index] = new java.util.ArrayList<TINMediator>();
		}
		return tinMediatorList[index];
	}

	/**
	 * TINを加える。
	 * @param index TINの表示の番号 (0から2)
	 * @param tinMediator TINの仲介者
	 */
	public synchronized void addTinMediator(int index, TINMediator tinMediator) {
		getTinMediatorList(index).add(tinMediator);
		triPointTileCache[index] = null;
	}

	/**
	 * TINを外す。名前が null ならば作ったものが同じTINを全て外す。
	 * @param index TINの表示の番号 (0から2)
	 * @param openFile 外すTINのファイル. null ならばファイルで選ばない
	 * @param sourceCode 外すTINを作ったもの
	 */
	public synchronized void deleteTIN(int index, File openFile, int sourceCode) {
		java.util.ArrayList<TINMediator> list = getTinMediatorList(index);
		for (int ii = list.size() - 1; ii >= 0; ii--) {
			TINMediator tinMediator = list.get(ii);
			if (tinMediator.getSourceCode() != sourceCode) {
				continue;
			}
			if (openFile != null && !openFile.equals(tinMediator.getOpenFile())) {
				continue;
			}
			list.remove(ii);
			tinMediator.tearDown(dataManager.getDefaultTreeModel());
		}
		triPointTileCache[index] = null;
	}

	/**
	 * 表示しているTINがあるか。
	 * @param index TINの表示の番号 (0から2)
	 */
	public synchronized boolean hasMapTin(int index) {
		for (TINMediator tinMediator : getTinMediatorList(index)) {
			if (tinMediator.isShowWhole() && tinMediator.getTriPointTile() != null && tinMediator.getTriPointTile().size() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 表示しているTINをまとめたもの。TINが1つならばそのもの。
	 * @param index TINの表示の番号 (0から2)
	 * @return TIN. なければ null
	 */
	public synchronized ixdefen.tin.TriPointTile getTriPointTile(int index) {
		if (triPointTileCache[index] != null) {
			return triPointTileCache[index];
		}
		java.util.ArrayList<ixdefen.tin.TriPointTile> shown = new java.util.ArrayList<ixdefen.tin.TriPointTile>();
		for (TINMediator tinMediator : getTinMediatorList(index)) {
			if (tinMediator.isShowWhole() && tinMediator.getTriPointTile() != null) {
				shown.add(tinMediator.getTriPointTile());
			}
		}
		if (shown.isEmpty()) {
			return null;
		}
		if (shown.size() == 1) {
			triPointTileCache[index] = shown.get(0);
		} else {
			java.util.ArrayList<ixdefen.geometry.TriPoint> all = new java.util.ArrayList<ixdefen.geometry.TriPoint>();
			for (ixdefen.tin.TriPointTile tile : shown) {
				tile.getTriPoint(all);
			}
			triPointTileCache[index] = ixdefen.tin.TriPointTileUtil.createTriPointTile(all);
		}
		return triPointTileCache[index];
	}

	/**
	 * 表示しているTINの三角形をリストに加える。
	 * @param index TINの表示の番号 (0から2)
	 * @param arrayList 三角形(TriPoint)を加えるリスト
	 * @return 加えた数
	 */
	public int getTriPoint(int index, java.util.ArrayList arrayList) {
		ixdefen.tin.TriPointTile tile = getTriPointTile(index);
		return (tile == null) ? 0 : tile.getTriPoint(arrayList);
	}

	/**
	 * DEMを加え、データツリーに出す。
	 * @param demMediator DEMの仲介者
	 */
	public void addDemMediator(DEMMediator demMediator) {
		demMediatorList.add(demMediator);
	}

	/**
	 * 数値地図2500を加え、データツリーに出す。
	 * @param gsiMediator 数値地図2500の仲介者
	 */
	public void addGsiMediator(GsiMediator gsiMediator) {
		gsiMediatorList.add(gsiMediator);
		ixdefen.file.gsi.GsiData gsiData = gsiMediator.getGsiData();
		DataNode dataNode = new DataNode("　標高点 " + gsiData.getElevationList().size() + "、線 " + gsiData.getArcList().size(), gsiMediator);
		gsiMediator.setDataNode(dataNode);
		dataManager.addNode("数値地図2500", dataNode);
	}




	// ==== part: gml ====
	/** 開いている LOD (.lod, .gc1). 初めて使うときに作る */
	private ixdefen.main.lod.LODMediator0 lodMediator0 = null;

	/**
	 * 開いている LOD をまとめたもの。初めて呼ばれたときに作り、2D表示に描くものとして登録する。
	 * @return LOD をまとめたもの
	 */
	public synchronized ixdefen.main.lod.LODMediator0 getLodMediator0() {
		if (lodMediator0 == null) {
			final ixdefen.main.lod.LODMediator0 created = new ixdefen.main.lod.LODMediator0(this);
			final ixdefen.swing.ColorSetting2D colorSetting2D = new ixdefen.swing.ColorSetting2D();
			Dlg2DPaint.addPaintable(new Dlg2DPaint.Paintable() {
				@Override
				public void paint2D(ixdefen.swing.ScrollViewToWorld scrollViewToWorld, java.awt.Graphics2D g2) {
					if (created.size() == 0) {
						return;
					}
					ixdefen.geometry.Rect2d clip = scrollViewToWorld.getWorldRect();
					double[][] matrix = scrollViewToWorld.getMatrix33ToView();
					// 画像を先に描き、その上に三角形・枠・文字を描く
					created.processPaint2D(true, false, clip, colorSetting2D, matrix, g2, scrollViewToWorld, null);
					created.processPaint2D(false, true, clip, colorSetting2D, matrix, g2, scrollViewToWorld, null);
				}
			});
			lodMediator0 = created;
		}
		return lodMediator0;
	}

	/** 標高を持つ LOD を開いているか */
	public synchronized boolean hasLodTin() {
		return lodMediator0 != null && lodMediator0.hasTin();
	}

	/**
	 * 他の TIN と LOD の地表の交線。
	 * @param triPointTile 他の TIN
	 * @param isJoinNear 端が近い交線をつなぐ
	 * @param isClose 両端が合う交線を閉じる
	 * @return 交線. LOD が無いか交わらなければ null
	 */
	public ixdefen.geometry.Polyline3d[] processTinTinBoundary(ixdefen.tin.TriPointTile triPointTile, boolean isJoinNear, boolean isClose) {
		if (!hasLodTin()) {
			return null;
		}
		return lodMediator0.processTinTinBoundary(triPointTile, isJoinNear, isClose);
	}

	/** LOD の標高を求めるために作った TIN を放す */
	public void freeTriPointCache() {
		ixdefen.main.lod.LODMediator0 lod;
		synchronized (this) {
			lod = lodMediator0;
		}
		if (lod != null) {
			lod.freeTriPointCache();
		}
	}

	/** 開いている JPGIS のデータ(CityGML を JPGIS として開いたものも) */
	private final java.util.ArrayList<ixdefen.main.jpgis.JPGISMediator> jpgisMediatorList = new java.util.ArrayList<ixdefen.main.jpgis.JPGISMediator>();
	/** 注記の一覧 */
	private CheckInfo annotationCheckInfo = null;
	/** 最後に作ったTIN(作り直しや取り消しで消す) */
	private ixdefen.tin.TriPointTile tinResult = null;
	/** 最後に作ったTINの元の範囲と名前 */
	private Rect3d tinResultArea = null;
	private String tinResultName = null;

	/**
	 * 作ったTINを持つ。null を渡すと前に作ったものを放す。
	 * @param triPointTile TIN
	 * @param source 作ったもの(アクション)
	 * @param rect3d 元のデータの範囲
	 * @param name 名前
	 */
	public synchronized void setTinResult(ixdefen.tin.TriPointTile triPointTile, Object source, Rect3d rect3d, String name) {
		tinResult = triPointTile;
		tinResultArea = rect3d;
		tinResultName = name;
		Chk.wrt("AppMediator::setTinResult " + name + " source=" + source + " area=" + rect3d + " has=" + (tinResult != null));
	}

	/**
	 * 開いた JPGIS のデータを加える。
	 * @param jpgisMediator データと表示
	 */
	public synchronized void addJpgisMediator(ixdefen.main.jpgis.JPGISMediator jpgisMediator) {
		jpgisMediatorList.add(jpgisMediator);
		selectManager.addSelectable(jpgisMediator);
	}

	/**
	 * 開いているDXFデータ(CityGMLを開いて作ったものも)。
	 * @return データの並び。なければ null
	 */
	public ixdefen.file.dxf.DXFData[] getDxfDataArray() {
		java.util.ArrayList<ixdefen.main.dxf.DXFMediator> list = getDxfMediatorList();
		if (list.isEmpty()) {
			return null;
		}
		ixdefen.file.dxf.DXFData[] result = new ixdefen.file.dxf.DXFData[list.size()];
		for (int ii = 0; ii < result.length; ii++) {
			result[ii] = list.get(ii).getDxfData();
		}
		return result;
	}

	/**
	 * 開いている JPGIS のデータ。
	 * @return データの並び。なければ null
	 */
	public synchronized ixdefen.file.jpgis.JPGISData[] getJpgisDataArray() {
		if (jpgisMediatorList.isEmpty()) {
			return null;
		}
		ixdefen.file.jpgis.JPGISData[] result = new ixdefen.file.jpgis.JPGISData[jpgisMediatorList.size()];
		for (int ii = 0; ii < result.length; ii++) {
			result[ii] = jpgisMediatorList.get(ii).getJpgisData();
		}
		return result;
	}

	/**
	 * 注記を注記の一覧(チェック一覧 関連データ)に加える。
	 * @param point3d 注記の位置
	 * @param text 注記の文字列
	 * @param fileName 注記のあるファイル名
	 * @param panelIndex 2D表示の番号
	 * @param source 注記
	 */
	public synchronized void addAnnotation(Point3d point3d, String text, String fileName, int panelIndex, Object source) {
		if (annotationCheckInfo == null) {
			annotationCheckInfo = new CheckInfo(1000);
		}
		annotationCheckInfo.addInfo(annotationCheckInfo.size() + 1, "注記「" + text + "」 " + fileName, source, point3d);
		setCheckInfoChecked2(annotationCheckInfo);
	}




}
