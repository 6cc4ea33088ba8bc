/*
 * Opens LOD data sets and registers each one in the app's 3D scene and data tree. Files come from
 * a file chooser, from a drop, from a fixed file given at construction, or from a scan of the
 * working directory. Every path ends in spawn, which runs process0 on a new thread; process0 sets
 * a wait cursor, reports progress and memory, and catches failures around process1. process1 loads
 * each file through process2 and then refreshes the views. process2 accepts either a zip holding
 * lod.lod or a folder layout with lod.lod in its top folder, and it sets the inherited measure
 * fields.
 */
package ixdefen.main.lod;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.swing.JFileChooser;
import javax.vecmath.Point3d;

import ixdefen.file.lod.LODFileFilter;
import ixdefen.file.zip.ZIPMultiInput;
import ixdefen.file.zip.ZIPPath;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.SwingUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.Lang;
import ixdefen.util.LastFolder;
import ixdefen.util.Performance;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;

public class LODReadLodAction extends MeasurableAction {
    private static final long serialVersionUID = 1L;	

	/**
	 * actionPerformed compares menuName with these constants to pick a last-folder id. Any other
	 * name keeps the default of 72, and each ZERO variant maps to the same id as its plain
	 * counterpart.
	 */
	public static final String MENU_NAME_0 = "開く LOD(.lod)";
	public static final String MENU_NAME_1 = "開く LOD(.lod)1";
	public static final String MENU_NAME_2 = "開く LOD(.lod)2";
	public static final String MENU_NAME_3 = "開く LOD(.lod)3";
	public static final String MENU_NAME_ZERO = "開く *.0000.lod";
	public static final String MENU_NAME_ZERO_1 = "開く TIN(.0000.lod) 1";
	public static final String MENU_NAME_ZERO_2 = "開く TIN(.0000.lod) 2";
	public static final String MENU_NAME_ZERO_3 = "開く TIN(.0000.lod) 3";
	private String					menuName		= null;
	private AppMediator				appMediator		= null;
	
	private LODReadLodPanel			lodReadLodPanel	= null;
	/**
	 * Built on the first chooser-based run and then reused, so its title, filter, accessory panel
	 * and folder id are fixed by that first run.
	 */
	private javax.swing.JFileChooser	jFileChooser	= null;

	/**
	 * When set, the action skips the chooser, requires a license, and names the loaded node after
	 * this file's parent folder.
	 */
	private File					fileInit		= null;

	/**
	 * The label gets a trailing ellipsis, but menuName is stored without it, so the compareTo
	 * checks still match the constants.
	 */
	public LODReadLodAction(String menuName, AppMediator appMediator){
		super(menuName + "...");
		this.menuName = menuName;
		this.appMediator = appMediator;
	}

	public LODReadLodAction(File fileInit, String menuName, AppMediator appMediator){
		super(menuName);
		this.fileInit = fileInit;
		this.menuName = menuName;
		this.appMediator = appMediator;
	}

	public void actionPerformed(ActionEvent actionEvent) {
		actionPerformed((DragAndDropInfo)null);
	}
	
	public void actionPerformed(DragAndDropInfo dragAndDropInfo) {
		// Measure state is reset before any early return, so a cancelled run leaves it freshly
		// initialized.
		super.measureInitialize();
		if (fileInit != null) {
			// The license check guards only the fixed-file path; chooser and drop runs skip it.
			if (! AppOpt.isLicenseOK()) {
				appMediator.showWarningDialog(menuName, "ライセンスが設定されていないのでこのメニューは使えません");
				return;
			}
		}
		appMediator.popReportPanel();
		if (fileInit != null) {
			spawn(new File[] { fileInit });
			return;
		}
		// For example, MENU_NAME_2 and MENU_NAME_ZERO_2 both end with folderId 74.
		int folderId = 72;
		if (menuName.compareTo(MENU_NAME_1) == 0) {
			folderId = 73;
		}
		if (menuName.compareTo(MENU_NAME_2) == 0) {
			folderId = 74;
		}
		if (menuName.compareTo(MENU_NAME_3) == 0) {
			folderId = 75;
		}
		if (menuName.compareTo(MENU_NAME_ZERO) == 0) {
			folderId = 72;
		}
		if (menuName.compareTo(MENU_NAME_ZERO_1) == 0) {
			folderId = 73;
		}
		if (menuName.compareTo(MENU_NAME_ZERO_2) == 0) {
			folderId = 74;
		}
		if (menuName.compareTo(MENU_NAME_ZERO_3) == 0) {
			folderId = 75;
		}
		
		if (jFileChooser == null) {
			jFileChooser = new javax.swing.JFileChooser();
			jFileChooser.setDialogTitle(menuName);
			jFileChooser.setFileFilter(new LODFileFilter());
			jFileChooser.setMultiSelectionEnabled(true);
			lodReadLodPanel = new LODReadLodPanel(menuName, jFileChooser);
			LastFolder.updateCurrentDirectory(jFileChooser, folderId);
			if (RunEnvironment.isTablet()) {
				jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser, lodReadLodPanel));
			} else {
				jFileChooser.setAccessory(lodReadLodPanel);
			}

			SwingUtil.increaseFileChooserHeight(jFileChooser);
		}

		// Dropped files are preselected, and the chooser opens in the parent folder of the first
		// dropped file.
		if (dragAndDropInfo != null) {
			File file[] = dragAndDropInfo.getSelectedFile();
			if (file != null && file.length > 0) {
				jFileChooser.setCurrentDirectory(file[0].getParentFile());
				jFileChooser.setSelectedFiles(file);
			}
		}

		LandFrame frame = appMediator.getLandFrame();
		if (jFileChooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		// A null selection aborts even after approval, and this single file is what records the
		// last-used folder for the id.
		File currentFileDir = jFileChooser.getSelectedFile();
		if (currentFileDir == null) {
			return;
		}
		LastFolder.setFolderName(currentFileDir, folderId, "lod");
		File[] file = jFileChooser.getSelectedFiles();
		if (lodReadLodPanel != null) {
			lodReadLodPanel.updateIni(false);
		}
		spawn(file);	
		return;
	}
	
	/**
	 * Returns at once; the load, reporting and cursor handling all run on the new thread.
	 */
	private void spawn(final File[] file){
		Runnable runnable = new Runnable(){
			public void run(){
				process0(file);
			}
		};
		(new Thread(runnable)).start();
	}
	
	private void process0(File[] file){
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(2, 
			performance.getMemoryInformation(false));
		landReport.report(3,
			 menuName + Lang.select(" 開始...", " start ..."));
		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message(menuName + Lang.select(" 開始...", " start ..."));
		LandFrame frame = appMediator.getLandFrame();
		// If a wait cursor is already showing, the default cursor is saved instead, so the finally
		// block cannot leave the frame stuck in wait mode.
		java.awt.Cursor cursor0 = frame.getCursor();
		if (cursor0.getType() == Cursor.WAIT_CURSOR) {
			cursor0 = Cursor.getDefaultCursor();
		}
		frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			process1(file);
		} catch(OutOfMemoryError error){
			System.gc();
			landReport.report(4, 
		   "メモリ不足でファイル読み込み処理を中断しました");
			landReport.report(2, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} catch(Exception exception){
			exception.printStackTrace();
			landReport.report(4, 
		   "ファイル読み込み処理でエラーが発生しました: " + exception);
			appMediator.showWarningDialog("ファイル読み込み処理でエラーが発生しました");
		} finally{
			// This runs after success or failure alike, so the cursor is restored and
			// measureProcessDone becomes true in every case.
			frame.setCursor(cursor0);
			landReport.report(3,
				menuName + Lang.select(" 終了", " end"));
			landStatusBar.message(menuName + Lang.select(" 終了 (", " end (") 
				+ performance.getMemoryInformation(true) + ")");
			performance.report(landReport);
			landReport.report(2, 
				performance.getMemoryInformation(true));
			appMediator.showReportLastRow();
			appMediator.updateMemoryStatus();
			measureProcessDone = true;
		}
	}
    
	private void process1(File[] file){
		LandReport landReport = appMediator.getLandReport();
		// Both values are read before loading, so they describe the state before this batch. A
		// null box tells update2DArea that no data existed yet, and a null reference point makes
		// the scene centre the new reference.
		Point3d refCoord = appMediator.getReferencePoint(0);
		Rect3d rect3dPoint = appMediator.getTotalDataBox();
		for(int i = 0; i < file.length; ++i){
			LODDataNode lodDataNode = process2(file[i], true);
			if (lodDataNode == null) {
				continue;
			}
			landReport.report(3, 
				menuName + " " + file[i].getAbsolutePath());
		}
		// When update2DArea reports false, the 2D view is drawn explicitly.
		if (! appMediator.update2DArea(rect3dPoint == null)) {
			appMediator.draw2D();
		}
		if (refCoord == null) {
			TrunkScene trunkScene = appMediator.getTrunkScene();
			if (trunkScene != null) {
				Point3d center = trunkScene.getCenter();
				if (center != null) {
					appMediator.updateRefCoord(center, 0, 0);
				}
			}
		} else {
			LODMediator0 lodMediator0 = appMediator.getLodMediator0();
			if (lodMediator0 != null) {
				if (appMediator.isView3D()) {
					lodMediator0.processDisplay0(refCoord);
				} else {
					appMediator.draw2D();
				}
			}
		}
	}

	/**
	 * Returns null when the archive or folder lacks lod.lod, on an I/O error, or when no node can
	 * be built. Passing false only builds the node, without touching the scene or the tree.
	 */
	public LODDataNode process2(File file, boolean registrToTrunkScene){
		LandReport landReport = appMediator.getLandReport();
		landReport.report(3, 
			menuName + " " + file.getAbsolutePath());
 
		ZIPMultiInput rootZip = null;
		ZIPPath      rootPath = null;
		try {
			// Probe whether the file is a zip archive; a plain folder layout is handled below
			ZipFile zipFile  = new ZipFile(file);
			zipFile.close();
			rootZip  = new ZIPMultiInput(file, 100000);
			rootPath = new ZIPPath("", "lod.lod", rootZip);
			if (rootZip.getEntry(rootPath.getPath()) == null) {
				appMediator.showWarningDialog(menuName, "ファイル[" + file.getAbsolutePath() 
						+ "]に[" + rootPath.getPath()  
						+ "]がありません");
				return null;
			}
		} catch(ZipException zipException) {
			// A non-zip file leaves rootZip and rootPath null, so the folder branch below takes
			// over. Any other IOException ends the load with null.
			Chk.wrt("LODReadLodAction::process2 not zip");
		} catch(IOException exception){
			Chk.wrt("LODReadLodAction::process2 IOException");
			return null;
		}

		File rootFile = null;
		// The folder layout applies only when the zip probe failed. lod.lod must sit directly in
		// the top folder derived from the file path.
		if (rootPath == null) {
			File topFolder = LODConvertPnt2LodAction.getTopFolder(file.getAbsolutePath());
			if (! topFolder.exists()) {
				appMediator.showWarningDialog(menuName, "フォルダ[" + topFolder.getAbsolutePath()  
						+ "]がありません");
				return null;
			}
			rootFile = new File(topFolder, "lod.lod");
			if (! rootFile.exists()) {
				appMediator.showWarningDialog(menuName, "ファイル[" + rootFile.getAbsolutePath()  
						+ "]がありません");
				return null;
			}			
		}
 		  
		// Exactly one of rootPath and rootFile is non-null here: the zip entry or the plain file.
		LODDataNode lodDataNode = LODDataNode.createLodDataNodeMain(
			rootPath, rootFile, appMediator);
		if (lodDataNode == null) {
 			return null;
		}

		// Type 1, the tile type according to the log text, is set up before its child count is
		// read.
		if (lodDataNode.getNodeType() == 1) {
			Chk.wrt("LODReadLodAction::process2 lodDataNode.getNodeType() == LODDataNode.LOD_DATA_NODE_TYPE_TILE");
			lodDataNode.setupTileNode0();
		}
		
		int itemCount = lodDataNode.getCountChild();
		
		// The total counts the root plus its children. For 4 children, measureCountAll is 5 and
		// measureCountCurrent starts at 1.
		measureString0 = file.getName();
		measureCountAll = itemCount + 1;
		measureCountCurrent = 1;

		if (registrToTrunkScene) {
			Rect3d dataBox = lodDataNode.getRect3dPoint();
			// The map rectangle is added only for a valid box and only while no offset vector is
			// set.
			if (dataBox.isValid() && appMediator.getOffsetVector() == null) {
				TrunkScene trunkScene = appMediator.getTrunkScene();
				if (trunkScene != null) {
					trunkScene.addMapRectangle(dataBox, false);
				}
			}

			// Without a fixed file, the body name is taken again when ".0000" still appears past
			// its first character, so TIN files drop that suffix too.
			String name = null;
			if (fileInit != null) {
				name = fileInit.getParentFile().getName();
			} else {
				name = StringUtil.getBodyName(file.getName());
				if (name.indexOf(".0000") > 0) {
					name = StringUtil.getBodyName(name);
				}
			}
			
			LODMediator0 lodMediator0 = appMediator.getLodMediator0();
			// rootZip is passed on and stays null for folder layouts; the new mediator joins
			// mediator0 and gets a node in the data tree.
			LODMediator1 lodMediator1 = new LODMediator1(
				lodDataNode, name, 
				rootZip, 
				lodMediator0,
				appMediator);
			lodMediator0.addLodMediator1(lodMediator1);
	
			DataManager dataManager = appMediator.getDataManager();
			dataManager.addLodNode(lodMediator1.createOperationTree(
				name, lodMediator0, dataManager.getDefaultTreeModel()));
		}
 
		return lodDataNode;
	}

	/**
	 * Loads every file in the current working directory whose name ends in ".0000.lod", using the
	 * MENU_NAME_0 label on a background thread. It does nothing when no such file exists.
	 */
	public static final void readFileInWorkingDirectory(AppMediator appMediator){
        File folderFile = new File(".");
        if (! folderFile.isDirectory()) {
        	Chk.wrt("LODReadLodAction::readFileInWorkingDirectory not directory " + folderFile.getAbsolutePath());
        	return;
        }
        File[] fileArray = folderFile.listFiles();
        if (fileArray == null) {
        	Chk.wrt("LODReadLodAction::readFileInWorkingDirectory null file " + folderFile.getAbsolutePath());
        	return;
        }

		ArrayList<File> fileList = new ArrayList<File>(fileArray.length);
		for(int i = 0; i < fileArray.length; ++i){
			String name = fileArray[i].getName();
			int j = name.lastIndexOf(".0000.lod");
			// The match must sit exactly 9 characters from the end, which is the suffix length.
			// "a.0000.lod" has length 10 and j 1, so it passes; "a.0000.lod.bak" fails.
			if ((j < 0) || ((name.length() - 9) != j)) {
				continue;
			}
			fileList.add(fileArray[i]);
   	    }
		
		if (fileList.isEmpty()) {
			return;
		}

		// The list is copied into a File array, because spawn takes File[].
		Object objectArray[] = fileList.toArray();
		File file[] = new File[objectArray.length];
		System.arraycopy(objectArray, 0, (Object[])file, 0, objectArray.length);
		(new LODReadLodAction(MENU_NAME_0, appMediator)).spawn(file);
	}
}
