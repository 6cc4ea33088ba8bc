/*
 * Adds a menu action that captures eight horizontal screenshots around a chosen viewpoint, one per
 * 45-degree compass direction. It can also write the sight lines to KML and add the sight and
 * field-of-view lines to a confirmation list. processDialog shows a reusable dialog, and the
 * framework then calls process00. From there, control runs process01 (check the image folder),
 * process02 (measure the radius and loop over directions), process03 (aim the camera and build
 * lines) and process04 (render and save). The dialog field is shared state read at every step, so
 * process00 depends on processDialog having created it.
 */
package jp.co.welratro.application.common;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.image.ImageTrial;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.j3d.node.FieldOfView;
import ixdefen.j3d.node.OffScreenCanvas3D;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

public class LineOfSight2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "スクリーンショット(水平方向)";
	private LineOfSight2Dialog lineOfSight2Dialog;
	public LineOfSight2Action(final boolean hasLicense, final AppMediator appMediator){
		super(MENU_NAME,hasLicense,appMediator);
	}
	/**
	 * Without a license the user must accept a notice first. The dialog is built, packed and
	 * centered only on the first call. Later calls re-run initialize on the same instance. The
	 * method returns true only when the dialog closes with OK.
	 */
	@Override
	public boolean processDialog(){
		if( ! hasLicense ){
			if( ! appMediator.showConfirmDialog( menuName , "ライセンスが設定されていないので、一部の情報を改変します" ) ){
				return false;
			}
		}
		final LandFrame landFrame = appMediator.getLandFrame();
		if( lineOfSight2Dialog == null ){
			lineOfSight2Dialog = new LineOfSight2Dialog( MENU_NAME , appMediator );
			lineOfSight2Dialog.initialize();
			lineOfSight2Dialog.pack();
			lineOfSight2Dialog.setLocationToCenter(landFrame);
		} else {
			lineOfSight2Dialog.initialize();
		}
		lineOfSight2Dialog.setVisible( true );
		if( ! lineOfSight2Dialog.isOK() ){
			return false;
		}
		return true;
	}
	@Override
	public boolean process00(final CheckInfo dummy , final CheckInfo confirmInfo , final GeoStateEdit dummy2){
		process01(confirmInfo);
		return true;
	}
	/**
	 * An empty folder setting means nothing is saved but the views are still rendered. A named
	 * folder that does not exist stops the action before the camera is moved.
	 */
	private void process01(final CheckInfo confirmInfo){
		File pathTif = null;
		final String stringTif = lineOfSight2Dialog.getSaveTif();
		if( stringTif != null && stringTif.length() > 0 ){
			pathTif = new File(stringTif);
			if( ! pathTif.exists() )	{
				landReport.report(4,"画像の保存フォルダがありません");
				return;
			}
		}
		process02(confirmInfo,pathTif);
	}//process01
	/**
	 * The loop radius is the straight-line distance from the current eye point to the panel's
	 * reference point. For example, an eye at (0,0,100) and a reference at (300,400,100) give 500.
	 * That radius is then used around the new viewpoint typed into the dialog. A missing scene,
	 * reference point or eye point ends the method silently.
	 */
	private void process02(final CheckInfo confirmInfo,final File pathTif){
		final TrunkScene trunkScene = appMediator.getTrunkScene();
		if( trunkScene == null ){
			return;
		}
		final int indexDrawMain = appMediator.getPanelIndex(-1);
		final Point3d worldPoint = appMediator.getReferencePoint(indexDrawMain);//参照点
		if( worldPoint == null ){
			return;
		}
		final Point3d visualPoint = trunkScene.getEyePoint();
		if( visualPoint == null ){
			return;
		}
		double distance = worldPoint.x - visualPoint.x;
		double squareSum = distance * distance;
		distance = worldPoint.y - visualPoint.y;
		squareSum += distance * distance;
		distance = worldPoint.z - visualPoint.z;
		squareSum += distance * distance;
		distance = Math.sqrt(squareSum);
		landReport.report(3,"視点から参照点までの距離 = "+Fmt.fmt(distance,3));
		final Point3d newVisPoint = new Point3d( lineOfSight2Dialog.getVisualPointX() , lineOfSight2Dialog.getVisualPointY() , lineOfSight2Dialog.getVisualPointZ() );
		// The survey X label is given the y component and the survey Y label the x component.
		landReport.report(3,"新しい視点 測量X = "+Fmt.fmt(newVisPoint.y,3));
		landReport.report(3,"新しい視点 測量Y = "+Fmt.fmt(newVisPoint.x,3));
		landReport.report(3,"新しい視点 標高値 = "+Fmt.fmt(newVisPoint.z,3));
		double fieldOfViewRad = FieldOfView.getFieldOfView();
		landReport.report(3,"視野角(左右) = "+Fmt.fmt( Math.toDegrees(fieldOfViewRad) , 3)+" 度 : 3D表示");
		// Dialogの視野角指定による
		final int viewAngle = lineOfSight2Dialog.getViewingAngleDegree();
		// The try/finally puts the 3D view's angle back to default even if a capture throws, but
		// only when the dialog changed it.
		try {
			if( viewAngle != 45 ){
				FieldOfView.setViewingAngleDegree(viewAngle);
			}
			fieldOfViewRad = FieldOfView.getFieldOfView();
			landReport.report(3,"視野角(左右) = "+Fmt.fmt( Math.toDegrees(fieldOfViewRad) , 3)+" 度 : 撮影");
			// The list is created once outside the loop and grows by one sight line per direction.
			// The KML file is therefore rewritten after every direction, holding 1, then 2, up to
			// all 8 lines.
			final ArrayList drawArrayList = new ArrayList(8);
			for(int ii=0; ii < 8 ; ii++){
				int count  = ii + 1;	//1 <= count <= 8
				// Azimuth is measured counterclockwise from east, so 90 is north. As ii goes from
				// 0 to 7, the values wrap into 0 to 359: 45, 0, 315, 270, 225, 180, 135, 90. That
				// gives NE, E, SE, S, SW, W, NW, N, moving clockwise. For example, ii=2 gives -45,
				// which wraps to 315, south-east.
				int azimuth1 = 45 - 45 * ii;
				if( azimuth1 < 0 )		azimuth1 += 360;
				if( azimuth1 >= 360 )	azimuth1 -= 360;
				String dir = "";
				switch(azimuth1){
				case   0:	dir += "東";	break;
				case  45:	dir += "北東";	break;
				case  90:	dir += "北";	break;
				case 135:	dir += "北西";	break;
				case 180:	dir += "西";	break;
				case 225:	dir += "南西";	break;
				case 270:	dir += "南";	break;
				case 315:	dir += "南東";	break;
				default:
					ErrorLog.println("LineOfSight2Action::process02 degreeDirection = "+azimuth1);
				}
				landReport.report(3,"視線の方向 = "+dir);
				appMediator.showReportLastRow();
				process03(distance,newVisPoint,count,azimuth1,dir,pathTif,drawArrayList,confirmInfo);
				final Polyline3d[] polyline3d = Polyline3dUtil.systemArraycopy(drawArrayList);
				processSaveKml(polyline3d);
			}//for(int ii=0; ii < 8 ; ii++){
		} finally {
			if( viewAngle != 45 ){
				FieldOfView.setViewingAngleDefault();
			}
			fieldOfViewRad = FieldOfView.getFieldOfView();
			landReport.report(3,"視野角(左右) = "+Fmt.fmt( Math.toDegrees(fieldOfViewRad) , 3)+" 度 : 3D表示");
		}
	}//process02
	/**
	 * The target lies at the same height as the viewpoint, so the unit vector is (cos, sin, 0) and
	 * refPoint is the target point itself. atan2 gives the same heading in the -180 to 180 range,
	 * so an azimuth of 315 becomes -45 degrees. The camera is set level at that heading, and the
	 * reference point is moved to refPoint before rendering.
	 */
	private void process03(final double distance,final Point3d visualPoint,final int countTif,final double azimuth1,final String dirPrint,final File pathTif,final ArrayList drawArrayList,final CheckInfo confirmInfo){
		final double azimuth1Rad = Math.toRadians(azimuth1);
		final Point3d targetPoint = new Point3d( visualPoint.x+distance*Math.cos(azimuth1Rad) , visualPoint.y+distance*Math.sin(azimuth1Rad) , visualPoint.z );
		double diffX = targetPoint.x-visualPoint.x;
		double diffY = targetPoint.y-visualPoint.y;
		double diffZ = targetPoint.z-visualPoint.z;
		double lengthXY = Math.sqrt( diffX * diffX + diffY * diffY + diffZ * diffZ );
		double vectorX = diffX/lengthXY;
		double vectorY = diffY/lengthXY;
		double vectorZ = diffZ/lengthXY;
		final Point3d refPoint = new Point3d( visualPoint.x+distance*vectorX , visualPoint.y+distance*vectorY , visualPoint.z+distance*vectorZ );
		double vector1Rad = Math.atan2( vectorY , vectorX );
		Chk.wrt("LineOfSight2Action::process02 azimuth1Rad = "+Math.toDegrees(vector1Rad));
		final TrunkScene trunkScene = appMediator.getTrunkScene();
		trunkScene.setDirectionAngleWorld(vector1Rad);
		trunkScene.setCameraEyesHorizontal(0.0);
		appMediator.moveReferPoint( refPoint.x , refPoint.y , refPoint.z );
		final double viewAngleRad = FieldOfView.getFieldOfView();
		// The left and right edges are half the current field of view on either side of the
		// heading. With a 60-degree view facing east, they point to 30 and -30 degrees at the same
		// radius.
		double visualPointL = vector1Rad + viewAngleRad / 2.0;
		double visualPointR = vector1Rad - viewAngleRad / 2.0;
		final Point3d visualPointL1 = new Point3d( visualPoint.x+distance*Math.cos(visualPointL) , visualPoint.y+distance*Math.sin(visualPointL) , refPoint.z );
		final Point3d visualPointR1 = new Point3d( visualPoint.x+distance*Math.cos(visualPointR) , visualPoint.y+distance*Math.sin(visualPointR) , refPoint.z );
		final Polyline3d v0 = new Polyline3d(2);
			v0.add( visualPoint.x , visualPoint.y , visualPoint.z );
			v0.add( refPoint.x , refPoint.y , refPoint.z );
		// Only the centre sight line goes into the shared KML list. The left and right edge lines
		// are used only for the confirmation entries.
		drawArrayList.add( v0.clone() );
		final Polyline3d vL = new Polyline3d(2);
			vL.add( visualPoint.x , visualPoint.y , visualPoint.z );
			vL.add( visualPointL1.x , visualPointL1.y , visualPointL1.z );
		final Polyline3d vR = new Polyline3d(2);
			vR.add( visualPoint.x , visualPoint.y , visualPoint.z );
			vR.add( visualPointR1.x , visualPointR1.y , visualPointR1.z );
		final Point3d visualPoint1 = new Point3d( visualPoint.x , visualPoint.y , visualPoint.z );
		// consecutiveConfirm is not reset here, so entry numbers keep climbing across directions,
		// three per direction.
		if( lineOfSight2Dialog.isDisplayConfirm() ){
			consecutiveConfirm++;
			confirmInfo.addInfo( consecutiveConfirm , dirPrint+" 視線(視点から参照点)" , (Polyline3d)v0.clone() , (Point3d)visualPoint1.clone() , (Polyline3d)v0.clone() );
			consecutiveConfirm++;
			confirmInfo.addInfo( consecutiveConfirm , dirPrint+" 視野(左)" , (Polyline3d)vL.clone() , (Point3d)visualPoint1.clone() , (Polyline3d)vL.clone() );
			consecutiveConfirm++;
			confirmInfo.addInfo( consecutiveConfirm , dirPrint+" 視野(右)" , (Polyline3d)vR.clone() , (Point3d)visualPoint1.clone() , (Polyline3d)vR.clone() );
		}
		process04(countTif,dirPrint,pathTif);
	}
	/**
	 * The off-screen render uses the 3D panel size times the chosen factor, so an 800x600 panel at
	 * x3 gives 2400x1800. The render always runs, even when no folder is set. In that case the
	 * image is simply dropped.
	 */
	private void process04(final int countTif,final String dirPrint,final File pathTif){
		final OffScreenCanvas3D offScreenCanvas3D  = appMediator.getOffScreenCanvas3D();
		if( offScreenCanvas3D == null ){
			ErrorLog.println("LineOfSight2Action::process03 null offScreenCanvas3D");
			appMediator.showWarningDialog( menuName , "イメージ作成の初期化ができませんでした");
			return;
		}
		final Dimension dimension = appMediator.getSizePanel3D();
		int sizeWidth  = dimension.width;
		int sizeHeight = dimension.height;
		if( lineOfSight2Dialog.isImageSizeX1() ){
			//画像サイズ変更なし
		} else if( lineOfSight2Dialog.isImageSizeX2() ){
			sizeWidth  *= 2;
			sizeHeight *= 2;
		} else if( lineOfSight2Dialog.isImageSizeX3() ){
			sizeWidth  *= 3;
			sizeHeight *= 3;
		} else if( lineOfSight2Dialog.isImageSizeX4() ){
			sizeWidth  *= 4;
			sizeHeight *= 4;
		} else if( lineOfSight2Dialog.isImageSizeX5() ){
			sizeWidth  *= 5;
			sizeHeight *= 5;
		} else {
			ErrorLog.println("LineOfSight2Action::process03 unknown image size X");
		}
		final BufferedImage bufferedImage = offScreenCanvas3D.doRender( sizeWidth , sizeHeight );
		if( pathTif != null ){
			final String prefix = lineOfSight2Dialog.getPrefix();
			// File names combine the dialog prefix, the 1-to-8 capture number and the direction
			// label. For example, the first capture with prefix "img" is img_1_北東.tif.
			final File pathTif000 = new File( pathTif , prefix+"_"+countTif+"_"+dirPrint+".tif" );
			ImageTrial.drawStringTrial( bufferedImage , hasLicense );
			// The save is reported only when saveImageFile succeeds.
			if( ImageUtil.saveImageFile( bufferedImage , pathTif000 , landReport ) ){
				landReport.reportSave( pathTif000 , sizeWidth+"x"+sizeHeight );
			}
		}
	}
	/**
	 * An empty KML setting skips the export. A name that does not end in kml or kmz gets ".kml"
	 * added, so "out" becomes "out.kml" while "out.kmz" is kept as it is.
	 */
	private void processSaveKml(final Polyline3d[] polyline3d){
		String stringKml = lineOfSight2Dialog.getSaveKml();
		if( stringKml == null || stringKml.length() == 0 ){
			return;
		}
		if( ! StringUtil.isSameExtension( stringKml , "kml" ) && ! StringUtil.isSameExtension( stringKml , "kmz" ) ){
			stringKml += ".kml";
		}
		final File PathKml = new File( stringKml );
		final String description = "視線";
		KMLSaveUtil.saveKmlFile( description , polyline3d , lineOfSight2Dialog.getCoordSystemNumber() , PathKml , landReport );
	}
}
