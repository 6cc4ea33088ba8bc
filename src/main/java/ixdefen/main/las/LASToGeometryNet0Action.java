/*
 * Unrolls a tunnel's inner surface from LAS point clouds into flat images, one set per centerline
 * segment read from a CSV. processDialog or processDialogForBatch prepares the dialog, then
 * process00 runs a chain. It stores the circle division count, reports the parameters, and turns
 * the CSV into DataSetRow objects that feed a DXF and the check info. It then resolves the input
 * file or folder and reads each LAS file. For every row, process06 bins the points around each
 * station by angle, keeping only the nearest one per bin. The kept points are written as a LAS
 * file and as four PNG views.
 */
package ixdefen.main.las;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;
import javax.vecmath.Vector2d;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.image.ImageTrial;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.BaryCenter;
import ixdefen.geometry.Circle3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * hasLicense, landReport, appMediator, menuName, consecutiveChecked and the measure fields are not
 * declared here, so they come from WelraTroAction. The dialog field and
 * numberOfCircleDivision_private are shared state that every process step reads.
 */
public class LASToGeometryNet0Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "LASから展開図(トンネル)";


    /**
     * Upper bound on countStation, which is the width in pixels of every PNG written for a row.
     */
    private static final int IMAGE_SIZE_MAX_20000 = 20000;

    /**
     * Alpha is zero, so pixels of the L, R and S images that get no point stay fully transparent.
     */
    private static final int ARGB_BACKGROUND_WHITE = 0x00ffffff;

    /**
     * Opaque cyan marks pixels of the intensity image whose angle bin received no LAS point.
     */
    private static final int ARGB_BACKGROUND_CYAN = 0xff00ffff;

    /**
     * Opaque black marks, in the silhouette image, every pixel whose bin holds a point, whatever
     * its color.
     */
    private static final int ARGB_SILHOUETTE = 0xff000000;

    /**
     * Number of circles drawn along each segment, at ratios 0.0, 0.1, ... 1.0 of its length.
     */
    private static final int COUNT_VERTICAL_CIRCLE_11 = 11;


	/**
	 * 分割された円周につき１個の画素
	 */
	private class DataSetPixel {

		/**
		 * 測点からの距離の二乗の最小値
		 */
		double distance2Nearest = Double.MAX_VALUE;

		/**
		 * 測点に最も近いLASの点
		 */
		LASPoint lasPointNearest = null;


		void resetLasPoint() {
			lasPointNearest = null;
		}

		/**
		 * 測点に最も近いLASの点の更新をする
		 * @param lasPoint3d 距離計算したLASの点
		 * @param distance2 LASの点から測点までの距離の二乗
		 */
		void update(
			LASPoint lasPoint3d ,
			double distance2 ) {

			/*
			 * 距離の最小値を選択
			 */
			if( !( distance2 < distance2Nearest ) ){
				// Equal distances keep the point seen first, which is the lowest index in the LAS
				// array; a NaN distance also fails the test and is ignored.
				return;
			}

			// The first call with a finite distance always succeeds because distance2Nearest
			// starts at Double.MAX_VALUE.
			distance2Nearest = distance2;
			lasPointNearest = lasPoint3d;
		}

	}


	/**
	 * 分割された横方向の区間
	 */
	private class DataSetSection {

		/**
		 * 円周を何分割したか、画素値を持つ
		 */
		final DataSetPixel[] dataSetPixel;


		DataSetSection() {
			// Reads numberOfCircleDivision_private at construction time, so process01 must set it
			// before processOpenCsv builds any row. The pixel array length is the output image
			// height.
			dataSetPixel = new DataSetPixel[ numberOfCircleDivision_private ];
			for( int i = 0 ; i < dataSetPixel.length ; i++ ){
				dataSetPixel[i] = new DataSetPixel();
			}
		}


		void resetLasPoint() {
			for( int i = 0 ; i < dataSetPixel.length ; i++ ){
				dataSetPixel[i].resetLasPoint();
			}
		}

		/**
		 * 最も近いLASの点を集める
		 */
		void gatherLasPoint( ArrayList arrayList ) {
			// Points are appended in bin order, starting at bin 0 (the horizontal direction to the
			// right of the segment); empty bins add nothing.
			for( int i = 0 ; i < dataSetPixel.length ; i++ ){
				if( dataSetPixel[i].lasPointNearest == null ){
					continue;
				}
				arrayList.add( dataSetPixel[i].lasPointNearest );
			}
		}

	}


	/**
	 * CSVの１行、中心線の線分
	 */
	private class DataSetRow {
		
		/**
		 * トンネル縦断線の直線のレイヤ名、すなわち トンネル縦断線の測点の名前
		 */
		final String segmentName;
		
		/**
		 * トンネル縦断線の測点の中心線の始点
		 */
		final Point3d point3dInit;

		/**
		 * トンネル縦断線の測点の中心線の終点
		 */
		final Point3d point3dTerm;

		/**
		 * トンネル縦断線の測点の中心線の水平距離、単位はメートル
		 */
		final double length2D;
		
		/**
		 * 長さを進める分割数、画像の幅であり、最小は２、最大は20000
		 */
		final int countStation;
		
		/**
		 * 長さを進める分割の間隔、画像の横軸の座標に応じた値
		 */
		final double pitch2D;

		/**
		 * Unit horizontal direction from the start to the end point; z is ignored.
		 */
		final Vector2d vector2d;
		
		/**
		 * 始点から終点までの角度、水平線を０度として、単位はラジアン 
		 */
		final double angleRadian;

		/**
		 * 始点から終点までの角度、水平線を０度として、単位は度
		 */
		final double angleDegree;
		
		/**
		 * 長さ方向に分割された区間
		 */
		final DataSetSection[] dataSetSection;


		DataSetRow(
			String segmentName,
			Point3d point3dInit ,
			Point3d point3dTerm ){

			this.segmentName = segmentName;

			this.point3dInit = point3dInit;
			this.point3dTerm = point3dTerm;

			double dx = point3dTerm.x - point3dInit.x;
			double dy = point3dTerm.y - point3dInit.y;
			/*
			 * 中心線の水平距離を求める
			 */
			length2D = Math.sqrt( dx * dx + dy * dy );

			/*
			 * 分割数を求める、画像の横幅と等しい
			 */
			double lasPitch = lasToGeometryNet0Dialog.getSamplingPitch();
			// The count comes from horizontal length only, and it truncates. For example, 100 m at
			// a 0.05 m pitch gives 2000 stations, and 2000 - 1 gaps make pitch2D about 0.05003 m.
			int divisionCount = (int)( length2D / lasPitch );

			// At least two stations keep countStation - 1 above zero in the pitch2D and getStation
			// divisions, even for very short segments.
			if( divisionCount < 2 ){
				divisionCount = 2;
			}

			if( divisionCount > IMAGE_SIZE_MAX_20000 ){
				// Report level 6, and construction carries on with the capped width. This also
				// happens when the CSV is re-read for each LAS file.
				landReport.report( 6 ,
					"画像の幅を " + divisionCount + " から " + IMAGE_SIZE_MAX_20000 + "　に制限します" );
				divisionCount = IMAGE_SIZE_MAX_20000;
			}

			this.countStation = divisionCount;
			
			// Stations include both endpoints, so the spacing divides by the number of gaps, not
			// by the number of stations.
			this.pitch2D = length2D / ( countStation - 1 );

			vector2d = new Vector2d( ( point3dTerm.x - point3dInit.x ) , ( point3dTerm.y - point3dInit.y ) );
			vector2d.normalize();
			
			// Heading measured counterclockwise from the +x axis; process06 turns it into the
			// rotation that aligns the segment with the local y axis.
			angleRadian = Math.atan2( vector2d.y , vector2d.x );
			
			angleDegree = Math.toDegrees( angleRadian );
			
			Chk.wrt( "LASToGeometryNet0Action::DataSetRow::DataSetRow"
				+ " angleDegree = " + angleDegree
				);


			// One section per station, each holding numberOfCircleDivision_private pixel objects.
			// Memory therefore grows with width times height, for example 2000 × 360 = 720,000
			// objects.
			dataSetSection = new DataSetSection[countStation];
			for( int i = 0 ; i < dataSetSection.length ; i++ ){
				dataSetSection[i] = new DataSetSection();
			}
		}

		/**
		 * トンネル縦断線の直線の計算点を取得する
		 */
		Point3d getStation( int index ) {

			/*
			 * トンネル縦断線の始点
			 */
			if( index == 0 ){
				// Endpoints are returned as clones, so callers cannot alter the row's own points
				// and the ends carry no interpolation rounding.
				return (Point3d)( point3dInit.clone() );
			}

			/*
			 * トンネル縦断線の終点
			 */
			if( index == ( countStation - 1 ) ){
				return (Point3d)( point3dTerm.clone() );
			}

			double dx = point3dTerm.x - point3dInit.x;
			double dy = point3dTerm.y - point3dInit.y;
			double dz = point3dTerm.z - point3dInit.z;

			// Linear interpolation in all three axes, so the station also follows the slope. With
			// countStation 5, index 2 gives ratio 0.5, the midpoint.
			double ratio =  (double)index / (double)( countStation - 1 );
			Point3d point3d = new Point3d(
				point3dInit.x + dx * ratio ,
				point3dInit.y + dy * ratio ,
				point3dInit.z + dz * ratio );

			return point3d;
		}
		
		void resetLasPoint() {
			for( int i = 0 ; i < dataSetSection.length ; i++ ){
				dataSetSection[i].resetLasPoint();
			}
		}

		/**
		 * 最も近いLASの点を集める
		 */
		void gatherLasPoint( ArrayList arrayList ) {
			for( int i = 0 ; i < dataSetSection.length ; i++ ){
				dataSetSection[i].gatherLasPoint( arrayList );
			}
		}

	}


    /**
     * Created lazily by processDialog or processDialogForBatch; every process step dereferences it
     * without a null check, so one of those must run first.
     */
    private LASToGeometryNet0Dialog lasToGeometryNet0Dialog;



    /**
     * 円周を何分割したか、process01 で設定される値
     */
    private int numberOfCircleDivision_private;

    public LASToGeometryNet0Action(
        boolean maintenance ,
        AppMediator appMediator
    ){
    	super(
            MENU_NAME ,
            maintenance ,
            appMediator
        );
    }

    private void processCheckLicense() {
    	// Only ever sets the flag to true; it is never cleared here.
    	if( AppOpt.isLicenseOK() ){
    		hasLicense = true;
    	}
    }

    @Override
    public boolean processDialog() {

        processCheckLicense();

    	/*
    	 * ライセンスがない場合、情報の改変を確認する
    	 */
    	if( !hasLicense ){
    		// Without a license the user may decline, and then nothing runs.
    		if( !appMediator.showConfirmDialog(
    			MENU_NAME , "ライセンスが設定されていないので、一部の情報を改変します" ) ){
    			return false;
    		}
    	}

    	String title = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();

        // The first call builds, packs and centers the dialog; later calls reuse it and only
        // re-initialize its values.
        if( lasToGeometryNet0Dialog == null ) {
        	lasToGeometryNet0Dialog = new LASToGeometryNet0Dialog(
    			MENU_NAME ,
    			title ,
    			null ,
                appMediator
            );
        	lasToGeometryNet0Dialog.initialize();
        	lasToGeometryNet0Dialog.pack();
        	lasToGeometryNet0Dialog.setLocationToCenter( landFrame );
        } else {
        	lasToGeometryNet0Dialog.initialize();
        }

    	lasToGeometryNet0Dialog.setVisible( true );

        // The modal dialog blocks until it is closed; only an OK result lets the caller go on to
        // process00.
        if( !lasToGeometryNet0Dialog.isOK() ){
        	return false;
        }

        return true;
    }

    /**
     * Prepares the dialog for a batch run without showing it. dataFile is passed to the
     * constructor on first use, and through updateIni for an existing dialog.
     */
    public void processDialogForBatch( File dataFile , Reportable reportable ) {

        processCheckLicense();


        String title = Util.getClassName();
    	LandFrame landFrame = appMediator.getLandFrame();


    	if( lasToGeometryNet0Dialog == null ) {

    		lasToGeometryNet0Dialog = new LASToGeometryNet0Dialog(
    			MENU_NAME ,
    			title ,
    			dataFile ,
    			appMediator
            );
        	lasToGeometryNet0Dialog.initialize();
        	lasToGeometryNet0Dialog.pack();
        	lasToGeometryNet0Dialog.setLocationToCenter( landFrame );
        } else {
        	lasToGeometryNet0Dialog.updateIni( true , dataFile );
        	lasToGeometryNet0Dialog.initialize();
        }
    }

    @Override
    public boolean process00(
        CheckInfo checkInfoLas ,
        CheckInfo checkInfoCsv ,
        Rect3d rect3d
    ){

        // Returns true whatever happens; failures reach the user only through landReport and
        // ErrorLog.
        process01( checkInfoLas , checkInfoCsv , rect3d );

        return true;
    }

    /**
     * 各パラメータの読み込み
     */
    private void process01(
        CheckInfo checkInfoLas ,
        CheckInfo checkInfoCsv ,
        Rect3d rect3d
    ){

        // An unlicensed run still continues; the report only warns.
        if( !hasLicense ){
            landReport.report( 4 ,
                menuName + " - ライセンスが設定されていません" );
        }

        // Must come before process02, because processOpenCsv builds DataSetSection objects, which
        // size their pixel arrays from this field.
        numberOfCircleDivision_private = lasToGeometryNet0Dialog.getNumberOfCircleDivisions();


        process02( checkInfoLas , checkInfoCsv , rect3d );

    }

    /**
     * ダイアログのパラメータの各値を読み込んでレポートする
     */
    private void process02(
        CheckInfo checkInfoLas ,
        CheckInfo checkInfoCsv ,
        Rect3d rect3d
    ){

        double elevationOffset = lasToGeometryNet0Dialog.getElevationOffset();

    	landReport.report( 3 ,
    		"標高のオフセット、地上からのカメラ・目の高さ、単位はメートル = "
    		+ Fmt.fmt( elevationOffset , 3 ) );

        int numberOfCircleDivisions = lasToGeometryNet0Dialog.getNumberOfCircleDivisions();

    	landReport.report( 3 ,
    		"円の分割数、出力画像の縦の解像度 = "
    		+ numberOfCircleDivisions );

        double searchRange = lasToGeometryNet0Dialog.getSearchRange();

    	landReport.report( 3 ,
    		"検索範囲、線分からLASのポイントまでの最大距離、単位はメートル = "
    		+ Fmt.fmt( searchRange , 3 ) );

        double samplingPitch = lasToGeometryNet0Dialog.getSamplingPitch();

    	landReport.report( 3 ,
    		"CSVで指定された線分上でのサンプリングの間隔、単位はメートル = "
    		+ Fmt.fmt( samplingPitch , 3 ) );

        boolean isImageCenterUpper = lasToGeometryNet0Dialog.isImageCenterUpper();
        boolean isImageCenterLower = lasToGeometryNet0Dialog.isImageCenterLower();

    	landReport.report( 3 ,
    		"画像の中央 : トンネルの上側 = "
    		+ isImageCenterUpper );

    	landReport.report( 3 ,
    		"画像の中央 : トンネルの下側 = "
    		+ isImageCenterLower );


        // This reading of the CSV, with reporting on, serves only the DXF and the check info.
        // process04 reads the CSV again for each LAS file.
        DataSetRow[] dataSetRow = processOpenCsv( true );
        // Null covers an empty path, a missing or unreadable file and a CSV with no usable rows;
        // no output of any kind is produced then.
        if( dataSetRow == null ){
            return;
        }


        /*
         * 線分のDXFファイルを保存する
         */
        processSaveDxf( dataSetRow , checkInfoLas );


        /*
         * 線分の確認情報を追加する
         */
        processCheckInfo( dataSetRow , checkInfoLas );


        // Reached only after the CSV parsed; the DXF and check info are already written even if
        // the LAS stage fails.
        process03( checkInfoLas , checkInfoCsv , rect3d );
    }


    /**
     * 出力フォルダと入力LASを確認する
     */
    private void process03(
        CheckInfo checkInfoLas ,
        CheckInfo checkInfoCsv ,
        Rect3d rect3d
    ){


        /*
         * 入力のLASのファイル名またはフォルダ名
         */
        String openLas = lasToGeometryNet0Dialog.getOpenLas();

        // A LAS input is required; without it the DXF and check info from process02 are the only
        // results.
        if( ( openLas == null ) || ( openLas.length() == 0 ) ){
            landReport.report( 4 ,
                "入力のLASが指定されていません" );
            return;
        }


        /*
         * 展開図のLASのフォルダ名
         */
        File saveLasFolder = null;
        String saveLas = lasToGeometryNet0Dialog.getSaveLas();
        // An empty output path turns that output off. A path that names a missing folder stops the
        // whole run before any LAS is read.
        if( ( saveLas != null ) && ( saveLas.length() > 0 ) ){
            saveLasFolder = new File( saveLas );
            if( !saveLasFolder.exists() ){
                landReport.report( 4 ,
                    saveLasFolder.getAbsolutePath() + " フォルダがありません" );
                return;
            }
            landReport.report( 3 ,
                "LASの出力フォルダ = " + saveLasFolder.getAbsolutePath() );
        }


        /*
         * 展開図のPNGのフォルダ名
         */
        File savePngFolder = null;
        String savePng = lasToGeometryNet0Dialog.getSavePng();
        if( ( savePng != null ) && ( savePng.length() > 0 ) ){
            savePngFolder = new File( savePng );
            if( !savePngFolder.exists() ){
                landReport.report( 4 ,
                    savePngFolder.getAbsolutePath() + " フォルダがありません" );
                return;
            }
            landReport.report( 3 ,
                "PNGの出力フォルダ = " + savePngFolder.getAbsolutePath() );
        }


        // In folder mode every listed LAS file is processed in turn; a null listing stops the run.
        if( !lasToGeometryNet0Dialog.isFileOrFolderFile() ){

            File inFolder = new File( openLas );
            File[] inFileArray = LASFileFilter.listLasFiles( inFolder , landReport );
            if( inFileArray == null ){
                return;
            }

            landReport.report( 3 ,
                "入力フォルダ = " + inFolder.getAbsolutePath() );

            for( int i = 0 ; i < inFileArray.length ; i++ ){
                // Progress text such as "2 / 5 name.las" is shown for the file being processed.
                measureString0 = ( i + 1 ) + " / " + inFileArray.length + " " + inFileArray[i].getName();
                process04( inFileArray[i] , saveLasFolder , savePngFolder , checkInfoLas , checkInfoCsv , rect3d );
            }

            return;
        }


        /*
         * 入力LASのファイルの存在の照合
         */
        File inFile = new File( openLas );

        // In single-file mode the path must exist and be a regular file, not a folder.
        if( !inFile.exists() ) {
            landReport.report( 4 ,
                openLas + " ファイルがありません" );
            return;
        }

        if( !inFile.isFile() ) {
            landReport.report( 4 ,
                openLas + " ファイルではありません" );
            return;
        }

        process04( inFile , saveLasFolder , savePngFolder , checkInfoLas , checkInfoCsv , rect3d );
    }


    /**
     * LASを読み込む
     */
    private void process04(
        File inLas ,
        File saveLasFolder ,
        File savePngFolder ,
        CheckInfo checkInfoLas ,
        CheckInfo checkInfoCsv ,
        Rect3d rect3d
    ){


        // Fresh rows for each LAS file, because the pixels keep their nearest point and distance.
        // Reusing rows would mix points from earlier files into this file's output.
        DataSetRow[] dataSetRow = processOpenCsv( false );
        if( dataSetRow == null ){
            return;
        }


        /*
         * LASファイルを読み込む
         */
        LASData lasData = LASReaderUtil.readLasFile(
            inLas ,
            null ,
            landReport ,
            false ,
            appMediator.getLandFrame()
        );

        // readLasFile's result is used directly; only a null point array is checked.
        LASPoint[] lasPointArray = lasData.getLasPoint();
        if( lasPointArray == null ){
            ErrorLog.println( "LASToGeometryNet0Action::process04 " +
                "null lasPoint" );
            return;
        }

        Chk.wrt( "LASToGeometryNet0Action::process04 " +
            "lasPoint.length = " +
            Fmt.insertComma( lasPointArray.length ) );


        LASHeader lasHeader = lasData.getLasHeader();

        // Files without RGB are skipped with a report, because the L and R images need point
        // colors.
        if( !lasHeader.hasRGB() ){
            landReport.report( 6 ,
                inLas.getAbsolutePath() + " RGBが定義されていません" );
            return;
        }

        /*
         * CSVの行ごとに処理する
         */
        for( int i = 0 ; i < dataSetRow.length ; i++ ){
            process05(
                dataSetRow[i] ,
                inLas , lasData , lasPointArray ,
                saveLasFolder , savePngFolder ,
                checkInfoLas , checkInfoCsv );
        }


    }


    /**
     * CSVの１行について、LASの点を集めて保存する
     */
    private void process05(
        DataSetRow dataSetRow ,
        File inLas ,
        LASData lasData ,
        LASPoint[] lasPointArray ,
        File saveLasFolder ,
        File savePngFolder ,
        CheckInfo checkInfoLas ,
        CheckInfo checkInfoCsv
    ){

    	/*
    	 * RGBが８ビット値か１６ビット値かを判定する
    	 */
    	boolean rgb8Bit = true;
    	// Any channel above 255 in any point means 16-bit colors, and getRGB is told so. A file
    	// whose values all lie within 0..255 is treated as 8-bit.
    	for( int i = 0 ; i< lasPointArray.length ; i++ ){
    		int r = lasPointArray[i].getR();
    		int g = lasPointArray[i].getG();
    		int b = lasPointArray[i].getB();
    		if( ( r > 255 ) || ( g > 255 ) || ( b > 255 ) ){
    			rgb8Bit = false;
    			break;
    		}
    	}


        /*
         * メータ表示用、測点の数
         */
        measureCountAll = dataSetRow.countStation;

        for( int i = 0 ; i < dataSetRow.countStation ; i++ ){

        	measureString1 = inLas.getName() + " " + dataSetRow.segmentName + " " + i + " / " + dataSetRow.countStation;
        	measureCountCurrent = i;

            // Each station is a point on the segment at camera height, because processOpenCsv
            // already added the elevation offset to both ends.
            Point3d point = dataSetRow.getStation( i );

            process06(
                dataSetRow ,
                dataSetRow.dataSetSection[i] ,
                point ,
                inLas , lasData , lasPointArray ,
                checkInfoLas , checkInfoCsv );
        }

        ArrayList arrayListLasPoint = new ArrayList( 1000 * 1000 );
        // Point order follows station, then angle bin. Section windows do not overlap, so a LAS
        // point appears at most once in the list.
        dataSetRow.gatherLasPoint( arrayListLasPoint );

        int arrayListSize = arrayListLasPoint.size();

        Chk.wrt( "LASToGeometryNet0Action::process05 " +
            "arrayListLasPoint.size = " +
            Fmt.insertComma( arrayListSize ) );

        // A segment with no points within the search range writes no LAS and no PNG files.
        if( arrayListSize == 0 ){
            landReport.report( 3 ,
                "該当するLASのポイントがありません " + dataSetRow.segmentName );
            return;
        }

        /*
         * LASPointのデータを取り出す
         */
        LASPoint[] lasPointExport = LASPointUtil.systemArraycopy( arrayListLasPoint );


        // Output names are the LAS body name, an underscore and the segment name. The PNG files
        // then add _I, _L, _R or _S.
        String fileBodyName = StringUtil.getBodyName( inLas.getName() );
        fileBodyName = fileBodyName + "_";
        fileBodyName = fileBodyName + dataSetRow.segmentName;

        if( saveLasFolder != null ){
            processSaveLas(
                lasData ,
                lasPointExport ,
                new File( saveLasFolder , fileBodyName + ".las" )
            );
        }

        // The intensity image file is given only when LASPointUtil.hasIntensity reports intensity;
        // otherwise null turns that image off.
        if( savePngFolder != null ){
            processSavePng(
    			lasData, dataSetRow,
                rgb8Bit,
                LASPointUtil.hasIntensity( lasPointArray ) ? 
                new File( savePngFolder , fileBodyName + "_I" + ".png" ) : null ,
                new File( savePngFolder , fileBodyName + "_L" + ".png" ) ,
                new File( savePngFolder , fileBodyName + "_R" + ".png" ) ,
                new File( savePngFolder , fileBodyName + "_S" + ".png" )
                );
        }
    }


    /**
     * 中心線上の１個の測点について、最も近いLASの点を円周の分割ごとに求める
     * @param pipePoint 中心線上の測点
     */
    private void process06(
        DataSetRow dataSetRow ,
        DataSetSection dataSetSection ,
        Point3d pipePoint ,
        File inLas ,
        LASData lasData ,
        LASPoint[] lasPointArray ,
        CheckInfo checkInfoLas ,
        CheckInfo checkInfoCsv
    ){

        // The search range is a 3D radius around the station, compared in squared form so no
        // square root is needed per point.
        double searchRange = lasToGeometryNet0Dialog.getSearchRange();
        /*
         * 測点との距離の二乗で計算する
         */
        double distance2Closest = searchRange * searchRange;


        // Rotating by 90 degrees minus the heading sends the segment direction to +y. For an
        // east-heading segment (0 degrees), cos is 0 and sin is 1, so rotatedX = -dy and rotatedY
        // = dx.
        double angleRadian = Math.toRadians( 90 - dataSetRow.angleDegree );
        double cos = Math.cos( angleRadian );
        double sin = Math.sin( angleRadian );

        // Each station owns a slab of the horizontal axis pitch2D wide, centered on the station.
        double pitchDiv2 = dataSetRow.pitch2D / 2.0;

        for( int i = 0 ; i < lasPointArray.length ; i++ ){

            double pointX = lasPointArray[i].x;
            double pointY = lasPointArray[i].y;
            double pointZ = lasPointArray[i].z;

            double dx = pointX - pipePoint.x;
            double dy = pointY - pipePoint.y;
            double dz = pointZ - pipePoint.z;

            double distanceSquared = dx * dx + dy * dy + dz * dz;
            if( distanceSquared > distance2Closest ){
            	/*
            	 * 検索範囲の外は除外する
            	 */
            	continue;
            }


            /*
             * 水平面の回転
             * (横, z) = (水平距離, 標高)
             */

            double rotatedX = dx * cos - dy * sin;
            // rotatedY is the offset along the segment, rotatedX the horizontal offset to the
            // right of it, and rotatedZ the height above the station.
            double rotatedY = dx * sin + dy * cos;
            double rotatedZ = dz;


            /*
             * 区間の幅の外を除外する
             */
            if( rotatedY <= -pitchDiv2 ){
            	continue;
            }
            // Together with the check above, this keeps only points strictly inside the slab.
            // Neighbouring slabs are pitch2D apart, so a point belongs to at most one station, and
            // a point exactly on a border belongs to none.
            if( pitchDiv2 <= rotatedY ){
            	continue;
            }


            /*
             * 円周上の角度を取得する、θ, 0以上 360未満を取得する、
             * Math.atan2の値の範囲は pi から -pi、すなわち 180 から -180
             */

			double angleDegree = Math.toDegrees( Math.atan2( rotatedZ , rotatedX ) );
			if( angleDegree > 360 ) {
				angleDegree = angleDegree - 360;
			}
			// atan2 gives -180..180 degrees, where 0 is right, 90 up, 180 left and -90 down.
			// Negatives move up by 360, so down becomes 270.
			if( angleDegree < 0 ) {
				angleDegree = angleDegree + 360;
			}

            // The angle maps linearly onto the bins. With 360 divisions, 90 degrees (straight up)
            // gives index 90; with 1000, it gives 250.
            int index = (int)( angleDegree / 360.0 * numberOfCircleDivision_private );
            // A tiny negative angle plus 360 can round to exactly 360.0, which gives index ==
            // length; such points are logged and dropped.
            if( ( index < 0 ) || ( index >= dataSetSection.dataSetPixel.length ) ){
                Chk.wrt( "LASToGeometryNet0Action::process06 " +
                    "index = " + index + " ii=" + i );
                continue;
            }

            // Each bin ends with the point closest in 3D to the station, not the one closest to
            // the segment axis.
            dataSetSection.dataSetPixel[index].update(
                lasPointArray[i] , distanceSquared );
        }

    }

    /**
     * 中心線の線分の直線
     * @param outputReport データを読み込んだことなどを出力するか
     */
    private DataSetRow[] processOpenCsv( boolean outputReport ){


        // An empty CSV path returns null without a report.
        String filePath = lasToGeometryNet0Dialog.getOpenCsv();
        if( ( filePath == null ) || ( filePath.length() == 0 ) ){
            return null;
        }

        File file = new File( filePath );

        /*
         * 中心線のCSVの存在の照合
         */
        if( !file.exists() ) {
            landReport.report( 4 ,
                file.getAbsolutePath() + "がありません" );
            return null;
        }

        /*
         * CSVファイルを読み込む、ＣＳＶファイルの 始点 と 終点 に z座標 が含まれる
         */
        CSVData csvData = CSVData.readCsvFile( file , landReport );
        // Null here means the reader failed; it is expected to report the failure itself.
        if( csvData == null ){
            return null;
        }

        // Added to both end heights, so every station, circle and search sphere sits at camera
        // height above the surveyed line.
        double elevationOffset = lasToGeometryNet0Dialog.getElevationOffset();
        lasToGeometryNet0Dialog.getSearchRange();


        int rowCount = csvData.getRowCount();

        ArrayList arrayList = new ArrayList( rowCount );

        /*
         * 1行目は標題なので省く
         */
        for( int i = 1; i < rowCount ; i++ ){

            // The header row is skipped. Any row that is null, has fewer than 8 columns or has an
            // empty column 0 is also skipped. Column 0 is otherwise unused; column 1 is the name,
            // 2 to 4 are the start point and 5 to 7 the end point.
            String[] csvRowArray = csvData.getString( i );
            if( csvRowArray == null ){
                continue;
            }

            /*
             * 列 0 から 7 までを使う
             */
            if( csvRowArray.length < 8 ) {
                continue;
            }

            if( csvRowArray[0] == null ){
                continue;
            }

            if( csvRowArray[0].length() == 0 ){
                continue;
            }


            String segmentName = csvRowArray[1];


            double initX = StringUtil.parseDouble( csvRowArray[2] );
            double initY = StringUtil.parseDouble( csvRowArray[3] );
            double initZ = StringUtil.parseDouble( csvRowArray[4] );

            double termX = StringUtil.parseDouble( csvRowArray[5] );
            double termY = StringUtil.parseDouble( csvRowArray[6] );
            double termZ = StringUtil.parseDouble( csvRowArray[7] );

            Point3d point3dInit = new Point3d(
                initX ,
                initY ,
                initZ + elevationOffset );
            Point3d point3dTerm = new Point3d(
                termX ,
                termY ,
                termZ + elevationOffset );

			// Building the row reads the sampling pitch and numberOfCircleDivision_private, and
			// allocates all pixels right away.
			arrayList.add( new DataSetRow(
                segmentName ,
				point3dInit , point3dTerm
			));

        }

        // Rows exist but none was usable; the run stops with a level-4 report.
        if( arrayList.isEmpty() ){
            landReport.report( 4 ,
                file.getAbsolutePath() + "には有効なレコードがありません" );
            return null;
        }


        Object[] objectArray = arrayList.toArray();

        DataSetRow[] outputDataSetRow = new DataSetRow[objectArray.length];
        System.arraycopy( objectArray , 0 , outputDataSetRow , 0 , objectArray.length );

        Chk.wrt( "LASToGeometryNet0Action::processOpenCsv " +
            "dataSetRow.length = " + outputDataSetRow.length );

        /*
         * すべての中心線のデータをレポートする
         */
        if( outputReport ){
            // Only the first reading, from process02, reports the file and each segment's station
            // count; the reading repeated for each LAS file stays quiet.
            landReport.reportOpen( file ,
                "データ行の数=" + outputDataSetRow.length );

        for( int i = 0 ; i < outputDataSetRow.length ; i++ ){
            landReport.report( 3 ,
                " " + outputDataSetRow[i].segmentName + " 断面数=" +
                    Fmt.insertComma( outputDataSetRow[i].countStation )
            );
        }
        }

        // Runs on every call, whether or not anything was reported.
        appMediator.showReportLastRow();

        return outputDataSetRow;
    }

    /**
     * LASを保存する
     */
    private void processSaveLas(
        LASData lasFile ,
        LASPoint[] lasPointArray ,
        File saveLas
    ){

        // Null means no LAS output is wanted for this row.
        if( saveLas == null ) {
            return;
        }


        // The format, variable length records and generating software bytes are taken from the
        // source header. The output therefore keeps the input's point format, with only the
        // selected points.
        LASHeader lasHeader = lasFile.getLasHeader();

        byte[] bytesGenerationSystem = lasHeader.getGenerationSoftware0();
        long numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
        byte[] variableLengthRecord = lasHeader.getVariableLengthRecord();
        int pointDataFormatId = lasHeader.getPointDataFormatID1();


        int count = new LASWriter().saveLasFile1(
            lasHeader ,
            lasPointArray ,
            bytesGenerationSystem ,
            numberOfVariableLengthRecords ,
            pointDataFormatId ,
            variableLengthRecord ,
            saveLas ,
            hasLicense ,
            this
        );

        // A count of zero or less is treated as a failed write and is not reported.
        if( count > 0 ){
            landReport.reportSave( saveLas ,
                "点数=" + Fmt.insertComma( count ) );
        }

        appMediator.showReportLastRow();
    }

    /**
     * 展開図のPNGを保存する
     * @param lasData 読み込んだLAS
     * @param dataSetRow 中心線の線分
     * @param rgb8Bit RGBが８ビット値か
     * @param fileIntensity I intensity があれば保存される、拡張子は png
     * @param fileL L Left 左半分のみの展開図、拡張子は png
     * @param fileR R Right 反転した展開図、拡張子は png
     * @param fileS S Silhouette シルエットの展開図、拡張子は png
     */
    private void processSavePng(
        LASData lasData ,
        DataSetRow dataSetRow ,
        boolean rgb8Bit ,
        File fileIntensity ,
        File fileL ,
        File fileR ,
        File fileS
    ){

    	DataSetSection[] dataSetSection1 = dataSetRow.dataSetSection;
    	
    	// Width is the station count and height is the division count. A row always has at least
    	// two sections, so index 0 exists.
    	int imageWidth = dataSetSection1.length;
    	int imageHeight = dataSetSection1[0].dataSetPixel.length;


        BufferedImage imageI = null;
        if( fileIntensity != null ){
        	imageI = new BufferedImage( imageWidth , imageHeight , BufferedImage.TYPE_INT_ARGB );
        }
        BufferedImage imageL = new BufferedImage( imageWidth , imageHeight , BufferedImage.TYPE_INT_ARGB );
        BufferedImage imageR = new BufferedImage( imageWidth , imageHeight , BufferedImage.TYPE_INT_ARGB );
        BufferedImage imageS = new BufferedImage( imageWidth , imageHeight , BufferedImage.TYPE_INT_ARGB );

        /*
         * 画像の背景色を決める
         */
        for( int y = 0 ; y < imageHeight ; y++ ){
        // Every pixel starts as background, and pixels whose bin stays empty keep it.
        for( int x = 0 ; x < imageWidth ; x++ ){
        	/*
        	 * I Intensity, L Left, 左半分のみ, R Right, 反転, Silhouette, 片側のみ
        	 */
        	if( imageI != null ){
        		imageI.setRGB( x , y , ARGB_BACKGROUND_CYAN );
        	}
        	imageL.setRGB( x , y , ARGB_BACKGROUND_WHITE );
        	imageR.setRGB( x , y , ARGB_BACKGROUND_WHITE );
        	imageS.setRGB( x , y , ARGB_BACKGROUND_WHITE );
        }
        }


        /*
         * 画像の中央をトンネルの上側または下側に合わせる
         */
        boolean isImageCenterUpper = lasToGeometryNet0Dialog.isImageCenterUpper();
        boolean isImageCenterLower = lasToGeometryNet0Dialog.isImageCenterLower();

        // The shift moves a chosen angle to the middle row. With a height of 400, "upper" shifts
        // by 100, so bin 100 (straight up) lands on row 200. "Lower" shifts by 300, so bin 300
        // (straight down) becomes 600, which wraps to 200.
        int shiftY = 0;
        if( isImageCenterUpper ){
            /*
             * 画像の中央をトンネルの上側にする
             */
            shiftY = imageHeight / 4;
        } else if( isImageCenterLower ){
            /*
             * 画像の中央をトンネルの下側にする
             */
            shiftY = 3 * imageHeight / 4;
        } else {
            // With neither option set, no PNG is written for the row.
            ErrorLog.println( "LASToGeometryNet0Action::processSavePng " +
                "unknown " + "shiftY" );
            return;
        }


        for( int ix = 0 ; ix < dataSetSection1.length ; ix++ ){

        	DataSetPixel[] dataSetPixel2 = dataSetSection1[ix].dataSetPixel;

        for( int iy = 0 ; iy < dataSetPixel2.length ; iy++ ){

            LASPoint lasPoint = dataSetPixel2[iy].lasPointNearest;

            /*
             * ＬＡＳの点はないかもしれない
             */
            if( lasPoint == null ){
                continue;
            }

            // Adding the shift can run past the bottom, so the row wraps around to the top.
            int yy = iy + shiftY;
            if( yy >= imageHeight ){
                yy = yy - imageHeight;
            }


            if( imageI != null ){

            	// Dividing by 256 turns a 16-bit intensity into a gray level from 0 to 255; for
            	// example, 51200 gives 200.
            	int intensity = lasPoint.getIntensity() / 256;

            	imageI.setRGB( ix , yy , ColorUtil.calcRGB( intensity , intensity , intensity ) );
            }


            // The same color goes to L at (ix, yy) and to R at (W-1-ix, H-1-yy), which turns R by
            // 180 degrees. With W 2000 and H 400, pixel (0, 200) of L appears at (1999, 199) in R.
            int color = lasPoint.getRGB( rgb8Bit );

            /*
             * 左半分のみ、L Left
             */
            imageL.setRGB( ix , yy , color );

            /*
             * Silhouette, Image片側のみ
             */
            imageS.setRGB( ix , yy , ARGB_SILHOUETTE );

            /*
             * 左半分を反転、R Right
             */
            imageR.setRGB(
                imageWidth - ix - 1 ,
                imageHeight - yy - 1 , color );

        }
        }



        // Each image gets the trial text, drawn according to hasLicense, right before it is saved.
        if( imageI != null ){
	        if( fileIntensity != null ){
	            ImageTrial.drawStringTrial(
	                imageI ,
	                hasLicense
	            );
	
		        ImageUtil.saveImageFile(
		            imageI ,
		            fileIntensity ,
		            landReport
		        );
	        }
        }
        
        
        // L is saved unconditionally whenever this method gets past the shift check.
        ImageTrial.drawStringTrial(
            imageL ,
            hasLicense
        );

        ImageUtil.saveImageFile(
            imageL ,
            fileL ,
            landReport
        );


        // R receives the same trial text treatment as the others before saving.
        ImageTrial.drawStringTrial(
            imageR ,
            hasLicense
        );

        ImageUtil.saveImageFile(
            imageR ,
            fileR ,
            landReport
        );

        ImageTrial.drawStringTrial(
            imageS ,
            hasLicense
        );

        // S shows only which pixels hold a point, so it marks the coverage of the scan.
        ImageUtil.saveImageFile(
            imageS ,
            fileS ,
            landReport
        );
	}

    /**
     * 中心線と円をDXFに保存する
     * @param dataSetDxf2 中心線の線分、線分ごとにレイヤを作る
     */
    private void processSaveDxf(
        DataSetRow[] dataSetDxf2 ,
        CheckInfo checkInfoCsv
    ){

        // An empty DXF path skips the DXF silently.
        String saveDxf = lasToGeometryNet0Dialog.getSaveDxf();
        if( ( saveDxf == null ) || ( saveDxf.length() == 0 ) ){
            return;
        }

        // The .dxf extension is added when the name does not already end with it.
        if( !StringUtil.isSameExtension( saveDxf, "dxf" ) ){
            saveDxf = saveDxf + ".dxf";
        }

        File file = new File( saveDxf );

        DXFData dxfData = new DXFData(
            null ,
            file.getName() ,
            file.getAbsolutePath() );

        double elevationOffset = lasToGeometryNet0Dialog.getElevationOffset();


        /*
         * 円の半径に使う検索範囲
         */
        double searchRange = lasToGeometryNet0Dialog.getSearchRange();


        for( int i = 0 ; i < dataSetDxf2.length ; i++ ){

            // These end points already include the elevation offset.
            Point3d point3dInit = dataSetDxf2[i].point3dInit;
            Point3d point3dTerm = dataSetDxf2[i].point3dTerm;
            String layerName = dataSetDxf2[i].segmentName;


			// One layer per segment, named after the segment, holding both lines and its circles.
			dxfData.addLayer( layerName , 7 , 0 );


            /*
             * 路面上の中心線
             */
            dxfData.addLine(
                point3dInit.x , point3dInit.y , point3dInit.z - elevationOffset ,
                point3dTerm.x , point3dTerm.y , point3dTerm.z - elevationOffset ,
                layerName
            );

            /*
             * カメラの高さの中心線
             */
            dxfData.addLine(
                point3dInit.x , point3dInit.y , point3dInit.z ,
                point3dTerm.x , point3dTerm.y , point3dTerm.z ,
                layerName
            );


            /*
             * 中心線に垂直な円
             */
            Segment3d segment3d = new Segment3d(
                point3dInit.x , point3dInit.y , point3dInit.z ,
                point3dTerm.x , point3dTerm.y , point3dTerm.z
            );

            // Eleven circles, from ratio 0.0 at the start to 1.0 at the end, with the search range
            // as radius. They show the cross-section of the space searched around the segment.
            for( int k = 0 ; k < COUNT_VERTICAL_CIRCLE_11 ; k++ ){

                double ratio = k * 0.1;
                /*
                 * 中心線に垂直な円、半径は検索範囲
                 */
                Polyline3d polyline3d = Circle3dUtil.createVerticalCircle3d(
                    segment3d ,
                    ratio ,
                    searchRange
                );

                dxfData.addPolyline( polyline3d, layerName );
            }
		}


        // No file is written when there is nothing to draw, for example when no rows exist.
        if( dxfData.hasEntity() ){
            dxfData.updateDataRect();

            ArrayList[][] dataSetDxf = null;

			// An unlicensed run writes the DXF in trial form.
			boolean trial = !hasLicense;
			LandReport landReport = appMediator.getLandReport();

            if( dxfData.writeToFile(
                file.getAbsolutePath() ,
                dataSetDxf ,
                trial ,
                landReport
            )){

                // The reported layer count is the number of rows.
                landReport.reportSave( file ,
                    "レイヤの数=" + dataSetDxf2.length );
            }
        }

    }

    /**
     * Adds to the check info, for each row, the surveyed line, the camera-height line and eleven
     * search circles. All of them carry the row's sequence number, so they show up as one group.
     */
    private void processCheckInfo(
        DataSetRow[] dataSetRow ,
        CheckInfo checkInfo
    ){

        double elevationOffset = lasToGeometryNet0Dialog.getElevationOffset();
        double searchRange = lasToGeometryNet0Dialog.getSearchRange();


        // Numbers start over at 1 for each call, and the row index plus one gives the number.
        consecutiveChecked = 0;

        for( int i = 0 ; i < dataSetRow.length ; i++ ){

			consecutiveChecked++;


            Polyline3d polyline3d = new Polyline3d( 2 );
            polyline3d.add(
                dataSetRow[i].point3dInit.x ,
                dataSetRow[i].point3dInit.y ,
                dataSetRow[i].point3dInit.z - elevationOffset
            );
            // The offset is subtracted here to go back to the surveyed line from the CSV.
            polyline3d.add(
                dataSetRow[i].point3dTerm.x ,
                dataSetRow[i].point3dTerm.y ,
                dataSetRow[i].point3dTerm.z - elevationOffset
            );

            Point3d basePoint = new Point3d(
                dataSetRow[i].point3dInit.x ,
                dataSetRow[i].point3dInit.y ,
                dataSetRow[i].point3dInit.z - elevationOffset
            );
            // Horizontal length of the segment, which is the same as the row's length2D.
            double length2D = polyline3d.getLength2D();

            String string2 = "名称=" + dataSetRow[i].segmentName + " " +
    			"水平距離=" + Fmt.fmt( length2D , 3 ) + "m" + " " +
    			"CSVで指定された線分";

            checkInfo.addInfo(
                consecutiveChecked , string2 ,
                polyline3d ,
                basePoint ,
                polyline3d );

            polyline3d = new Polyline3d( 2 );
            polyline3d.add(
                dataSetRow[i].point3dInit.x ,
                dataSetRow[i].point3dInit.y ,
                dataSetRow[i].point3dInit.z
            );
            polyline3d.add(
                dataSetRow[i].point3dTerm.x ,
                dataSetRow[i].point3dTerm.y ,
                dataSetRow[i].point3dTerm.z
            );

            basePoint = new Point3d(
                dataSetRow[i].point3dInit.x ,
                dataSetRow[i].point3dInit.y ,
                dataSetRow[i].point3dInit.z
            );
            // The camera-height line is the offset copy of the first line, so its horizontal
            // length is the same; its label adds the image width.
            length2D = polyline3d.getLength2D();

            string2 = "名称=" + dataSetRow[i].segmentName + " " +
    			"水平距離=" + Fmt.fmt( length2D , 3 ) + "m" + " " +
    			"断面数(画像の幅)=" + dataSetRow[i].countStation;

            checkInfo.addInfo(
                consecutiveChecked , string2 ,
                polyline3d ,
                basePoint ,
                polyline3d );


            /*
             * 線分の始点から終点までに並ぶ11個の円
             */

            Point3d point1 = dataSetRow[i].point3dInit;
            Point3d point2 = dataSetRow[i].point3dTerm;

            Segment3d segment3d = new Segment3d(
                point1.x ,
                point1.y ,
                point1.z ,
                point2.x ,
                point2.y ,
                point2.z
            );

            /*
             * 比率 0.0 から 1.0 までの円
             */
            for( int k = 0; k < COUNT_VERTICAL_CIRCLE_11; k++ ){

                double ratio = k * 0.1;
                Polyline3d polyline3d2 = Circle3dUtil.createVerticalCircle3d(
                    segment3d ,
                    ratio ,
                    searchRange
                );



                // The center of the circle's vertices serves as the circle's base point, so each
                // circle is listed at roughly its own center.
                BaryCenter baryCenter = new BaryCenter();
                baryCenter.addPolyline( polyline3d2 );

                Point3d baryCenterPoint3d = baryCenter.createPoint3d();

                // Labels count circles from 1, for example circle 3 of 11.
                string2 = "円 " + ( k + 1 ) + " / " + COUNT_VERTICAL_CIRCLE_11;

                checkInfo.addInfo(
                    consecutiveChecked , string2 ,
                    polyline3d2 ,
                    baryCenterPoint3d ,
                    polyline3d2 );
            }
        }
    }
}
