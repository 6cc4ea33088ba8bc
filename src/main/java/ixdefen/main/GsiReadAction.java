package ixdefen.main;

import com.sun.j3d.loaders.IncorrectFormatException;
import com.sun.j3d.loaders.ParsingErrorException;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.file.dm.DMColorTable;
import ixdefen.file.gsi.ArcReader;
import ixdefen.file.gsi.AtrReader;
import ixdefen.file.gsi.GsiData;
import ixdefen.geometry.Polyline2d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Chk;
import ixdefen.util.Performance;
import ixdefen.util.Util;

/**
 * Gsi read.
 * Reads the GSI numeric map 2500 data found in a selected directory.
 */
public class GsiReadAction extends AbstractAction {
    private static final String MENU_NAME = "参照：国土地理院数値地図2500...";
    private static final int GSI_DM_CODE = 9999;
    private AppMediator appMediator;
    private File selectedDirectory;
    private JFileChooser fileChooser;
    
    /** Constructor.
     * @param appMediator
     */
    public GsiReadAction(AppMediator appMediator) {
        super(MENU_NAME, new ImageIcon(GsiReadAction.class.getResource("open.gif")));
        this.appMediator = appMediator;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // The chooser is built once and reused, so later opens start in the directory chosen last
        // time.
        if(null == fileChooser) {
            // Only at the first time
            fileChooser = new JFileChooser();
            SwingUtil.increaseFileChooserHeight(fileChooser);
            // Default current directory
            appMediator.updateCurrentDirectory(fileChooser, 0);
            fileChooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
        }
        LandFrame landFrame = appMediator.getLandFrame();
        int result = fileChooser.showOpenDialog(landFrame);
        if( JFileChooser.APPROVE_OPTION == result ) {
            selectedDirectory = fileChooser.getSelectedFile();
            // getSelectedFile can return null even after approval; nothing is read then.
            if(selectedDirectory != null) {
                spawn();
            }
        }else {
            Chk.wrt("GsiReadAction::actionPerformed cancelled by user.");
        }
    }
    
    /**
     * The read runs on its own thread so the Swing event thread is not held up while a whole
     * directory tree is parsed.
     */
    private void spawn() {
        Runnable runner = new Runnable() {
            public void run() {
                readProcess();
            }
        };
        Thread thread1 = new Thread(runner);
        thread1.start();
    }

    /**
     * The unit of 'reading' process.
     * - At the beginning, record performance.
     * - During the reading process, set the cursor to Cursor.WAIT_CURSOR
     * - And according to the result of the reading process, record a message
     *   to the status bar and the message panel.
     */
    public void readProcess() {
        Performance perform = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(2, perform.getMemoryInformation(false));
        LandStatusBar statusBar = appMediator.getLandStatusBar();
        statusBar.message("参照 " + selectedDirectory.getName() + "..."); 
        LandFrame landFrame = appMediator.getLandFrame();
        // Kept so the cursor in use before the wait cursor is put back in the finally block.
        Cursor curBackup = landFrame.getCursor();
        if (curBackup.getType() == Cursor.WAIT_CURSOR) {
            curBackup = Cursor.getDefaultCursor();
        }
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            readAndReport();
        } catch(OutOfMemoryError e) {
            // Asks for garbage collection before reporting, so the report and the dialog below
            // have some memory to work with.
            System.gc();
            landReport.report(4, "メモリ不足でファイル読み込み処理を中断しました");
            landReport.report(2, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        } catch(Exception e) {
            e.printStackTrace();
            landReport.report(4, "ファイル読み込み処理でエラーが発生しました");
            appMediator.showWarningDialog("ファイル読み込み処理でエラーが発生しました");
            return;
        }finally {
            landFrame.setCursor(curBackup);
            statusBar.message("参照 " + selectedDirectory.getName() + 
                      " 終了 (" + perform.getMemoryInformation(true) + ")"); 
            landReport.report(2, null);
            perform.report(landReport);
            landReport.report(2, perform.getMemoryInformation(true));
            
            appMediator.showReportLastRow();
        }
    }

    private void readAndReport() {
        appMediator.popReportPanel();
        LandReport landReport = appMediator.getLandReport();
        
        LandFrame landFrame = appMediator.getLandFrame();
        loadFile(selectedDirectory, landFrame);
    }

    /**
     * Main method of gsi reading process. 
     * 
     * @param selectedFile the input directory of gsi original data
     * @param landFrame the parent component (not used)
     */
    private void loadFile(File selectedFile, Component landFrame) {
        LandReport landReport = appMediator.getLandReport();

        GsiData gsiData = new GsiData();
        try {
            readDirectory(selectedFile, gsiData);
        } catch (IncorrectFormatException e) {
            e.printStackTrace();
            landReport.report(4, "データ形式が不正です");
            appMediator.showWarningDialog("データ形式が不正です");
            return;
        } catch (ParsingErrorException e) {
            e.printStackTrace();
            landReport.report(4, "データの解析に失敗しました");
            appMediator.showWarningDialog("データの解析に失敗しました");
            return;
        } catch(OutOfMemoryError e) {
            System.gc();
            landReport.report(4, "メモリ不足で処理を中断しました");
            landReport.report(2, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        } finally {
            if(gsiData == null) {
                return;
            }
        }
        
        // Add a square of the GSI map 2500
        TrunkScene trunkScene = appMediator.getTrunkScene();
        trunkScene.addMapRectangle(gsiData.getRect3d(), false);
        
        // Create DMScene from GsiData
        Vector3d offsetV = trunkScene.getOffsetVector();
        double elvMin = appMediator.getElevation2D();
        // 2500 is the map scale, matching the numeric map 2500 data read here.
        DMScene dmScene = new DMScene(2500, elvMin);
        try {
            setDataToScene(gsiData, dmScene, offsetV);
            trunkScene.addMapGroup(dmScene.getSceneGroup());
        } catch(OutOfMemoryError e) {
            System.gc();
            landReport.report(4, "メモリ不足で処理を中断しました");
            landReport.report(2, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        }
        GsiMediator gsiMediator = new GsiMediator(gsiData, dmScene);
        appMediator.addGsiMediator(gsiMediator);
        
        // The reference coordinate is taken from the trunk scene center after the new map group is
        // added.
        Point3d center = trunkScene.getCenter();
        appMediator.updateRefCoord(center, 0, 0);
    }
    
    /**
     * Recursive method.
     * Reads the arc and atr files of the directory and of all its
     * subdirectories into the given data.
     */
    private void readDirectory(File fi, GsiData gsiData) {
        // listFiles returns null when the path is not a directory or cannot be read; that
        // directory is then skipped.
        File[] files = fi.listFiles();
        int i, cnt;
        if(files == null) {
            return;
        }
        cnt = files.length;
        if(cnt == 0) {
            return;
        }
        ArcReader arc = null;
        AtrReader atr = null;
        // Arc and atr files of all subdirectories accumulate into the same GsiData, in the order
        // listFiles returns them; files with other extensions are ignored.
        for(i = 0; i < cnt; i++ ) {
            if(files[i].isDirectory()) {
                // Do recursive call
                readDirectory(files[i], gsiData);
            }else if(files[i].isFile()) {
                if( Util.isSameExtension(files[i], "arc")) {
                    arc = new ArcReader();
                    arc.readArcFile(files[i].getAbsolutePath(), gsiData);
                }else if( Util.isSameExtension(files[i], "atr")) {
                    atr = new AtrReader();
                    atr.readAtrFile(files[i].getAbsolutePath(), gsiData);
                }
            }
        }
    }

    /** Adds the elevation points and the arcs which have been read by the
     * Gsi readers to the scene and updates its drawing.
     * 
     * @param gsiD the data read from the gsi files
     * @param dmScene the scene to add the data to
     * @param offsetV the offset vector of the trunk scene
     */
    private void setDataToScene(GsiData gsiD, DMScene dmScene, Vector3d offsetV) {
        int i;
        i=0;

        DMColorTable dmCTable = null;
	    // The elevation list holds Point3d entries; each z is passed as the point elevation.
	    ArrayList list = gsiD.getElevationList();
	    int cntElevationList = list.size();
	    Chk.wrt("GsiReadAction::setDataToScene total elevation elevationSize=" + cntElevationList);
	    cntElevationList = list.size();
	    for( i = 0; i < cntElevationList; i++) {
	        Point3d p3 = (Point3d)list.get(i);
            // Every point gets the same GSI_DM_CODE and a null color table.
            dmScene.addPoint(p3.x, p3.y, p3.z, 0.0, GSI_DM_CODE, 2, dmCTable, offsetV);
        }

	    // The arc list holds Polyline2d entries, and each is added with no z values.
	    list = gsiD.getArcList();
	    int cntArcList = list.size();
	    Chk.wrt("GsiReadAction::setDataToScene total arc arcSize=" + cntArcList);
	    for( i = 0; i < cntArcList; i++) {
	        Polyline2d poly2d = (Polyline2d)list.get(i);
            dmScene.addPolyline(poly2d.npoints, poly2d.xpoints, poly2d.ypoints,
                        null, 0.0, GSI_DM_CODE, 2, false, dmCTable, offsetV);
        }
        
        // After all data loaded, update the drawing
        dmScene.updateDraw(offsetV);
    }

}
