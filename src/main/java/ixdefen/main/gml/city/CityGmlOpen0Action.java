/*
 * Lets the user pick one or more CityGML or XML files or folders, reads each one, and adds what it
 * finds to the application's 2D and 3D views and its data tree. process03 loops over the expanded
 * file list. For each file, process04 parses a CityGmlFile and runs up to three stages: outline
 * layers in a DXFData (process10/11), a relief TIN (process20/21), and textured LOD2 surfaces
 * (process30–32). Every stage reads its options from the accessory panel, which createFileChooser
 * builds. That means processDialog or processDialogForBatch must run before process00.
 * process40–42 turn feature elements into a JPGISData and hand it to JPGISReadAction.
 */
package ixdefen.main.gml.city;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.media.j3d.Texture2D;
import javax.swing.JFileChooser;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.gml.GMLFileFilter;
import ixdefen.file.gml.city.CityGmlDataSet;
import ixdefen.file.gml.city.CityGmlFeature;
import ixdefen.file.gml.city.CityGmlFile;
import ixdefen.file.gml.city.CityGmlFileUtil;
import ixdefen.file.gml.city.CityGmlLandUse;
import ixdefen.file.gml.city.CityGmlParameterizedTexture;
import ixdefen.file.gml.city.CityGmlReliefFeature;
import ixdefen.file.gml.city.CityGmlRoad;
import ixdefen.file.gml.city.CityGmlTextureCoordinates;
import ixdefen.file.jpgis.JPGISAnnotation;
import ixdefen.file.jpgis.JPGISCodeTable;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISPoint;
import ixdefen.file.jpgis.JXSData;
import ixdefen.file.xml.XMLElementUtil;
import ixdefen.file.xml.XMLFileFilter;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonInside;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.j3d.loader.DXFLoader;
import ixdefen.j3d.loader.DXFScene;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.node.PartTextures;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.TINMediator;
import ixdefen.main.dxf.DXFMediator;
import ixdefen.main.jpgis.JPGISReadAction;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SpacialRef;
import ixdefen.util.Util;

import org.w3c.dom.Element;

/**
 * Each instance keeps one file chooser and one option panel, both created lazily. The menu name
 * given to the constructor sets the dialog title and picks the remembered-folder slot.
 */
public class CityGmlOpen0Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;

	/**
	 * getLastFolderID compares menuName against these labels. An instance created with any other
	 * name logs an error and falls back to a shared slot.
	 */
	public static final String MENU_NAME_0 = "開く CityGML(.gml)"; 
    
    public static final String MENU_NAME_1 = "開く CityGML(.gml) 1"; 
    public static final String MENU_NAME_2 = "開く CityGML(.gml) 2"; 
    public static final String MENU_NAME_3 = "開く CityGML(.gml) 3";

    /**
     * Used to expand the selection into files and as the extension key for LastFolder. The XML
     * extension is also accepted when the selection is expanded.
     */
    private static final String FILE_EXTENSION_GML = "gml";
    private static final String FILE_EXTENSION_XML = "xml";

    /**
     * Created once and then reused, so the folder and selection carry over between invocations of
     * the same action. process03 reads the selected files from it.
     */
    private JFileChooser jFileChooser;
    /**
     * Holds every display option read during loading. It stays null until createFileChooser runs,
     * and every processing step dereferences it without a check.
     */
    private CityGmlOpen0Panel cityGmlOpen0Panel;
    
	public CityGmlOpen0Action(String s, AppMediator appMediatorP) {
		super(s, appMediatorP);
	}
    
    private void processCheckLicense() {
    }
    
    /**
     * Passing null skips the drop handling, so the chooser opens on the remembered folder.
     */
    @Override
    public boolean processDialog() {
        return processDialog(null);
    }

	/**
	 * Returns true only when the user approves and a file is selected. In that case it first
	 * writes the panel settings to the ini and stores the folder. On cancel, neither the ini nor
	 * the last folder is touched.
	 */
	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
        processCheckLicense();
        createFileChooser(null);
        
        // ドロップファイル情報を反映
        if (dragAndDropInfo != null) {
            // The chooser moves to the parent folder of the first dropped file, and all dropped
            // files are selected, even when they come from different folders.
            File[] file = dragAndDropInfo.getSelectedFile();
            if (file != null && file.length > 0) { 
                jFileChooser.setCurrentDirectory(file[0].getParentFile());
                jFileChooser.setSelectedFiles(file);
            }
        }
        
        LandFrame landFrame = appMediator.getLandFrame();
        if (jFileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        // getSelectedFile is only checked for null here. The files actually loaded come from
        // getSelectedFiles in process03.
        File selectedFile = jFileChooser.getSelectedFile();
        if (selectedFile == null) {
            return false;
        }
        
        // ini
        cityGmlOpen0Panel.updateIni(false, null);
        
        // 最終フォルダーを保存
        LastFolder.setFolderName(selectedFile, getLastFolderID(), FILE_EXTENSION_GML);
        
        return true;
	}

    /**
     * Prepares the chooser and panel without showing the dialog. defaultFile reaches the panel
     * only if this call is the one that creates it.
     */
    public void processDialogForBatch(File defaultFile, Reportable reportableP) {
        processCheckLicense();
        createFileChooser(defaultFile);
        cityGmlOpen0Panel.updateEnabled();
    }

    /**
     * Does nothing once the chooser exists, so the defaultFile of any later call is ignored.
     */
    private void createFileChooser(File defaultFile) {
        if (jFileChooser == null) { 
            jFileChooser = new JFileChooser();
            jFileChooser.setDialogTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");
            // Folders can be selected; process03 expands the selection into gml and xml files.
            jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            jFileChooser.setMultiSelectionEnabled(true);
            jFileChooser.setFileFilter(new XMLFileFilter());
            // The second setFileFilter call leaves the GML filter as the current one.
            jFileChooser.setFileFilter(new GMLFileFilter());
            
            // 最終フォルダーを set
            int lastFolderID = getLastFolderID();
            LastFolder.updateCurrentDirectory(jFileChooser, lastFolderID);                    
            
            String className = Util.getClassName();
            cityGmlOpen0Panel = new CityGmlOpen0Panel(menuName, className, defaultFile, jFileChooser, appMediator);   
            // On tablets the panel is wrapped in a tablet accessory panel; otherwise the panel
            // itself is the accessory.
            if (RunEnvironment.isTablet()) {
                jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser, cityGmlOpen0Panel));
            } else {
                jFileChooser.setAccessory(cityGmlOpen0Panel);
            }        
            // Called only after the panel has been attached to the chooser, and only once per
            // action instance.
            cityGmlOpen0Panel.initialize();
        }
    }
    
    /**
     * Maps the four menu labels to folder slots 970 to 973; for example, MENU_NAME_2 gives 972.
     * compareTo returning 0 means the strings are equal. Any other name logs an error and shares
     * slot 910.
     */
    private int getLastFolderID() {
        if (menuName.compareTo(MENU_NAME_0) == 0) {
            return 970;
        } else if (menuName.compareTo(MENU_NAME_1) == 0) {
            return 971;
        } else if (menuName.compareTo(MENU_NAME_2) == 0) {
            return 972;
        } else if (menuName.compareTo(MENU_NAME_3) == 0) {
            return 973;
        }
        ErrorLog.println("CityGmlOpen0Action::getLastFolderID unknown");
        return 910;
    }    
	
	/**
	 * Runs the whole load for the current selection. It always returns true, whatever the number
	 * of files loaded, and does not use the check infos or the box.
	 */
	@Override
	public boolean process00(CheckInfo inputCheckInfo, CheckInfo outputCheckInfo, Rect3d box) {
		process01(inputCheckInfo, outputCheckInfo, box);
		return true;
	}
	
	private void process01(CheckInfo inputCheckInfo, CheckInfo outputCheckInfo, Rect3d box) {
        process02();
	}

    /**
     * The DM flag is read here only to write it to the report.
     */
    private void process02() {
        // DMから変換した平面直角座標系のCityGML(.gml)を表示   
        boolean isShowAsJpgisFromDm = cityGmlOpen0Panel.isShowAsJpgisFromDm();
        landReport.report(3, "DMから変換した平面直角座標系のCityGML(.gml)を表示 = " + isShowAsJpgisFromDm);
        process03();
    }
    
    /**
     * A null file list returns at once, with no redraw and no report line.
     */
    private void process03() {
        File[] inputFile = FileFileUtil.listupFileWithExtension0(jFileChooser.getSelectedFiles(), FILE_EXTENSION_GML, FILE_EXTENSION_XML);
        if (inputFile == null) {
            return;
        }
        
        // Captured before loading. A null value means no data existed yet, and this decides both
        // the 2D area update and the recentring of the 3D reference point.
        Rect3d totalDataBox = appMediator.getTotalDataBox();
        
        int normalCount = 0;
        // These fields drive the progress display. measureCountCurrent is zero-based while the
        // label is one-based; for example, the third of five files shows "3 / 5 name".
        measureCountAll = inputFile.length;
        for (int i = 0 ; i < inputFile.length; i++) {
            measureCountCurrent = i;
            measureString0 = (i + 1) + " / " + inputFile.length + " " + inputFile[i].getName();
            // Each file is processed on its own, so one failure does not stop the remaining files.
            boolean isNormal = process04(inputFile[i]);
            if (isNormal) {
                normalCount++;
            }
            
            // 中止された場合は終了
            if (measureCanceled) {
                return;
            }            
            appMediator.showReportLastRow();
        }
        
        // 2Dビュー表示範囲を更新
        if (appMediator.update2DArea(totalDataBox == null) == false) {
            appMediator.draw2D();
        }
        
        // ref座標を設定
        TrunkScene trunkScene = appMediator.getTrunkScene();
        // Recentring happens only when nothing was loaded before, so adding files to an existing
        // session keeps the current reference point.
        if (trunkScene != null && totalDataBox == null) {
            Point3d targetPoint = trunkScene.getCenter();
            if (targetPoint != null) {
                appMediator.updateRefCoord(targetPoint, 0, 0);
            }
        }  
        
        // 2Dビューのデータ表示範囲を設定
        int[] mapViewIDArray = {0, 1};
        boolean isMapView = false;
        for (int i = 0; i < mapViewIDArray.length; i++) {
            if (appMediator.hasMap2DPanel(mapViewIDArray[i]) == true) {
                isMapView = true;
                break;
            }
        }
        if (isMapView) {
            DXFData[] dxfData = appMediator.getDxfDataArray();
            if (dxfData != null && dxfData.length > 0) {
                Rect2d wholeRect2d = new Rect2d();
                for (int i = 0; i < dxfData.length; i++) {
                    Rect3d rect3d = dxfData[i].getBoundingBox();
                    if (rect3d != null) {
                        // Boxes without a bounding box are skipped, so one dataset with no extent
                        // does not invalidate the union.
                        wholeRect2d.expand(rect3d);
                    }
                }
                if (wholeRect2d.isValid()) {
                    for (int i = 0; i < mapViewIDArray.length; i++) {
                        if (appMediator.hasMap2DPanel(mapViewIDArray[i]) == false) {
                            continue;
                        }
                        // Only views that have no reference point yet get one. Views that already
                        // have one keep it.
                        if (appMediator.getReferencePoint(mapViewIDArray[i]) == null) {
                            // 2Dビューの基準座標が未設定の場合、データ表示範囲の中央点に設定
                            double x = (wholeRect2d.minX + wholeRect2d.maxX) / 2.0;
                            double y = (wholeRect2d.minY + wholeRect2d.maxY) / 2.0;
                            Point3d point3d = new Point3d(x, y, -999.0);
                            appMediator.updateRefCoord(point3d, 0, mapViewIDArray[i]);
                        }
                    }
                }
                appMediator.updateDraw();
                appMediator.draw2D();
            }
        }
        
        // The count is the number of files for which process04 returned true.
        landReport.report(3, "リードし表示したファイル数 = " + Fmt.insertComma(normalCount)
                + " / " + Fmt.insertComma(inputFile.length));
    }
    
    /**
     * Returns true if any stage produced data. A null CityGmlFile, from a parse failure or an
     * unreadable file, gives false before any stage runs.
     */
    private boolean process04(File fileOpenGml) {
        Chk.wrt("CityGmlOpen0Action::process04 start");
        boolean normalAll = false;
        CityGmlFile cityGmlFile = CityGmlFileUtil.createCityGmlFile(fileOpenGml, cityGmlOpen0Panel.getCoordSystemNumber(), landReport);
        if (cityGmlFile == null) {
            return false;
        }
        boolean showTinInsidePolygon = cityGmlOpen0Panel.isShowTinInsidePolygon();
        boolean showTinTextureMap = cityGmlOpen0Panel.isShowTinTextureMap();
        // Allocated only when the TIN or texture option is on. It goes into the polygon extractors
        // of process10, and process20 then reuses it as its starting list, so anything those
        // extractors add ends up in the TIN. process30 does not receive it.
        ArrayList arrayListTriPoint = null; // TriPoint は ArrayList<TriPoint>
        if (showTinInsidePolygon || showTinTextureMap) {
            arrayListTriPoint = new ArrayList();
        }
        if (process10(fileOpenGml, cityGmlFile, arrayListTriPoint)) {
            normalAll = true;
        }
        if (showTinInsidePolygon) {
            if (process20(fileOpenGml, cityGmlFile, arrayListTriPoint)) {
                normalAll = true;
            }
        }
        if (showTinTextureMap) {
        	if (process30(fileOpenGml, cityGmlFile)) {
        		normalAll = true;
        	}
        }
        return normalAll;
    }
    
    /**
     * Builds one DXFData per file, with one layer per feature kind and one report line per layer.
     * It returns false when nothing was added, so no empty dataset is registered.
     */
    private boolean process10(File fileOpenGml, CityGmlFile cityGmlFile, ArrayList arrayListTriPoint) {
        // DXFData
        DXFData dxfData = new DXFData(fileOpenGml);
        
        if (cityGmlOpen0Panel.isShowLod0()) {
            // The two LOD0 element names each become a layer named after the element. A count line
            // is reported even when nothing was found, showing 0.
            String[] lodNameArray = new String[2];
            lodNameArray[0] ="lod0FootPrint";
            lodNameArray[1] ="lod0RoofEdge";

            for (int i = 0; i < lodNameArray.length; i++) {
                PolygonOutside[] polygonOutsideBuilding = cityGmlFile.getPolygonOutsideBuilding(lodNameArray[i], null, arrayListTriPoint);
                
                if (polygonOutsideBuilding != null) {
                    String layerName = lodNameArray[i];
                    dxfData.addLayer(layerName, 1, 0);
                    // 建物外側線
                    dxfData.addPolygon(polygonOutsideBuilding, layerName);
                }
                
                int length = polygonOutsideBuilding != null ? polygonOutsideBuilding.length : 0;
                landReport.report(3, " " + lodNameArray[i] + " 面数=" + Fmt.insertComma(length));
            }
        }
        
        if (cityGmlOpen0Panel.isShowLod1()) {
            String[] lodNameArray = new String[2];
            lodNameArray[0] ="lod1Solid";
            lodNameArray[1] ="lod1MultiSurface";

            for (int i = 0; i < lodNameArray.length; i++) {
                PolygonOutside[] polygonOutsideBuilding = cityGmlFile.getPolygonOutsideBuilding(lodNameArray[i], null, arrayListTriPoint);
                
                if (polygonOutsideBuilding != null) {
                    String layerName = lodNameArray[i];
                    dxfData.addLayer(layerName, 3, 0);
                    // 建物外側線
                    dxfData.addPolygon(polygonOutsideBuilding, layerName);
                }
                
                int length = polygonOutsideBuilding != null ? polygonOutsideBuilding.length : 0;
                landReport.report(3, " " + lodNameArray[i] + " 面数=" + Fmt.insertComma(length));
            }
        }
        
        // When both options are set, ground surface wins over roof surface. When neither is set,
        // surfaceType stays null.
        if (cityGmlOpen0Panel.isShowLod2()) {
            String surfaceType = null; 
            cityGmlOpen0Panel.isLod2Whole();
            boolean isLod2GroundSurface = cityGmlOpen0Panel.isLod2GroundSurface();
            boolean isLod2RoofSurface = cityGmlOpen0Panel.isLod2RoofSurface();
            if (isLod2GroundSurface) {
                surfaceType = "GroundSurface";
            } else if (isLod2RoofSurface) {
                surfaceType = "RoofSurface";
            }

            String[] lodNameArray = new String[1];
            lodNameArray[0] ="lod2Solid";

            for (int i = 0; i < lodNameArray.length; i++) {
                // The 2D-only arrayListTriPoint from process04 is passed here too, so LOD2
                // extraction can also feed the relief TIN.
                PolygonOutside[] polygonOutsideBuilding = cityGmlFile.getPolygonOutsideBuilding(lodNameArray[i], surfaceType, arrayListTriPoint);
                
                if (polygonOutsideBuilding != null) {
                    String layerName = lodNameArray[i];
                    dxfData.addLayer(layerName, 5, 0);
                    // 建物外側線
                    dxfData.addPolygon(polygonOutsideBuilding, layerName);
                }
                
                int length = polygonOutsideBuilding != null ? polygonOutsideBuilding.length : 0;
                landReport.report(3, " " + lodNameArray[i] + " 面数=" + Fmt.insertComma(length));
            }
        }
        
        // Each road is extracted and reported on its own, so a file with three roads produces
        // three Road report lines.
        if (cityGmlOpen0Panel.isShowRoad()) {
            CityGmlRoad[] cityGmlRoadArray = cityGmlFile.getCityGmlRoad();
            if (cityGmlRoadArray != null) {
                for (int i = 0; i < cityGmlRoadArray.length; i++) {
                    PolygonOutside[] polygonOutsideBuilding = cityGmlFile.getPolygonOutsideRoad(cityGmlRoadArray[i], arrayListTriPoint);
                    
                    if (polygonOutsideBuilding != null) {
                        String layerName = "Road";
                        dxfData.addLayer(layerName, 6, 0);
                        dxfData.addPolygon(polygonOutsideBuilding, layerName);
                    }
                    
                    int length = polygonOutsideBuilding != null ? polygonOutsideBuilding.length : 0;
                    landReport.report(3, " Road 面数=" + Fmt.insertComma(length));
                }
            }
        }
        
        // Land use follows the same per-item pattern as roads, with the layer named LandUse.
        if (cityGmlOpen0Panel.isShowLandUse()) {
            CityGmlLandUse[] cityGmlLandUseArray = cityGmlFile.getCityGmlLandUse();
            if (cityGmlLandUseArray != null) {
                for (int i = 0; i < cityGmlLandUseArray.length; i++) {
                    PolygonOutside[] polygonOutsideBuilding = cityGmlFile.getPolygonOutsideLandUse(cityGmlLandUseArray[i], arrayListTriPoint); 
                    if (polygonOutsideBuilding != null) {
                        String layerName = "LandUse";
                        dxfData.addLayer(layerName, 2, 0);
                        dxfData.addPolygon(polygonOutsideBuilding, layerName);
                    }
                    
                    int length = polygonOutsideBuilding != null ? polygonOutsideBuilding.length : 0;
                    landReport.report(3, " LandUse 面数=" + Fmt.insertComma(length));
                }
            }
        }

        if (!dxfData.hasEntity()) {
            return false;
        }
        // Called before process11 reads the dataset's bounding box.
        dxfData.updateDataRect();
        
        process11(fileOpenGml, dxfData);
        return true;
    }
    
    /**
     * Registers one DXFData with the 3D scene, the mediator list and the data tree, in that order.
     */
    private void process11(File fileOpenGml, DXFData dxfData) {
        Rect3d box = (Rect3d) dxfData.getBoundingBox().clone();
        // When the box has no valid Z, both Z bounds are set to -999.0 before the box is added as
        // a map rectangle.
        if (box.isValidZ() == false) {
            box.minZ = -999.0;
            box.maxZ = -999.0;
        }

        DXFScene dxfScene = null;
        TrunkScene trunkScene = appMediator.getTrunkScene();
        // Without a 3D scene, dxfScene stays null, but the mediator and tree node are still
        // registered.
        if (trunkScene != null) {
            trunkScene.addMapRectangle(box, false);
            Vector3d offsetVector = trunkScene.getOffsetVector();
            try {
                double elevOffset = appMediator.getElevation2D();
                // The load uses the scene offset vector and the current 2D elevation, so the
                // geometry lines up with data already in the scene.
                dxfScene = new DXFLoader().load(dxfData, false, offsetVector, elevOffset, true, true, true, 0.0, null);
                trunkScene.addMapGroup(dxfScene.getSceneGroup());
                dxfData.setDxfScene(dxfScene);
            }
            catch (OutOfMemoryError e) {
                // On OutOfMemoryError, the method reports the failure, shows a warning and returns
                // before the mediator and tree node are added.
                System.gc();
                landReport.report(4, "メモリ不足で処理を中断しました");
                landReport.report(2, null);
                appMediator.showWarningDialog("メモリ不足で処理を中断しました");
                return;
            }
        }
        DXFMediator dxfMediator = new DXFMediator(dxfData, dxfScene);
        appMediator.addDxfMediator(dxfMediator);
        DataManager dataManager = appMediator.getDataManager();
        dataManager.addDxfNode(fileOpenGml.getName(), dxfMediator);
    }
    
    /**
     * Appends relief triangles to the list shared from process04, or to a new list when the TIN
     * option list was not allocated. It returns false only when the combined list is empty.
     */
    private boolean process20(File fileOpenGml, CityGmlFile cityGmlFile, ArrayList arrayListTriPoint) {
    	ArrayList arrayList = null;
    	if (arrayListTriPoint != null) {
    		arrayList = arrayListTriPoint;
    	} else {
    		arrayList = new ArrayList();
    	}
        
        // Relief triangles are collected only when their own option is on. A file can still build
        // a TIN from triangles collected during process10.
        if (cityGmlOpen0Panel.isShowReleifFeature()) {
        	CityGmlReliefFeature[] cityGmlReliefFeatureArray = cityGmlFile.getCityGmlReliefFeature();
        	if (cityGmlReliefFeatureArray != null) {
        		for (int i = 0; i < cityGmlReliefFeatureArray.length; i++) {
        			TriPoint[] tripPointArray = cityGmlFile.getTriPoint(cityGmlReliefFeatureArray[i]);
        			if (tripPointArray != null) {
        				for (int j = 0; j < tripPointArray.length; j++) {
        					arrayList.add(tripPointArray[j]);
        				}
        			}
        		}
        	}
        }
        
        if (arrayList.isEmpty()) {
        	return false;
        }
        
        TriPoint[] triPointArray = TriPointUtil.systemArraycopy(arrayList);
        process21(fileOpenGml, triPointArray);
        return true;
    }

    /**
     * Turns the triangles into a tiled TIN and registers it under tin slot 0.
     */
    private void process21(File fileOpenGml, TriPoint[] triPointArray) {
        TrunkScene trunkScene = appMediator.getTrunkScene();
        // Without a 3D scene, nothing is registered, although process20 still returns true.
        if (trunkScene == null) {
            // 3Dシーン未作成時
            return;
        }
        
        TriPointTile triPointTile = TriPointTileUtil.createTriPointTile(triPointArray);
        Rect3d box = (Rect3d) triPointTile.getRect3d().clone();

        trunkScene.addMapRectangle(box, false);
        
        Vector3d offsetVector = null;
        offsetVector = appMediator.getOffsetVector();
        TINScene tinScene = new TINScene();
        // Reads tile lists 0 through 35 from the tile and skips null or empty ones. Each list
        // keeps its index as the TIN part index.
        for (int i = 0; i < 36; i++) {
            ArrayList arrayList = triPointTile.getTriPointList(i);
            if (arrayList == null || arrayList.size() == 0) {
                continue;
            }
            tinScene.addTriPoint(arrayList, i, 0, offsetVector);
        }

        tinScene.setVisible(true);
        tinScene.setPickable(true);
        // Java 3D only allows compiling a branch group before it is live, so this must come before
        // addTinGroup.
        tinScene.getSceneGroup().compile(); 
        trunkScene.addTinGroup(tinScene.getSceneGroup());            
        
        // The offset code comes from the scene's elevation offset and is used when the tree node
        // is built.
        int offSet = TINMediator.getOffsetCode(tinScene.getElevOffset());
        TINMediator tinMediator = new TINMediator(triPointTile, tinScene, 20, fileOpenGml.getName(), fileOpenGml, appMediator);
        appMediator.addTinMediator(0, tinMediator);
        
        DataManager dataManager = appMediator.getDataManager();
        dataManager.addTinNode(0, tinMediator.createOperationTree(0, dataManager.getDefaultTreeModel(), offSet, false));
    }
    
    /**
     * Handles each parameterized texture independently, ignoring the result of each one. It
     * returns true even when the file has no textures, so turning texture mapping on always marks
     * the file as loaded.
     */
    private boolean process30(File fileOpenGml, CityGmlFile cityGmlFile) {
    	CityGmlParameterizedTexture[] cityGmlParameterizedTextureArray = cityGmlFile.getCityGmlParameterizedTexture();
    	if (cityGmlParameterizedTextureArray != null) {
    		for (int i = 0; i < cityGmlParameterizedTextureArray.length; i++) {
    			process31(fileOpenGml, cityGmlFile, cityGmlParameterizedTextureArray[i]);
    		}
    	} else {
    		return true;
    	}
    	
    	return true;
    }
    
    /**
     * Handles one texture. It matches LOD2 rings by their gml id against the texture's
     * id-to-coordinates map and keeps polygons whose exterior ring matched. It then maps 2D
     * texture coordinates onto those polygons' triangles and hands them to process32. It returns
     * false when the image, the map, the matches or the triangles are missing.
     */
    private boolean process31(File fileOpenGml, CityGmlFile cityGmlFile, CityGmlParameterizedTexture cityGmlParameterizedTexture) {
    	// texture 画像ファイル
    	File fileOpenTif = cityGmlParameterizedTexture.getFileImage();
    	if (fileOpenTif == null) {
			Chk.wrt("CityGmlOpen0Action::process31 fileOpenTif is null");
			return false;
		}
    	
    	HashMap hashMapIdTextureCoordinates = cityGmlParameterizedTexture.getHashMapIdTextureCoordinates();
    	if (hashMapIdTextureCoordinates == null) {
			Chk.wrt("CityGmlOpen0Action::process31 hashMapIdTextureCoordinates is null");
			return false;
		}
    	
    	ArrayList arrayListPolygonOutside = new ArrayList();
    	
        // Polygons are only gathered when the LOD2 option is on. With it off, the list stays empty
        // and the method returns false below.
        if (cityGmlOpen0Panel.isShowLod2()) {
            String surfaceType = null; 
            cityGmlOpen0Panel.isLod2Whole();
            boolean isLod2GroundSurface = cityGmlOpen0Panel.isLod2GroundSurface();
            boolean isLod2RoofSurface = cityGmlOpen0Panel.isLod2RoofSurface();
            if (isLod2GroundSurface) {
                surfaceType = "GroundSurface";
            } else if (isLod2RoofSurface) {
                surfaceType = "RoofSurface";
            }

            String[] lodNameArray = new String[1];
            lodNameArray[0] ="lod2Solid";

            for (int i = 0; i < lodNameArray.length; i++) {
            	// A new list, separate from the one in process04. The triangles used later are
            	// read from each polygon's CityGmlDataSet, not from this list.
            	ArrayList arrayListTriPoint2 = new ArrayList();
                PolygonOutside[] polygonOutsideBuilding = cityGmlFile.getPolygonOutsideBuilding(lodNameArray[i], surfaceType, arrayListTriPoint2);
                
                if (polygonOutsideBuilding == null) {
                	continue;
                }
                for (int j = 0; j < polygonOutsideBuilding.length; j++) {
                	boolean isTextureRef = false;
                	
                	// The temporary object is cast to the data set attached during extraction. A
                	// polygon without one is never matched and is dropped.
                	CityGmlDataSet cityGmlDataSet = (CityGmlDataSet) polygonOutsideBuilding[j].getTemporary();
                	if (cityGmlDataSet != null) {
                		String _gml_id_LineRing = cityGmlDataSet.get_gml_id_LineRing();
                		if (_gml_id_LineRing != null && _gml_id_LineRing.length() > 0) {
                			CityGmlTextureCoordinates cityGmlTextureCoordinates = (CityGmlTextureCoordinates) hashMapIdTextureCoordinates.get(_gml_id_LineRing);
                			if (cityGmlTextureCoordinates != null) {
                				Polyline2d polyline2d = cityGmlTextureCoordinates.getPolyline2d();
                				if (polyline2d != null) {
                					cityGmlDataSet.setPolyline2dTexture(polyline2d);
                					isTextureRef = true;
                				}
                			}
                		}
                	}
                	PolygonInside[] polygonInsideArray = polygonOutsideBuilding[j].getPolygonInside();
                	if (polygonInsideArray != null) {
                		for (int k = 0; k < polygonInsideArray.length; k++) {
                			CityGmlDataSet cityGmlDataSet2 = (CityGmlDataSet) polygonInsideArray[k].getTemporary();
                			if (cityGmlDataSet2 != null) {
                				String _gml_id_LineRing = cityGmlDataSet2.get_gml_id_LineRing();
                				if (_gml_id_LineRing != null && _gml_id_LineRing.length() > 0) {
                        			// Each interior ring with a matching id gets its own texture
                        			// polyline. Interior rings never decide whether the polygon is
                        			// kept.
                        			CityGmlTextureCoordinates cityGmlTextureCoordinates = (CityGmlTextureCoordinates) hashMapIdTextureCoordinates.get(_gml_id_LineRing);
                        			if (cityGmlTextureCoordinates != null) {
                        				Polyline2d polyline2d = cityGmlTextureCoordinates.getPolyline2d();
                        				if (polyline2d != null) {
                        					// boundary(外周) も inside(各内周) も同じ辞書から引いている
                        					cityGmlDataSet2.setPolyline2dTexture(polyline2d);
                        				}
                        			}
                				}
                			}
                		}
                	}
                	
                	// Only a match on the exterior ring keeps the polygon. A polygon matched only
                	// through interior rings is dropped.
                	if (isTextureRef == true) {
                		// id が 辞書に含まれるものを保存
                		arrayListPolygonOutside.add(polygonOutsideBuilding[j]);
                	}
                	
                }
            }
        }
        
        if (arrayListPolygonOutside.isEmpty()) {
    		Chk.wrt("CityGmlOpen0Action::process31　arrayListPolygonOutise is empty　for fileOpenTif = " + fileOpenTif.getAbsolutePath());
    		return false;
        }

    	ArrayList arrayListTriPoint = new ArrayList();
    	PolygonOutside[] polygonOutsideArray = PolygonOutsideUtil.systemArraycopy(arrayListPolygonOutside);
        for (int i = 0; i < polygonOutsideArray.length; i++) {
        	ArrayList arrayListPolyline2d = new ArrayList(); 
        	ArrayList arrayListPolyline3d = new ArrayList();
        	
        	// Every polygon here matched on its exterior ring, so its data set is non-null and has
        	// a texture polyline.
        	CityGmlDataSet cityGmlDataSet = (CityGmlDataSet) polygonOutsideArray[i].getTemporary();
        	
        	TriPoint[] triPointArray = cityGmlDataSet.getTriPoint();
            Polyline2d polyline2d_texture = cityGmlDataSet.getPolyline2dTexture();
            // The two lists stay aligned: exterior ring first, then each interior ring in order.
            // Index i of the 2D list pairs with index i of the 3D list.
            arrayListPolyline2d.add(polyline2d_texture);
            Polyline3d polyline3d = polygonOutsideArray[i].createPolyline3d(); 
            arrayListPolyline3d.add(polyline3d);
            
            PolygonInside[] polygonInsideArray = polygonOutsideArray[i].getPolygonInside();
            if (polygonInsideArray != null) {
            	for (int j = 0; j < polygonInsideArray.length; j++) {
                	CityGmlDataSet cityGmlDataSet_inside = (CityGmlDataSet) polygonInsideArray[j].getTemporary();
                	Polyline2d polyline2d_texture_inside = cityGmlDataSet_inside.getPolyline2dTexture();
                	// An interior ring without its own texture polyline reuses the exterior's.
                	// Both lists therefore keep equal length with no nulls.
                	if (polyline2d_texture_inside == null) {
                		polyline2d_texture_inside = polyline2d_texture;
                	}
                    arrayListPolyline2d.add(polyline2d_texture_inside);
                    Polyline3d polyline3d_inside = polygonInsideArray[j].createPolyline3d(); 
                    arrayListPolyline3d.add(polyline3d_inside);
                }
            }
            
            Polyline2d[] polyline2dArray = Polyline2dUtil.systemArraycopy(arrayListPolyline2d);
            // One failing polygon ends this texture and discards the triangles already collected
            // from earlier polygons.
            if (TriPointUtil.setTextureCoordinate(triPointArray, Polyline3dUtil.systemArraycopy(arrayListPolyline3d), polyline2dArray)== false) {
            	ErrorLog.println("CityGmlOpen0Action::process31 setTextureCoordinate is faile");
            	return false;
            }
            
            for (int j = 0; j < triPointArray.length; j++) {
            	arrayListTriPoint.add(triPointArray[j]);
            }
        }
        
        if (arrayListTriPoint.isEmpty()) {
        	ErrorLog.println("CityGmlOpen0Action::process31 arrayListTriPoint is empty");
        	return false;
        }

        process32(fileOpenGml, cityGmlFile, cityGmlParameterizedTexture, fileOpenTif, arrayListTriPoint);
        return true;
    }
    
    /**
     * Loads the texture image over the 2D extent of all triangles, builds a textured TIN, and
     * registers it under tin slot 0.
     */
    private void process32(File fileOpenGml, CityGmlFile cityGmlFile, CityGmlParameterizedTexture cityGmlParameterizedTexture, File fileOpenTif, ArrayList arrayListTriPoint) {
        TriPoint[] triPointArray = TriPointUtil.systemArraycopy(arrayListTriPoint);
        
        Rect2d textureRect2d = new Rect2d();
        // The texture rectangle is the x/y extent of every triangle, and it limits the part of the
        // image that is loaded.
        textureRect2d.expand(triPointArray);
        PartTextures partTextures = new PartTextures(textureRect2d);
        Texture2D[] texture2D = partTextures.loadTexture(fileOpenTif, true, new Rect2d(textureRect2d.minX, textureRect2d.minY, textureRect2d.maxX, textureRect2d.maxY), appMediator.getLandFrame());
        TINScene tinScene = new TINScene(null, texture2D, true, true);
        tinScene.setPickable(true);
        Vector3d offsetVector = appMediator.getOffsetVector();
        // shiftTexCoord returns one triangle list per loaded texture part, matching the Texture2D
        // array passed to the scene.
        ArrayList[] arrayList1 = partTextures.shiftTexCoord(arrayListTriPoint, null);
        // Each texture tile's triangles go in under that tile's index.
        for (int i = 0; i < arrayList1.length; i++) {
            tinScene.addTriPoint(arrayList1[i], i, offsetVector);
        }
        tinScene.getSceneGroup().compile();
        
        TrunkScene trunkScene = appMediator.getTrunkScene();
        // The scene check comes after the texture is loaded and the group compiled. Without a 3D
        // scene, that work is discarded.
        if (trunkScene == null) {
            // 3Dシーン未作成時
            return;
        }
        trunkScene.addTinGroup(tinScene.getSceneGroup());
        
        TriPointTile triPointTile = TriPointTileUtil.createTriPointTile(triPointArray);
        triPointTile.setReadFromFile();
        
        int offSet = TINMediator.getOffsetCode(tinScene.getElevOffset());
        // The tree label joins both file names, for example "a.gml b.tif". The mediator's File is
        // built from that label inside the texture's folder.
        String treeNodeText = fileOpenGml.getName() + " " + fileOpenTif.getName();
        File fileTemporary = new File(fileOpenTif.getParent(), treeNodeText);
        // The third argument is 2 here, where process21 passes 20.
        TINMediator tinMediator = new TINMediator(triPointTile, tinScene, 2, treeNodeText, fileTemporary, appMediator);
        appMediator.addTinMediator(0, tinMediator);
        
        DataManager dataManager = appMediator.getDataManager();
        dataManager.addTinNode(0, tinMediator.createOperationTree(0, dataManager.getDefaultTreeModel(), offSet, false, true));
    }
    
    /**
     * Collects feature elements whose local name is one of 15 listed names, grouped in that name
     * order. It then converts them all into one JPGISData. When isCoordBl is false, isBl stays
     * false and the coordinate number stays 0.
     */
    private boolean process40(File fileOpenGml, CityGmlFile cityGmlFile) {
    	Chk.wrt("CityGmlOpen0Action::process40 called");
    	int coordSystemNumber = 0;
    	boolean isBl = false;
    	if (cityGmlFile.isCoordBl() == true) {
    		isBl = true;
        	coordSystemNumber = cityGmlOpen0Panel.getCoordSystemNumber();
    	}
    	
    	String[] localNameArray = new String[15];
    	localNameArray[0] = "Annotation";
    	localNameArray[1] = "BreaklineRelief";
    	localNameArray[2] = "Bridge";
    	localNameArray[3] = "Building";
    	localNameArray[4] = "CityFurniture";
    	localNameArray[5] = "LandUse";
    	localNameArray[6] = "MassPointRelief";
    	localNameArray[7] = "OtherConstruction";
    	localNameArray[8] = "Railway";
    	localNameArray[9] = "ReliefFeature";
    	localNameArray[10] = "Road";
    	localNameArray[11] = "Track";
    	localNameArray[12] = "Tunnel";
    	localNameArray[13] = "Vegetation";
    	localNameArray[14] = "WaterBody";
    	
    	ArrayList arrayListElement = new ArrayList();
    	for (int i = 0; i < localNameArray.length; i++) {
            Element[] elementFeature = cityGmlFile.getElementByLocalName(localNameArray[i]);
            if (elementFeature == null) {
            	continue;
            }
        	Chk.wrt("CityGmlOpen0Action::process40 localName[" + i + "] = " + localNameArray[i]	+ " elementFeature length = " + elementFeature.length);
            for (int j = 0; j < elementFeature.length; j++) {
            	arrayListElement.add(elementFeature[j]);
            }
    	} 
    	// A file with none of these elements returns false and creates no JPGISData.
    	if (arrayListElement.isEmpty()) {
    		Chk.wrt("CityGmlOpen0Action::process40 arrayListElement is empty for fileOpenGml = " + fileOpenGml.getAbsolutePath());
    		return false;
    	}
    	
    	Element[] elementFeature = XMLElementUtil.systemArraycopy(arrayListElement);
    	Chk.wrt("CityGmlOpen0Action::process40 elementFeature length = " + elementFeature.length);
    	return process41(fileOpenGml, isBl, coordSystemNumber, cityGmlFile, elementFeature); 
    }
    
    /**
     * Builds a JPGISData with a new code table and spatial reference, but no schema and no
     * structure map. It converts each element and hands the data to JPGISReadAction only if at
     * least one feature was added.
     */
    private boolean process41(File fileOpenGml, boolean isBl, int coordSystemNumber, CityGmlFile cityGmlFile, Element[] elementFeature) {
    	Chk.wrt("CityGmlOpen0Action::process41 elementFeature length = " + elementFeature.length);
    	// もどきを作る
    	JXSData jxsData = null;	
		JPGISCodeTable jpgisCodeTable = new JPGISCodeTable();
		HashMap hashMapJpgisStructure = null;
		SpacialRef referenceCoordinateSystem = new SpacialRef();
		JPGISData jpgisData = new JPGISData(fileOpenGml.getAbsolutePath(), fileOpenGml.getName(), jxsData, jpgisCodeTable, hashMapJpgisStructure, referenceCoordinateSystem);

    	
    	boolean isOpen = false;
    	for (int i = 0; i < elementFeature.length; i++) {
    		if (process42(fileOpenGml, isBl, coordSystemNumber, cityGmlFile, elementFeature[i], jpgisData) == true) {
    			isOpen = true;
    		}
    	}
    	if (isOpen == true) {
        	JPGISReadAction.process5(jpgisData, true, true, appMediator);
    	}
    	return isOpen;
    }
    
    /**
     * Builds one JPGISFeature from the element's local name and its id and uuid attributes. Under
     * DOM, missing attributes come back as empty strings, not null. The feature gets points or
     * annotations, one curve for all polylines, and one curve per outer polygon. It is added only
     * if hasAliveGeom reports live geometry.
     */
    private boolean process42(File fileOpenGml, boolean isBl, int coordSystemNumber, CityGmlFile cityGmlFile, Element elementFeature, JPGISData jpgisData) {
    	String featureCode = XMLUtil.getLocalName(elementFeature);
    	String featureId = null;
    	String id = elementFeature.getAttribute("id");
    	String uuid = elementFeature.getAttribute("uuid");
    	JPGISFeature jpgisFeature = new JPGISFeature(featureCode, featureId, id, uuid, jpgisData);
    	// Jpgis Attribute
    	JXSData jxsData = null;
		HashMap hashMap = null;
    	jpgisFeature.setJpgisAttribute0(elementFeature, jxsData, hashMap, false);
    	
    	// ElementInfo
    	jpgisFeature.setElementInfo(elementFeature, jxsData, hashMap, null, false);
    	
    	CityGmlFeature cityGmlFeature = new CityGmlFeature(elementFeature);
    	
    	String[] localNameArray = new String[6];
    	localNameArray[0] = "lod0Geometry";
    	localNameArray[1] = "lod0MultiCurve";
    	localNameArray[2] = "lod0Network";
    	localNameArray[3] = "lod0RoofEdge";
    	localNameArray[4] = "lod1MultiSurface";
    	localNameArray[5] = "ReliefFeature";
    	
    	String surfaceType = null;
    	HashMap hashMapAttribute = null;
    	ArrayList arrayListTriPoint = null;
    	// The same six local names drive the extraction of points, polylines and polygons.
    	Point3s[] point3sArray = cityGmlFeature.getPoint3s(localNameArray, isBl, coordSystemNumber);
    	if (point3sArray != null) {
    		int count = 0;
            String labelString = null;
            // 注記
            if (featureCode.indexOf("Annotation") >= 0) {
                Element labelElement = XMLUtil.searchFirstElementNest(elementFeature, "label");
                if (labelElement != null) {
                    labelString = XMLUtil.getTextString(labelElement);
                }
            }
            
    		// With a non-empty label, every point becomes an annotation carrying that text.
    		// Otherwise each point becomes a plain point.
    		if (labelString != null && labelString.length() > 0) {
    			// 注記
    			Chk.wrt("CityGmlOpen0Action::process42 Annotation");
            	for (int i = 0; i < point3sArray.length; i ++) {
            		// 角度は未取得
            		jpgisFeature.addGeom(new JPGISAnnotation(point3sArray[i].x, point3sArray[i].y, point3sArray[i].z, 0.0, labelString, featureCode, null, true, false, jpgisFeature));
                    count++;
            	}
            } else {
                for (int i = 0; i < point3sArray.length; i ++) {
                	jpgisFeature.addGeom(new JPGISPoint(point3sArray[i].x, point3sArray[i].y, point3sArray[i].z, true, false, jpgisFeature));
                	count++;
                }   
            }
            Chk.wrt("CityGmlOpen0Action::process42 point count = " + count);
    	}

    	Polyline3s[] polyline3sArray = cityGmlFeature.getPolyline3s(localNameArray, isBl, coordSystemNumber);
    	if (polyline3sArray != null) {
    		int count = 0;
    		// All polylines go into a single curve, so the polyline count reported is at most 1.
    		jpgisFeature.addGeom(new JPGISCurve(true, polyline3sArray, true, false, jpgisFeature));
    		count++;
    		Chk.wrt("CityGmlOpen0Action::process42 polyline count = " + count);
    	}
    	
    	// 外周
    	PolygonOutside[] polygonOutsideArray = cityGmlFeature.getPolygonOutside(localNameArray, surfaceType, isBl, coordSystemNumber, hashMapAttribute, arrayListTriPoint);
    	if (polygonOutsideArray != null) {
    		int count = 0;
        	for (int i = 0; i < polygonOutsideArray.length; i++) {
        		// Each polygon's rings, from getPolyline3dAll, form one curve. The first
        		// constructor argument is false here and true for the polyline curve.
        		Polyline3d[] polyline3dArray = polygonOutsideArray[i].getPolyline3dAll();
        		jpgisFeature.addGeom(new JPGISCurve(false, polyline3dArray, true, false, jpgisFeature));
        		count++;
        	}
        	Chk.wrt("CityGmlOpen0Action::process42 polygon count = " + count);
    	}
    	
    	if (jpgisFeature.hasAliveGeom()) {
    		jpgisData.addFeature(jpgisFeature);
    		return true;
    	} 
    		
    	Chk.wrt("CityGmlOpen0Action::process42 not geometry");
    	return false;
    }

    /**
     * Converts two input pairs that differ only in their last digits through BL2XY in zone 9, then
     * logs the x and y differences of the results.
     */
    private void processTmp() {
        double srcX_Double[] = new double[2];
        double srcY_Double[] = new double[2];
        
        srcX_Double[0] = 35.55250750403561;
        srcY_Double[0] = 139.78631015384056;

        srcX_Double[1] = 35.55250750403562;
        srcY_Double[1] = 139.78631015384067;
        
        int zone = 9;
        double y[] = new double[2];
        double x[] = new double[2];
        for (int i = 0; i < srcX_Double.length; i++) {
            // The srcY value goes first. The result is read from BL2XY's static fields right after
            // each call, so it must be copied before the next call overwrites it.
            BL2XY.calcXYDegree(srcY_Double[i], srcX_Double[i], zone);
                                            
            x[i] = BL2XY.coordinateX;
            y[i] = BL2XY.coordinateY;
        }
        double xDiff = x[1] - x[0];
        double yDiff = y[1] - y[0];
        Chk.wrt("CityGmlOpen0Action::processTmp diffX = " + xDiff);
        Chk.wrt("CityGmlOpen0Action::processTmp diffY = " + yDiff);
    }
	
}
