/*
 * Splits each LAS point cloud into kept points and other points. It sweeps narrow strips across
 * the cloud's extent and, in each strip, keeps the points on the upper or lower side of the convex
 * hull of the vertical section. processDialog or processDialogForBatch must run first, because
 * every later step reads its settings from the dialog they create. process00 then passes down
 * through process01 to process03, which resolves the input and output files and calls process04
 * once per LAS file. process04 gives every point a DataSet with one flag per section direction,
 * and process05 and process06 set those flags strip by strip. process04 then writes flagged points
 * to the target file and unflagged points to the others file.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.ConvexPolygon;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetNode;
import ixdefen.net.NetWork;
import ixdefen.net.NetWorkUtil;
import ixdefen.swing.DialogSave;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * LASデータを凸包でフィルタリングする
 */
public class LASFilteringNoise3Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;		// Serializable

	//　処理項目の名前なので、処理名と同じにする
	private static final String MENU_NAME = "LASをフィルタリング(凸包)";

	/**
	 * 凸包でフィルタリングを行う点数の閾値
	 * この値より少ない場合、その断面は処理しない。
	 */
	private static final int THRESHOLD_FOR_CONVEX＿FULL = 10;


	/** 仮の点標高 */
	private static final double ELEVATION_LAS = 0.0;
	/** 仮の凸包標高 */
	private static final double ELEVATION_CONVEX	= 1.0;

	/**
	 * LASをフィルタリング(凸包)ダイアログ
	 */
	private LASFilteringNoise3Dialog		lasFilteringNoise3Dialog;


	/**
	 * コンストラクタ
	 * @param isBatch バッチ処理フラグ
	 * @param AppMed 調整役
	 */
	public LASFilteringNoise3Action( boolean isBatch, AppMediator AppMed ) {
		super( MENU_NAME, isBatch, AppMed );
	}

	/**
	 * 「実行」においてライセンスチェック
	 */
	private void processCheckLicense() {
		// This only ever sets hasLicense to true; when the check fails, the flag keeps whatever
		// value it already had.
		if ( AppOpt.isLicenseOK() ) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {

		processCheckLicense();
		if ( ! hasLicense ) {

            // Without a license the user must agree to go on with partly altered output; declining
            // cancels the run before the dialog is built.
            if ( ! appMediator.showConfirmDialog( MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します" ) ) {

                return false;
            }

        }

		String classFrameName = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		//　処理画面の初期化
		if ( lasFilteringNoise3Dialog == null ) {

			// The dialog is built once and kept in the field, so later runs reuse it and only call
			// initialize again to reset it before it is shown.
			lasFilteringNoise3Dialog = new LASFilteringNoise3Dialog( MENU_NAME, classFrameName, null, appMediator );

			//　主にGUI表示演算
			lasFilteringNoise3Dialog.initialize();

			lasFilteringNoise3Dialog.pack();

			lasFilteringNoise3Dialog.setLocationToCenter( landFrame );

		}
		else {

			//　再表示前に初期化
			lasFilteringNoise3Dialog.initialize();

		}

		//　ダイアログを表示
        lasFilteringNoise3Dialog.setVisible( true );

        //	否の場合
        if ( ! lasFilteringNoise3Dialog.isOK() ) {

            // When the dialog is not confirmed as OK, false tells the caller to skip the run.
            return false;
        }

        return true;

	}

	/**
	 * バッチ処理用にダイアログを準備する
	 *
	 * @param iniFile 対象ファイル
	 * @param landReport1 レポート
	 */
	public void processDialogForBatch( File iniFile, Reportable landReport1 ) {

		// Batch mode checks the license but asks no question and never shows the dialog; the
		// dialog is given iniFile instead.
		processCheckLicense();

		String classFrameName = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		if ( lasFilteringNoise3Dialog == null ) {

			lasFilteringNoise3Dialog = new LASFilteringNoise3Dialog( MENU_NAME, classFrameName, iniFile, appMediator );

			lasFilteringNoise3Dialog.initialize();

			lasFilteringNoise3Dialog.pack();

			lasFilteringNoise3Dialog.setLocationToCenter( landFrame );

		}
		else {

			//　既存ウィンドウが存在する場合にも初期設定
			lasFilteringNoise3Dialog.updateIni(true, iniFile);

			// An existing dialog is first pointed at the new iniFile through updateIni and only
			// then reinitialized, the same reset the interactive path does.
			lasFilteringNoise3Dialog.initialize();
	}

	}

	/**
	 * メインループ（実行の開始地点）
	 *
	 * @param listInOut チェック結果
	 * @param listInOut1 確認結果
	 * @param rect3dInOut 範囲
	 */
	@Override
	public boolean process00( CheckInfo listInOut, CheckInfo listInOut1, Rect3d rect3dInOut ) {

		// Problems are reported through landReport rather than through the return value, so this
		// always returns true.
		process01( listInOut, listInOut1, rect3dInOut );

		return true;
	}

	/**
	 * process00の次
	 *
	 * @param listInOut チェック結果
	 * @param listInOut1 確認結果
	 * @param rect3dInOut 範囲
	 */
	private void process01( CheckInfo listInOut, CheckInfo listInOut1, Rect3d rect3dInOut ) {

		//　ライセンス
		if ( ! hasLicense ) {
			// A missing license is only reported and processing still goes on; hasLicense is later
			// passed to the writer for every saved file.
			landReport.report( 4, menuName + " - ライセンスが設定されていません" );
		}

		process02( listInOut, listInOut1, rect3dInOut );

	}

	/**
	 * 設定内容を報告
	 *
	 * @param listInOut
	 * @param listInOut1
	 * @param rect3dInOut
	 */
	private void process02( CheckInfo listInOut, CheckInfo listInOut1, Rect3d rect3dInOut ) {

		//　数値表層モデル、数値地形モデル
		boolean	elevationMin = lasFilteringNoise3Dialog.isElevationMin();
		boolean	elevationMax = lasFilteringNoise3Dialog.isElevationMax();

		// The settings are logged before any file is read, so the report shows which hull side and
		// which strip directions were used.
		landReport.report( 3, "数値表層モデル、DSM(Digital Surface Model) = " + elevationMax );

		landReport.report( 3, "数値地形モデル、DTM(Digital Terrain Model) = " + elevationMin );

		//　サンプリングするサイズ
		double samplingSize = lasFilteringNoise3Dialog.getSamplingSize();
		landReport.report( 3, "サンプリングのサイズ(メートル) = " + samplingSize );

		//　仮想断面の方向
		boolean	sectionEastWest = lasFilteringNoise3Dialog.isSectionEastWest();
		boolean	sectionSouthNorth = lasFilteringNoise3Dialog.isSectionSouthNorth();
		landReport.report( 3, "仮想断面の方向 東西 = " + sectionEastWest );
		landReport.report( 3, "仮想断面の方向 南北 = " + sectionSouthNorth );

		process03( listInOut, listInOut1, rect3dInOut );

	}

	/**
	 * 入力と保存先を決めて、ファイルごとに処理
	 *
	 * @param listInOut
	 * @param listInOut1
	 * @param rect3dInOut
	 */
	private void process03( CheckInfo listInOut, CheckInfo listInOut1, Rect3d rect3dInOut ) {

		File[] filesLas = null;

		//　複数ファイル対応
		String openLas =	lasFilteringNoise3Dialog.getOpenLas();

		//	入力ファイルの指定がない場合
		if ( ( openLas == null ) || ( openLas.length() == 0) ) {

			landReport.report( 4, "入力のLASが指定されていません" );

			return;
		}

		// When isFileOrFolderFile is false, openLas is treated as a folder, and each LAS file
		// listed in it is processed with the same settings.
		if ( ! lasFilteringNoise3Dialog.isFileOrFolderFile() ) {

			File faData = new File( openLas );

			//　フォルダ内のLASファイルの一覧
			filesLas = LASFileFilter.listLasFiles( faData, landReport );
			if ( filesLas == null ) {

				return;
			}

			landReport.report( 3, "入力フォルダ = " + faData.getAbsolutePath() );


			File folderLasTarget = null;

			String saveLasTarget = lasFilteringNoise3Dialog.getSaveLasTarget();

			if ( ( saveLasTarget != null ) && ( saveLasTarget.length() > 0) ) {

				folderLasTarget = new File( saveLasTarget );

				// An output folder that is named but does not exist stops the whole run before any
				// file is read; an unnamed folder only leaves that category unwritten.
				if ( ! folderLasTarget.exists() ) {

					landReport.report( 4, folderLasTarget.getAbsolutePath() + " フォルダがありません" );

					return;
				}

				landReport.report( 3, "LASの出力フォルダ = " + folderLasTarget.getAbsolutePath() );
			}


			File folderLasOthers = null;

			String saveLasOthers = lasFilteringNoise3Dialog.getSaveLasOthers();

			if ( ( saveLasOthers != null ) && ( saveLasOthers.length() > 0) ) {

				folderLasOthers = new File( saveLasOthers );

				if ( ! folderLasOthers.exists() ) {

					landReport.report( 4, folderLasOthers.getAbsolutePath() + " フォルダがありません" );

					return;
				}

				landReport.report( 3, "LASの出力フォルダ = " + folderLasOthers.getAbsolutePath() );
			}

			for ( int ii = 0; ii < filesLas.length; ii++ ) {

				// measureString0 holds the progress text, here the file's index, the file count
				// and the file name.
				measureString0 = ( ii + 1 ) + " / " + filesLas.length + " " + filesLas[ ii ].getName();

				//	保存先
				File fileLasTarget = null;

				//	保存先が存在する場合
				if ( folderLasTarget != null ) {

					// Each output keeps the input file's name inside its folder, so the target and
					// others files for one input share that name.
					fileLasTarget = new File( folderLasTarget, filesLas[ ii ].getName() );
				}


				//	その他　保存先
				File fileLasOthers = null;

				//	保存先が存在する場合
				if ( folderLasOthers != null ) {

					fileLasOthers = new File( folderLasOthers, filesLas[ ii ].getName() );
				}

				process04( filesLas[ ii ], fileLasTarget, fileLasOthers, listInOut, listInOut1, rect3dInOut );

			}

			return;
		}

		// In single-file mode, openLas must name an existing regular file.
		File faData = new File( openLas );

		if ( ! faData.exists() ) {

			landReport.report( 4, openLas + " ファイルがありません" );

			return;
		}

		if ( ! faData.isFile() ) {

			landReport.report( 4, openLas + " ファイルではありません" );

			return;
		}


		//	保存先
		File fileLasTarget = null;

		String saveLasTarget = lasFilteringNoise3Dialog.getSaveLasTarget();

		//	保存先が指定されている場合
		if ( ( saveLasTarget != null ) && ( saveLasTarget.length() > 0) ) {

			// processSaveIsFolder derives the output name from the input path and the chosen
			// destination; ".las" is appended when that name does not already have the las
			// extension.
			String fileNameLasTarget = DialogSave.processSaveIsFolder( openLas, saveLasTarget );
			if ( ! StringUtil.isSameExtension( fileNameLasTarget, "las" ) ) {

				fileNameLasTarget += ".las";
			}
			fileLasTarget = new File( fileNameLasTarget );
		}


		//	その他　保存先
		File fileLasOthers = null;

		String saveLasOthers = lasFilteringNoise3Dialog.getSaveLasOthers();

		//	保存先が指定されている場合
		if ( ( saveLasOthers != null ) && ( saveLasOthers.length() > 0) ) {

			String fileNameLasOthers = DialogSave.processSaveIsFolder( openLas, saveLasOthers );

			if ( ! StringUtil.isSameExtension( fileNameLasOthers, "las" ) ) {

				fileNameLasOthers += ".las";
			}

			fileLasOthers = new File( fileNameLasOthers );
		}

		//　アプリ間のメッセージ
		measureString0 = faData.getName();

		process04( faData, fileLasTarget, fileLasOthers, listInOut, listInOut1, rect3dInOut );

	}

	/**
	 * LASから線断面などで網羅し、点を抽出
	 *
	 * @param faLas 入力LAS
	 * @param fileLasTarget 抽出した点の保存先
	 * @param fileLasOthers その他の点の保存先
	 * @param listInOut
	 * @param listInOut1
	 * @param rect3dInOut
	 */
	private void process04( File faLas, File fileLasTarget, File fileLasOthers, CheckInfo listInOut, CheckInfo listInOut1, Rect3d rect3dInOut ) {

		//　LASファイルの読み込み
		LASData lasData = LASReaderUtil.readLasFile( faLas, null, landReport, false, appMediator.getLandFrame() );
		// A failed read only writes a check message and skips this file; in folder mode the
		// remaining files are still processed.
		if ( lasData == null ) {

			Chk.wrt( "LASFilteringNoise3Action::process04 for " + faLas.getAbsolutePath() );
			return;
		}

		// LAS点群データ
		LASPoint[] lasPoint0 = lasData.getLasPoint();
		if ( lasPoint0 == null ) {

			ErrorLog.println( "LASFilteringNoise3Action::process04 lasPoint0 is null" );
			return;
		}

		//　範囲
		Rect3d rect3dLas = lasData.getRect3d();
		if ( rect3dLas == null ) {

			ErrorLog.println( "LASFilteringNoise3Action::process04 rect3dLas is null" );
			return;
		}

		// The file's extent is recorded in listInOut as a box before any strip is run.
		Polyline3d polyLas0 = rect3dLas.createPolyline3dBox1();
		Point3d pointPl3dLas0 = rect3dLas.createPoint3d();

		consecutiveChecked++;
		listInOut.addInfo( consecutiveChecked, "LASの範囲 " + faLas.getName(), polyLas0, pointPl3dLas0, polyLas0 );

		//　サンプリングするサイズ
		double samplingSize = lasFilteringNoise3Dialog.getSamplingSize();
		double samplingSizeHalf = samplingSize / 2.0;

		// The strip grid is laid out on this extent after expandRound widens it by samplingSize,
		// not on the raw point extent.
		Rect2d rangeGroupLas = new Rect2d( rect3dLas.minX, rect3dLas.minY, rect3dLas.maxX, rect3dLas.maxY );
		rangeGroupLas.expandRound( samplingSize, samplingSize );

		//　各点に断面ごとの処理済フラグを持たせる
		for ( int ii = 0; ii < lasPoint0.length; ii++ ) {

			// Every point gets a fresh DataSet with both flags false, replacing any earlier
			// temporary. process05 and process06 cast getTemporary back to DataSet, so this must
			// happen before any strip is processed.
			DataSet	dataSet = new DataSet();

			lasPoint0[ ii ].setTemporary( dataSet );
		}

		//　仮想断面の方向
		boolean	sectionEastWest = lasFilteringNoise3Dialog.isSectionEastWest();
		boolean	sectionSouthNorth = lasFilteringNoise3Dialog.isSectionSouthNorth();

		// Both counters restart here, so the hull entries in listInOut and listInOut1 are numbered
		// from 1 for each file.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;

		//　東西方向断面
		if ( sectionEastWest ) {

			// lineCount only drives the progress display. The loop below runs until a strip start
			// passes the expanded extent, so the count shown can differ from the number of strips
			// actually processed. For example, a raw Y span of 10 with samplingSize 2 gives
			// lineCount 5.
			int lineCount = (int)( ( rect3dLas.maxY - rect3dLas.minY ) / samplingSize );
			measureCountAll = lineCount;
			measureCountCurrent = -1;

			int ii = 0;
			while( true ) {

				measureCountCurrent++;

				measureString1 = "東西 " + ( ii + 1 ) + " / " + lineCount;

				//　共通範囲
				double yNow = rangeGroupLas.minY + samplingSize * (double)ii - samplingSizeHalf;

				// Strip ii starts half a step below minY + ii*samplingSize, so each strip is
				// centered on a grid line. With minY 0, maxY 12 and samplingSize 2, strips start
				// at -1, 1, …, 11; the eighth start, 13, ends the loop after seven strips.
				if ( yNow >= rangeGroupLas.maxY ) {

					break;
				}

				// An east-west strip spans the whole expanded X range and a band of Y samplingSize
				// high.
				Rect2d rectNow = new Rect2d( rangeGroupLas.minX, yNow, rangeGroupLas.maxX, yNow + samplingSize );

				//　該当ライン上にある点群を処理
				process05( lasPoint0, true, rectNow, listInOut, listInOut1 );

				//　メモリ表示を更新
				appMediator.updateMemoryStatus();

				ii++;
			}

		}
		//　南北方向断面
		if ( sectionSouthNorth ) {

			// The south-north pass mirrors the east-west one with X and Y swapped. It sets its own
			// flag, so a point can be selected by either pass.
			int lineCount = (int)( ( rect3dLas.maxX - rect3dLas.minX ) / samplingSize );
			measureCountAll = lineCount;
			measureCountCurrent = -1;

			int ii = 0;
			while( true ) {

				measureCountCurrent++;

				measureString1 = "南北" + ( ii + 1 ) + " / " + lineCount;

				//　共通範囲
				double xNow = rangeGroupLas.minX + samplingSize * (double)ii - samplingSizeHalf;

				if ( xNow >= rangeGroupLas.maxX ) {

					break;
				}

				Rect2d rectNow = new Rect2d( xNow, rangeGroupLas.minY, xNow + samplingSize, rangeGroupLas.maxY );

				//　該当ライン上にある点群を処理
				process05( lasPoint0, false, rectNow, listInOut, listInOut1 );

				//　メモリ表示を更新
				appMediator.updateMemoryStatus();

				ii++;
			}

		}

		// A point goes to the target list when either direction flagged it, and to the others list
		// only when neither did, so every point lands in exactly one list.
		ArrayList<LASPoint> arPointFiltered = new ArrayList<LASPoint>( lasPoint0.length );
		ArrayList<LASPoint> arPointOthers = new ArrayList<LASPoint>( lasPoint0.length );
		for ( int ii = 0; ii < lasPoint0.length; ii++ ) {

			DataSet	dataSet = (DataSet)lasPoint0[ ii ].getTemporary();

			if ( ( ! dataSet.flagEastWest ) && ( ! dataSet.flagSouthNorth ) ) {

				arPointOthers.add( lasPoint0[ ii ] );

				continue;
			}

			arPointFiltered.add( lasPoint0[ ii ] );
		}

		// Both outputs are written with the input header's point format ID, generation software
		// bytes and variable-length records.
		LASHeader lasHeader = lasData.getLasHeader();

		int pointDataID1 = lasHeader.getPointDataFormatID1();
		byte[] generateSoftware0 = lasHeader.getGenerationSoftware0();
		long arrayVRecordsNo = lasHeader.getNumberOfVariableLengthRecords();
		byte[] variableLengthRecord0 = lasHeader.getVariableLengthRecord();

		//　対象データ
		if ( ( fileLasTarget != null ) && ( ! arPointFiltered.isEmpty() ) ) {

			// A null destination or an empty list means no file is written for that category.
			LASPoint[] lasPointOut = LASPointUtil.systemArraycopy( arPointFiltered );

			measureString0 = "保存 " + fileLasTarget.getAbsolutePath();

			LASWriter lasWriter = new LASWriter();
			int countWritten = lasWriter.saveLasFile1( lasHeader, lasPointOut, generateSoftware0, arrayVRecordsNo, pointDataID1, variableLengthRecord0, fileLasTarget, hasLicense, this );

			// The save is reported only when the writer returns a positive count; the number
			// reported is the array length, not countWritten.
			if ( countWritten > 0 ) {

				landReport.reportSave( fileLasTarget, "点数=" + Fmt.insertComma( lasPointOut.length ) );
			}
		}

		//	その他データ
		if ( ( fileLasOthers != null ) && ( ! arPointOthers.isEmpty() ) ) {

			LASPoint[] lasPointOut = LASPointUtil.systemArraycopy( arPointOthers );

			measureString0 = "保存 " + fileLasOthers.getAbsolutePath();

			LASWriter lasWriter = new LASWriter();
			int countWritten = lasWriter.saveLasFile1( lasHeader, lasPointOut, generateSoftware0, arrayVRecordsNo, pointDataID1, variableLengthRecord0, fileLasOthers, hasLicense, this );

			if ( countWritten > 0 ) {

				landReport.reportSave( fileLasOthers, "点数=" + Fmt.insertComma( lasPointOut.length ) );
			}
		}

	}

	/**
	 * 該当ライン上にある点群を処理
	 *
	 * @param lasPoint0
	 * @param eastWest 東西か
	 * @param rectNow 処理範囲
	 * @param listInOut
	 * @param listInOut1
	 */
	private void process05( LASPoint[] lasPoint0, boolean eastWest, Rect2d rectNow, CheckInfo listInOut, CheckInfo listInOut1 ) {

		// Collect the points whose x and y fall in this strip; every strip scans the full point
		// array.
		ArrayList<LASPoint> arListLine = new ArrayList<LASPoint>( lasPoint0.length );

		for ( int ii = 0; ii < lasPoint0.length; ii++ ) {

			if ( ! rectNow.isInside( lasPoint0[ ii ].x, lasPoint0[ ii ].y ) ) {

				continue;
			}

			arListLine.add( lasPoint0[ ii ] );
		}

		// A strip with fewer than THRESHOLD_FOR_CONVEX＿FULL (10) points is skipped, and its points
		// stay unflagged for this direction.
		if ( arListLine.size() < THRESHOLD_FOR_CONVEX＿FULL ) {

			return;
		}


		LASPoint[] lasPointLine = LASPointUtil.systemArraycopy( arListLine );
		int pointCount1 = lasPointLine.length;

		//　断面上の座標(水平位置と標高)
		double[] dblPsX0 = new double[ pointCount1 ];
		double[] dblPsY0= new double[ pointCount1 ];
		// Each point is projected onto the vertical section. The horizontal position is x for an
		// east-west strip and y for a south-north strip, and the vertical position is z.
		for ( int ii = 0; ii < pointCount1; ii++ ) {

			if ( eastWest ) {

				dblPsX0[ ii ] = lasPointLine[ ii ].x;
			}
			else {

				dblPsX0[ ii ] = lasPointLine[ ii ].y;
			}

			dblPsY0[ ii ] = lasPointLine[ ii ].z;
		}

		//　凸包の作成
		double[] convexXcoordD = new double[ pointCount1 + 1 ];
		// The hull arrays get one slot more than the point count. getConvexPolygon fills them,
		// returns how many entries it used, and stores the matching LASPoint for each vertex in
		// convexPointmiddle.
		double[] convexYcoordD = new double[ pointCount1 + 1 ];
		LASPoint[] convexPointmiddle = new LASPoint[ pointCount1 + 1 ];

		int convexPointcount = ConvexPolygon.getConvexPolygon( pointCount1, dblPsX0, dblPsY0, lasPointLine,
			convexXcoordD, convexYcoordD, convexPointmiddle );

		// Hulls with fewer than four entries are dropped, and the strip is left unflagged.
		if ( convexPointcount < 4 ) {

			return;
		}

		//　凸包をポリラインに
		Polyline3d polyline3d = new Polyline3d( convexPointcount );

		for ( int ii = 0; ii < convexPointcount; ii++ ) {

			// The displayed hull uses each vertex's real 3D coordinates, not the projected section
			// coordinates.
			polyline3d.add( convexPointmiddle[ ii ].x, convexPointmiddle[ ii ].y, convexPointmiddle[ ii ].z );
		}

		Point3d pointPl3dLas0 = polyline3d.getFirstPoint();

		consecutiveChecked++;
		listInOut.addInfo( consecutiveChecked, "凸包 点数=" + Fmt.insertComma(  convexPointcount ), polyline3d, pointPl3dLas0, polyline3d );


		//　上側(DSM)か下側か
		boolean	elevationMax = lasFilteringNoise3Dialog.isElevationMax();
		lasFilteringNoise3Dialog.isElevationMin();
		double[] convexXcoordD0 = new double[ convexPointcount ];
		double[] convexYcoordD0 = new double[ convexPointcount ];
		LASPoint[] convexPoint0 = new LASPoint[ convexPointcount ];


		boolean elevationMX = elevationMax;

		// getPartPolyline takes the upper side of the hull when elevationMax is true and the lower
		// side otherwise. It fills the 0-suffixed arrays and returns their length.
		int convexPointcountPart = ConvexPolygon.getPartPolyline( convexPointcount, convexXcoordD, convexYcoordD, convexPointmiddle, elevationMX, convexXcoordD0, convexYcoordD0, convexPoint0 );

		if ( convexPointcountPart < 2 ) {

			return;
		}

		//　set flag
		for ( int ii = 0; ii < convexPointcountPart; ii++ ) {

			// Points on the chosen hull side are flagged for this direction only; the other
			// direction's flag is left untouched.
			DataSet dataSet = (DataSet)convexPoint0[ ii ].getTemporary();

			if ( eastWest ) {

				dataSet.flagEastWest = true;
			}
			else {

				dataSet.flagSouthNorth = true;
			}

		}

		//　凸包の片側
		Polyline3d polylinePart3d = new Polyline3d( convexPointcountPart );

		for ( int ii = 0; ii < convexPointcountPart; ii++ ) {

			polylinePart3d.add( convexPoint0[ ii ].x, convexPoint0[ ii ].y, convexPoint0[ ii ].z );
		}

		Point3d pointPart3d = polylinePart3d.getFirstPoint();

		consecutiveConfirm++;
		// The chosen side is recorded separately in listInOut1, labelled upper or lower, with its
		// own counter.
		listInOut1.addInfo( consecutiveConfirm, ( elevationMX ? "上側" : "下側" ) + " 点数=" + Fmt.insertComma( convexPointcountPart ), polylinePart3d, pointPart3d, polylinePart3d );

		// process06 runs after the flags above are set, because it skips points already flagged
		// for this direction.
		process06( eastWest, lasPointLine, pointCount1, dblPsX0, dblPsY0, convexPointcountPart, convexXcoordD0, convexYcoordD0 );

	}

	/**
	 * 凸包の片側にTINで隣接する点にもフラグを付ける
	 *
	 * @param eastWest 東西か
	 * @param lasPointLine 断面上の点群
	 * @param pointCount1 断面上の点数
	 * @param dblPsX0 断面上の水平位置
	 * @param dblPsY0 断面上の標高
	 * @param convexPointcountPart 凸包の片側の点数
	 * @param convexXcoordD0 凸包の片側の水平位置
	 * @param convexYcoordD0 凸包の片側の標高
	 */
	private void process06( boolean eastWest, LASPoint[] lasPointLine, int pointCount1, double[] dblPsX0, double[] dblPsY0,
			int convexPointcountPart, double[] convexXcoordD0, double[] convexYcoordD0 ) {

		double[] elevationConvex = new double[ convexPointcountPart ];
		for ( int ii = 0; ii < convexPointcountPart; ii++ ) {

			// Hull-side points carry ELEVATION_CONVEX (1.0) and the remaining section points carry
			// ELEVATION_LAS (0.0) in the third coordinate, because x and y here already hold
			// horizontal position and elevation.
			elevationConvex[ ii ] = ELEVATION_CONVEX;
		}

		//　点を仕上げる
		Polyline3d polylinePart = Polyline3d.createShortPolyline( convexPointcountPart, convexXcoordD0, convexYcoordD0, elevationConvex,
			lasFilteringNoise3Dialog.getSamplingSize() );

		// The hull side passes through createShortPolyline with samplingSize. The resulting
		// points, not only the original hull vertices, are what neighbors are matched against
		// below.
		int pointCount = polylinePart.size();
		double[] pointX = polylinePart.getX();
		double[] pointY = polylinePart.getY();
		double[] pointZ = polylinePart.getZ();

		ArrayList<Point3d> arPoint3d = new ArrayList<Point3d>( polylinePart.size() + pointCount1 );
		for ( int ii = 0; ii < pointCount; ii++ ) {

			arPoint3d.add( new Point3d( pointX[ ii ], pointY[ ii ], pointZ[ ii ] ) );
		}

		//　処理された点群の判断
		for ( int ii = 0; ii < pointCount1; ii++ ) {

			// Only points not yet flagged for this direction join the triangulation alongside the
			// hull points.
			DataSet dataSet = (DataSet)lasPointLine[ ii ].getTemporary();

			//	処理されていない点のみ
			if ( eastWest ) {

				if ( ! dataSet.flagEastWest ) {

					arPoint3d.add( new Point3d( dblPsX0[ ii ], dblPsY0[ ii ], ELEVATION_LAS ) );
				}

			}
			else {

				if ( ! dataSet.flagSouthNorth ) {

					arPoint3d.add( new Point3d( dblPsX0[ ii ], dblPsY0[ ii ], ELEVATION_LAS ) );
				}
			}


		}

		Point3d[] pointPl3d =  Point3dUtil.systemArraycopy( arPoint3d );

		// If the triangulation has no triangles, the strip's flags stay as they are.
		TriPointTile sizeTin = TINUtil.createPointTIN( pointPl3d, null );
		if ( sizeTin.size() <= 0 ) {

			Chk.wrt( "LASFilteringNoise3Action;;process06 sizeTin is zero" );

			return;
		}

		NetWork netWork =  NetWorkUtil.createNetWorkFromTriPoint( sizeTin.getTriPointArray() );

		//　凸包の片側の点と隣接する点を探す
		for ( int ii = 0; ii < pointCount1; ii++ ) {

			DataSet dataSet = (DataSet)lasPointLine[ ii ].getTemporary();

			if ( eastWest ) {

				if ( dataSet.flagEastWest ) {

					continue;
				}

			}
			else {

				if ( dataSet.flagSouthNorth ) {

					continue;
				}
			}

			// Each unflagged point is looked up in the network by its section coordinates; a point
			// that is not found as a node is skipped.
			NetNode netNode0 = netWork.searchNode( dblPsX0[ ii ], dblPsY0[ ii ] );
			if ( netNode0 == null ) {

				Chk.wrt( "LASFilteringNoise3Action;;process06 null netNode0 for ii=" + ii );

				continue;
			}

			boolean judgeHit = false;
			// The point is flagged when any of its opposite nodes coincides, by Geom2d.isSame,
			// with one of the hull-side points.
			NetNode[] oppositeNode = netNode0.getOppositeNode();


			for ( int jj = 0; jj < oppositeNode.length; jj++ ) {

				double pointNX = oppositeNode[ jj ].x;
				double pointNY = oppositeNode[ jj ].y;

				for ( int kk = 0; kk < pointCount; kk++ ) {

					if ( Geom2d.isSame( pointNX, pointNY, pointX[ kk ], pointY[ kk ] ) ) {

						judgeHit = true;

						break;
					}
				}

				if ( judgeHit ) {

					break;
				}
			}

			// Neighbors are matched against hull-side points only, so flags set in this loop do
			// not spread further. Each strip adds one ring of neighbors; a point two triangles
			// away from the hull side stays unflagged.
			if ( judgeHit ) {

				if ( eastWest ) {

					dataSet.flagEastWest = true;
				}
				else {

					dataSet.flagSouthNorth = true;
				}

			}
		}

	}


	/**
	 * Per-point state stored in LASPoint's temporary slot during process04. The two flags are set
	 * independently by the two section directions, and the point is written to the target file
	 * when either flag is true.
	 */
	private class DataSet {

		/** 仮想断面の方向 東西 */
		boolean	flagEastWest = false;
		/** 仮想断面の方向 南北 */
		boolean	flagSouthNorth = false;

	}

}
