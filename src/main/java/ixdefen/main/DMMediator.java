/*
 * Ties one loaded DM data set to its optional 3D scene and its node in the data tree, and offers
 * the data's elements to the selection manager. Visibility calls reach the scene only when one
 * exists, while the data's drawable flags are set either way. tearDown removes the tree node, the
 * scene and the data, then clears every reference, after which getPolyline returns null for all
 * elements. setDataNode must be called before tearDown or updateEditStatus; without it tearDown
 * only logs an error.
 */
package ixdefen.main;

import java.io.File;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.tree.DefaultTreeModel;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.util.ErrorLog;

/**
 * DMメディエータ
 *  DM を一元管理する。面・線・点を図形の選択に出す
 */
public class DMMediator implements SelectManager.Selectable{
/**
 * コンストラクタ
 * @param dmData DMデータ
 * @param dmScene DMシーン
 * @param openFile データを読み込んだファイル
 */
public DMMediator(DMData dmData, DMScene dmScene, File openFile){
	// The scene may be null; the guarded visibility and drawing methods then change only the flags
	// on the data.
	this.dmData = dmData;
	this.dmScene = dmScene;
	this.openFile = openFile;
}

void setDataNode(DataNode dataNode){
	this.dataNode = dataNode;
}

/**
 * DMデータを取得する
 * @return DMデータ
 */
public DMData getDmData(){ return dmData; }

/**
 * j3dシーンを取得する
 * @return j3dシーン
 */
public DMScene getDmScene(){ return dmScene; }

/**
 * 全体表示を調べる
 * @return 全体表示の定義
 */
public boolean isShowWhole(){
	// With no scene the data counts as shown in whole, so pick still searches it.
	if(dmScene != null) return dmScene.isShowWhole();
	return true;
}

/**
 * 開いたファイルを調べる
 * @return 開いたファイル
 */
public File getOpenFile(){ return openFile; }

/**
 * 指定されたノードを表示する
 * @param which 指定されたノード
 * @param show 表示の定義
 */
public void showNode(int which, boolean show){
	if(dmScene != null) dmScene.showNode(which, show);
	// Node 1 also drives the data's whole-drawable flag; any other node number only reaches the
	// scene.
	if(which == 1) dmData.setDrawableWhole(show);
}

/**
 * 図形の表示
 * @param show 表示の定義
 */
public void showFigure(boolean show){
	if(dmScene != null){
		dmScene.showNode(4, show);
		dmScene.showNode(5, show);
		dmScene.showNode(6, show);
		dmScene.showNode(7, show);
		dmScene.showNode(8, show);
		dmScene.showNode(4, show);
		dmScene.showNode(9, show);
		dmScene.showNode(15, show);
		dmScene.showNode(16, show);
		dmScene.showNode(17, show);
	}
	// The figure flag on the data is set even when there is no scene, the same as for annotations
	// below.
	dmData.setDrawableFigure(show);
}

/**
 * 注釈の表示
 * @param show 表示の定義
 */
public void showAnnotation(boolean show){
	if(dmScene != null){
		dmScene.showNode(18, show);
		dmScene.showNode(19, show);
	}
	dmData.setDrawableAnnotation(show);
}

/**
 * 点情報のポイントサイズを設定する
 * @param pointSize ポイントサイズ
 */
public void setPointSize(float pointSize){
	if(dmScene != null) dmScene.setPointSize(pointSize);
}

/**
 * 座標オフセットが変更された場合にグラフィックオブジェクトの表示を更新する
 * @param offsetVector 新しい座標オフセット
 */
void updateDraw(Vector3d offsetVector){
	if(dmScene != null) dmScene.updateDraw(offsetVector);
}

/**
 * DMデータを削除する
 * @param dataTreeModel DataTree のツリーモデル
 * @param appMediator アプリケーションメディエータ
 */
void tearDown(DefaultTreeModel dataTreeModel, AppMediator appMediator){
	// Without a tree node nothing is torn down: scene, data and fields stay as they are once the
	// error is logged.
	if(dataNode == null){
		ErrorLog.println("DMMediator::tearDown null dataNode");
		return;
	}
	dataTreeModel.removeNodeFromParent(dataNode);

	if(dmScene != null){
		dmScene.tearDown();	// j3d
		// The scene group is fetched here, before dmScene is cleared below, because the trunk
		// scene needs it to detach this map.
		appMediator.getTrunkScene().removeMapGroup(dmScene.getSceneGroup());
	}
	// After these resets getDmData and getDmScene return null and getPolyline rejects every
	// element.
	dmData.delete();
	dmData = null;
	dmScene = null;
	openFile = null;
	dataNode = null;
}

private boolean createSaveTin;

void setCreateSaveTin(boolean createSaveTin){
	this.createSaveTin = createSaveTin;
}

boolean isCreateSaveTin(){ return createSaveTin; }

/**
 * 編集可能選択
 * @param pickable 編集可能
 */
void setPickable(boolean pickable){
	dmData.setPickable(pickable);
}

void setCheckBoxMenuItemVisible(JCheckBoxMenuItem checkBoxMenuItemVisible){
	this.checkBoxMenuItemVisible = checkBoxMenuItemVisible;
}

private JCheckBoxMenuItem checkBoxMenuItemVisible;

/**
 * ポップアップメニュー選択時
 */
void setVisible(boolean select){
	// Same effect as showNode(1, select), plus keeping the menu check box, when one has been set,
	// in step with it.
	dmScene.showNode(1, select);
	dmData.setDrawableWhole(select);
	if(checkBoxMenuItemVisible != null){
		checkBoxMenuItemVisible.setState(select);
	}
}

/**
 * 編集中の状態メッセージをデータツリーペインに反映させる
 * @return 状態が変化した
 */
public boolean updateEditStatus(){
	String message = (String)dataNode.getUserObject();
	String newMessage;

	// A zero edit count puts a full-width space before the file name, and any other count a
	// full-width asterisk; after one edit the label becomes ＊ followed by the name.
	if(dmData.getEditCount() == 0){
		newMessage = "　"+dmData.getFileName();
	}else{
		newMessage = "＊"+dmData.getFileName();
	}
	// Returns true only when the label text actually changes, so repeated calls with no new edits
	// report false.
	if(message.compareTo(newMessage) != 0){
		dataNode.setUserObject(newMessage);
		return true;
	}
	return false;
}

/** 点から半径の中で最も近い要素（全体表示をしていなければ null） */
@Override
public Object pick(double x, double y, double aperture, int panelIndex){
	// Data that is not shown in whole can never be picked.
	if(!isShowWhole()) return null;
	Object nearest = null;
	// The aperture is the starting bound, so an element farther away is never chosen; with
	// aperture 5 and two elements both at distance 3, the later one wins because ties replace the
	// current best.
	double nearestDistance = aperture;
	for(Object element : dmData.getElementArray()){
		Polyline3d polyline3d = getPolyline(element);
		if(polyline3d == null || !Geom2d.getNearestPoint(x, y, polyline3d.size(), polyline3d.getX(), polyline3d.getY())) continue;
		// getNearestPoint leaves its result in Geom2d's static intersection fields, so they must
		// be read right after it returns and before the next call.
		double distance = Math.hypot(Geom2d.intersectionX - x, Geom2d.intersectionY - y);
		if(distance <= nearestDistance){
			nearestDistance = distance;
			nearest = element;
		}
	}
	return nearest;
}

/** DMの要素は矩形では選ばない */
@Override
public Object[] selectInRectangle(double minX, double minY, double maxX, double maxY, int panelIndex){
	return new Object[0];
}

/** 面・線の座標の写し、点・方向・注記の位置 */
@Override
public Polyline3d getPolyline(Object element){
	// Elements of another DM data set, or any element after tearDown, give null, so pick and the
	// selection manager skip them.
	if(dmData == null || !(element instanceof DMElem) || ((DMElem)element).getDmData() != dmData) return null;
	if(element instanceof DMPolyline) return ((DMPolyline)element).createPolyline3d();
	if(!(element instanceof DMTuple)) return null;
	// Point-like elements become a one-vertex polyline at their reference point.
	Polyline3d polyline3d = new Polyline3d(1);
	polyline3d.add(((DMTuple)element).getReferPoint());
	return polyline3d;
}

/** DMの座標は座標表からは変えない */
@Override
public boolean setCoordinate(Object element, int index, Point3d point){
	return false;
}

/** DMの属性は属性表に出さない */
@Override
public String[][] getAttributes(Object element){
	return null;
}

protected DMScene dmScene;
protected DMData dmData;
private File openFile;
private DataNode dataNode;
}
