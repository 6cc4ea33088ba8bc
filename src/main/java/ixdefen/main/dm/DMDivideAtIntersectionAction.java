/*
 * Splits lines of the open DM data where they cross other lines. processDialog must run first: it
 * counts the class codes in use and shows a modal dialog where the user picks target and reference
 * codes. process00 then reads those picks back from the same dialog instance and builds a tile
 * index over the reference polylines. Each target polyline is cut wherever it crosses a reference
 * polyline. The first piece overwrites the original element. Each later piece is cloned from the
 * original, added to its DMData and scene, and logged to infoOut, with all pieces of one source
 * line sharing one consecutiveConfirm number.
 */
package ixdefen.main.dm;

import java.util.ArrayList;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;

public class DMDivideAtIntersectionAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "線を他の線との交差位置で分割";

	private DMDivideAtIntersectionDialog dmDivideAtIntersectionDialog;

	public DMDivideAtIntersectionAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}
	@Override
	public boolean processDialog() {
		
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null) {
			OkHelpDialog.showDialog(
					this.menuName,
					"開いて表示されているDMデータがありません",
					DMDivideAtIntersectionDialog.class.getSimpleName(),
					appMediator.getLandFrame());
			return false;
		}
		
		// Arrays are indexed by class code, so codes outside 0..9999 are skipped by countClassCode
		// and never counted.
		int[] count2D = new int[10000];
		int[] count3D = new int[10000];
		countClassCode(dmDataArray,count2D,count3D);
		boolean isExtendDm = appMediator.isExtendDm();

		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログ表示
		if ( dmDivideAtIntersectionDialog == null ){
			dmDivideAtIntersectionDialog = new DMDivideAtIntersectionDialog(MENU_NAME,count2D,count3D,isExtendDm,appMediator);
			dmDivideAtIntersectionDialog.initialize(count2D,count3D,isExtendDm);
			dmDivideAtIntersectionDialog.pack();
			dmDivideAtIntersectionDialog.setLocationToCenter(landFrame);
		} else {
			dmDivideAtIntersectionDialog.initialize(count2D,count3D,isExtendDm);
		}
		dmDivideAtIntersectionDialog.setVisible(true);

		if ( !dmDivideAtIntersectionDialog.isOK() ){
			return false;
		}
		return true;
	}

	@Override
	public boolean process00(CheckInfo info,CheckInfo infoOut,GeoStateEdit edit){
		process01(info,infoOut,edit);
		return true;
	}
	private void process01(CheckInfo info,CheckInfo infoOut,GeoStateEdit edit){
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null) {
			return;
		}
		
		// 分類コード1の選択
		boolean[] selectedTar = new boolean[10000];
		// getClassCodeTar clears selectedTar, marks each valid code and returns how many entries
		// it accepted; 0 means nothing usable was typed.
		if ( dmDivideAtIntersectionDialog.getClassCodeTar(selectedTar) <= 0 ){
			appMediator.showWarningDialog(MENU_NAME,"対象の分類コードが指定されていません");
			return;
		}
		landReport.report(3,"分類コード");
		// Only the first data set decides whether code names are looked up in the extended table.
		boolean isFromExtendDm = dmDataArray[0].isFromExtendDm();
		for( int i = 0; i < selectedTar.length; i++ ){
			if ( selectedTar[i] ){
				landReport.report(3,"対象 " + i + " " + DMInfo.getCodeName(i,true,isFromExtendDm));
			}
		}

		// 分類コード2の選択
		boolean[] selectedRef = new boolean[10000];
		if ( dmDivideAtIntersectionDialog.getClassCodeRef(selectedRef) <= 0 ){
			appMediator.showWarningDialog(MENU_NAME,"参照の分類コードが指定されていません");
			return;
		}
		landReport.report(3,"分類コード");
		for( int i = 0; i < selectedRef.length; i++ ){
			if ( selectedRef[i] ){
				landReport.report(3,"参照 " + i + " " + DMInfo.getCodeName(i,true,isFromExtendDm));
			}
		}


		// 分割対象線の収集
		DMPolyline[] dmPolylineTar = DMDataUtil.gatherDmPolyline(selectedTar,dmDataArray);
		if ( dmPolylineTar == null || dmPolylineTar.length == 0 ){
			landReport.report(4,"対象の分類コードの面(E1)線(E2)がありません");
			return;
		}


		// 参照線の収集とタイル化とチェック
		DMPolyline[] dmPolylineRef = DMDataUtil.gatherDmPolyline(selectedRef,dmDataArray);
		if ( dmPolylineRef == null || dmPolylineRef.length == 0 ){
			landReport.report(4,"参照の分類コードの面(E1)線(E2)がありません");
			return;
		}
		Polyline3d[] polylineRef = new Polyline3d[dmPolylineRef.length];
		for( int i = 0; i < dmPolylineRef.length; i++ ){
			polylineRef[i] = dmPolylineRef[i].createPolyline3d();
		}
		// One tile index over all reference segments is shared by every target line, so the
		// references are indexed once per run.
		CheckSegmentTile checkSegmentTile = CheckSegmentTileUtil.createCheckSegmentTile(polylineRef);

		// チェック
		consecutiveChecked = 0;
		consecutiveConfirm= 0;
		for( int i = 0; i < dmPolylineTar.length; i++ ){
			process02(dmPolylineTar[i], checkSegmentTile, info, infoOut, edit);
		}
	}

	private void process02( DMPolyline dmPolyline,CheckSegmentTile checkSegmentTile,CheckInfo info,CheckInfo infoOut,GeoStateEdit edit ){

		ArrayList list = checkSegmentTile.getDividedPolyline(dmPolyline.getCount(), dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(),true,true);

		
		// A null result or a single piece means no crossing was found; the line is left as is and
		// no undo state is stored.
		if ( list == null ){
			return;
		}
		if ( list.size() <= 1 ){
			return;
		}
		
		Vector3d offsetVector = this.appMediator.getOffsetVector();
		if (edit != null) {
			// The pre-edit state is stored before setPolyline changes the element, so undo can
			// restore the whole line.
			dmPolyline.storeState(edit.getPreState());
		}

		Object[] object = list.toArray();
		Chk.wrt("DMDivideAtIntersectionAction::process02 object.length = " + object.length);
		consecutiveConfirm++;
		for (int i = 0; i < object.length; i++) {
			Polyline3d polyline = (Polyline3d) object[i];
			polyline.roundMapPlace();

			Point3d start = new Point3d();
			
			DMPolyline dmPolylineEdit;
			// The first piece reuses the original element. A type 1 (E1) record whose piece is no
			// longer closed in 2D becomes type 2 (E2). This happens on the first pass, so every
			// later clone inherits the new type; for example, a closed ring cut at two points
			// yields open pieces that are all E2.
			if (i == 0) {
				if ( 
						(dmPolyline.getRecordType() == 1) &&
						!polyline.isClosed2D() ){
					dmPolyline.setRecordType(2);
				}
				dmPolyline.setPolyline(polyline);
				dmPolylineEdit = dmPolyline;


				// The reported position is the last point of the first piece and the first point
				// of each later piece, i.e. a cut point.
				dmPolyline.getLast(start);

			} else {
				DMPolyline dmPolylineNew = (DMPolyline) dmPolyline.clone();
				dmPolylineNew.setPolyline(polyline);
				DMData dmData = dmPolyline.getDmData();
				// The clone keeps the original's attributes and is added to the same DMData as the
				// original.
				dmData.addElement(dmPolylineNew,dmPolyline);
				if (edit != null) {
					// The pre-state is recorded with the new piece marked deleted, so the edit's
					// before-state holds it as deleted; the flag is then cleared so the piece
					// stays live.
					dmPolylineNew.setDeleted(true);
					dmPolylineNew.storeState(edit.getPreState());
					dmPolylineNew.setDeleted(false);
				}


				// シーンに線を追加しする
				DMScene dmScene = dmPolyline.getDmScene();
				// Without a scene or an offset vector the new piece exists only in the data and is
				// not drawn.
				if ( dmScene != null && offsetVector != null ){
					// Z is omitted from drawing when the hidden kind is non-zero; the piece is
					// drawn as 3D or 2D from is3D().
					boolean omitZ = (dmPolyline.getHiddenKind() != 0);
					dmPolylineNew.getSceneType();
					DMColorTable dmColorTable = dmData.getDmColorTable();
					dmPolylineNew.setLinesProxy( dmScene.addPolyline(dmPolylineNew.getCount(),
							dmPolylineNew.getX(),dmPolylineNew.getY(),dmPolylineNew.getZ(),
							0.0,dmPolylineNew.getClassCode(),
							dmPolylineNew.is3D() ? 3 : 2,
							omitZ,dmColorTable,offsetVector) );
					dmPolylineNew.setDmScene(dmScene);
				}

				dmPolylineEdit = dmPolylineNew;

				dmPolylineNew.getFirst(start);
			}
			Polyline3d originalPolyline = (Polyline3d) polyline.clone();
			// The message numbers each piece against the total, e.g. "分割 2/3" for the second of
			// three pieces.
			infoOut.addInfo(consecutiveConfirm,"分割 " + (i + 1) + "/" + object.length + " " + DMInfo.getMessage(dmPolylineEdit,true),dmPolylineEdit,start,originalPolyline);
		}
	}
	
	/**
	 * 取り込み済みのデータから分類コードの数を数える。
	 * @param datas
	 * @param count2D
	 * @param count3D
	 */
	private void countClassCode(DMData[] datas,int[] count2D,int[] count3D){
		for( int i = 0; i < datas.length; i++ ){
			DMPolyline[] dmPolylineArray = datas[i].getDmPolylineArray();
			if ( dmPolylineArray != null ){
				for( int j = 0; j < dmPolylineArray.length; j++ ){
					// Deleted elements are ignored, and each live element adds one to the 3D or 2D
					// count of its class code.
					if ( !dmPolylineArray[j].isDeleted() ){
						int classCode = dmPolylineArray[j].getClassCode();
						if ( classCode >= 0 && classCode < count2D.length ){
							if ( dmPolylineArray[j].is3D() ){
								count3D[classCode]++;
							} else {
								count2D[classCode]++;
							}
						}
					}
				}
			}
		}
	}
}
