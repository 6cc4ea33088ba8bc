/*
 * Converts each XML map file found in a chosen folder into a SIMA common-format .sim file with the
 * same base name, written to a chosen output folder. processDialog settles the license flag and
 * shows the option dialog, and process00 then runs the chain process01 to process04 for each file.
 * Each file is read once as JPGIS data and once as a DOM document. Features whose lot number
 * starts with the chosen prefixes are dropped, and process10 turns the document's reference and
 * boundary points into numbered SIMPoints held in a PointChecker. process20 and process21 then
 * build one SIMField per parcel curve by matching each vertex to a stored point. Without a
 * license, the points are shifted before the file is written.
 */
package ixdefen.main.jpgis;

import java.io.File;
import java.util.HashMap;

import javax.vecmath.Point3d;

import ixdefen.check.PointChecker;
import ixdefen.file.jpgis.JPGISAttribute;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISGeom;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMField;
import ixdefen.file.sim.SIMPoint;
import ixdefen.file.sim.SIMPointUtil;
import ixdefen.file.sim.SIMWriter;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Point2s;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.StringUtil;

import org.w3c.dom.Document;

public class JPGISMinjiXmlToSimAction extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	/**
	 * Menu text, also used as the title of the dialog and the confirmation box.
	 */
	private static final String		MENU_NAME  = "法務局の地図XMLからSIMA共通フォーマット";

	/**
	 * Decimal places passed to Fmt.fmt for the coordinate text stored in each SIMPoint.
	 */
	private static final int DECIMAL_PLACE = 3;
	/**
	 * The same value, 0, is passed as the line number to every SIMPoint and SIMField created here.
	 */
	private static final int SIM_LINE_NUMBER = 0;

	/**
	 * Built on the first processDialog call and reused after that. Every later step reads its
	 * options from this dialog, so a null here makes process02, process04 and process05 fail.
	 */
	private JPGISMinjiXmlToSimDialog jpgisMinjiXmlToSimDialog;

	public JPGISMinjiXmlToSimAction( boolean isMeasureShow, AppMediator ap )
	{
		super( MENU_NAME, isMeasureShow, ap );
	}

	/**
	 * Each check can only set hasLicense to true, never back to false, so a true value set earlier
	 * is kept.
	 */
	private void processCheckLicense()
	{
		if( OptOpt.option_survey_5gru_20230216() ) this.hasLicense = true;
		if( OptOpt.option_ituro_sa_email_ne_jp_20230226() ) this.hasLicense = true;
		if( OptOpt.option_oki_k_yoronchosashi_com_20230301() ) this.hasLicense = true;
		if( OptOpt.option_hamada_chosashi_com_20230308() ) this.hasLicense = true;
		if( OptOpt.option_sunsun_mtd_biglobe_ne_jp_20230320() ) this.hasLicense = true;
		if( OptOpt.option_t_k_c_minami_clock_ocn_ne_jp_20230331() ) this.hasLicense = true;
		if( AppOpt.isLicenseOK() ) this.hasLicense = true;
	}

	@Override
	public boolean processDialog()
	{
		super.measureInitialize();
		this.processCheckLicense();

		// Without a license, the user must confirm that coordinates will be slightly altered when
		// saved; declining returns false before the dialog is shown.
		if( !this.hasLicense )
		{
			if( !appMediator.showConfirmDialog( MENU_NAME, 
					"ライセンスが設定されていないので、座標を少し変えて保存します" ) )
				return( false );
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, packs and centres the dialog on the main frame. Later calls only
		// re-initialize it, so its size and position are kept.
		if( this.jpgisMinjiXmlToSimDialog == null ){
			this.jpgisMinjiXmlToSimDialog = new JPGISMinjiXmlToSimDialog( MENU_NAME, appMediator );
			this.jpgisMinjiXmlToSimDialog.initialize();
			this.jpgisMinjiXmlToSimDialog.pack();
			this.jpgisMinjiXmlToSimDialog.setLocationToCenter( landFrame );
		} else {
			this.jpgisMinjiXmlToSimDialog.initialize();
		}
		this.jpgisMinjiXmlToSimDialog.setVisible( true );
		if( this.jpgisMinjiXmlToSimDialog.isOK() == false )
			return( false ); // キャンセル

		return( true );
	}

	@Override
	public boolean process00( CheckInfo checkInfoChk, CheckInfo checkInfoErr, Rect3d rectElevationProcessed )
	{
		// process01 returns nothing, so this always reports success whatever the conversion did.
		this.process01( checkInfoChk, checkInfoErr, rectElevationProcessed );
		return( true );
	}

	public void process01( CheckInfo checkInfoChk, CheckInfo checkInfoErr, Rect3d rectElevationProcessed )
	{
		// A missing license is only reported here; conversion still runs, and the coordinate shift
		// happens in process04.
		if( !this.hasLicense ){
			landReport.report( 4, menuName + " - ライセンスが設定されていません" );
		}

		this.process02( checkInfoChk, checkInfoErr, rectElevationProcessed );
	}

	public void process02( CheckInfo checkInfoChk, CheckInfo checkInfoErr, Rect3d rectElevationProcessed )
	{
		// These four options are read only to log them. process04, process05 and process10 read
		// them again from the dialog themselves.
		boolean convertReferencePoint = this.jpgisMinjiXmlToSimDialog.isTransformReferencePoint();
		this.landReport.report( 3, 
				"地図XMLの「基準点」をSIMAの「座標データ」にする = " + convertReferencePoint );

		boolean convertBoundaryPoint = this.jpgisMinjiXmlToSimDialog.isTransformBoundaryPoint();
		this.landReport.report( 3, 
				"地図XMLの「筆界点」をSIMAの「座標データ」に、「筆」を「画地」にする = " + convertBoundaryPoint );

		boolean isRemoveFeature01 = this.jpgisMinjiXmlToSimDialog.isRemveFeature01();
		this.landReport.report( 3, 
				"地物の属性「地番」が「地区外」で始まる場合、変換しない = " + isRemoveFeature01 );

		boolean isRemoveFeature02 = this.jpgisMinjiXmlToSimDialog.isRemveFeature02();
		this.landReport.report( 3, 
				"地物の属性「地番」が「別図」で始まる場合、変換しない = " + isRemoveFeature02 );

		this.process03( checkInfoChk, rectElevationProcessed );
		return;
	}

	private void process03( CheckInfo checkInfoChk, Rect3d rectElevationProcessed )
	{
		// -999 is the no-elevation marker. Setting both minZ and maxZ to it gives the processed
		// rectangle no real Z range, matching the Z of -999 given to every point.
		rectElevationProcessed.minZ = -999.0; // 標高なし -999
		rectElevationProcessed.maxZ = -999.0;

		LandReport landReport = this.appMediator.getLandReport();

		String openXmlDirFile = this.jpgisMinjiXmlToSimDialog.getOpenXml();
		File openXmlDir = new File( openXmlDirFile );
		File[] openXmlFileArray = XMLUtil.listXmlFiles( openXmlDir, landReport );
		// A null file list ends the whole run with no output.
		if( openXmlFileArray == null )
			return;

		String outDirFile = this.jpgisMinjiXmlToSimDialog.getSaveSim();
		File outDir = new File( outDirFile );

		// The output folder is not created; if it is missing, no file is converted.
		if( outDir.exists() == false ){
			landReport.report( 4, outDir.getAbsolutePath() + " 出力フォルダがありません" );
			return;
		}

		for( int ii=0; ii<openXmlFileArray.length; ii++ ){
			// Progress text, for example "2 / 5 name.xml" while the second of five files is
			// processed.
			this.measureString0 = ( ii + 1 ) + " / " + openXmlFileArray.length + " " + openXmlFileArray[ii].getName();

			this.process04( openXmlFileArray[ii], outDir, checkInfoChk, rectElevationProcessed );
			appMediator.showReportLastRow(); // 画面に表示
		}
		return;
	}

	// ファイルを開く
	private void process04( File openXmlFile, File outDir, CheckInfo checkInfoChk, Rect3d rectElevationProcessed )
	{
		// A null result means the file could not be read as JPGIS data, and it is skipped without
		// output.
		JPGISData jpgisData = JPGISReadAction.process4( openXmlFile, null, null, 
				false, 0, new String[]{ "標高値", "alti" }, 
				false, false, false, this.appMediator );

		if( jpgisData == null )
			return;

		boolean isRemoveFeature01 = this.jpgisMinjiXmlToSimDialog.isRemveFeature01();
		boolean isRemoveFeature02 = this.jpgisMinjiXmlToSimDialog.isRemveFeature02();

		// Removal works on jpgisData only. The points come from the separately read DOM document,
		// so these filters change which parcels become fields, not which points are written.
		if( isRemoveFeature01 ){ // 変換しない「地区外」地物
			int removeFeature = jpgisData.removeJpgisFeature( "地番", "地区外" );
			this.landReport.report( 3, 
					"地物の属性「地番」が「地区外」で始まる場合、変換しない。変換しない地物の数 = " + Fmt.insertComma( removeFeature ) );
			appMediator.showReportLastRow(); // 画面に表示

			// If every feature was removed, the file is reported and skipped before the document
			// is read.
			if( jpgisData.getFeatureSize() == 0 ){
				landReport.report( 6, 
						openXmlFile.getAbsolutePath() + " 地物の属性「地番」が「地区外」で始まる地物しかありません" );
				return;
			}
		}

		if( isRemoveFeature02 ){ // 変換しない「別図」地物
			int removeFeature = jpgisData.removeJpgisFeature( "地番", "別図" );
			this.landReport.report( 3, 
					"地物の属性「地番」が「別図」で始まる場合、変換しない。変換しない地物の数 = " + Fmt.insertComma( removeFeature ) );
			appMediator.showReportLastRow(); // 画面に表示

			if( jpgisData.getFeatureSize() == 0 ){
				landReport.report( 6, 
						openXmlFile.getAbsolutePath() + " 地物の属性「地番」が「別図」で始まる地物しかありません" );
				return;
			}
		}

		// A second read of the same file, as a DOM document, which process10 uses to extract
		// reference and boundary points.
		Document document = XMLUtil.readXmlFile( openXmlFile, this.landReport );
		if( document == null ){
			Chk.wrt( "JPGISMinjiXmlToSimAction::process04 fail read " + openXmlFile.getAbsolutePath( ) );
			return;
		}

		String bodyName = StringUtil.getBodyName( openXmlFile.getName() );
		// The output name is the input's body name from StringUtil.getBodyName plus ".sim", placed
		// in the output folder.
		String saveSimName = bodyName + ".sim";
		File saveSim = new File( outDir, saveSimName );

		SIMData newSimData = new SIMData( saveSim.getAbsolutePath(), saveSim.getName() );
		this.process05( openXmlFile, jpgisData, document, newSimData, checkInfoChk, rectElevationProcessed );

		SIMPoint[] simPointArray = newSimData.getSimPointArray();
		SIMField[] simFieldArray = newSimData.getFieldArray();
		// A null point array means process10 added no points, so no file is written for this
		// input.
		if( simPointArray != null ){
			// The shift is applied before writing, so the saved file holds the shifted
			// coordinates. The writer's last argument is true exactly when there is no license.
			if( this.hasLicense == false )
				SIMPointUtil.moveForNoLicense( simPointArray );

			SIMWriter simWriter = new SIMWriter();
			if( simWriter.writeSimFile( saveSim.getAbsolutePath(), newSimData, 
					this.landReport, this.hasLicense ? false : true ) )
			{
				String reportSave = "座標データの数=" + simPointArray.length;

				// Fields exist only when boundary points were converted, so the report leaves out
				// the field count otherwise.
				if( simFieldArray != null )
					reportSave += " 画地の数=" + simFieldArray.length;

				this.landReport.reportSave( saveSim, reportSave );
			}
		}
		return;
	}

	// 観測点と画地を追加
	private void process05( File openXmlFile, JPGISData jpgisData, 
			Document document, SIMData newSimData, CheckInfo checkInfoChk, Rect3d rectElevationProcessed )
	{
		// A null checker means no points were added, so no fields can be matched and the step
		// stops.
		PointChecker pointChecker = this.process10( openXmlFile, jpgisData, document, newSimData, rectElevationProcessed );
		if( pointChecker == null ){
			return;
		}

		// Fields are built only with the boundary-point option, because their vertices are matched
		// against the stored boundary points.
		boolean checkValue = this.jpgisMinjiXmlToSimDialog.isTransformBoundaryPoint();
		if( checkValue == true ) // 座標データを画地にする
			this.process20( openXmlFile, jpgisData, pointChecker, newSimData, checkInfoChk );

		return;
	}

	// 観測点を追加
	// 内部処理用に SIMPoint に Point3s で保存
	private PointChecker process10( File openXmlFileName, JPGISData jpgisData, 
			Document document, SIMData newSimData, Rect3d rectElevationProcessed )
	{
		// Bounding rectangle of every point that will be added. It sizes the PointChecker and is
		// merged into rectElevationProcessed.
		Rect2d rectRect2d = new Rect2d();
		int countPoint = 0;

		// Map from each element's id attribute, passed to the point extractors. A null map is only
		// logged and still passed on.
		HashMap hashMap = XMLUtil.createHashMapAttributeElement0( 
				document.getDocumentElement(), "id" );
		if( hashMap == null )
				Chk.wrt( "JPGISMinjiXmlToSimAction::process10 null hashMap" );

		boolean checkValue;
		Point2s [] point2sReference = null;
		checkValue = this.jpgisMinjiXmlToSimDialog.isTransformReferencePoint();
		if( checkValue == true ){ // 座標データにする
			point2sReference = JPGISMinjiXmlUtil.getReferencePoint( document, hashMap, this );
			if( point2sReference != null ){
				for( int ii=0; ii<point2sReference.length; ii++ )
				{
					rectRect2d.expand( point2sReference[ii].x, point2sReference[ii].y );
					countPoint++;
				}
				this.landReport.report( 3, 
						openXmlFileName.getName() + " 基準点の数　=　" + Fmt.insertComma( point2sReference.length ) );
			}
		}

		Point2s [] point2sBoundary = null;
		checkValue = this.jpgisMinjiXmlToSimDialog.isTransformBoundaryPoint();
		if( checkValue == true ){ // 座標データにする
			point2sBoundary = JPGISMinjiXmlUtil.getBoundaryPoint( document, hashMap, this );
			if( point2sBoundary != null ){
				for( int ii=0; ii<point2sBoundary.length; ii++ )
				{
					rectRect2d.expand( point2sBoundary[ii].x, point2sBoundary[ii].y );
					countPoint++;
				}
				this.landReport.report( 3, 
						openXmlFileName.getName() + " 筆界点の数 = " + Fmt.insertComma( point2sBoundary.length ) );
			}
		}

		// countPoint is zero when both options are off or both extractors return null or empty
		// arrays. The caller then skips fields and writes nothing.
		if( countPoint == 0 ) // 座標データを追加しない
			return( null );

		rectElevationProcessed.expand( rectRect2d );

		// Point numbers run from 1 across both lists in order. With 3 reference and 4 boundary
		// points, reference points get 1 to 3 and boundary points get 4 to 7, because the counter
		// is increased before use.
		int pointNumber = 0;

		PointChecker pointChecker = new PointChecker( rectRect2d, pointNumber );

		if( point2sReference != null ){
			Chk.wrt( "JPGISMinjiXmlToSimAction::process10 kijunten start point2sReference.length = " + Fmt.insertComma( point2sReference.length ) );

			for( int ii=0; ii<point2sReference.length; ii++ )
			{
				pointNumber++;
				double xx = point2sReference[ii].x;
				double yy = point2sReference[ii].y;

				// The source attached to each Point2s is cast to String and used as the point's
				// name; a non-String source would raise ClassCastException.
				String checkString = ( String )point2sReference[ii].getSource();
				SIMPoint newPoint = new SIMPoint( pointNumber, checkString, Fmt.fmt( xx, DECIMAL_PLACE ), Fmt.fmt( yy, DECIMAL_PLACE ), 
						null, xx, yy, -999.0, newSimData, SIM_LINE_NUMBER );

				newSimData.addPoint( newPoint );
				// The SIMPoint is stored as the checker's payload so that process21 can turn a
				// matched coordinate back into its point number.
				pointChecker.addPoint( xx, yy, -999.0, newPoint, true ); // 内部処理
			}
			Chk.wrt( "JPGISMinjiXmlToSimAction::process10 kijunten end" );
		}

		if( point2sBoundary != null ){
			Chk.wrt( "JPGISMinjiXmlToSimAction::process10 hitsukaiten start point2sBoundary.length = " + Fmt.insertComma( point2sBoundary.length ) );

			for( int ii=0; ii<point2sBoundary.length; ii++ )
			{
				pointNumber++;
				double xx = point2sBoundary[ii].x;
				double yy = point2sBoundary[ii].y;

				String checkString = ( String )point2sBoundary[ii].getSource();
				SIMPoint newPoint = new SIMPoint( pointNumber, checkString, 
						Fmt.fmt( xx, DECIMAL_PLACE ), Fmt.fmt( yy, DECIMAL_PLACE ), null, 
						xx, yy, -999.0, newSimData, SIM_LINE_NUMBER );

				newSimData.addPoint( newPoint );
				pointChecker.addPoint( xx, yy, -999.0, newPoint, true ); // 内部処理
			}
			Chk.wrt( "JPGISMinjiXmlToSimAction::process10 hitsukaiten end" );
		}
		return( pointChecker );
	}

	// 筆を画地に
	private int process20( File openXmlFileName, JPGISData jpgisData, PointChecker refPointChecker, 
			SIMData newSimData, CheckInfo checkInfoChk )
	{
		Chk.wrt( "JPGISMinjiXmlToSimAction::process20 start" );

		// Only alive features of type 筆 become fields; a null array reports their absence and
		// yields 0.
		JPGISFeature [] jpgisFeature2 = jpgisData.getFeatureArrayAlive( "筆" );
		if( jpgisFeature2 == null )
		{
			this.landReport.report( 3, 
					jpgisData.getFileName() + "には「筆」がありません" );
			return( 0 );
		}

		this.landReport.report( 3, 
				openXmlFileName.getName() + " 筆の数 = " + Fmt.insertComma( jpgisFeature2.length ) );

		int resultTotal = 0;

		// measureCountCurrent is the zero-based index, while the field number passed below is the
		// index plus 1.
		this.measureCountAll = jpgisFeature2.length;

		for( int ii=0; ii<jpgisFeature2.length; ii++ )
		{
			this.measureCountCurrent = ii;
			this.measureString1 = "地図XMLの画地 " + Fmt.insertComma( ii ) + " / " + Fmt.insertComma( jpgisFeature2.length );
			// Every curve of one parcel is given the same field number, the parcel's one-based
			// position in the array.
			int resultValue = this.process21( openXmlFileName, jpgisFeature2[ii], refPointChecker, ii+1, newSimData, checkInfoChk );
			resultTotal += resultValue;
		}

		Chk.wrt( "JPGISMinjiXmlToSimAction::process20 end" );

		return( resultTotal );
	}

	// 一筆の画地かつ曲線のみの画地
	private int process21( File openXmlFileName, JPGISFeature jpgisFeature, PointChecker refPointChecker, 
			int fieldNumber, SIMData newSimData, CheckInfo checkInfoChk )
	{
		JPGISAttribute [] jpgisAttribute = jpgisFeature.getAttribute();
		if( jpgisAttribute == null )
			return( 0 );

		String placeName = null;

		// The text of the first attribute named 地番 becomes the field name. If there is none, it
		// stays null and appears as "null" in messages.
		for( int jj=0; jj<jpgisAttribute.length; jj++ )
		{
			int resultValue = jpgisAttribute[jj].getLocalName().compareTo( "地番" );
			if( resultValue == 0 ){
				placeName = jpgisAttribute[jj].getTextString();
				break;
			}
		}

		JPGISGeom [] jpgisGeom = jpgisFeature.getJpgisGeoms();
		if( jpgisGeom == null ){
			this.landReport.report( 3, 
					openXmlFileName.getName() + "の筆の地番「" + placeName + "」には図形がありません" );
			return( 0 );
		}
		int resultTotal = 0;

		for( int ii=0; ii<jpgisGeom.length; ii++ )
		{
			// Only curve geometries become fields; other geometry types are ignored.
			if ( jpgisGeom[ii] instanceof JPGISCurve ){
				JPGISCurve jpgisCurve = (JPGISCurve)jpgisGeom[ii];
				boolean closeZukei = jpgisCurve.isClosed();

				Polyline3d polyline3dZukeiUgoki = jpgisCurve.createPolyline3d();

				// A curve with fewer than two vertices is logged and produces no field.
				if( polyline3dZukeiUgoki.size() < 2 ){
					Chk.wrt( "JPGISMinjiXmlToSimAction::process21 polyline3d.size()=" + polyline3dZukeiUgoki.size( ) + " placeName=[" + placeName + "]" );
					continue;
				}

				int pointSize = polyline3dZukeiUgoki.size();

				double [] polyline3dX = polyline3dZukeiUgoki.getX();
				double [] polyline3dY = polyline3dZukeiUgoki.getY();
				double [] polyline3dZ = polyline3dZukeiUgoki.getZ();

				int [] sitenKansatsuten = null;
				// A closed figure repeats its first vertex at the end, so it keeps one fewer point
				// number. A square stored as 5 vertices gives 4 numbers.
				if( closeZukei ) // 閉じた図形は最後の点を含めない
					sitenKansatsuten = new int[ pointSize - 1 ];
				else
					sitenKansatsuten = new int[ pointSize ];

				for( int jj=0; jj<pointSize; jj++ )
				{
					// 座標の一致する観測点を探す
					Point3s hitZukeiUgokiPoint3s = refPointChecker.searchPoint( 
							polyline3dX[jj], polyline3dY[jj], polyline3dZ[jj] );

					// A vertex with no stored point at its coordinates is logged, and its slot
					// stays 0.
					if( hitZukeiUgokiPoint3s == null ){
						ErrorLog.println( "JPGISMinjiXmlToSimAction::process21 null point3s ii=" + ii + " jj=" + jj );
						continue;
					}

					SIMPoint simDataPoint = ( SIMPoint )( hitZukeiUgokiPoint3s.getSource() );

					// For a closed curve, the last vertex is looked up but has no slot, so it is
					// dropped here.
					if( jj >= sitenKansatsuten.length )
						continue;

					sitenKansatsuten[jj] = simDataPoint.getPointNumber();
				}

				// The field gets both the matched point numbers and the polyline itself, so
				// unmatched slots still have geometry beside them.
				SIMField newField = new SIMField( fieldNumber, placeName, closeZukei, 
						sitenKansatsuten, polyline3dZukeiUgoki, newSimData, 
						SIM_LINE_NUMBER );
				newSimData.addField( newField );
				resultTotal++;
			}
		}

		// A diagnostic that does not change the output. A parcel with two or more curves adds one
		// check entry per curve, numbered 1 to countCurve, each anchored at that curve's first
		// point.
		if( jpgisGeom.length >= 2 ){ // チェック
			Chk.wrt( "JPGISMinjiXmlToSimAction::process21 placeName　=　[" + placeName + "] jpgisGeom.length　=　" + jpgisGeom.length );

			int countCurve = 0;
			for( int ii=0; ii<jpgisGeom.length; ii++ )
			{
				if ( jpgisGeom[ii] instanceof JPGISCurve )
					countCurve++;
			}

			if( countCurve >= 2 ){
				int moji = 0;
				for( int ii=0; ii<jpgisGeom.length; ii++ )
				{
					if ( jpgisGeom[ii] instanceof JPGISCurve ){
						JPGISCurve jpgisCurve = (JPGISCurve)jpgisGeom[ii];
						Polyline3d polyline3d = jpgisCurve.createPolyline3d();
						Point3d startPoint = polyline3d.getFirstPoint();

						moji++;
						checkInfoChk.addInfo( moji, 
								openXmlFileName.getName() + " ひとつの「筆」に" + countCurve + "個の線 地番=「" + placeName + "」 " + moji + "/" + countCurve, 
								polyline3d, startPoint, polyline3d );
					}
				}
			}
		}

		return( resultTotal );
	}
}
