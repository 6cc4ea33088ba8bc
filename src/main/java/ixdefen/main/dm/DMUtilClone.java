package ixdefen.main.dm;

import java.util.ArrayList;

import javax.vecmath.Vector3d;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMElemUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.j3d.loader.DMScene;
import ixdefen.j3d.loader.DMSceneUtil;
import ixdefen.j3d.loader.DMSet;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;

/**
 * DMの要素を写して他のDMデータに加える。
 */
public class DMUtilClone {

	private DMUtilClone() {
	}

	/**
	 * 座標を持つ要素（点・方向・注記など）を写して加える
	 * @param dmTuple 写す要素
	 * @param target 加えるDMデータ
	 * @param checkInfo 加えた要素を登録する（null は登録しない）
	 * @param geoStateEdit 元に戻せるように記録する（null は記録しない）
	 * @param appMediator 加えるDMデータが表示されていれば表示にも加える
	 * @return 加えた要素
	 */
	public static DMTuple cloneTuple(DMTuple dmTuple, DMData target, CheckInfo checkInfo, GeoStateEdit geoStateEdit,
			AppMediator appMediator) {
		DMTuple clone = (DMTuple) dmTuple.clone();
		add(clone, target, checkInfo, geoStateEdit);
		DMScene dmScene = getDmScene(target, appMediator);
		if (dmScene != null) {
			Vector3d offsetVector = appMediator.getOffsetVector();
			int dimension = clone.is3D() ? DMSet.DIMENSION_3D : DMSet.DIMENSION_2D;
			if (clone instanceof DMAnnotation) {
				ArrayList list = new ArrayList();
				list.add(clone);
				dmScene.addAnnotation(list, clone.is3D() ? 19 : 18, target.getDmColorTable(), offsetVector);
			} else if (clone instanceof DMPoint || clone instanceof DMDirection) {
				clone.setLinesProxy(dmScene.addPoint(clone.getCoordX(), clone.getCoordY(), clone.getCoordZ(),
						clone.getUpShift(), clone.getClassCode(), dimension, target.getDmColorTable(), offsetVector));
				clone.setDmScene(dmScene);
			}
		}
		return clone;
	}

	/**
	 * 面・線を写して加える
	 * @see #cloneTuple
	 */
	public static DMPolyline clonePolyline(DMPolyline dmPolyline, DMData target, CheckInfo checkInfo,
			GeoStateEdit geoStateEdit, AppMediator appMediator) {
		DMPolyline clone = (DMPolyline) dmPolyline.clone();
		add(clone, target, checkInfo, geoStateEdit);
		DMScene dmScene = getDmScene(target, appMediator);
		if (dmScene != null) {
			DMSceneUtil.addPolyline(clone, dmScene, appMediator.getOffsetVector());
		}
		return clone;
	}

	private static void add(DMElem clone, DMData target, CheckInfo checkInfo, GeoStateEdit geoStateEdit) {
		clone.setDmData(target);
		target.addElement(clone, clone.getDateGet(), clone.getPreciseKind0());
		if (geoStateEdit != null) {
			// 加える前は削除の状態として記録する
			clone.setDeleted(true);
			clone.storeState(geoStateEdit.getPreState());
			clone.setDeleted(false);
		}
		if (checkInfo != null) {
			checkInfo.addInfo(checkInfo.size() + 1, target.getFileName() + " : 要素を追加 " + DMInfo.getMessage(clone, false),
					clone, DMElemUtil.createPoint3dForCheckedList(clone));
		}
	}

	/** 表示しているDMデータのシーン。表示していなければ null */
	private static DMScene getDmScene(DMData target, AppMediator appMediator) {
		if (appMediator == null) {
			return null;
		}
		for (DMMediator dmMediator : appMediator.getDmMediatorList()) {
			if (dmMediator.getDmData() == target) {
				return dmMediator.getDmScene();
			}
		}
		return null;
	}
}
