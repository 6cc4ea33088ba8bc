/*
 * Flags polygon vertices that have LAS points nearby, and moves polygon edges away from LAS points
 * that lie close to them. processDialog collects the settings first. process00 then leads to
 * process03, which resolves either one polygon shapefile or every shapefile in a folder. process04
 * runs the vertex check in process10, and runs the edge adjustment in process20 only when no
 * vertex was flagged. LASReader calls processLasPoint back for each point it reads. That callback
 * works entirely from private fields that each read pass sets before reading and clears
 * afterwards, so the passes must not overlap.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PointChecker;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * The class is both the menu action and the LASPointProcessable callback. Each read pass registers
 * this object with its LASReader, and processLasPoint acts on whichever of pointChecker_private or
 * checkSegmentTile_private that pass has set.
 */
public class SHPAdjustPolygonToLas0Action extends WelraTroAction
                                          implements LASPointProcessable {
    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME =
                            "シェープのポリゴンを調整(LASの内外判定用)";

    /**
     * A factor of 1.0 keeps the vertex search radius equal to the set distance. It is also the
     * ratio at or below which process21 logs a segment instead of inserting a point.
     */
    private static final double MAGNIFICATION_01_DOT_0 = 1.0 ;  
    /**
     * Inserted points go 1.1 times the set distance away from their LAS point, just beyond the
     * radius that found it. A later pass therefore does not normally pick the same LAS point again
     * for the new segments.
     */
    private static final double MAGNIFICATION_01_DOT_1 = 1.1 ;  
    /**
     * Radius factor for the wider band of LAS points that are copied to the optional LAS outputs.
     * With a distance of 0.01, points up to 0.1 away from a vertex or segment are kept.
     */
    private static final double MAGNIFICATION_10_DOT_0 = 10.0 ;  
    /**
     * Upper bound on adjustment passes in process20. Each pass can split segments, and the new
     * pieces are checked again on the next pass.
     */
    private static final int REPEAT_COUNT_10 = 10 ;

    /**
     * Attribute field name used when the inserted points are written as a point shapefile.
     */
    private static final String FIELD_NAME_ID = "ID" ;

    /**
     * Search radius taken from the dialog's metre value. It is set before each read pass and used
     * by processLasPoint for both the vertex and the segment searches.
     */
    private double      distance1_private = 0.0;
    /**
     * Non-null only while process10 is reading. It indexes the polygon vertices, with their
     * DataSetVertex objects as sources, so that each LAS point can find the vertices near it.
     */
    private PointChecker pointChecker_private = null;
    /**
     * Receives the LAS points for the current LAS file's optional output. When it is null,
     * processLasPoint keeps no points at all.
     */
    private ArrayList    arrayListLasPoint_private = null;
    /**
     * Non-null only while process21 is reading. It indexes every segment of the current polygon
     * outline, each with its DataSetSegment as source.
     */
    private CheckSegmentTile checkSegmentTile_private = null;
    /**
     * Scratch point that pickNearestByCircle fills with the foot on the nearest segment. It is
     * overwritten by every call, so anything that must be kept is copied out of it.
     */
    private Point3d         point3dFoot_private = null;

    /**
     * Built on the first processDialog call and reused afterwards. process02 and process03 read
     * all of their settings from it.
     */
    private SHPAdjustPolygonToLas0Dialog shpAdjustPolygonToLas0Dialog ;

    public SHPAdjustPolygonToLas0Action(boolean modeZ,
            AppMediator appMediator) {
        super(MENU_NAME, modeZ, appMediator);
    }


    /**
     * This method can only raise hasLicense. Later, !hasLicense is passed to the writers of the
     * inserted-point and adjusted polygon shapefiles.
     */
    private void processCheckLicense(){
        
        if ( AppOpt.isLicenseOK() == true ){
            hasLicense = true ;
        }
        
    }

    /**
     * Returns false when the user declines the no-license warning or cancels the dialog. Because
     * every later step reads its paths and distance from the dialog, this must succeed before
     * process00 runs.
     */
    @Override
    public boolean processDialog() {

        processCheckLicense();

        if ( hasLicense == false ){

            boolean ok = appMediator.showConfirmDialog( MENU_NAME , 
                    "ライセンスが設定されていないので、最終的に保存するポリゴンのシェープファイルは改変します");
            if ( ok == false ){
               return  false ;
            }
        }

        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is packed and centred on the frame only once. Later runs just re-initialize
        // its contents.
        if ( shpAdjustPolygonToLas0Dialog  == null ){
            shpAdjustPolygonToLas0Dialog  = new SHPAdjustPolygonToLas0Dialog
                                ( MENU_NAME , appMediator );
            shpAdjustPolygonToLas0Dialog.initialize();
             shpAdjustPolygonToLas0Dialog.pack();
             shpAdjustPolygonToLas0Dialog.setLocationToCenter(landFrame);
        }else{
             shpAdjustPolygonToLas0Dialog.initialize();
        }


        shpAdjustPolygonToLas0Dialog.setVisible(true);
        
        // The OK state is read once setVisible returns, and it decides whether the run goes ahead.
        boolean ok = shpAdjustPolygonToLas0Dialog.isOK() ; 
        if ( ok == false ){
            return false ;
        }

        return true ;

    }

    /**
     * Always returns true, whatever the inner steps found. Problems are only written to landReport
     * or ErrorLog.
     */
    @Override
    public boolean process00(CheckInfo checkInfo0,
                                      CheckInfo checkInfo1,
                                      Rect3d boundingBoxLLF) {
        
        process01( checkInfo0 ,  checkInfo1 ,  boundingBoxLLF );

        return true ;
    }

    private void process01(CheckInfo checkInfo0, 
                                CheckInfo checkInfo1, 
                                Rect3d boundingBoxLLF
                                ) {
        
        // The finally block clears every shared callback field. An exception during a read
        // therefore leaves no stale checker, list or foot point for a later processLasPoint call.
        try{
            process02( checkInfo0, checkInfo1,   boundingBoxLLF   );

        }finally{
            pointChecker_private = null ;
            arrayListLasPoint_private = null ;
            checkSegmentTile_private = null ;
            point3dFoot_private = null ;
        }

    }
    
    private void process02(CheckInfo checkInfo0, 
            CheckInfo checkInfo1, 
            Rect3d boundingBoxLLF) {
        
        // Only the millimetre value is reported here. All the distance checks use
        // getDistanceMeter.
        double distanceMilli = shpAdjustPolygonToLas0Dialog.getDistanceMilli() ;
        landReport.report( 3 ,  "シェープファイルのポリゴンとLASのポイントとの距離（ミリメートル）"
                                                                                        + " = " + distanceMilli );
        process03( checkInfo0, checkInfo1,   boundingBoxLLF  ) ;
    }
    

    private void process03(CheckInfo checkInfo0, 
                                CheckInfo checkInfo1, 
                                Rect3d boundingBoxLLF    
                                ) {
        
        // An empty LAS path ends the run silently. A missing folder, or one without .las files, is
        // reported before the run stops.
        String openLas = shpAdjustPolygonToLas0Dialog.getOpenLas();
        if ( openLas == null || openLas.length() == 0 ){
            return ; 
        }
        
        File fileOpenLas = new File( openLas );
        if ( fileOpenLas.exists() == false ){ 
            landReport.report( 4 , fileOpenLas.getAbsolutePath() + " LASのフォルダがありません" );
            return ;
        }

        File [] files = LASFileUtil.listupLasFiles(fileOpenLas, landReport);
        
        if ( files == null) {
            landReport.report( 4 , fileOpenLas.getAbsolutePath() + " LASのフォルダには.lasがありません" );
            return ;
        }

        // An optional output folder that is named must already exist. A named but missing folder
        // stops the run before any shapefile is read.
        File folderOutputVertex = null ;
        String outputLasVertex = shpAdjustPolygonToLas0Dialog.getSaveLasVertex();
        if ( outputLasVertex != null  && outputLasVertex.length() > 0 ){
            
            folderOutputVertex = new File( outputLasVertex );
            if ( folderOutputVertex.exists() == false ){ 
                landReport.report( 4 , 
                                            folderOutputVertex.getAbsolutePath() + "がありません" );
                return ;
            }        
        }

        File folderOutputSegment = null ;
        String outputLasSegment = shpAdjustPolygonToLas0Dialog.getSaveLasSegment();
        if ( outputLasSegment != null  && outputLasSegment.length() > 0 ){
            
            folderOutputSegment = new File( outputLasSegment );
            if ( folderOutputSegment.exists() == false ){ 
                landReport.report( 4 , 
                                            folderOutputSegment.getAbsolutePath() + "がありません" );
                return ;
            }        
        }

        // True means a single shapefile was chosen. False means a folder, whose .shp files are
        // each processed in turn.
        boolean enblGroup = shpAdjustPolygonToLas0Dialog.isFileOrFolderFile() ;
        if (enblGroup == false ){
            
            String openShpFolderName = shpAdjustPolygonToLas0Dialog.getOpenShp();
            if ( openShpFolderName == null || openShpFolderName.length() == 0 ){
                return ;
            }
            File openShpFolder = new File( openShpFolderName );
            if ( openShpFolder.exists() == false ){
                landReport.report( 4 , openShpFolder.getAbsolutePath() + "がありません" );
                return ;
            }
            File [] shpFiles = SHPUtil.listupShpFiles( openShpFolder  , landReport );
            if ( shpFiles == null ){
                return ;
            }
            
            // In folder mode the three shapefile outputs are folders. Each one must exist if it is
            // named, or the run stops.
            File shpFolderOutVertex = null ;
            String   outputShpVertex = shpAdjustPolygonToLas0Dialog.getSaveShpVertex();
            if ( outputShpVertex != null  && outputShpVertex.length() > 0 ){
                shpFolderOutVertex = new File( outputShpVertex );
                if (  shpFolderOutVertex.exists() == false ){ 
                    landReport.report( 4 , 
                                                shpFolderOutVertex.getAbsolutePath() + "がありません" );
                    return ;
                }        
            }
            
            File shpFolderOutInsert = null ;
            String outputShpInsert = shpAdjustPolygonToLas0Dialog.getSaveShpInsert();
            if ( outputShpInsert != null  && outputShpInsert.length() > 0 ){
                shpFolderOutInsert = new File( outputShpInsert );
                if (  shpFolderOutInsert.exists() == false ){ 
                    landReport.report( 4 , 
                                            shpFolderOutInsert.getAbsolutePath() + "がありません" );
                    return ;
                }        
            }

            File shpFolderOutput = null ;
            String outputShpOutput = shpAdjustPolygonToLas0Dialog.getSaveShpOutput();
            if ( outputShpOutput != null  && outputShpOutput.length() > 0 ){
                shpFolderOutput = new File( outputShpOutput );
                if (  shpFolderOutput.exists() == false ){ 
                    landReport.report( 4 , 
                                            shpFolderOutput.getAbsolutePath() + "がありません" );
                    return ;
                }        
            }
            
            // In folder mode each input shapefile gets outputs with its own body name plus ".shp"
            // in each chosen output folder. The LAS outputs all go to the same two folders, named
            // with the shapefile's body name, "_" and the LAS file's name.
            for( int icount = 0 ;  icount <  shpFiles.length  ; icount++ ){
                // Progress label such as "2 / 5 name.shp" for the shapefile being processed.
                measureString0 = ( icount + 1 ) + " / " + shpFiles.length  + " "  +  shpFiles[icount].getName() ;

                // The body name is used to name the per-shapefile outputs, so every chosen output
                // folder gets one file named after the input.
                String shpName = StringUtil.getBodyName(  shpFiles[icount].getName() );
                
                File outputShpFileVertex = null ;
                if ( shpFolderOutVertex != null ){
                    outputShpFileVertex = new File( shpFolderOutVertex , shpName + ".shp");
                }
                
                File outputShpFileInsert = null ;
                if ( shpFolderOutInsert != null ){
                    outputShpFileInsert = new File( shpFolderOutInsert , shpName + ".shp");
                }
                
                File outputShpFileOutput = null ;
                if ( shpFolderOutput != null ){
                    outputShpFileOutput = new File( shpFolderOutput , shpName + ".shp");
                }
                
                process04( shpFiles[icount] , 
                                        files ,
                                        outputShpFileVertex, 
                                        folderOutputVertex , 
                                        folderOutputSegment , 
                                        outputShpFileInsert, 
                                        outputShpFileOutput ,
                                        checkInfo0, 
                                        checkInfo1, 
                                        boundingBoxLLF );
            }
            
        }else{
            
            // In single-file mode the input must be given, must exist and must be a regular file.
            // Each failure is reported before the run stops.
            String openShp = shpAdjustPolygonToLas0Dialog.getOpenShp();
            if (  openShp == null || openShp.length() == 0  ){ 
                landReport.report( 4 ,  "入力のシェープファイルが指定されていません" );
                return ;
            }
            File fileOpenShp = new File ( openShp );
            if ( fileOpenShp.exists() == false ){ 
                landReport.report( 4 ,  openShp + "　ファイルがありません"  );
                return ;
            }
            if (fileOpenShp.isFile() == false ) { 
                landReport.report( 4 ,  openShp + "　はファイルではありません"  );
                return ;
            }
            
            // In single-file mode the outputs are file paths. ".shp" is appended unless the
            // extension already matches it case-insensitively, so "out.txt" becomes "out.txt.shp"
            // while "a.SHP" stays as it is.
            File outputShpFileVertex = null ;
            String   outputShpVertex = shpAdjustPolygonToLas0Dialog.getSaveShpVertex();
            if ( outputShpVertex != null  && outputShpVertex.length() > 0 ){

                String ext = StringUtil.getExtension( outputShpVertex );
                if (  ext == null || ext.compareToIgnoreCase( "shp" ) != 0 ){
                    outputShpVertex  = outputShpVertex + ".shp" ;
                }
                
                outputShpFileVertex = new File( outputShpVertex );

            }
            
            File outputShpFileInsert = null ;
            String   outputShpInsert = shpAdjustPolygonToLas0Dialog.getSaveShpInsert();
            if ( outputShpInsert != null  && outputShpInsert.length() > 0 ){
                String ext = StringUtil.getExtension( outputShpInsert );
                if (  ext == null || ext.compareToIgnoreCase( "shp" ) != 0 ){
                    outputShpInsert  = outputShpInsert + ".shp" ;
                }

                outputShpFileInsert = new File( outputShpInsert );
                
            }
            

            File outputShpFileOutput = null ;
            String   outputShpOutput = shpAdjustPolygonToLas0Dialog.getSaveShpOutput();
            if ( outputShpOutput != null  && outputShpOutput.length() > 0 ){
                String ext = StringUtil.getExtension( outputShpOutput );
                if (  ext == null || ext.compareToIgnoreCase( "shp" ) != 0 ){
                    outputShpOutput  = outputShpOutput + ".shp" ;
                }

                outputShpFileOutput = new File( outputShpOutput );
                
            }
            

            measureString0 =  fileOpenShp.getName() ;
  
            process04( fileOpenShp , 
                                    files ,
                                    outputShpFileVertex , 
                                    folderOutputVertex  , 
                                    folderOutputSegment ,
                                    outputShpFileInsert , 
                                    outputShpFileOutput ,
                                    checkInfo0, 
                                    checkInfo1, 
                                    boundingBoxLLF      );
            
        }
        
    }
    
    /**
     * Reads one polygon shapefile and runs both stages on it. A file that cannot be read, is not a
     * polygon shapefile or has no live records is skipped.
     */
    private void process04(File s_fileOpenShpSingle , 
                                        File [] s_filesLas , 
                                        File outputShpFileVertex, 
                                        File s_folderOutputVertex , 
                                        File s_folderOutputSegment , 
                                        File outputShpFileInsert, 
                                        File outputShpFileOutput, 
                                            CheckInfo checkInfo0, 
                                            CheckInfo checkInfo1, 
                                            Rect3d boundingBoxLLF ) {
        
        SHPData shpOpen = SHPReadAction.readShpFile( s_fileOpenShpSingle, appMediator );
        if ( shpOpen == null ){
            return ; 
        }
        if ( shpOpen.isPolygon() == true ){
        }else{
            landReport.report( 4 , shpOpen.getFileName() + 
                    "はポリゴンのシェープファイルではありません" );
            return ; 
        }
        
        if ( shpOpen.getRecordArrayAlive() == null ){
            landReport.report( 4 , shpOpen.getFileName() + 
                    "にはレコードがありません" );
            return ; 
        }
        

        // process10 returns false when any vertex has a LAS point within the distance, or when a
        // LAS read fails. In either case process20 is not run, so neither the adjusted polygon nor
        // the inserted points are written for this file.
        boolean sta = process10( s_fileOpenShpSingle , 
                                                        shpOpen ,  
                                                        s_filesLas , 
                                                        outputShpFileVertex , 
                                                        s_folderOutputVertex , 
                                                        checkInfo0,
                                                        checkInfo1  ); 
        if ( sta == false ) {
            return ;
        }

        // Refreshes the report view and the memory display between the two stages, since each
        // stage reads every LAS file.
        appMediator.showReportLastRow();
        appMediator.updateMemoryStatus();
        


        process20( s_fileOpenShpSingle , 
                            shpOpen , 
                            s_filesLas , 
                            outputShpFileInsert ,
                            outputShpFileOutput ,
                            s_folderOutputSegment,
                            checkInfo0 , checkInfo1  );

        
    }
    
    /**
     * Indexes every vertex and reads each LAS file once with the vertex checker active. It then
     * flags each vertex that gathered at least one LAS point, adding it to checkInfo0 and
     * optionally to a point shapefile. It returns true only when no vertex was flagged and every
     * read succeeded.
     */
    private boolean process10(File s_fileOpenShpSingle , 
                                            SHPData shpOpen, 
                                            File[] s_filesLas , 
                                            File outputShpFileVertex, 
                                            File s_folderOutputVertex,
                                            CheckInfo checkInfo0, 
                                            CheckInfo checkInfo1) {
        
        Rect3d rect3dLLF = shpOpen.getBoundingBox();
        // Only the horizontal extent of the shapefile's bounding box is used to set up the vertex
        // index.
        Rect2d rect2d = new Rect2d( rect3dLLF.minX , rect3dLLF.minY , rect3dLLF.maxX , rect3dLLF.maxY  );

        SHPRecord [] recordArrayAlive = shpOpen.getRecordArrayAlive() ;
        if ( recordArrayAlive == null ){
            landReport.report( 4 , shpOpen.getFileName() + 
                    "にはレコードがありません" );
            return false ; 
        }

        
        SHPPolyline [] shpPolyLineArray = shpOpen.getPolylineArray(); 

         
        // Size hint for the checker: the sum of the point counts less one per part. Two parts of 5
        // and 4 points give 4 + 3 = 7.
        int countVertex = 0 ; 
        for (int kk = 0 ; kk < shpPolyLineArray.length ; kk++ ){ 
            
            countVertex = countVertex  + ( shpPolyLineArray[kk].getCount() - 1  ) ;
        }
        Chk.wrt("SHPAdjustPolygonToLas0Action::process10 countVertex = " + Fmt.insertComma(countVertex) );
        
        PointChecker pointChecker = new PointChecker( rect2d , countVertex );
        
        for (int kk = 0 ; kk < shpPolyLineArray.length ; kk++ ){ 
            
            int           count = shpPolyLineArray[kk].getCount() ; 
            double []     xArray = shpPolyLineArray[kk].getX(); 
            double []     yArray = shpPolyLineArray[kk].getY(); 
            double []     zArray = shpPolyLineArray[kk].getZ(); 
            // The last point of each part is left out. In a closed polygon ring, as the shapefile
            // format requires, it repeats the first point, which would otherwise be indexed twice.
            int point3dListCountAlive = count -1 ;
            DataSetVertex [] datasetVertex = new DataSetVertex[point3dListCountAlive] ; 
            
            for (int mm = 0 ; mm < point3dListCountAlive  ; mm++ ){ 
                datasetVertex[mm] = new DataSetVertex() ; 
                datasetVertex[mm].x = xArray[mm]; 
                datasetVertex[mm].y = yArray[mm]; 
                datasetVertex[mm].z = zArray[mm]; 

                // Each vertex is registered with its DataSetVertex as source, so processLasPoint
                // can attach LAS points directly to it.
                pointChecker.addPoint( xArray[mm] ,  yArray[mm]  ,  zArray[mm] ,   datasetVertex[mm] , true ) ; 
            }
            // The vertex array is stored on the polyline and read back after the reads, index by
            // index in the same order.
            shpPolyLineArray[kk].setTemporary(datasetVertex);
        }

        
        double distanceMeter = shpAdjustPolygonToLas0Dialog.getDistanceMeter() ;
        Chk.wrt("SHPAdjustPolygonToLas0Action::process10 distanceMeter1 = " + distanceMeter );
        
        
        // The checker and radius are set before any read, and the checker is cleared in finally.
        // Vertex matching in processLasPoint therefore happens only inside this loop.
        try{
            this.distance1_private = distanceMeter ;
            this.pointChecker_private = pointChecker ;
    
            for ( int ii = 0 ; ii < s_filesLas.length ; ii++ ){
                Chk.wrt( "DXFSectionFromLas1Action::process20 fileOpenLas0 read ii=" + ii );
                measureCountCurrent = ii ;    
                measureString0 = "リード " + ( ii + 1 ) + " / " + s_filesLas.length  
                                        + " " + s_filesLas[ii].getName() ;
    
                try{
                    // A fresh list is created for each LAS file. processLasPoint fills it only
                    // with points within ten times the distance of some vertex.
                    this.arrayListLasPoint_private =  new ArrayList( 100000 ); 
                    
                    LASReader lasReader = new LASReader() ;
                    lasReader.setLasPointProcessable( this );
                    
                    LandFrame landFrame = appMediator.getLandFrame()    ;
                    
                    // readLasFile calls processLasPoint for each point. A failed read ends the
                    // stage with false, and any vertices already matched go unreported.
                    boolean sta  = lasReader.readLasFile( s_filesLas[ii], null , landReport , false, landFrame   ) ; 
                    if ( sta == false  ){ 
                        ErrorLog.println( "SHPAdjustPolygonToLas0Action::process10 fail readLasFile" );    
                        return false  ;
                    }
                    
                    // A LAS file is saved only when a vertex folder is set and this file had
                    // points near the polygon. The format, software field and variable-length
                    // records are taken from the source header.
                    if ( s_folderOutputVertex != null && this.arrayListLasPoint_private.isEmpty() == false ){

                        LASHeader lasHeaderOpen = LASReaderUtil.readLasHeader(
                                                            s_filesLas[ii]  ,    landReport );

                        LASPoint [] lasPointArray = LASPointUtil.systemArraycopy(this.arrayListLasPoint_private) ;
                        
                        // In single-file mode the output keeps the LAS file's name. In folder mode
                        // it is prefixed with the shapefile body name and "_", as in
                        // "area1_tile.las", so outputs from different shapefiles do not share a
                        // name.
                        File fileSave = new File( s_folderOutputVertex , ( shpAdjustPolygonToLas0Dialog.isFileOrFolderFile() ? "" :
                                StringUtil.getBodyName( s_fileOpenShpSingle.getName() ) + "_" ) + s_filesLas[ii].getName() );
    
                        int  pointDataFormatID1  = lasHeaderOpen.getPointDataFormatID1(); 
                        byte [] generationSoftware0 = lasHeaderOpen.getGenerationSoftware0();  
                        long  numberOfVariableLengthRecords = lasHeaderOpen.getNumberOfVariableLengthRecords(); 
                        byte [] variableLengthRecord = lasHeaderOpen.getVariableLengthRecord(); 
                        
                        LASWriter lasWriter = new LASWriter()  ;
                        measureString0 = "保存 " + fileSave.getAbsolutePath() ;
                        int pointCount  = lasWriter.saveLasFile1(  lasHeaderOpen ,
                                                                                lasPointArray , 
                                                                                generationSoftware0, 
                                                                                numberOfVariableLengthRecords,  
                                                                                pointDataFormatID1,  
                                                                                variableLengthRecord,  
                                                                                fileSave ,  
                                                                                true  ,
                                                                                this ) ; 
                        // The save is reported only when at least one point was written.
                        if ( pointCount  > 0 ){
                            landReport.reportSave(  fileSave ,  
                                    "点数 = " +  Fmt.insertComma( pointCount ) );
                        }
                    }            
    
                    
                }finally{
                    this.arrayListLasPoint_private = null ;
                }

                appMediator.showReportLastRow();
            }
        }finally{
            this.pointChecker_private = null ; 
        }
            
        // Flagged vertices are numbered 1, 2, 3 across every part of this file, and checkInfo0
        // receives these numbers.
        int k1_checkCount = 0 ; 
        
        for (int kk = 0 ; kk < shpPolyLineArray.length ; kk++ ){ 
           
            DataSetVertex [] datasetVertex = (DataSetVertex [])shpPolyLineArray[kk].getTemporary();
            for (int mm = 0 ; mm < datasetVertex.length  ; mm++ ){ 
                
                if ( datasetVertex[mm].arrayListPoint3d.isEmpty() == false ){

                    Point3d checkInfoV3d0 = new Point3d( datasetVertex[mm].x ,  datasetVertex[mm].y  ,   datasetVertex[mm].z );  
                    
                    // Nearest horizontal distance among the LAS points gathered for this vertex.
                    // It is shown in millimetres, so 0.0042 m appears as 4.2.
                    double distance3 = datasetVertex[mm].getDistance2D();
                    k1_checkCount++ ; 
                    String info0 = s_fileOpenShpSingle.getName()   
                            +  " ポリゴンの頂点（近くにLASのポイント有り)";
                    String info1 =  info0  + " " + Fmt.getCoord( datasetVertex[mm] );
                    String info2 =  info1  + " 頂点の座標の調整が必要です";
                    
                    checkInfo0.addInfo( k1_checkCount , 
                            info2  + " 水平距離=" +   Fmt.fmt(  distance3*1000.0 , 3) + "mm" ,
                            checkInfoV3d0 , checkInfoV3d0  );
                }
            }
        }

        
        
        // Writes one point record per flagged vertex, with the attributes of the record that owns
        // it. In the shapefile standard, shape type 11 is PointZ and 1 is Point.
        if ( outputShpFileVertex != null ){
            SHPData shpFromShp = SHPDataUtil.createShpData( shpOpen, outputShpFileVertex, landReport) ;
              
            if (shpOpen.is3DShapeFile() == true ){
                shpFromShp.setShapeType( 11 );
            }else{
                shpFromShp.setShapeType( 1 );
            }
            
            int countShp = 0 ;
            // Walks records rather than the flat polyline array so each point can take its
            // record's attributes. This relies on these polylines being the same objects that
            // received setTemporary above.
            for (int jj = 0 ; jj < recordArrayAlive.length ; jj++ ){ 
                SHPPolyline [] arrayShpPolyline = recordArrayAlive[jj].getShpPolylineAlive();
                for (int kk = 0 ; kk < arrayShpPolyline.length ; kk++ ){ 
                   
                    DataSetVertex [] datasetVertex = (DataSetVertex [])arrayShpPolyline[kk].getTemporary();
    
    
                    int point3dListCountAlive = datasetVertex.length ;

                    for (int mm = 0 ; mm < point3dListCountAlive  ; mm++ ){ 
                        if ( datasetVertex[mm].arrayListPoint3d.isEmpty() == false  ){

                            SHPRecord shpRecord = shpFromShp.createNewRecord(); 
                            SHPRecordUtil.copyAttribute( recordArrayAlive[jj], shpRecord );                
                   
                            SHPRecordUtil.addPoint3d(shpRecord, datasetVertex[mm]  );
                            
                            shpFromShp.addRecord( shpRecord  );
                            countShp++;
                        }
                    }
                }
            }
            
            // Nothing is written when no vertex was flagged. The .prj file is copied only after a
            // successful write.
            if (countShp > 0 ){ 
                String memo =  "レコード数="  +  Fmt.insertComma( countShp );
                boolean sta = SHPWriteUtil.writeShpFile(shpFromShp  , outputShpFileVertex ,  landReport , memo , false  );
                if ( sta == true){
                    PRJWriter.copyPrjFile(  s_fileOpenShpSingle  ,  outputShpFileVertex , landReport );
                }
            }
            
        }
        
        // Any flagged vertex makes the stage fail, which stops process04 before the edge
        // adjustment.
        if ( k1_checkCount > 0 ){ 
        
            landReport.report(  6 ,  
                    "" + s_fileOpenShpSingle.getAbsolutePath() + " " + "頂点の座標の調整が必要です" + 
                    "、頂点数=" + k1_checkCount );
            return false ;
        }
        
        
        return true ; 
    }
    
    /**
     * Runs process21 up to ten times and stops at the first pass that inserts nothing or returns
     * -1. Inserted points build up in pointArrayList across passes. Afterwards it optionally
     * writes those points and the polygon shapefile, which now holds the inserted vertices.
     */
    private void process20( File s_fileOpenShpSingle , 
                                            SHPData shpOpen , 
                                            File [] s_filesLas , 
                                            File outputShpFileInsert  ,  
                                            File outputShpFileOutput  ,  
                                            File s_folderOutputSegment,
                                            CheckInfo checkInfo0, 
                                            CheckInfo checkInfo1 )   {
        
        ArrayList<Point3d> pointArrayList = new ArrayList<Point3d>() ; 
        
        for(int ii = 0 ; ii < REPEAT_COUNT_10 ; ii++ ){
            File saveLasFolderSegment  = null ; 
            // Only the first pass writes segment LAS output. Later passes would reuse the same
            // file names.
            if ( ii == 0 ){
                saveLasFolderSegment =  s_folderOutputSegment ;
            }
            
            int countInsert = process21(  ii ,  
                                              s_fileOpenShpSingle , 
                                                shpOpen , 
                                                s_filesLas , 
                                                saveLasFolderSegment  ,  
                                                pointArrayList ,
                                                    checkInfo0, 
                                                    checkInfo1 );
            
            // Both 0, meaning no segment was hit, and -1, meaning a failure, end the loop. The
            // outputs below are still written from whatever earlier passes produced.
            if (countInsert <= 0 ){ 
                break ;
            }
            
            
            appMediator.updateMemoryStatus();
            appMediator.showReportLastRow();
        }


        
        // The inserted points are written as a point shapefile with the ID field, in 3D when the
        // source is. The fifth argument is !hasLicense.
        if ( outputShpFileInsert != null && pointArrayList.isEmpty() == false ){
            
            Point3d [] pointArray = Point3dUtil.systemArraycopy(pointArrayList)  ;
            boolean is3D  = shpOpen.is3DShapeFile() ;
            SHPWriteUtil.writeShpPoint3d( outputShpFileInsert,
                                                                pointArray  ,
                                                                FIELD_NAME_ID,
                                                                is3D,
                                                                !hasLicense, 
                                                                landReport  );
        }
        
        // shpOpen's polylines were edited in place by process21, so this writes the adjusted
        // polygon. It is written even when no point was inserted.
        if ( outputShpFileOutput != null ){
            
            boolean reportWarning = !hasLicense;

            boolean sta = SHPWriteUtil.writeShpFile
                    ( shpOpen  , outputShpFileOutput ,  landReport 
                            , "レコード数="  +  Fmt.insertComma( shpOpen.getRecordCountAlive() ) , reportWarning  );
            if ( sta == true){
                PRJWriter.copyPrjFile(  s_fileOpenShpSingle  ,  outputShpFileOutput , landReport );
            }
        }
        
        return  ;        
        
    }
    
    /**
     * Rebuilds a segment index from the polylines as they now stand, then reads every LAS file
     * with that index. Each segment whose nearest qualifying LAS point lies within the distance
     * gets one new vertex that bends the edge away from that point. Returns the number inserted, 0
     * when no segment was hit, or -1 when there are no records or a read fails.
     */
    private int process21(
                                    int count_Repeat , 
                                    File s_fileOpenShpSingle , 
                                    SHPData shpOpen , 
                                    File [] s_filesLas , 
                                    File s_folderSegment,
                                    ArrayList<Point3d> arrayListInsert,
                                    CheckInfo checkInfo0, 
                                    CheckInfo checkInfo1 ) {
        
        
        Rect3d rect3dLLF = shpOpen.getBoundingBox();
        Rect2d rect2d = new Rect2d( rect3dLLF.minX  , rect3dLLF.minY , 
                                                rect3dLLF.maxX , rect3dLLF.maxY  );

        SHPRecord [] recordArrayAlive = shpOpen.getRecordArrayAlive() ;
        if ( recordArrayAlive == null ){
            landReport.report( 4 , shpOpen.getFileName() + "にはレコードがありません" );
            return -1 ; 
        }

        SHPPolyline [] shpPolyLineArray = shpOpen.getPolylineArray(); 

        // Size hint: one segment per consecutive pair of points in each part. A part of 5 points
        // gives 4.
        int countSegment = 0 ;         
        for (int ii = 0 ; ii < shpPolyLineArray.length ; ii++ ){ 
            int point3dListCountAlive = shpPolyLineArray[ii].getCount()  ; 
            countSegment = countSegment + ( point3dListCountAlive -1 ) ;
        }
        Chk.wrt("SHPAdjustPolygonToLas0Action::proces20 countSegment = " + Fmt.insertComma( countSegment ) );

        CheckSegmentTile checkSegmentTile = new CheckSegmentTile( rect2d ,  countSegment ) ;
        
        for (int ii = 0 ; ii < shpPolyLineArray.length ; ii++ ){ 
            int point3dListCountAlive = shpPolyLineArray[ii].getCount()  ; 
            double [] xArray = shpPolyLineArray[ii].getX(); 
            double [] yArray = shpPolyLineArray[ii].getY(); 
            double [] zArray = shpPolyLineArray[ii].getZ(); 
            
            DataSetSegment [] dataSetSegmentArray = new DataSetSegment[ point3dListCountAlive - 1 ] ; 

            int point0 = 0 ;
            // Segment point0 joins point point0 to point jj, which is point0 + 1. Every
            // consecutive pair is used, including the one that ends at the closing point.
            for (int jj = 1 ; jj < point3dListCountAlive ; jj++ ){ 
                dataSetSegmentArray[point0] = new DataSetSegment(
                                       xArray[point0] , yArray[point0] ,  zArray[point0]  ,   
                                       xArray[jj]      , yArray[jj]      ,   zArray[jj]   ) ;
                
                // Each segment is indexed with its DataSetSegment as source, so processLasPoint
                // can record the nearest LAS point on that very object.
                checkSegmentTile.addSegment(xArray[point0] , yArray[point0] ,  zArray[point0]  ,   
                                                        xArray[jj]      , yArray[jj]      ,   zArray[jj]   , 
                                                        dataSetSegmentArray[point0] );
                
   
                point0++ ;
            }
            
            // Replaces the vertex arrays that process10 left on the same polylines. The counting
            // and insertion loops below cast to DataSetSegment.
            shpPolyLineArray[ii].setTemporary( dataSetSegmentArray  );
        }
        
        
        double distanceMeter = shpAdjustPolygonToLas0Dialog.getDistanceMeter()  ;
        try{
            this.distance1_private = distanceMeter ;
            this.checkSegmentTile_private = checkSegmentTile ;
            // A single scratch foot point is used for the whole pass and is cleared in finally,
            // together with the segment index.
            this.point3dFoot_private = new Point3d()  ;
    
            for ( int ii = 0 ; ii < s_filesLas.length ; ii++ ){
                Chk.wrt( "DXFSectionFromLas1Action::process20 fileOpenLas0 read ii=" + ii );
                measureCountCurrent = ii ;    
                measureString0 = "リード " + ( ii + 1 ) + " / " + s_filesLas.length  
                                        + " " + s_filesLas[ii].getName() ;
    
                try{
                    // Nearby LAS points are collected only when a segment folder is given. A null
                    // list switches collection off in processLasPoint.
                    if ( s_folderSegment != null ){
                        this.arrayListLasPoint_private =  new ArrayList( 100000 ); 
                    }else{
                        this.arrayListLasPoint_private = null ; 
                    }
                    
                    LASReader lasReader = new LASReader() ;
                    lasReader.setLasPointProcessable( this );
                    
                    LandFrame landFrame = appMediator.getLandFrame()    ;
                    
                    boolean sta  = lasReader.readLasFile( s_filesLas[ii], null , landReport , false, landFrame   ) ; 
                    if ( sta == false  ){ 
                        ErrorLog.println( "SHPAdjustPolygonToLas0Action::process10 fail readLasFile" );    
                        return -1  ;
                    }
                    
                    // The same saving and naming rules as in process10 apply, using the segment
                    // folder.
                    if ( s_folderSegment != null &&  this.arrayListLasPoint_private.isEmpty() == false ){

                        LASHeader lasHeaderOpen = LASReaderUtil.readLasHeader(
                                                            s_filesLas[ii]  ,    landReport );

                        LASPoint [] lasPointArray = LASPointUtil.systemArraycopy(this.arrayListLasPoint_private) ;
                        
                        File fileSave = new File( s_folderSegment , ( shpAdjustPolygonToLas0Dialog.isFileOrFolderFile() ? "" :
                                StringUtil.getBodyName( s_fileOpenShpSingle.getName() ) + "_" ) + s_filesLas[ii].getName() );
    
                        int  pointDataFormatID1  = lasHeaderOpen.getPointDataFormatID1(); 
                        byte [] generationSoftware0 = lasHeaderOpen.getGenerationSoftware0();  
                        long  numberOfVariableLengthRecords = lasHeaderOpen.getNumberOfVariableLengthRecords(); 
                        byte [] variableLengthRecord = lasHeaderOpen.getVariableLengthRecord(); 
    
                        LASWriter lasWriter = new LASWriter()  ;
                        measureString0 = "保存 " + fileSave.getAbsolutePath() ; 
                        int pointCount  = lasWriter.saveLasFile1(  lasHeaderOpen ,
                                                                                lasPointArray , 
                                                                                generationSoftware0, 
                                                                                numberOfVariableLengthRecords,  
                                                                                pointDataFormatID1,  
                                                                                variableLengthRecord,  
                                                                                fileSave ,  
                                                                                true  ,
                                                                                this      ) ; 
                        if ( pointCount  > 0 ){
                            landReport.reportSave(  fileSave ,  "点数 = " +  Fmt.insertComma( pointCount ) );
                        }
                    }            
                    
                }finally{
                    this.arrayListLasPoint_private = null ;
                }

                appMediator.showReportLastRow();
            }
        }finally{
            this.checkSegmentTile_private = null ;
            this.point3dFoot_private = null ;
            this.pointChecker_private = null ; 
        }
        
        
        
        // Counts the segments that recorded a LAS point. When there are none, the pass returns 0
        // and process20 stops repeating.
        int countTempNode = 0 ;
        
        for (int ii = 0 ; ii < recordArrayAlive.length ; ii++ ){ 
            SHPPolyline [] arrayShpPolyline = recordArrayAlive[ii].getShpPolylineAlive();
            for (int jj = 0 ; jj < arrayShpPolyline.length ; jj++ ){ 
               
                DataSetSegment [] dataSetSegmentArray = (DataSetSegment [])arrayShpPolyline[jj].getTemporary();
                
                for (int kk = 0 ; kk < dataSetSegmentArray.length  ; kk++ ){ 

                    if ( dataSetSegmentArray[kk].point3dLas != null   ){
                        countTempNode++ ;
                    }
                }
            }
        }
        
        Chk.wrt("SHPAdjustPolygonToLas0Action::process21 index = " + count_Repeat +  " countCheck = " + countTempNode );
        
        if ( countTempNode == 0 ){
            return 0 ;
        }
        
        // With a distance of 0.01 m, the target distance from the LAS point is 0.011 m.
        double distanceExtend = distanceMeter * MAGNIFICATION_01_DOT_1 ;
        
        Chk.wrt("SHPAdjustPolygonToLas0Action::process21 distanceExtend = " + distanceExtend );
        
        int countInsert = 0 ; 
        for (int ii = 0 ; ii < recordArrayAlive.length ; ii++ ){ 
            SHPPolyline [] arrayShpPolyline = recordArrayAlive[ii].getShpPolylineAlive();
            for (int jj = 0 ; jj < arrayShpPolyline.length ; jj++ ){ 
               
                DataSetSegment [] dataSetSegmentArray = (DataSetSegment [])arrayShpPolyline[jj].getTemporary();
                
                // iterate backwards so inserted points do not shift the remaining segment indices
                for (int kk = dataSetSegmentArray.length -1   ; kk >= 0    ; kk-- ){
                    // Only segments that recorded a LAS point during this pass's reads are
                    // changed.
                    DataSetSegment dataSetSegment = dataSetSegmentArray[kk] ; 
                    if ( dataSetSegment.point3dLas != null  ){
                        double dX = dataSetSegment.point3dFoot.x - dataSetSegment.point3dLas.x  ;
                        double dY = dataSetSegment.point3dFoot.y - dataSetSegment.point3dLas.y  ;
                        // dX and dY run from the LAS point to its foot on the segment.
                        // dist_DotByDot is their horizontal length.
                        double dist_DotByDot = Math.sqrt( dX*dX + dY*dY  );
                        
                        // A LAS point lying exactly on the segment gives no direction to move in,
                        // so the segment is logged and skipped.
                        if ( dist_DotByDot <= 0.0 ){
                            ErrorLog.println( "SHPAdjustPolygonToLas0Action::process21 dd is zero for ii=" + ii  +
                                    " jj=" + jj  +  " kk=" + kk  );    
                            continue ;
                        }
                        // Ratio of the target distance to the current distance. At or below 1, the
                        // point is already that far from the edge, so only a log line is written.
                        double aspect = distanceExtend / dist_DotByDot ;
                        if ( aspect <= MAGNIFICATION_01_DOT_0 ){
                            ErrorLog.println( "DXFSectionFromLas1Action::process21 insert ii=" + ii  +
                                    " jj=" + jj  +  " kk=" + kk + " ratio=" + aspect);    
                        }else{ 
                            Chk.wrt( "SHPAdjustPolygonToLas0Action::process21 insert ii=" + ii  +
                                    " jj=" + jj  +  " kk=" + kk + " ratio=" + aspect + " dd0=" + dist_DotByDot );

                            // new vertex lies on the ray from the LAS point through the foot, at the extended distance
                            double xLa2s = dataSetSegment.point3dLas.x + dX * aspect  ;
                            // Example with a distance of 0.01: the LAS point is (0, 0.004) and the
                            // foot is (0, 0). That gives dX 0, dY -0.004, a distance of 0.004 and
                            // an aspect of 2.75. The new point is therefore (0, 0.004 - 0.011) =
                            // (0, -0.007), which is 11 mm from the LAS point on the far side of
                            // the edge.
                            double yLa2s = dataSetSegment.point3dLas.y + dY * aspect  ;
                            // The new vertex takes its height from the foot point on the segment.
                            double zAve = dataSetSegment.point3dFoot.z ;

                            // Inserting at kk+1 places the vertex between the segment's two ends.
                            // Because kk counts down, the segments still to be handled keep their
                            // indices.
                            arrayShpPolyline[jj].addPoint( kk+1 ,  xLa2s , yLa2s  ,  zAve);

                            countInsert++;
                            // Kept for the inserted-point shapefile that process20 writes once all
                            // passes are done.
                            arrayListInsert.add( new Point3d( xLa2s , yLa2s , zAve ) );

                            String info0 = "LASのポイント(シェープの線分に挿入した点の近く)";
                            Point3d checkInfoV3d0 = new Point3d( dataSetSegment.point3dLas.x ,
                                                                 dataSetSegment.point3dLas.y ,
                                                                 dataSetSegment.point3dLas.z );
                            // checkInfo0 receives the LAS point and checkInfo1 the inserted
                            // vertex, both under countInsert. That numbering restarts at 1 on each
                            // pass.
                            checkInfo0.addInfo( countInsert , info0 , checkInfoV3d0 , checkInfoV3d0 );

                            // Horizontal offset of the new vertex from the original edge, reported
                            // in millimetres. It is 7 mm in the example above.
                            double dXFoot = xLa2s - dataSetSegment.point3dFoot.x ;
                            double dYFoot = yLa2s - dataSetSegment.point3dFoot.y ;
                            double distFoot = Math.sqrt( dXFoot*dXFoot + dYFoot*dYFoot );
                            String info1 = s_fileOpenShpSingle.getName() + " " + ( count_Repeat + 1 );
                            String info2 = info1 + " 線分の近くに点を挿入";
                            String info3 = info2 + "　元の線分からの水平距離=" + Fmt.fmt( distFoot*1000.0 , 3 ) + "mm";
                            Point3d checkInfoV3d1 = new Point3d( xLa2s , yLa2s , zAve );
                            checkInfo1.addInfo( countInsert , info3 , checkInfoV3d1 , checkInfoV3d1 );
                            
                        }
                    }
                }
            }
        }
     
        Chk.wrt("SHPAdjustPolygonToLas0Action::process21 index = " + count_Repeat +  " countInsert = " + countInsert );

        
        return countInsert ;
        
    }


    
    
    
    /**
     * LASReader calls this for every point. While process10 reads, it attaches the point to each
     * vertex within the distance. While process21 reads, it keeps for each segment the closest
     * point within the distance that is also farther than the distance from both ends. In either
     * stage it also saves the point for LAS output when an output list exists and the point is
     * within ten times the distance.
     */
    @Override
    public void processLasPoint(LASPoint lasPoint) {
        

        if ( pointChecker_private != null ){

            // Lists the indexed vertices whose horizontal distance from this LAS point is within
            // the set distance, or returns null when there are none.
            Point3s [] pointXYArray = pointChecker_private.listInCircle( lasPoint.x , lasPoint.y , distance1_private* MAGNIFICATION_01_DOT_0   );

            if ( pointXYArray != null ){
                for (int kk = 0 ; kk < pointXYArray.length  ; kk++ ){ 
                    // Each matching vertex gets its own Point3d copy of the point's coordinates.
                    Point3d p0 =  new Point3d( lasPoint.x , lasPoint.y  ,  lasPoint.z );
                    (  (DataSetVertex)pointXYArray[kk].getSource()  )
                                                .addPoint3d( p0 );
                }
            }
        
            if ( arrayListLasPoint_private != null ){
    
                // The wider radius only decides whether the point is saved. One hit within it is
                // enough.
                Point3s [] pointArray11 = pointChecker_private.listInCircle( lasPoint.x , lasPoint.y , distance1_private* MAGNIFICATION_10_DOT_0   );
                
                if ( pointArray11 != null ){
                    this.arrayListLasPoint_private.add( lasPoint );
                }
            }
            
        }


        if ( checkSegmentTile_private != null ){
            
            // Returns the nearest segment within the distance, or null, and writes the foot on
            // that segment into point3dFoot_private.
            Segment3p   segment3p = checkSegmentTile_private.pickNearestByCircle(
                                    lasPoint.x ,  lasPoint.y  ,   distance1_private   ,  point3dFoot_private);  
            if ( segment3p != null ){

                double dX = point3dFoot_private.x - lasPoint.x ;
                double dY = point3dFoot_private.y - lasPoint.y ;
                double dist2_DotByDot = dX * dX + dY * dY ;

                DataSetSegment dataSetSegment = (DataSetSegment)segment3p.getSource();
                // Keeps only the closest point per segment across all LAS files in the pass.
                // distance2 starts at Double.MAX_VALUE, so the first hit always counts.
                if ( dist2_DotByDot < dataSetSegment.distance2 ){
                    
                    double distByInit = Point3dUtil.getDistance2D(  segment3p.getInit() , lasPoint    );
                    double distByTerm = Point3dUtil.getDistance2D(  segment3p.getTerm() , lasPoint    );
                    
                    // Points within the distance of either end are left out. With 10 mm, a point 8
                    // mm from an end is ignored even if it is only 2 mm from the edge.
                    if (distByInit  > distance1_private && distByTerm  > distance1_private )      {
                        Point3d lasPointClone =  new Point3d( lasPoint.x , lasPoint.y  ,   lasPoint.z );
                        // The foot is copied because point3dFoot_private is reused by the next
                        // pick, including the wider pick just below.
                        Point3d footClone =  new Point3d( point3dFoot_private.x, point3dFoot_private.y, point3dFoot_private.z );
                        dataSetSegment.point3dLas = lasPointClone ;
                        dataSetSegment.point3dFoot = footClone ;
                        dataSetSegment.distance2 = dist2_DotByDot ;
                    }
                }

            }
            
            if ( arrayListLasPoint_private != null ){
                // This second pick overwrites point3dFoot_private, which is why the values above
                // were copied first.
                Segment3p   segment3pExtend = checkSegmentTile_private.pickNearestByCircle(
                                                        lasPoint.x ,  lasPoint.y  ,   distance1_private* MAGNIFICATION_10_DOT_0     ,  point3dFoot_private );
                
                if ( segment3pExtend != null ){
                    this.arrayListLasPoint_private.add( lasPoint );
                }
            }
        }
    }

    /**
     * A vertex position plus every LAS point found within the distance of it during process10. A
     * non-empty list marks the vertex as needing adjustment.
     */
    private class DataSetVertex extends Point3d {

        ArrayList arrayListPoint3d = new ArrayList<Point3d>(100) ;

        void addPoint3d( Point3d p0  ){

            Chk.wrt( "SHPAdjustPolygonToLas0Action::DataSetVertex::addPoint3d called" );
            arrayListPoint3d.add( p0 );
        }

        /**
         * Smallest horizontal distance to the gathered points, or 0.0 when there are none. Points
         * at (3,4) and (1,0) seen from a vertex at (0,0) give squared distances 25 and 1, so the
         * result is 1.0.
         */
        double getDistance2D() {
            
            if ( arrayListPoint3d.isEmpty() == true ){
                Chk.wrt( "SHPAdjustPolygonToLas0Action::DataSetVertex::getDistance2D arrayListPoint3d is empty"  );
                return 0.0;
            }

            // Starting at Double.MAX_VALUE lets the first gathered point always become the
            // minimum. Squared values are compared, and a single square root is taken at the end.
            double mindist2_work = Double.MAX_VALUE;
            
            Point3d [] point3dArray = Point3dUtil.systemArraycopy( arrayListPoint3d);
            
            for( int ii = 0 ; ii < point3dArray.length ; ii++ ){
                
                
                double dX = point3dArray[ii].x  - x   ;
                double dY = point3dArray[ii].y  - y   ;
                
                double dist2 = dX * dX  + dY * dY   ;
                if ( dist2  <  mindist2_work ){
                    mindist2_work = dist2 ;
                }
            }
            
            double distance1 = Math.sqrt( mindist2_work ) ;
            
            return distance1 ; 
            
        }
        
    }


    /**
     * A segment of the current polygon outline, together with the closest qualifying LAS point
     * found for it during process21's reads and that point's foot on the segment.
     */
    private class DataSetSegment extends Segment3d {


        /**
         * Stays null until a qualifying LAS point is found. process21 treats a non-null value as a
         * request to insert a vertex.
         */
        Point3d point3dLas = null ; 
        Point3d point3dFoot = null ; 
        // squared horizontal distance from the nearest LAS point to its foot on the segment
        double distance2 = Double.MAX_VALUE ;
        
        public DataSetSegment(double x0, double y0, double z0, double x1,
                double y1, double z1) {
            super(x0, y0, z0, x1, y1, z1);
            
        }

        /**
         * Horizontal distance to the recorded point, or 0.0 when none was found. A distance2 of
         * 0.000016 gives 0.004.
         */
        double getDistance1( ){
            
            if ( point3dLas == null ){
                return 0.0;
            }
            

            
            double distance1 = Math.sqrt( distance2 ) ;
            
            return distance1 ; 
            
        }
                
    }


}
