/*
 * Extracts straight-line stretches from a LAS point cloud and saves them as a reduced LAS file and
 * as DXF line segments. processDialog or processDialogForBatch prepares the dialog, and process00
 * runs process01, which drives process02 to resolve one input file or every .las file listed in a
 * folder, together with the matching output paths. For each input, process03 has LASReader call
 * processLasPoint once per point. That callback optionally converts coordinates to a plane
 * rectangular system and appends the point to arrayListLasPoint. process04 then finds runs of
 * consecutive points that lie along a segment, and processSaveDxf writes those segments. The point
 * list and the transform settings are shared instance state: process02 must set the settings
 * before reading starts, and the list is cleared after each file.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3d;
import ixdefen.geometry.Segment3dUtl;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * LASから直線部分を取り出すアクションクラス
 *
 */
public class LASGetPointOnSegment0Action extends  WelraTroAction implements LASContainer
{
    private static final long serialVersionUID = 1L;

   /**
    * メニュー名(定数)
    */
    private static final String MENU_NAME = "LASから直線部分を取り出す";

    /** LAS点の入った配列 */
    private ArrayList arrayListLasPoint;

    /** 平面直角座標系へ変換するフラグ */
    private boolean isTransformBlToXy = false;

    /** 平面直角座標系番号 */
    private int coordSystemNumber = 0;

    // ============================================================================
    // コンストラクタ
    // ============================================================================

    /**
     * コンストラクタ
     * @param hasLicense 有償版 = true
     * @param appMediator アプリ本体
     */
    public LASGetPointOnSegment0Action( boolean hasLicense, AppMediator appMediator ) {
        // Passes the fixed menu name to the base action along with the license flag and the
        // mediator.
        super( MENU_NAME, hasLicense, appMediator );
    }

    /**
     * ライセンスを確認する
     */
    private void processCheckLicense() {
        // ライセンスチェック
        if ( AppOpt.isLicenseOK() )  // フルバージョン
            this.hasLicense = true;
    }

    /** ダイアログクラス */
    private LASGetPointOnSegment0Dialog lasGetPointOnSegment0Dialog;

    /**
     * ダイアログ処理
     * @return 成功 = true
     */
    @Override
    public boolean processDialog() {

        // ライセンスチェック
        processCheckLicense();

        // processCheckLicense only ever sets the flag to true, so a license seen once stays set.
        // Without one, the user must accept that some data will be altered; otherwise the action
        // returns false before the dialog opens.
        if ( !hasLicense && !appMediator.showConfirmDialog( MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します" ) )
        	return false;

        // アプリ名
        String appName = Util.getClassName();

        // メインフレーム
        LandFrame landFrame = appMediator.getLandFrame();

        // ダイアログ
        if ( this.lasGetPointOnSegment0Dialog == null ) {
            // The dialog is built once and kept in a field, so later runs reuse it and its entered
            // values. Interactive runs pass no command file.
            this.lasGetPointOnSegment0Dialog = new LASGetPointOnSegment0Dialog( MENU_NAME, appName, null, this.appMediator );
            this.lasGetPointOnSegment0Dialog.initialize();
            this.lasGetPointOnSegment0Dialog.pack(); // ウィンドウ幅を最適化する
            this.lasGetPointOnSegment0Dialog.setLocationToCenter( landFrame );
        }
        else {
            // A reused dialog is only reinitialized, not repacked or recentred.
            this.lasGetPointOnSegment0Dialog.initialize();
        }

        // Only an OK close lets the caller continue. Any other close returns false, and nothing is
        // processed.
        this.lasGetPointOnSegment0Dialog.setVisible( true ); // ダイアログ表示

        // OK以外は何もしない
        if ( !this.lasGetPointOnSegment0Dialog.isOK() )
            return false;

        return true;
    }

    /**
     * バッチ用のダイアログ処理
     * @param cmdIniFile コマンドファイル
     * @param landReporter レポートア
     */
    public void processDialogForBatch( File cmdIniFile, Reportable landReporter ) {

        // ライセンスチェック
        processCheckLicense();

        // アプリ名
        String appName = Util.getClassName();

        // メインフレーム
        LandFrame landFrame = appMediator.getLandFrame();

        if ( this.lasGetPointOnSegment0Dialog == null ) {
            // Batch mode builds the dialog from the command file but never shows it. process02
            // later reads the same getters, so the command file's values drive processing just as
            // typed values would.
            this.lasGetPointOnSegment0Dialog = new LASGetPointOnSegment0Dialog( MENU_NAME, appName, cmdIniFile, this.appMediator );
            this.lasGetPointOnSegment0Dialog.initialize();
            this.lasGetPointOnSegment0Dialog.pack(); // ウィンドウ幅を最適化する
            this.lasGetPointOnSegment0Dialog.setLocationToCenter( landFrame );
        }
        else {
            // An existing dialog is first pointed at the new command file and then reinitialized,
            // so its getters return that file's values.
            this.lasGetPointOnSegment0Dialog.updateIni( true, cmdIniFile );
            this.lasGetPointOnSegment0Dialog.initialize();
        }

    }

    /**
     * ダイアログ設定の条件でLASを処理する
     * @return 成功 = true
     */
    @Override
    public boolean process00( CheckInfo firstCheckInfo, CheckInfo importCheckInfo, Rect3d importInnerRect ) {

        // The outcome of process01 is not checked. process00 returns true even when a warning
        // dialog stopped the run early.
        process01( firstCheckInfo, importCheckInfo, importInnerRect );

        return true;
    }

    /**
     * ダイアログ設定の条件でLASを処理する
     */
    public void process01( CheckInfo firstCheckInfo, CheckInfo importCheckInfo, Rect3d importInnerRect ) {

        // Unlicensed runs still proceed. The report only warns at level 4, and the writers below
        // receive the license flag to limit their output.
        if ( !this.hasLicense )
            landReport.report( 4, this.menuName + " - ライセンスが設定されていません" );

        try {
            process02( firstCheckInfo, importCheckInfo, importInnerRect );
        }
        finally {
            // Dropping the list here releases the loaded points even when process02 throws. Each
            // list is pre-sized for ten million entries.
            this.arrayListLasPoint = null;
        }

    }

    /**
     * ダイアログ設定の条件でLASを処理する
     */
    public void process02( CheckInfo firstCheckInfo, CheckInfo importCheckInfo, Rect3d importInnerRect ) {

        // 平面直角座標系へ変換するフラグ
        this.isTransformBlToXy = this.lasGetPointOnSegment0Dialog.isTransformBlToXy();

        // Both fields must be set before any file is read, because processLasPoint consults them
        // for every point during LASReader's callbacks. A system number of zero goes with the
        // transform being off.
        if ( this.isTransformBlToXy )
            // 平面直角座標系番号
            // ONの場合のみ値を持つ
            this.coordSystemNumber = this.lasGetPointOnSegment0Dialog.getCoordSystemNumber();
        else
            this.coordSystemNumber = 0;

        if ( this.isTransformBlToXy ) {
        	landReport.report( 3, "平面直角座標系への変換 = ON" );
            landReport.report( 3, "平面直角座標系番号 = " + this.coordSystemNumber );
        }
        else {
        	landReport.report( 3, "平面直角座標系への変換 = OFF" );
        }

        // 直線からLASのポイントまでの距離（メートル）
        double distanceFromSegment = this.lasGetPointOnSegment0Dialog.getDistanceFromSegment();
        landReport.report( 3, "直線からLASのポイントまでの距離（メートル） = " + distanceFromSegment );

        // ポイントとポイントの距離が、この値を超えると、直線部分ではないと判断する（メートル）
        double distanceFromPointToPoint = this.lasGetPointOnSegment0Dialog.getDistanseFromPointToPoint();
        landReport.report( 3, "LASのポイントと、次のLASポイントまでの最大距離（メートル） = " + distanceFromPointToPoint );

        // 直線の近くに、連続して位置するLASのポイントの最小数
        // 一直線になっているか？を判定する最小数
        int pointCountMin = this.lasGetPointOnSegment0Dialog.getPointCountMin();
        landReport.report( 3, "直線の近くに、連続して位置するLASのポイントの最小数） = " + pointCountMin );

        // In file mode, lasSaveFolder and dxfSaveFolder hold output file paths rather than
        // folders; process03 treats them as files in both modes.
        File lasFileOrFolder, lasSaveFolder, dxfSaveFolder;

        // ダイアログで入力したLASファイル、あるいはフォルダ
        if ( !this.lasGetPointOnSegment0Dialog.isFileOrFolderFile() ) { // フォルダ

        	// LAS入力フォルダ
        	String lasInputDirStr = this.lasGetPointOnSegment0Dialog.getOpenLas();
        	// Each validation failure shows a warning and returns without processing anything, so
        	// an unusable input folder stops the run before the first file.
        	if ( lasInputDirStr == null || lasInputDirStr.length() == 0 ) {
        		this.appMediator.showWarningDialog( "入力フォルダが指定されていません" );
        		return;
        	}

            lasFileOrFolder = new File( lasInputDirStr );
            if ( !lasFileOrFolder.exists() ) {
            	this.appMediator.showWarningDialog( "フォルダ[" + lasFileOrFolder + "]がありません" );
            	return;
            }
            if ( !lasFileOrFolder.isDirectory() ) {
            	this.appMediator.showWarningDialog( "フォルダ[" + lasFileOrFolder + "]はフォルダではありません" );
            	return;
            }

        	// An empty listing is treated the same as an absent folder.
        	File[] lasFiles = LASFileUtil.listupLasFiles( lasFileOrFolder, this.landReport );
        	if ( lasFiles == null || lasFiles.length == 0 ) {
        		this.appMediator.showWarningDialog( "フォルダ[" + lasFileOrFolder + "]に.lasファイルがありません" );
        		return;
        	}

    		landReport.report( 3, "入力フォルダ " + lasFileOrFolder.getAbsolutePath() );

        	// LAS保存フォルダを取得する
        	lasSaveFolder = null;
        	String lasSaveDirStr = this.lasGetPointOnSegment0Dialog.getSaveLas();
        	// An empty or null LAS output path is allowed: lasSaveFolder stays null, and process03
        	// skips writing LAS for every file. A non-empty path must already exist as a
        	// directory.
        	if ( lasSaveDirStr != null && lasSaveDirStr.length() > 0 ) {
        		lasSaveFolder = new File( lasSaveDirStr );
                if ( !lasSaveFolder.exists() ) {
                	this.appMediator.showWarningDialog( "フォルダ[" + lasSaveDirStr + "]がありません" );
                	return;
                }
                if ( !lasSaveFolder.isDirectory() ) {
                	this.appMediator.showWarningDialog( "フォルダ[" + lasSaveDirStr + "]はフォルダではありません" );
                	return;
                }
        		// Output files take the input's body name, e.g. input scan01.las is written as
        		// scan01.las here and as scan01.dxf in the DXF folder.
        		landReport.report( 3, "LAS出力フォルダ " + lasSaveFolder.getAbsolutePath() );
        	}

        	// DXF保存フォルダを取得する
        	dxfSaveFolder = null;
        	String dxfSaveDirStr = this.lasGetPointOnSegment0Dialog.getSaveDxf();
        	// The DXF output follows the same rule: null skips DXF output, while a named path that
        	// does not exist or is not a directory aborts the run.
        	if ( dxfSaveDirStr != null && dxfSaveDirStr.length() > 0 ) {
        		dxfSaveFolder = new File( dxfSaveDirStr );
                if ( !dxfSaveFolder.exists() ) {
                	this.appMediator.showWarningDialog( "フォルダ[" + dxfSaveDirStr + "]がありません" );
                	return;
                }
                if ( !dxfSaveFolder.isDirectory() ) {
                	this.appMediator.showWarningDialog( "フォルダ[" + dxfSaveDirStr + "]はフォルダではありません" );
                	return;
                }
        		landReport.report( 3, "DXF出力フォルダ " + dxfSaveFolder.getAbsolutePath() );
        	}

        	// .lasファイルの数だけループする
            for ( int i = 0; i < lasFiles.length; i++ ) {

            	// nofFile = 1 / ○○  を取得する
            	String nofFile = ( ( i + 1 )  +" / ") +lasFiles.length + " " + lasFiles[ i ].getName() + " ";

            	// .lasファイルのファイル本体の名前を取得する
            	String bodyName = StringUtil.getBodyName( lasFiles[i].getName() );

            	// .lasの保存ファイル
            	File lasSaveFile = null; if ( lasSaveFolder != null )
            		lasSaveFile = new File( lasSaveFolder, bodyName + ".las" );

            	// .dxfの保存ファイル
            	File dxfSaveFile = null; if ( dxfSaveFolder != null )
            		dxfSaveFile = new File( dxfSaveFolder, bodyName + ".dxf" );

            	// ダイアログ設定の条件でLAS点を処理する
				process03( nofFile, lasFiles[i], lasSaveFile, dxfSaveFile, firstCheckInfo );

				// Requesting garbage collection between files helps release the previous file's
				// points before process03 makes the next large allocation.
				System.gc();

        		// Cancellation is checked after each file, so the current file's process03 returns
        		// first and the loop then stops before the next file.
        		if ( this.measureCanceled ) return;

            }

        	// フォルダ -> フォルダの処理を終了する
        	return;
        }

        // ファイル -> ファイル

    	// LAS入力ファイルを取得する
    	String lasInputFileStr = this.lasGetPointOnSegment0Dialog.getOpenLas();
    	// File mode checks only that the input path exists, not that it is a regular file or ends
    	// in .las.
    	if ( lasInputFileStr == null || lasInputFileStr.length() == 0 ) {
        	this.appMediator.showWarningDialog( "入力ファイルが指定されていません" );
        	return;
    	}

        lasFileOrFolder = new File( lasInputFileStr );
        if ( !lasFileOrFolder.exists() ) {
        	this.appMediator.showWarningDialog( lasFileOrFolder.getAbsolutePath() + "がありません" );
        	return;
        }

    	// LAS保存ファイルを取得する
    	lasSaveFolder = null;
    	String lasSaveFileStr = this.lasGetPointOnSegment0Dialog.getSaveLas();
    	if ( lasSaveFileStr != null && lasSaveFileStr.length() > 0 ) {
    		// An output path without the expected extension gets it appended, e.g. out becomes
    		// out.las and lines becomes lines.dxf. The parent folder is not checked here.
    		if ( !StringUtil.isSameExtension( lasSaveFileStr, "las" ) )
    			lasSaveFileStr = lasSaveFileStr + ".las";
    		lasSaveFolder =  new File( lasSaveFileStr );
    	}

    	// DXF保存ファイルを取得する
    	dxfSaveFolder = null;
    	String dxfSaveFileStr = this.lasGetPointOnSegment0Dialog.getSaveDxf();
    	if ( dxfSaveFileStr != null && dxfSaveFileStr.length() > 0 ) {
    		if ( !StringUtil.isSameExtension( dxfSaveFileStr, "dxf" ) )
    			dxfSaveFileStr = dxfSaveFileStr + ".dxf";
    		dxfSaveFolder =  new File( dxfSaveFileStr );
    	}

    	// nofFile ○○  を取得する
    	String nofFile = lasFileOrFolder.getName() + " ";

    	// ダイアログ設定の条件でLAS点を処理する
		process03( nofFile, lasFileOrFolder, lasSaveFolder, dxfSaveFolder, firstCheckInfo );

    }

    /**
     * ダイアログ設定の条件でLAS点を処理する
     * @param nofFile .lasファイルの連番
     * @param lasFile .lasファイル
     * @param lasSaveFolder .lasの保存ファイル
     * @param dxfSaveFolder .dxfの保存ファイル
     * @param importCheckInfo
     */
    private void process03( String nofFile, File lasFile, File lasSaveFolder, File dxfSaveFolder, CheckInfo importCheckInfo ) {

        // A new list is created for each file and filled by processLasPoint through the reader's
        // callbacks. The large initial capacity avoids repeated regrowth for big clouds.
        this.arrayListLasPoint = new ArrayList( 10000000 );

        try {
            // The progress label combines the file counter prefix with the current phase.
            this.measureString0 = nofFile + "リード";

            LASReader lasReader = new LASReader();

            LandFrame landFrame = appMediator.getLandFrame();

            // Passing this as the LASContainer makes the reader call processLasPoint for each
            // point, so arrayListLasPoint is filled before this call returns. Points rejected by
            // the coordinate transform are never added.
            lasReader.readLasFile( lasFile, this, this.landReport, false, landFrame );

            // A file with no accepted points is reported at level 4 and skipped; the finally block
            // still clears the list.
            if ( arrayListLasPoint.isEmpty() ) {
            	this.landReport.report( 4, lasFile.getAbsolutePath() + " ポイントがありません" );
            	return;
            }

        	// 配列に変換
            Object[] objects = arrayListLasPoint.toArray();
            // The raw list is copied into a typed array in read order. process04 indexes by
            // position and relies on that order to find consecutive runs.
            LASPoint[] lasPoint0 = new LASPoint[ objects.length ];
            System.arraycopy( objects, 0, lasPoint0, 0, objects.length );

    		// スクロール
    		this.appMediator.showReportLastRow();

    		if ( this.measureCanceled ) return;

            // 直線上のポイントを求める
            // 直線を出力するために、２つのポイントを集める配列
            ArrayList arrayListSegment = new ArrayList();
            // process04 returns the selected points, or null when none qualified or the run was
            // cancelled. It also fills arrayListSegment with one Segment3d per run.
            LASPoint[] lasPoint1 = process04( lasPoint0, arrayListSegment );

    		if ( this.measureCanceled ) return;

            // LAS output needs both a non-null selection and an output path; otherwise only DXF
            // output is considered.
            if ( lasPoint1 != null && lasSaveFolder != null ) {

            	// LASヘッダーを取得する
            	LASHeader lasHeader = lasReader.getLasHeader();

        		// LAS生成プログラム
        		byte[] generationSoftware0 = null;
        		// 現在の生成プログラムを取得するか？
        		if ( this.lasGetPointOnSegment0Dialog.isGenerationSoftwareOpen() ) {
        			// ライセンスの有り無しに関わらず取得する
        			generationSoftware0 = lasHeader.getGenerationSoftware0();
        		}

        		// 可変部分の書き込みを行う
        		long offsetToPointData = 0;
        		// The source header's VLR count and its variable-length record bytes are handed to
        		// the writer as read, so the output carries the input's VLRs.
        		byte[] extra00 = null;
        		// 初期値コピー
            	// (1) VLRの数
        		offsetToPointData = lasHeader.getNumberOfVariableLengthRecords();
                // （2）可変部全体の出力
            	extra00 = lasHeader.getVariableLengthRecord();

        		// The output keeps the input's point data format ID.
        		int outputPointDataFormatID1 = lasHeader.getPointDataFormatID1();

            	this.measureString0 = "保存 " + lasSaveFolder.getAbsolutePath();

                // The writer receives the license flag so unlicensed saves can be limited. It
                // returns the number of points written, and only a positive count is reported as a
                // save.
                int nofReturn = new LASWriter().saveLasFile1( lasHeader,
                		lasPoint1, generationSoftware0,
                		offsetToPointData, outputPointDataFormatID1, extra00, lasSaveFolder, this.hasLicense, this );

                if ( nofReturn > 0 )
                	this.landReport.reportSave( lasSaveFolder, "点数=" + Fmt.insertComma( nofReturn ) );

                this.appMediator.showReportLastRow();

            }

    		if ( this.measureCanceled ) return;


            // DXF output is skipped when no run was found or no DXF path was given.
            if ( arrayListSegment.isEmpty() || dxfSaveFolder == null ) {
            	return;
            }

            // 配列に変換する
            Segment3d[] segment3dArray = Segment3dUtl.systemArraycopy( arrayListSegment );

            // DXF出力する
            processSaveDxf( segment3dArray, dxfSaveFolder );

        }
        finally {
          // Clearing here as well as in process01 releases each file's points before the next file
          // in folder mode is read.
          this.arrayListLasPoint = null;
        }

    }

    /**
     * 直線上のポイントを求める
     * @param lasPoint0
     * @param arrayListSegment
     * @return 直線上のポイントの配列
     */
    private LASPoint[] process04( LASPoint[] lasPoint0, ArrayList arrayListSegment ) {

        // 平方で距離による処理を行う
    	double distanceFromSegment1 = this.lasGetPointOnSegment0Dialog.getDistanceFromSegment();
    	// Thresholds are squared once, so every distance test below compares squared lengths
    	// without square roots; e.g. a 0.05 m tolerance becomes 0.0025.
    	double distanceFromSegment2 = distanceFromSegment1 * distanceFromSegment1; // 平方

    	double distanceFromPointToPoint1 = this.lasGetPointOnSegment0Dialog.getDistanseFromPointToPoint();
    	double distanceFromPointToPoint2 = distanceFromPointToPoint1 * distanceFromPointToPoint1; // 平方

    	// A run needs at least pointCountMin consecutive points, counting both ends.
    	int pointCountMin = this.lasGetPointOnSegment0Dialog.getPointCountMin();

    	// 直線上のポイントを集めるArrayList
        ArrayList arrayListLasPoijnt = new ArrayList( lasPoint0.length );

        // ハッシュテーブルは配列ではなく、探しやすい風呂敷のようなもの
    	// 重なるPointを削除する
        HashSet hashSet = new HashSet( lasPoint0.length );

        // measureCountAll and measureCountCurrent publish progress over the outer loop.
        this.measureCountAll = lasPoint0.length;

        // 一つのポイントからn個目のポイントで一直線が交差するか？を判定する
        for ( int i0 = 0; i0 < lasPoint0.length; i0++ ) {

            // ループ番号
            this.measureCountCurrent = i0;

            // 父ループ
            this.measureString1 = i0 + " / " + Fmt.insertComma( lasPoint0.length );

            // 一つ目のLASポイント
            LASPoint lasPoint1 = lasPoint0[ i0 ];

            // 最終的にこのiループで探したポイントを確定する
            int endIndex = -1;

            // 子ループ
            for ( int i2 = i0 + pointCountMin - 1; i2 < lasPoint0.length && i2 < lasPoint0.length; i2++ ) {

                // 最後のLASポイント
            	LASPoint lasPoint2 = lasPoint0[ i2 ];

            	// 直前のポイント（開始ポイントから順に更新する）
            	double xx0 = lasPoint1.x;
                // xx0, yy0 and zz0 start at the run start and follow each accepted intermediate
                // point, so the spacing test always measures the step from the previous point in
                // read order.
                double yy0 = lasPoint1.y;
                double zz0 = lasPoint1.z;

                // 直線かどうかをフラグで判定する
                // 全てのポイントが直線に接近しなければならないのでフラグで判定する
                boolean isKousa = true;

                // 確認する
                // 二つのポイントと、注目ポイントの間に直線部分があるか確認する
                for ( int i1 = i0 + 1; i1 < i2; i1++ )
                {
                    // まずこのポイントが、LASポイントの配列の中に含まれているのか
                    // それを確認する
                    if ( lasPoint0.length <= i1 ) {
                    	isKousa = false; // 直線ではない
                        break;
                    }

                    // For a candidate end i2, every point strictly between i0 and i2 is checked
                    // against three rules, and the first failure marks the candidate as not
                    // straight.
                    LASPoint tmpLasPoint0 = lasPoint0[ i1 ];

                    // Spacing rule: the squared step from the previous point must not exceed the
                    // squared maximum spacing.
                    double dX2 = ( tmpLasPoint0.x - xx0) * ( tmpLasPoint0.x - xx0);
                    double dY2 = ( tmpLasPoint0.y - yy0) * ( tmpLasPoint0.y - yy0);
                    double dZ2 = ( tmpLasPoint0.z - zz0) * ( tmpLasPoint0.z - zz0);

                    // 二つのポイントの距離が離れすぎていないか？を判定する
                    if ( ( dX2 + dY2 + dZ2 ) > distanceFromPointToPoint2 ) {
                    	isKousa = false; // 直線と判定していいか
                        break;
                    }

                	// 二つのポイントの距離が離れすぎていないので、ポイントを更新する
                    xx0 = tmpLasPoint0.x;
                    yy0 = tmpLasPoint0.y;
                    zz0 = tmpLasPoint0.z;

                    // 直線から、どのぐらい離れているか、距離を測る
                    if ( !Geom3d.getFootSegment( tmpLasPoint0.x, tmpLasPoint0.y, tmpLasPoint0.z, lasPoint1.x, lasPoint1.y, lasPoint1.z, lasPoint2.x, lasPoint2.y, lasPoint2.z ) ) {
                    	// getFootSegment projects the point onto the segment from the run start to
                    	// the candidate end; a false return rejects the candidate.
                    	isKousa = false; // 垂線の足が求まらないので、直線ではない
                        break;
                    }

                	// 交点が直線上に無い位置に存在しないことを要求する
                    if ( Geom3d.parameterS <= 0 || 1 <= Geom3d.parameterS ) {
                    	// parameterS must lie strictly inside 0 and 1, so a point whose foot falls
                    	// on or beyond either end of the segment breaks the run.
                    	isKousa = false; // 直線には無い交点なので、直線ではない
                        break;
                    }

                    // The foot of the perpendicular is read from Geom3d's static fields set by the
                    // getFootSegment call above, so no other Geom3d call may come between them.
                    double xx00 = Geom3d.intersectionX;
                    double yy00 = Geom3d.intersectionY;
                    double zz00 = Geom3d.intersectionZ;

                    double distX = tmpLasPoint0.x - xx00;
                    double distY = tmpLasPoint0.y - yy00;
                    double distZ = tmpLasPoint0.z - zz00;

                    // This is the squared perpendicular distance from the point to its foot; e.g.
                    // an offset of 0.03 m gives 0.0009, which passes a 0.05 m tolerance of 0.0025.
                    double dist2 = distX * distX + distY * distY + distZ * distZ;

                    // 直線からの距離が離れすぎていないか？を判定する
                    if ( dist2 <= distanceFromSegment2 )  {
                    	// 直線に接近しているので継続する
                    }
                    else {
                    	isKousa = false; // 点が許容された距離より離れているので、直線か？は信ぴょう性なし
                        break;           // 子ループを終わる
                    }

                } // 子ループ

                // 直線部分か？
                if ( isKousa ) {

                    // 二つのポイントの距離が離れすぎていないか？を判定する
                    double dX2 = ( lasPoint0[ i2 ].x - xx0 ) * ( lasPoint0[ i2 ].x - xx0 );
                    // The final gap, from the last intermediate point (or from the start when
                    // there are none) to the candidate end, gets the same spacing rule.
                    double dY2 = ( lasPoint0[ i2 ].y - yy0 ) * ( lasPoint0[ i2 ].y - yy0 );
                    double dZ2 = ( lasPoint0[ i2 ].z - zz0 ) * ( lasPoint0[ i2 ].z - zz0 );

                    // 二つのポイントの距離が離れすぎていないか？を判定する
                    if ( ( dX2 + dY2 + dZ2 ) > distanceFromPointToPoint2 ) {
                    	isKousa = false;
                    }

                }

                // A passing candidate extends the run, and the next larger i2 is tried; the first
                // failure ends the search, so endIndex is the longest run found. Example with
                // pointCountMin 3 and i0 10: i2 starts at 12, and if 12 and 13 pass but 14 fails,
                // endIndex is 13.
                if ( isKousa ) {
                	// 子ループの判定で、直線か？の確認が、OKだったので保存する
                    endIndex = i2;
                        }
                        else {
                    // このループでは見つからなかったでの離脱する
                    break;
                }

            } // 子ループ

            // i0から始まる一直線の部分が見つかった場合
            if ( endIndex > i0 ) {

                // count includes both ends; in the example it is 13 - 10 + 1 = 4 points.
                int count = endIndex - i0 + 1;

            	// Chk.wrt writes diagnostic text when count falls below pointCountMin.
            	if ( count < pointCountMin )
            		Chk.wrt( "LASGetPointOnSegment0Action::process04 countTmp = " + count );

                // 直線の判定が通過したポイントを配列に集める
                for ( int i = i0; i <= endIndex; i++) {
                	// Consecutive runs share a point. lasPoint0[endIndex] comes back as the next
                	// run's start, and hashSet keeps that same object from being collected twice.
                	if ( !hashSet.contains( lasPoint0[ i ] ) ) {
                        hashSet.add( lasPoint0[ i ] );
                        arrayListLasPoijnt.add( lasPoint0[ i ] );
					}
                }

                // Each run becomes one segment from its first to its last point for DXF output.
                // After i0 is set to endIndex - 1 below, the loop increment makes the next search
                // start at this run's last point, 13 in the example.
                Segment3d segment3d = new Segment3d( lasPoint0[ i0 ].x, lasPoint0[ i0 ].y, lasPoint0[ i0 ].z, lasPoint0[ endIndex ].x, lasPoint0[ endIndex ].y, lasPoint0[ endIndex ].z );

                // DXFに出力する直線の配列
                arrayListSegment.add( segment3d );

                // 次に、先頭ポイントのiを、直線処理を終わったLASポイントに移動する
                i0 = endIndex - 1;
            }


    		// Cancellation is checked once per start index and returns null; process03 then stops
    		// at its own cancel check.
    		if ( this.measureCanceled ) return null;

        } // 父ループ


        // When no run was found, null is returned, so process03 writes no LAS file.
        if ( arrayListLasPoijnt.size() == 0 ) {
        	Chk.wrt( "LASGetPointOnSegment0Action::process04 lasPoijnt1 size is zero" );
        	return null;
        }

        Chk.wrt( "LASGetPointOnSegment0Action::process04 lasPoijnt1 " + Fmt.insertComma( arrayListLasPoijnt.size() ) );

        // The collected points keep read order, with each point shared between runs stored once.
        LASPoint[] lasPoint1 = LASPointUtil.systemArraycopy( arrayListLasPoijnt );

        return lasPoint1;
    }

    /**
     * DXF出力する
     * @param segment3dArray
     * @param dxfSaveFolder
     */
    private void processSaveDxf( Segment3d[] segment3dArray, File dxfSaveFolder ) {

        // Returns without writing when there are no segments or no target path.
        if ( segment3dArray == null || segment3dArray.length == 0 ) {
            return;
        }

        if ( dxfSaveFolder == null )
        	return;

        // 直線図形の範囲を求める
        Rect3d segment3dRect = new Rect3d();

        // The bounding box grows over every segment and sets the extent passed to DXFData.
        for ( int i = 0; i < segment3dArray.length; i++) {
        	segment3dRect.expand( segment3dArray[ i ] );
        }

        // DXF
        // DXFファイルの保存
    	DXFData dxfData = new DXFData( segment3dRect, dxfSaveFolder.getName(), dxfSaveFolder.getAbsolutePath() );

        // Every segment goes on layer "0" with its full 3D end points.
        for ( int i = 0; i < segment3dArray.length; i++) {
        	dxfData.addLine( segment3dArray[ i ].initX, segment3dArray[ i ].initY, segment3dArray[ i ].initZ,
        			segment3dArray[ i ].termX, segment3dArray[ i ].termY, segment3dArray[ i ].termZ, "0" );
        }

        // データの範囲を計算する
        dxfData.updateDataRect();

        // No per-layer data is supplied to the writer.
        ArrayList[][] layerData = null;

        // Unlicensed runs ask the DXF writer to limit the exported data.
        boolean isLimitExport = !this.hasLicense;

        LandReport landReport = appMediator.getLandReport();

        // DXFファイルの保存
    	boolean isSave = dxfData.writeToFile( dxfSaveFolder.getAbsolutePath(), layerData, isLimitExport, landReport );

        // Only a successful write is reported, together with the number of lines.
        if ( isSave )
        	landReport.reportSave( dxfSaveFolder, "ラインの数=" + Fmt.insertComma( segment3dArray.length ) );

    }


    /**
     * LASポイントの処理（コールバック）
     */
    @Override
    public void processLasPoint( LASHeader lasHeader, double xx, double yy, double zz,
    		int intensity,
    		byte return_number,
    		byte number_of_returns_of_given_pulse,
    		byte scan_direction_flag,
    		byte edge_of_flight_line,
    		byte classification,
    		short scan_angle_rank,
    		int user_data,
    		double gps_time,
    		int red, int green, int blue, int nir, byte[] extra3 ) {

        // Called by LASReader once per point during readLasFile. With the transform on, xx and yy
        // go to BL2XY as degrees for the chosen system number, and the converted values are read
        // back from BL2XY's static coordinate fields.
        if ( this.isTransformBlToXy ) {
        	if ( !BL2XY.calcXYDegree( xx, yy, this.coordSystemNumber ) ) {
        		// A point that fails conversion is logged and dropped, so the list can be shorter
        		// than the file's point count.
        		ErrorLog.println( "LASGetPointOnSegment0Action::processLasPoint fail coordSystemNumber=" + this.coordSystemNumber + " xx=" + xx + " yy=" + yy );
        		return;
        	}
        	xx = BL2XY.coordinateX;
        	yy = BL2XY.coordinateY;
        }

        // All other attributes are stored as read, together with the header reference.
        LASPoint lasPoint = new LASPoint( lasHeader, xx, yy, zz,
        		intensity,
        		return_number,
        		number_of_returns_of_given_pulse,
        		scan_direction_flag,
        		edge_of_flight_line,
        		classification,
        		scan_angle_rank,
        		user_data,
        		gps_time,
        		red, green, blue, nir, extra3 );

        // Points are appended in read order, which process04 relies on when it treats neighbours
        // in the file as neighbours along a line.
        this.arrayListLasPoint.add( lasPoint );
    }


}
