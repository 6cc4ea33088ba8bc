/*
 * Merges points from an original LAS cloud back into a ground LAS cloud. A point is taken when it
 * lies near breaklines read from a KML file. processDialog or processDialogForBatch prepare one
 * reused dialog, and then process00 through process04 run as a chain. process02 checks the dialog
 * settings, builds a segment tile from the breaklines and pairs ground files with original files.
 * process03 reads a ground file and indexes its points, and process04 reads the matching original
 * file, selects points and passes them to processSaveLas for each output. The dialog, the license
 * flag and the inherited report, counter and message fields are state shared by the whole chain,
 * so the dialog must exist before process00 runs.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.check.PointChecker;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * LASOriginalGroundOther1Action:LASのオリジナルからグランドに一部戻す
 *
 *
 */
public class LASOriginalGroundOther1Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Menu title passed to the superclass; it is also the title of the license confirmation
	 * dialog.
	 */
	private static final String MENU_NAME = "LASのオリジナルからグランドに一部戻す";

	/**
	 * Created on first use and kept for later runs. process02, process04 and processSaveLas read
	 * their settings from it, so it must be non-null before process00 is called.
	 */
	private LASOriginalGroundOther1Dialog lasOriginalGroundOther1Dialog = null;

	public LASOriginalGroundOther1Action( boolean onlyhasLicensed, AppMediator appMediator) {
		super(MENU_NAME, onlyhasLicensed, appMediator);

	}
	
	/**
	 * Only ever sets hasLicense to true and never sets it back to false.
	 */
	private void processCheckLicense() {
		if( AppOpt.isLicenseOK() == true) {
			hasLicense = true;
		}

	}
	@Override
	public boolean processDialog() {
		// Without a license the user may still go on. hasLicense then stays false and is passed to
		// the LAS writer, which the warning says limits what is saved.
		processCheckLicense();
		if( this.hasLicense == false) {
			boolean retc = appMediator.showConfirmDialog( MENU_NAME,
				"ライセンスが設定されていないので、一部のデータが保存されません");
			if( retc == false) {
				return false;
			}
		}
		String iniName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, sizes and centers the dialog. Later calls only re-initialize it,
		// so the dialog keeps its size and position.
		if( lasOriginalGroundOther1Dialog == null) {
			lasOriginalGroundOther1Dialog = new LASOriginalGroundOther1Dialog(MENU_NAME, iniName, null, appMediator);
			lasOriginalGroundOther1Dialog.initialize();

			lasOriginalGroundOther1Dialog.pack();
			lasOriginalGroundOther1Dialog.setLocationToCenter(landFrame);
		} else {
			lasOriginalGroundOther1Dialog.initialize();
		}

		lasOriginalGroundOther1Dialog.setVisible(true);

		// Returns false when the dialog was closed without confirming.
		if( lasOriginalGroundOther1Dialog.isOK() == false) {
			return false;
		}
		return true;
	}

	/**
	 * Batch variant: it asks no license confirmation and never shows the dialog. Settings come
	 * from fileIni, passed to the constructor on first use or through updateIni(true, fileIni) on
	 * an existing dialog.
	 */
	public void processDialogForBatch(File fileIni, Reportable landReport) {

		processCheckLicense();

		String iniName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if( lasOriginalGroundOther1Dialog == null) {
			lasOriginalGroundOther1Dialog = new LASOriginalGroundOther1Dialog(MENU_NAME, iniName, fileIni, appMediator);
			lasOriginalGroundOther1Dialog.initialize();

			lasOriginalGroundOther1Dialog.pack();
			lasOriginalGroundOther1Dialog.setLocationToCenter(landFrame);

		} else {
			lasOriginalGroundOther1Dialog.updateIni(true, fileIni);
			lasOriginalGroundOther1Dialog.initialize();
		}
	}
	/**
	 * 00:
	 * @param chkInfo0 グランドのCheckInfo
	 * @param chkInfo1 オリジナルのCheckInfo
	 * @param commonRect3d 共通の矩形
	 * @return true:処理完了
	 */
	@Override
	public boolean process00( CheckInfo chkInfo0, CheckInfo chkInfo1, Rect3d commonRect3d) {
		// Always returns true, even when a later step reports an error and stops early.
		process01( chkInfo0, chkInfo1, commonRect3d);
		return true;
	}

	/**
	 * 01:ライセンスのチェックと書き込み
	 * @param chkInfo0 グランドのCheckInfo
	 * @param chkInfo1 オリジナルのCheckInfo
	 * @param commonRect3d 共通の矩形
	 */
	public void process01(CheckInfo chkInfo0, CheckInfo chkInfo1, Rect3d commonRect3d) {
		// A missing license is only reported; processing still continues.
		if( this.hasLicense == false) {
			landReport.report(4, this.menuName+ " - ライセンスが設定されていません");
		}
		process02( chkInfo0, chkInfo1, commonRect3d);
	}

	/**
	 * 02:
	 * @param chkInfo0 グランドのCheckInfo
	 * @param chkInfo1 オリジナルのCheckInfo
	 */
	public void process02(CheckInfo chkInfo0, CheckInfo chkInfo1, Rect3d commonRect3d) {
		// The coordinate system number is passed to DifferentExtensions.createPolyline3d together
		// with the KML file.
		int horizontalCS = lasOriginalGroundOther1Dialog.getCoordSystemNumber();
		landReport.report(3, "平面直角座標系 = " + horizontalCS);

		boolean is2D = lasOriginalGroundOther1Dialog.isDimension2D();
		landReport.report(3, "ブレークラインとの距離の計算方法 = " + (is2D ? "二次元" : "三次元"));

		double sphereRadius = lasOriginalGroundOther1Dialog.getSphereRadius();
		// A radius of zero or less stops the run before any LAS or KML file is opened.
		if( sphereRadius <= 0.0) {
			landReport.report(4, "ブレークラインとLASのポイントの距離が "+ sphereRadius+ " と、ゼロ以下です");
			return;
		}
		landReport.report(3, "ブレークラインとLASのポイントの距離 = " + sphereRadius);

		// All three input paths are required, and an empty string is treated like null.
		String openLasGround = lasOriginalGroundOther1Dialog.getOpenLasGround();
		if( openLasGround == null || openLasGround.length() == 0) {
			landReport.report(4, "参照のLASファイルが指定されていません");
			return ;
		}

		String openLasOriginal = lasOriginalGroundOther1Dialog.getOpenLasOriginal();
		if( openLasOriginal == null || openLasOriginal.length() == 0) {
			landReport.report(4, "対象のLASファイルが指定されていません");
			return ;
		}

		String openKml = lasOriginalGroundOther1Dialog.getOpenKml();
		if( openKml == null || openKml.length() == 0) {
			landReport.report(4, "ブレークラインのファイルが指定されていません");
			return ;
		}

		// The breaklines are read once and turned into a single segment tile. Every file pair
		// below shares that tile, and a null result ends the run.
		Polyline3d[] patternPolyline3d = DifferentExtensions.createPolyline3d(
			new File(openKml), horizontalCS, chkInfo0, landReport);
		if( patternPolyline3d == null) {
			return ;
		}
		CheckSegmentTile checkSegmentTileBreak = CheckSegmentTileUtil.createCheckSegmentTile(patternPolyline3d);
	
		appMediator.showReportLastRow();
		// When false, both paths are folders whose LAS files are listed and paired. When true,
		// each path names a single file.
		if( lasOriginalGroundOther1Dialog.isFileOrFolderFile() == false) {

			File fileOpenLasGround = new File( openLasGround);
			if( fileOpenLasGround.exists() == false) {
				landReport.report(4, fileOpenLasGround.getAbsolutePath()+ "がありません");
				return ;
			}
			File[] filesLasGround = LASFileUtil.listupLasFiles( fileOpenLasGround, landReport);
			if( filesLasGround == null) {
				return ;
			}
			File fileOpenLasOriginal = new File( openLasOriginal);
			if( fileOpenLasOriginal.exists() == false) {
				landReport.report(4, fileOpenLasOriginal.getAbsolutePath()+ "がありません");
				return ;
			}

			File[] filesLasOriginal = LASFileUtil.listupLasFiles( fileOpenLasOriginal, landReport);
			if( filesLasOriginal == null) {
				return ;
			}

			landReport.report(3, "グランド " + fileOpenLasGround.getAbsolutePath());
			landReport.report(3, "オリジナル " + fileOpenLasOriginal.getAbsolutePath());

			// In folder mode the save paths are optional output folders that must already exist.
			// Leaving one empty skips that kind of output for every pair.
			File fileSaveLasGround = null;	// 保存フォルダ
			String saveLasGround = lasOriginalGroundOther1Dialog.getSaveLasGround();
			if( saveLasGround != null && saveLasGround.length() > 0) {

				fileSaveLasGround = new File( saveLasGround);
				if( fileSaveLasGround.exists() == false) {
					landReport.report(4, fileSaveLasGround.getAbsolutePath()+ " 出力フォルダがありまえん");
					return ;
				}
			}
			File fileSaveLasOriginal = null;	// 保存フォルダ 
			String saveLasOriginal = lasOriginalGroundOther1Dialog.getSaveLasOriginal();
			if( saveLasOriginal != null && saveLasOriginal.length() > 0) {

				fileSaveLasOriginal = new File( saveLasOriginal);
				if( fileSaveLasOriginal.exists() == false) {
					landReport.report(4, fileSaveLasOriginal.getAbsolutePath()+ " 出力フォルダがありまえん");
					return ;
				}
			}

			// Each ground file is paired with the first original file whose
			// getBodyNameBeforeUnderBar key equals its own, ignoring case. The break ends the
			// search, so a ground file is processed at most once. Ground files without a match are
			// skipped with no report, and one original file can still pair with several ground
			// files.
			for( int ii=0; ii<filesLasGround.length; ii++) {

				String bodyNameLasGround = StringUtil.getBodyName( filesLasGround[ii].getName());
				String bodyNameBeforeUnderBarGround = StringUtil.getBodyNameBeforeUnderBar(bodyNameLasGround);

				for( int jj=0; jj<filesLasOriginal.length; jj++) {

					String bodyNameLasOriginal = StringUtil.getBodyName( filesLasOriginal[jj].getName());
					if( StringUtil.getBodyNameBeforeUnderBar( bodyNameLasOriginal).compareToIgnoreCase( bodyNameBeforeUnderBarGround) == 0) {

						// Each output file is named from the getBodyName result of its own input
						// plus .las, placed in the chosen output folder.
						File fileSaveLasGroundLas = null;
						if( fileSaveLasGround != null) {
							fileSaveLasGroundLas = new File( fileSaveLasGround, bodyNameLasGround+ ".las");
						}
						File fileSaveLasOriginalLas = null;
						if( fileSaveLasOriginal != null) {
							fileSaveLasOriginalLas = new File( fileSaveLasOriginal, bodyNameLasOriginal+ ".las");
						}

						process03( filesLasGround[ii], filesLasOriginal[jj], checkSegmentTileBreak,
							fileSaveLasGroundLas, fileSaveLasOriginalLas, chkInfo0, chkInfo1);
						break;
					}
				}
			}
		} else {
	
			// In single-file mode each path must pass both the exists check and
			// FileFileUtil.isExistFile.
			File fileOpenLasGround = new File( openLasGround);
			if( fileOpenLasGround.exists() == false) {
				landReport.report(4, fileOpenLasGround.getAbsolutePath()+ "がありません");
				return ;
			}
			if( FileFileUtil.isExistFile( fileOpenLasGround, landReport) == false) {
				return ;
			}

			File fileOpenLasOriginal = new File( openLasOriginal);
			if( fileOpenLasOriginal.exists() == false) {
				landReport.report(4, fileOpenLasOriginal.getAbsolutePath()+ "がありません");
				return ;
			}
			if( FileFileUtil.isExistFile( fileOpenLasOriginal, landReport) == false) {
				return ;
			}

			landReport.report(3, "グランド " + fileOpenLasGround.getAbsolutePath());
			landReport.report(3, "オリジナル " + fileOpenLasOriginal.getAbsolutePath());

			// Here the save paths are file names, not folders. .las is appended whenever
			// isSameExtension says the extension is not las.
			File fileSaveLasGroundLas = null;
			String saveLasGround = lasOriginalGroundOther1Dialog.getSaveLasGround();
			if( saveLasGround != null && saveLasGround.length() > 0) {

				if( StringUtil.isSameExtension( saveLasGround, "las") == false) {
			
					saveLasGround += ".las";
				}
				fileSaveLasGroundLas = new File( saveLasGround);
			}
			File fileSaveLasOriginalLas = null;
			String saveLasOriginal = lasOriginalGroundOther1Dialog.getSaveLasOriginal();
			if( saveLasOriginal != null && saveLasOriginal.length() > 0) {

				if( StringUtil.isSameExtension( saveLasOriginal, "las") == false) {

					saveLasOriginal += ".las";
				}
				fileSaveLasOriginalLas = new File( saveLasOriginal);
			}
	
			process03( fileOpenLasGround, fileOpenLasOriginal, checkSegmentTileBreak,
					fileSaveLasGroundLas, fileSaveLasOriginalLas, chkInfo0, chkInfo1);
		}
	}


	/**
	 * 03:グランドのLASを読み込む
	 * @param fileOpenLasGround グランドのLAS
	 * @param fileOpenLasOriginal オリジナルのLAS
	 * @param checkSegmentTileBreak ブレークラインのタイル
	 * @param fileSaveLasGroundLas 保存先のLAS名
	 * @param fileSaveLasOriginalLas 保存先のLAS名
	 * @param chkInfoGround グランドのCheckInfo
	 * @param chkInfoOriginal オリジナルのCheckInfo
	 */
	public void process03(
			File fileOpenLasGround,
			File fileOpenLasOriginal,
			CheckSegmentTile checkSegmentTileBreak,
			File fileSaveLasGroundLas,
			File fileSaveLasOriginalLas,
			CheckInfo chkInfoGround,
			CheckInfo chkInfoOriginal) {

		Chk.wrt( "LASMergeLasToLasAction::process03 fileOpenLasGround = "+ fileOpenLasGround.getAbsolutePath());			
		Chk.wrt( "LASMergeLasToLasAction::process03 fileOpenLasOriginal = "+ fileOpenLasOriginal.getAbsolutePath());

		//
		// グランドリスト
		LASData lasDataGround = LASReaderUtil.readLasFile(
			fileOpenLasGround, null, landReport, false, appMediator.getLandFrame());
		// A failed ground read ends this pair without a report of its own. Only a debug trace is
		// written, and it names the original file.
		if( lasDataGround == null) {

			Chk.wrt( "LASMergeLasToLasAction::process03 for "+ fileOpenLasOriginal.getAbsolutePath());
			return ;
		}

		//
		// グランドポイントチェッカー

		PointChecker pointCheckerGround = LASPointUtil.createPointChecker(
				lasDataGround.getLasPoint());
		// The checker indexes every ground point. process04 uses it to skip original points that
		// already sit at the same position in the ground cloud.
		if( pointCheckerGround == null) {
			
			return ;
		}
		{
			// The extent of the whole ground cloud goes into chkInfoGround always under number 1.
			// Original extents instead take a rising counter.
			Rect3d rect3dGround = pointCheckerGround.getRect3d();	// 入力されたLASポイントの範囲
			if( rect3dGround != null) {
	
				Polyline3d polyline3dBox1Ground = rect3dGround.createPolyline3dBox1();
				Point3d centerGround = rect3dGround.createPoint3d();	// Rect3Dの中心
				chkInfoGround.addInfo( 1, "グランドのLAS全体の範囲　"+ fileOpenLasGround.getName(), polyline3dBox1Ground, centerGround, polyline3dBox1Ground);
			}
		}
		// Note the argument order: the original save file comes before the ground save file,
		// matching the signature of process04.
		process04( fileOpenLasGround, lasDataGround, pointCheckerGround,
				fileOpenLasOriginal, checkSegmentTileBreak, fileSaveLasOriginalLas, fileSaveLasGroundLas, chkInfoGround, chkInfoOriginal);
	}

	/**
	 * 04:
	 * @param fileOpenLasGround グランドのLAS
	 * @param lasDataGround グランドのLASPointのデータ
	 * @param pointCheckerGround グランドのPointChecker
	 * @param fileOpenLasOriginal オリジナルのLASファイル
	 * @param checkSegmentTileBreak ブレークラインのCheckSegmentTile
	 * @param fileSaveLasOriginalLas 保存先のLAS名
	 * @param fileSaveLasGroundLas 保存先のLAS名
	 * @param chkInfoGround グランドのCheckInfo
	 * @param chkInfoOriginal オリジナルのCheckInfo
	 */
	public void process04(
			File fileOpenLasGround,
			LASData lasDataGround,
			PointChecker pointCheckerGround,
			File fileOpenLasOriginal,
			CheckSegmentTile checkSegmentTileBreak,
			File fileSaveLasOriginalLas,
			File fileSaveLasGroundLas,
			CheckInfo chkInfoGround,
			CheckInfo chkInfoOriginal) {
	
		// The original file is read only after the ground data is loaded, so both clouds are held
		// in memory at the same time.
		LASData lasDataOriginal = LASReaderUtil.readLasFile(
			fileOpenLasOriginal, null, landReport, false, appMediator.getLandFrame());
		if( lasDataOriginal == null) {

			Chk.wrt( "LASMergeLasToLasAction::process04 for "+ fileOpenLasOriginal.getAbsolutePath());
			return ;
		}
		// Radius and mode are read again from the dialog rather than passed down. They match the
		// values checked in process02 only while the dialog stays unchanged.
		double sphereRadius = lasOriginalGroundOther1Dialog.getSphereRadius();
		boolean is2D = lasOriginalGroundOther1Dialog.isDimension2D();
		ArrayList listSegment = new ArrayList();
		LASPoint[] lasOriginal = lasDataOriginal.getLasPoint();
		// Sized to the whole original cloud, which is the most points that can be selected.
		ArrayList<LASPoint> arrayListOriginal1 = new ArrayList<LASPoint>( lasOriginal.length);
		Rect3d rect3dOriginal1 = new Rect3d();	// 対象とするLASポイントの範囲
		// A point is selected when at least one breakline segment lies within sphereRadius and the
		// ground has no point at exactly its x, y, z. Example with radius 0.5: a point 0.3 from a
		// segment in plan but 2.0 above it is picked in 2D mode. pickSegmentByCircle gets only x
		// and y, while pickSegmentBySphere also gets z.
		for( int ll=0; ll<lasOriginal.length; ll++) {

			int segmentCount = 0;
			if( is2D == true) {

				segmentCount = checkSegmentTileBreak.pickSegmentByCircle( lasOriginal[ll].x, lasOriginal[ll].y, sphereRadius, listSegment);
			} else {

				segmentCount = checkSegmentTileBreak.pickSegmentBySphere( lasOriginal[ll].x, lasOriginal[ll].y, lasOriginal[ll].z, sphereRadius, listSegment);
			}
			if( segmentCount > 0) {
	
				// グランドに同じ位置のポイントがないものだけを対象とする
				if( pointCheckerGround.searchPoint( lasOriginal[ll].x, lasOriginal[ll].y, lasOriginal[ll].z) == null) {

					// The box grows only with selected points, so it shows the extent of what is
					// added, not of the whole original file.
					arrayListOriginal1.add( lasOriginal[ll]);
					rect3dOriginal1.expand( lasOriginal[ll]);
				}
			}
		}
		Chk.wrt( "LASMergeLasToLasAction::process04 arrayListOriginal1.size = "+ Fmt.insertComma( arrayListOriginal1.size()));
	
		// With nothing selected, neither output file is written for this pair.
		if( arrayListOriginal1.isEmpty() == true) {

			landReport.report(6, fileOpenLasOriginal.getAbsolutePath()+ " 該当するオリジナルのポイントがありません");
			return;
		}
		LASPoint[] arrayOriginal1LasPoint = LASPointUtil.systemArraycopy( arrayListOriginal1);

		// 対象とするLASポイントの範囲
		if( lasDataOriginal.getRect3d() != null) {

			Polyline3d polyline3dBox1Original = rect3dOriginal1.createPolyline3dBox1();
			Point3d centerOriginal = rect3dOriginal1.createPoint3d();	// Rect3Dの中心
			// The inherited consecutiveConfirm counter gives each pair's selection box its own
			// number in chkInfoOriginal.
			consecutiveConfirm++;
			chkInfoOriginal.addInfo( consecutiveConfirm, "オリジナルのLASで該当するポイントの範囲 "+ fileOpenLasOriginal.getName(), polyline3dBox1Original, centerOriginal, polyline3dBox1Original);
		}
		// The original output holds only the selected points. A null first array leaves just
		// lasPoint1, and it is written with the original file's header.
		if( fileSaveLasOriginalLas != null) {

			LASPoint[] lasPointTmp1 = null;
			String trnStringColon = "オリジナルの点="+ Fmt.insertComma( arrayOriginal1LasPoint.length);
			processSaveLas( lasPointTmp1, arrayOriginal1LasPoint, lasDataOriginal.getLasHeader(), fileSaveLasOriginalLas, trnStringColon);
		}

		// The ground output is the full ground cloud followed by the selected original points,
		// written with the ground header. The message count is their sum, e.g. 1000 ground points
		// plus 25 selected gives 1025.
		if( fileSaveLasGroundLas != null) {

			LASPoint[] groundLasPoint = lasDataGround.getLasPoint();
			String trnStringColon = "点数="+ Fmt.insertComma( groundLasPoint.length+ arrayOriginal1LasPoint.length);
			processSaveLas( groundLasPoint, arrayOriginal1LasPoint, lasDataGround.getLasHeader(), fileSaveLasGroundLas, trnStringColon);
		}
	}

	/**
	 * LAS形式でファイルを保存する
	 * @param lasPoint0 ポイント
	 * @param lasPoint1 ポイント
	 * @param lasHeaderGround LASHeader
	 * @param file 保存先のLAS名
	 * @param strMessage 保存時に表示するメッセージ
	 */
	private void processSaveLas(
			LASPoint[] lasPoint0,
			LASPoint[] lasPoint1,
			LASHeader lasHeaderGround,
			File file,
			String strMessage) {
	
		// Generation software is copied from the source header only when the dialog option is set;
		// otherwise null goes to the writer.
		byte[] generationSoftware = null;
		if( lasOriginalGroundOther1Dialog.isGenerationSoftwareOpen() == true) {

			generationSoftware = lasHeaderGround.getGenerationSoftware0();
		}

		long xfpAddVariableHeaderLength = 0;
		byte[] bytesXfp = null;
		{
			// The variable length records, their count and the point data format ID all come from
			// the source header passed in. That header is the ground one or the original one,
			// depending on the caller.
			long hanareteiruNumOfVRL = lasHeaderGround.getNumberOfVariableLengthRecords();
			byte[] bytesVLRs = lasHeaderGround.getVariableLengthRecord();
	
			int pointDataFormatID2 = lasHeaderGround.getPointDataFormatID1();

			// Points of lasPoint0 come first, then those of lasPoint1. A null array is skipped,
			// and if both are null an empty array goes to the writer.
			ArrayList<LASPoint> listWT = new ArrayList<LASPoint>();
			if( lasPoint0 != null) {
			
				for( int hh=0; hh<lasPoint0.length; hh++) {
	
					listWT.add( lasPoint0[hh]);
				}
			}
			if( lasPoint1 != null) {
			
				for( int hh=0; hh<lasPoint1.length; hh++) {
	
					listWT.add( lasPoint1[hh]);
				}
			}
			LASPoint[] lasPoint = LASPointUtil.systemArraycopy( listWT);
			
			// The inherited message field is set before writing, and the writer receives this
			// action as its last argument.
			measureString0 = "保存 "+ file.getAbsolutePath();
	
			LASWriter lasWriterSave = new LASWriter();
			int wtLen = lasWriterSave.saveLasFile1(
					lasHeaderGround,
					lasPoint,
					generationSoftware,
					hanareteiruNumOfVRL,
					pointDataFormatID2,
					bytesVLRs,
					file,
					hasLicense,
					this );

			// The save is reported only when the writer returns a positive length. A zero or
			// negative result leaves no save entry in the report.
			if( wtLen > 0) {
				landReport.reportSave(file, strMessage);
			}
		}
		appMediator.showReportLastRow();

	}

}
