/*
 * Loads georeferenced raster images into one of the 2D map panels. The dialog step (processDialog)
 * shows a reused file chooser with an option panel, checks that at least one placement method is
 * ticked, and saves the last folder. The show step (process00, process01, process02) then loads
 * every picked file directly and scans every picked folder for .tif/.tiff files. Each image's
 * world rectangle comes from a world file, GeoTIFF tags or the sheet name, and each loaded image
 * is registered with the mediator and the data tree. The menu name given at construction selects
 * the target panel and the folder-memory key for every step.
 */
package ixdefen.main.image;

import java.awt.geom.AffineTransform;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.vecmath.Point3d;

import ixdefen.file.gif.GIFFileFilter;
import ixdefen.file.image.ImageData;
import ixdefen.file.jpg.JPGFileFilter;
import ixdefen.file.png.PNGFileFilter;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tif.TIFFileFilter;
import ixdefen.file.tif.TIFUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.Map2DPanel;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Lang;
import ixdefen.util.LastFolder;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

/**
 * Read TFW and TIFF for Image Panels
 */
public class ImageReadTiffAction extends WelraTroAction {

	// Serial
	private static final long serialVersionUID = 1L;

	// Menu String
	public static final String MENU_NAME_REF_J = "参照 TIFF";
	public static final String MENU_NAME_REF_E = "Ref TIFF";
	public static final String MENU_NAME_OPEN_0 = "開く TIFF";
	public static final String MENU_NAME_OPEN_1 = "開く TIFF 1";
	public static final String MENU_NAME_OPEN_2 = "開く TIFF 2";
	public static final String MENU_NAME_OPEN_ORTHO_0 = "開く オルソ(2D表示)";

	/**
	 * The menu type chooses the map panel, the image list index and the folder-memory key used by
	 * every later step.
	 */
	private static final int MENU_TYPE_REF = 0;
	private static final int MENU_TYPE_OPEN_1 = 1;
	private static final int MENU_TYPE_OPEN_2 = 2;

	// Flag
	private static final boolean LEFT_IS_SINGLE = false;

	// Menu Name
	private String menuName;

	// Menu Type
	private int menuType;

	// Swing
	private JFileChooser jFileChooser;
	/**
	 * Created together with the chooser in the dialog step and read by process01 to process04 for
	 * the placement and resolution options, so the show step needs processDialog to have run at
	 * least once.
	 */
	private ImageReadTiffPanel imageReadTiffPanel;

	// Constructer
	public ImageReadTiffAction(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);

		// Menu Name
		this.menuName = menuName;

		// Menu Type
		if (menuName.compareTo(MENU_NAME_OPEN_1) == 0) {
			// Only the two numbered open names are matched exactly; every other name, including
			// both reference names, the plain open name and the ortho name, falls through to the
			// reference type.
			menuType = MENU_TYPE_OPEN_1;
		} else if (menuName.compareTo(MENU_NAME_OPEN_2) == 0) {
			menuType = MENU_TYPE_OPEN_2;
		} else {
			menuType = MENU_TYPE_REF;
		}
	}

	/**
	 * Process Dialog
	 */
	@Override
	public boolean processDialog() {
		// Without drop information the chooser opens with whatever selection it last held.
		return processDialog(null);
	}

	/**
	 * Process Dialog (Drag and Drop)
	 */
	@Override
	public boolean processDialog(DragAndDropInfo dropInfo) {
		// Dialog
		if (appMediator.isView3D()) {
			// In 3D view the user is only warned; loading still goes on into a 2D panel.
			appMediator.showWarningDialog(menuName, "「2D表示」パネルに表示します");
		}
		// Check Panel Index
		int panelIndex = 0;
		Map2DPanel map2DPanel = null;
		// Map panels are addressed here as 0 and 1 for the two numbered menus, while process02 and
		// isDoneRead address image lists and data boxes as 1 and 2, with 0 for the reference type;
		// the reference type asks the mediator for a panel with -1.
		switch (menuType) {
		case MENU_TYPE_OPEN_1:
			panelIndex = 0;
			break;
		case MENU_TYPE_OPEN_2:
			panelIndex = 1;
			break;
		default:
			panelIndex = appMediator.getPanelIndex(-1);
			break;
		}
		map2DPanel = appMediator.getMap2DPanel(panelIndex);
		if (map2DPanel == null) {
			ErrorLog.println("ImageReadTiffAction::actionPerformed null map2DPanel for panelIndex=" + panelIndex);
			return false;
		}
		// If the panel has no world rectangle it is treated as not ready, and the dialog is never
		// shown.
		Rect2d rect2d = map2DPanel.getWorldRect();
		if (rect2d == null) {
			ErrorLog.println("ImageReadTiffAction::actionPerformed null rect2d for panelIndex=" + panelIndex);
			return false;
		}
		// Key
		int lastFolderKey = 5;
		// The chooser and its option panel are built once per action and then kept, so the
		// filters, the accessory and the last selection carry over between invocations.
		if (jFileChooser == null) {
			// FileChooser
			jFileChooser = new JFileChooser();
			// Title
			jFileChooser.setDialogTitle(menuName);
			// Last Folder
			LastFolder.updateCurrentDirectory(jFileChooser, lastFolderKey);
			switch (menuType) {
			case MENU_TYPE_OPEN_1:
			case MENU_TYPE_OPEN_2:
			default:
				// Multi Select and Folder Select
				jFileChooser.setMultiSelectionEnabled(true);
				jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				SwingUtil.increaseFileChooserHeight(jFileChooser);
				// Accessory
				ImageReadBasePanel accessoryPanel = null;
				// Filter
				String ext = null;
				// Each menu type has its own remembered folder and extension, so the two numbered
				// panels do not share a last location with the reference menu.
				switch (menuType) {
				case MENU_TYPE_OPEN_1:
					ext = LastFolder.updateCurrentDirectory(jFileChooser, 251);
					break;
				case MENU_TYPE_OPEN_2:
					ext = LastFolder.updateCurrentDirectory(jFileChooser, 252);
					break;
				default:
					ext = LastFolder.updateCurrentDirectory(jFileChooser, lastFolderKey);
					break;
				}
				// setFileFilter adds a filter and also makes it current, so the filter set last
				// becomes active; each branch puts the remembered extension last, e.g. ext "png"
				// leaves PNG selected with TIF, GIF and JPG still offered. A missing or unknown
				// extension also leaves PNG active.
				if (ext != null && ext.compareToIgnoreCase("jpg") == 0) {
					jFileChooser.setFileFilter(new PNGFileFilter());
					jFileChooser.setFileFilter(new TIFFileFilter());
					jFileChooser.setFileFilter(new GIFFileFilter());
					jFileChooser.setFileFilter(new JPGFileFilter());
				} else if (ext != null && ext.compareToIgnoreCase("png") == 0) {
					jFileChooser.setFileFilter(new TIFFileFilter());
					jFileChooser.setFileFilter(new GIFFileFilter());
					jFileChooser.setFileFilter(new JPGFileFilter());
					jFileChooser.setFileFilter(new PNGFileFilter());
				} else if (ext != null && ext.compareToIgnoreCase("gif") == 0) {
					jFileChooser.setFileFilter(new JPGFileFilter());
					jFileChooser.setFileFilter(new PNGFileFilter());
					jFileChooser.setFileFilter(new TIFFileFilter());
					jFileChooser.setFileFilter(new GIFFileFilter());
				} else if (ext != null && ext.compareToIgnoreCase("tif") == 0) {
					jFileChooser.setFileFilter(new GIFFileFilter());
					jFileChooser.setFileFilter(new JPGFileFilter());
					jFileChooser.setFileFilter(new PNGFileFilter());
					jFileChooser.setFileFilter(new TIFFileFilter());
				} else {
					jFileChooser.setFileFilter(new TIFFileFilter());
					jFileChooser.setFileFilter(new GIFFileFilter());
					jFileChooser.setFileFilter(new JPGFileFilter());
					jFileChooser.setFileFilter(new PNGFileFilter());
				}
				imageReadTiffPanel = new ImageReadTiffPanel(menuName, jFileChooser);
				// On tablets the option panel is wrapped before it becomes the accessory; either
				// way imageReadTiffPanel keeps the reference whose options are read later.
				if (RunEnvironment.isTablet()) {
					jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser, imageReadTiffPanel));
				} else {
					jFileChooser.setAccessory(imageReadTiffPanel);
				}
				// initialize runs after the accessory is attached, and only when the chooser is
				// first created.
				imageReadTiffPanel.initialize();
				break;
			}
		}
		// Drop File ( Set File to JFileChooser )
		if (dropInfo != null) {
			File[] droppedFiles = dropInfo.getSelectedFile();
			// A drop replaces the selection and moves the chooser to the first dropped file's
			// folder; a null or empty drop leaves the previous selection in place.
			if (droppedFiles != null && droppedFiles.length > 0) {
				jFileChooser.setCurrentDirectory(droppedFiles[0].getParentFile());
				jFileChooser.setSelectedFiles(droppedFiles);
				dropInfo.resetExtension(jFileChooser);
			}
		}
		// Open Dialog
		LandFrame landFrame = appMediator.getLandFrame();
		if (jFileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION)
			return false;
		// With multi-selection enabled this is the primary entry only; process02 reads the full
		// list later.
		File file = jFileChooser.getSelectedFile();
		if (file == null)
			return false;
		// Refusing here when no placement method is ticked keeps process04 from running in a state
		// where every file would end with a null rectangle.
		switch (menuType) {
		case MENU_TYPE_OPEN_1:
		case MENU_TYPE_OPEN_2:
		default:
			// Check
			if (!imageReadTiffPanel.isReferTfw() && !imageReadTiffPanel.isGeoTiff()
					&& !imageReadTiffPanel.isSheet2500Four()) {
				appMediator.showWarningDialog(menuName, "表示位置の判定方法を選択してください");
				return false;
			}
			// Rect2d of Current Map2DPanel
			if (!file.isDirectory()) {
				rect2d = null;
			}
			break;
		}
		// ini
		imageReadTiffPanel.updateIni(false);
		// Save File Name to LastFolder File
		String extension = StringUtil.getExtension(file.getName());
		// The folder and extension are saved under the same key that is read when a chooser is
		// next created, which picks its starting folder and default filter.
		switch (menuType) {
		case MENU_TYPE_OPEN_1:
			LastFolder.setFolderName(file, 251, extension);
			break;
		case MENU_TYPE_OPEN_2:
			LastFolder.setFolderName(file, 252, extension);
			break;
		default:
			LastFolder.setFolderName(file, lastFolderKey, extension);
			break;
		}
		// Return
		return true;
	}

	/**
	 * Process Show
	 */
	@Override
	public boolean process00(CheckInfo checkInfoOrg, CheckInfo checkInfoLocal, Rect3d rect3dZoom,
			GeoStateEdit geoStateEdit) {
		// Always returns true, even when process01 stops early on a missing panel or rectangle.
		Chk.wrt("ImageReadTiffAction::process00 called");
		// Process01
		process01(checkInfoOrg, checkInfoLocal, rect3dZoom, geoStateEdit);
		// Return
		return true;
	}

	/**
	 * Process01
	 * 
	 * @param checkInfoOrg
	 * @param checkInfoLocal
	 * @param rect3dZoom
	 * @param geoStateEdit
	 */
	public void process01(CheckInfo checkInfoOrg, CheckInfo checkInfoLocal, Rect3d rect3dZoom,
			GeoStateEdit geoStateEdit) {
		// Repeats the panel lookup from the dialog step instead of sharing it, so the two mappings
		// must stay in agreement.
		Chk.wrt("ImageReadTiffAction::process01 called");
		// Check Panel Index
		int panelIndex = 0;
		Map2DPanel map2DPanel = null;
		switch (menuType) {
		case MENU_TYPE_OPEN_1:
			panelIndex = 0;
			break;
		case MENU_TYPE_OPEN_2:
			panelIndex = 1;
			break;
		default:
			panelIndex = appMediator.getPanelIndex(-1);
			break;
		}
		map2DPanel = appMediator.getMap2DPanel(panelIndex);
		if (map2DPanel == null) {
			ErrorLog.println("ImageReadTiffAction::process01 null map2DPanel for panelIndex=" + panelIndex);
			return;
		}
		Rect2d rect2d = map2DPanel.getWorldRect();
		if (rect2d == null) {
			ErrorLog.println("ImageReadTiffAction::process01 null rect2d for panelIndex=" + panelIndex);
			return;
		}
		// Rect2d of Current Map2DPanel (only used as a filter for folders)
		if (!jFileChooser.getSelectedFile().isDirectory()) {
			// When a folder is picked, the panel's current world rectangle stays as a filter, so
			// only images that overlap the view are loaded. Only the primary selection decides
			// this, so when files and a folder are picked together one rule applies to all of
			// them.
			rect2d = null;
		}
		// Process02
		Rect2d rect2dAll = new Rect2d();
		process02(rect2d, rect2dAll);
		// A reference point is set only if the panel has none, so a later load never moves an
		// existing point.
		if (appMediator.getReferencePoint(panelIndex) == null) {
			// Log
			Chk.wrt("ImageReadTiffAction::process01 null refer point");
			// Refer Point
			if (rect2dAll.isValid()) {
				// The point is the centre of all newly loaded images, e.g. minX 100, maxX 300,
				// minY 200, maxY 400 gives (200, 300).
				double rx = (rect2dAll.minX + rect2dAll.maxX) / 2.0;
				double ry = (rect2dAll.minY + rect2dAll.maxY) / 2.0;
				Point3d referPoint = new Point3d(rx, ry, -999.0);
				appMediator.updateRefCoord(referPoint, 0, panelIndex);
			}
		}
	}

	/**
	 * Process (TFW , Sheet Name , GeoTIFF)
	 * 
	 * @param rect2d    in rectangle (Folder)
	 * @param rect2dAll out rectangle (Folder)
	 */
	private void process02(Rect2d rect2d, Rect2d rect2dAll) {
		// Panel Index
		int panelIndex = 0;
		Rect3d dataBox = null;
		// The numbered menus use the per-panel data boxes 1 and 2; the reference type asks for the
		// overall box.
		switch (menuType) {
		case MENU_TYPE_OPEN_1:
			panelIndex = 1;
			dataBox = appMediator.getTotalDataBox(panelIndex);
			break;
		case MENU_TYPE_OPEN_2:
			panelIndex = 2;
			dataBox = appMediator.getTotalDataBox(panelIndex);
			break;
		default:
			panelIndex = 0;
			dataBox = appMediator.getTotalDataBox();
			break;
		}
		// Count
		int nCount = 0;
		switch (menuType) {
		case MENU_TYPE_OPEN_1:
		case MENU_TYPE_OPEN_2:
		default:
			// All File
			File[] file0 = jFileChooser.getSelectedFiles();
			// The measure fields are progress state shared with the base action: a total, a
			// current index, a text line and a cancel flag.
			measureCountAll = file0.length;
			// Picked files go to process04 whatever their extension, while folders go through
			// process03, which takes only .tif/.tiff. Cancellation is checked after each entry, so
			// the entry in progress always finishes.
			for (int i0 = 0; i0 < file0.length; i0++) {
				// ----------------------------------
				// Measure
				// ----------------------------------
				measureCountCurrent = i0;
				// The progress text is one-based, e.g. the second of five entries named a.tif
				// reads "2 / 5 a.tif".
				measureString0 = ((i0 + 1) + " / " + file0.length + " " + file0[i0].getName());
				if (file0[i0].isDirectory()) {
					// Directory
					nCount += process03(file0[i0], rect2d, rect2dAll);
				} else if (file0[i0].isFile()) {
					// File (Target)
					if (process04(file0[i0], rect2d, rect2dAll)) {
						// Count
						nCount++;
					}
				} else {
					// File (Other)
					ErrorLog.println("ImageReadTiffAction::process02 unknown file " + file0[i0].getAbsolutePath());
				}
				// ----------------------------------
				// Check Measure Cancel
				// ----------------------------------
				if (measureCanceled)
					break;
			}
			// The data box was fetched before any image was added, so a null box marks the area as
			// not yet set and is passed on as isRectInvalid.
			boolean done = false;
			// Is Rect Invalid
			boolean isRectInvalid = (dataBox == null);
			// Update
			switch (menuType) {
			case MENU_TYPE_OPEN_1:
			case MENU_TYPE_OPEN_2:
				done = appMediator.update2DAreaImage(isRectInvalid, panelIndex);
				break;
			default:
				done = appMediator.update2DArea(isRectInvalid);
				break;
			}
			// If the area update reports that it did nothing, the panel is redrawn directly so the
			// new images still appear.
			if (!done) {
				appMediator.draw2D();
			}
			// ---------------------------------------------------
			// Report
			// ---------------------------------------------------
			LandReport landReport = appMediator.getLandReport();
			// nCount counts only images that loaded, so duplicates, images out of view and files
			// with no rectangle are all left out of it.
			if (nCount > 0) {
				landReport.report(3,
						nCount + Lang.select("個のTIFFファイルをリードしました", " TIFF file read"));
			} else {
				landReport.report(4, Lang.select("TIFFファイルをリードできませんでした", "Cannot read TIFF file"));
			}
			break;
		}
	}

	/**
	 * Process for Directory
	 * 
	 * @param dir
	 * @param rect2d    in rectangle (Directory)
	 * @param rect2dAll out rectangle (Directory)
	 */
	private int process03(File dir, Rect2d rect2d, Rect2d rect2dAll) {
		// Count
		int nCount = 0;
		// All File
		File[] file0 = dir.listFiles();
		// Null Check
		if (file0 == null)
			return 0;
		// Length
		int nLength = file0.length;
		// No Child
		if (nLength == 0)
			return 0;
		// Subfolders are walked depth first. A cancel stops this level, and each caller's loop
		// checks the same flag, so the whole walk ends.
		for (int i0 = 0; i0 < nLength; i0++) {
			if (file0[i0].isDirectory()) {
				// Directory
				nCount += process03(file0[i0], rect2d, rect2dAll);
			} else if (file0[i0].isFile()) {
				// File
				if (StringUtil.isSameExtension(file0[i0].getName(), "tif")
						|| StringUtil.isSameExtension(file0[i0].getName(), "tiff")) {
					// File (Target)
					if (process04(file0[i0], rect2d, rect2dAll)) {
						// Count
						nCount++;
					}
				}
			}
			// ----------------------------------
			// Check Measure Cancel
			// ----------------------------------
			if (measureCanceled)
				break;
		}
		// Return
		return nCount;
	}

	/**
	 * Process for File
	 * 
	 * @param file
	 * @param rect2d    in rectangle (File)
	 * @param rect2dAll out rectangle (File)
	 */
	private boolean process04(File file, Rect2d rect2d, Rect2d rect2dAll) {
		// Report
		LandReport landReport = appMediator.getLandReport();
		// File Check
		if (!file.isFile()) {
			// Entries that are not regular files return false and are never counted.
			ErrorLog.println("ImageReadTiffAction::process04 file not file");
			return false;
		}
		// Already
		if (isDoneRead(file))
			return false;
		// Rect2d
		Rect2d rect2dImage = null;
		// Affine Transform
		AffineTransform affineTransformImage = null;
		// TFW
		if (imageReadTiffPanel.isReferTfw()) {
			// Placement sources are tried in a fixed order and the first rectangle found wins: the
			// world file, then the GeoTIFF tags, then the sheet name, each only if its option is
			// ticked. A world file that is missing or fails to read leaves the rectangle null, so
			// the next source is tried.
			String worldFileName = TFWDataUtil.getWorldFileName(file.getAbsolutePath());
			if (worldFileName != null) {
				File worldFile = new File(worldFileName);
				if (worldFile.exists()) {
					TFWData tfwData = new TFWData();
					if (tfwData.readWorldFile(worldFileName, landReport)) {
						rect2dImage = tfwData.getWorldRectangle(file);
						// The affine transform is kept only for rotated world files; an unrotated
						// image is placed by its rectangle alone.
						if (!tfwData.isRotationZero()) {
							affineTransformImage = tfwData.getAffineTransform();
						}
					}
				}
			}
		}
		// GeoTIFF
		if (rect2dImage == null && imageReadTiffPanel.isGeoTiff()) {
			rect2dImage = TIFUtil.getWorldRectangle(file);
		}
		// 2500 Four
		if (rect2dImage == null && imageReadTiffPanel.isSheet2500Four()) {
			// The sheet lookup uses the file name without its extension: first as a multi-part
			// sheet code, then, if that fails, with hyphens removed at scale 2500.
			String bodyName = StringUtil.getBodyName(file.getName());
			// "##-1234-12" style
			rect2dImage = SheetUtil.getSheetRectMultiple(bodyName);
			Chk.wrt("ImageReadTiffAction::process04 SheetUtil.getSheetRect rect2dImage = " + rect2dImage);
			if (rect2dImage == null) {
				// "######12" style
				rect2dImage = SheetUtil.getSheetRect(StringUtil.removeAny(bodyName, '-'), 2500);
			}
		}
		switch (menuType) {
		case MENU_TYPE_OPEN_1:
		case MENU_TYPE_OPEN_2:
		default:
			break;
		}
		// File is invalid ?
		if (rect2dImage == null) {
			// An image without a rectangle is reported and skipped, and it is not counted.
			landReport.report(4, file.getAbsolutePath()
					+ Lang.select(" 表示する範囲が取得できませんでした", " cannot get corner coordinates"));
			return false;
		}
		// OK, File is valid.
		// rect2d != null => Rect2d of Folder !!
		if (rect2d != null) {
			// Under a folder filter, images outside the panel's view are skipped with no report
			// line.
			if (!rect2dImage.isIntersect(rect2d)) {
				return false;
			}
		}
		// The resolution option is read from the option panel for each file at load time.
		boolean isHighResolution = imageReadTiffPanel.isResolutionHigh();
		ImageData imageData = new ImageData(file.getAbsolutePath(), file.getName(), rect2dImage,
				affineTransformImage, isHighResolution, 4);
		// A failed load is reported and returns false, so the caller's count excludes it. Only
		// successful loads grow rect2dAll.
		if (imageData.loadImage()) {
			// New Image Mediator
			ImageMediator imageMediator = new ImageMediator(imageData);
			// Data Manager
			DataManager dataManager = appMediator.getDataManager();
			// The index passed here must match the one isDoneRead reads, or repeated loads of the
			// same image would not be caught.
			switch (menuType) {
			case MENU_TYPE_OPEN_1:
				// Image Mediator
				appMediator.addImageMediator(imageMediator, 1);
				// Data Tree
				dataManager.addImageNode(file.getName(), imageMediator, 1);
				break;
			case MENU_TYPE_OPEN_2:
				// Image Mediator
				appMediator.addImageMediator(imageMediator, 2);
				// Data Tree
				dataManager.addImageNode(file.getName(), imageMediator, 2);
				break;
			default:
				// Image Mediator
				appMediator.addImageMediator(imageMediator, 0);
				// Data Tree
				dataManager.addImageNode(file.getName(), imageMediator, 0);
				break;
			}
			// Report
			landReport.report(3, file.getAbsolutePath() + Lang.select(" リードしました", " read"));
			// The line labelled X prints the minY to maxY range, and the line labelled Y prints
			// the minX to maxX range.
			landReport.report(3, " X : " + Fmt.fmt(rect2dImage.minY, 3) + " - " + Fmt.fmt(rect2dImage.maxY, 3));
			landReport.report(3, " Y : " + Fmt.fmt(rect2dImage.minX, 3) + " - " + Fmt.fmt(rect2dImage.maxX, 3));
			// Refresh View3d
			TrunkScene trunkScene = appMediator.getTrunkScene();
			// The 3D scene may be absent; in that case only the 2D data is updated.
			if (trunkScene != null) {
				trunkScene.addMapRectangle(imageMediator.getBoundingBox(), false);
			}
			// Expand total rectangle
			rect2dAll.expand(rect2dImage);
		} else {
			// Report
			landReport.report(4, file.getAbsolutePath() + Lang.select(" リードできませんでした", " cannot read"));
			return false;
		}
		// Done
		return true;
	}

	/**
	 * Is Read ?
	 * 
	 * @param file
	 */
	private boolean isDoneRead(File file) {
		// Image List
		ArrayList<ImageMediator> arrayList = null;
		// Uses the same index mapping as the registration in process04.
		int panelIndex = 0;
		switch (menuType) {
		case MENU_TYPE_OPEN_1:
			panelIndex = 1;
			break;
		case MENU_TYPE_OPEN_2:
			panelIndex = 2;
			break;
		default:
			panelIndex = 0;
			break;
		}
		// File Name
		String fileName = file.getName();
		// List
		arrayList = appMediator.getImageMediatorList(panelIndex);
		// Loop
		int nSize = arrayList.size();
		for (int i0 = 0; i0 < nSize; i0++) {
			// Matching uses the file name only and is case-sensitive, so an image with the same
			// name from another folder counts as already loaded and is skipped.
			if (arrayList.get(i0).getImageData().getFileName().compareTo(fileName) == 0) {
				// Match for Done
				return true;
			}
		}
		// Default
		return false;
	}
}
