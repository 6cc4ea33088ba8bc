/*
 * Holds one coordinate triple for a DM element and keeps a LinesProxy drawing part in step with
 * it. Setters and attribute changes write coordX/Y/Z first and then, when asked, push them to the
 * proxy through updateLinesProxy. Changes that can alter the scene type (2D/3D switch, restore
 * from backup, class code, figure kind or real data kind change) call replaceLinesProxy before the
 * update, so the proxy kind matches the attributes. The datum and grid transforms rewrite
 * coordX/coordY in place, leave Z alone, and do not refresh the proxy themselves. confirmState
 * compares this tuple against another and records a move or a Z change.
 */
package ixdefen.file.dm;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import ixdefen.file.out.OUTFileUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BL2XYTokyoDatum;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.PointBLH;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.TKY2JGD;
import ixdefen.geometry.Tky2JgdPar;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Confirmable;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

public abstract class DMTuple extends DMElem implements Cloneable, Confirmable
{
	// 共通属性
	protected double	coordX,coordY,coordZ;
	// 描画部品
	protected LinesProxy	linesProxyTuple;

	/**
	 * linesProxyTuple starts null, so every updateLinesProxy and replaceLinesProxy call is a no-op
	 * until setLinesProxy supplies one.
	 */
	public DMTuple(String name, int code,
		double x, double y, double z
		, boolean deleted, DMData dmData)
	{
		super(name,code,deleted,dmData);
		coordX = x;
		coordY = y;
		coordZ = z;
	}
	/**
	 * Coordinates are set explicitly on the copy; linesProxyTuple is not touched here, so its
	 * value on the clone is whatever DMElem.clone left.
	 */
	public Object clone()
	{
		DMTuple c = (DMTuple)super.clone();
		c.coordX = this.coordX;
		c.coordY = this.coordY;
		c.coordZ = this.coordZ;
		return c;
	}
	void delete()
	{
		super.delete();
		// With the reference dropped, updateLinesProxy and replaceLinesProxy return early for this
		// tuple from now on.
		linesProxyTuple = null;
	}
	public void setDeleted(boolean state)
	{
		super.setDeleted(state);
		if(state){
			// 削除された場合 => LinesProxyの点を表示しないようにする
			if(linesProxyTuple != null){
				linesProxyTuple.setDrawOff();
			}
		}else{
			// 実体が有効に戻った場合 => 点の座標を再設定する
			updateLinesProxy();
		}
	}
	public final double getCoordX(){ return(coordX); }
	public final double getCoordY(){ return(coordY); }
	public final double getCoordZ(){ return(coordZ); }
	/**
	 * Builds a new Point3d on each call, so a caller may change it without moving the tuple.
	 */
	public final Point3d getReferPoint()
	{
		return(new Point3d(coordX,coordY,coordZ));
	}

	public void changeClassCode(int classCode, boolean isLinesProxyReplace)
	{
		// Narrowed to short, so values outside -32768..32767 wrap: 40000 is stored as -25536.
		this.classCode = (short)classCode;
		if(isLinesProxyReplace){
			replaceLinesProxy();
			updateLinesProxy();
		}
	}
	public void changeFigureKind(int figureKind, boolean isLinesProxyReplace)
	{
		setFigureKind(figureKind);
		if(isLinesProxyReplace){
			replaceLinesProxy();
			updateLinesProxy();
		}
	}
	public void changeRealDataKind(int realDataKind, boolean isLinesProxyReplace)
	{
		setRealDataKind(realDataKind);
		if(isLinesProxyReplace){
			replaceLinesProxy();
			updateLinesProxy();
		}
	}
	public void setTo2D()
	{
		// The scene type is read before set3D(false), so a 3D tuple (type 4) becoming 2D (type 5)
		// triggers a proxy replacement.
		int currentPreDrawKind = getSceneType();
		// UNDEFINED_Z also makes isUndefElevation return true for every 2D tuple.
		coordZ = DMData.UNDEFINED_Z;
		set3D(false);
		// PreDraw描画種別が変わった
		if(currentPreDrawKind != getSceneType()){
			replaceLinesProxy();
		}
		updateLinesProxy();
	}
	public void setTo3D()
	{
		int currentPreDrawKind = getSceneType();
		// Unlike setTo2D, Z is not touched here; the proxy gets the current coordZ.
		super.setTo3D();
		// PreDraw描画種別が変わった
		if(currentPreDrawKind != getSceneType()){
			replaceLinesProxy();
		}
		updateLinesProxy();
	}
	public void setZ(double z)
	{
		coordZ = z;
		updateLinesProxy();
	}
	public void setZ(double z, boolean isUpdateLinesProxy)
	{
		coordZ = z;
		if(isUpdateLinesProxy){
			updateLinesProxy();
		}
	}
	public void setXYZ(double x, double y, double z , boolean isUpdateLinesProxy)
	{
		coordX = x;
		coordY = y;
		coordZ = z;
		if(isUpdateLinesProxy){
			updateLinesProxy();
		}
	}
	public void setHiddenKind(int hiddenKind, boolean isUpdateLinesProxy)
	{
		// Only a changed value is passed on to DMElem; setting the same kind twice does nothing.
		if(hiddenKind == getHiddenKind()){ return; }		// 表示属性が変化した時のみ処理する
		// 表示属性をセットする
		super.setHiddenKind(hiddenKind);
	}
	public void roundMapPlace(boolean isUpdateLinesProxy)
	{
		// X and Y use the 2D rounding rule, Z the 3D one.
		coordX = Geom2d.roundMapPlace(coordX);
		coordY = Geom2d.roundMapPlace(coordY);
		coordZ = Geom3d.roundMapPlace(coordZ);
		if(isUpdateLinesProxy){
			updateLinesProxy();
		}
	}

	/*==================================================================*
			DMInfo
	 *==================================================================*/
	public DMInfo createDmInfo()
	{
		return(new DMInfo(coordX, coordY, coordZ, this));
	}
	public void updateDmInfo(DMInfo dmInfo)
	{
		dmInfo.update(coordX, coordY, coordZ, this);
	}

	/*==================================================================*
		LinesProxy
	 *==================================================================*/
	public void setLinesProxy(LinesProxy linesProxyTuple)
	{
		// Only stores the reference; coordinates reach it on the next updateLinesProxy or
		// replaceLinesProxy.
		this.linesProxyTuple = linesProxyTuple;
	}

	// 図形種別変更の時などに、適切な種別のLinesProxyに差し替える
	public void replaceLinesProxy()
	{
		// 表示シーンの有無を検査
		if(dmScene == null){
			// 表示シーンが設定されていない場合 ＝＞ なにもしない
			return;
		}
		// 点を表す　LinesProxyが設定されていなことを検査
		if(linesProxyTuple == null){
			// 設定されていない ＝＞ なにもしない
			return;
		}
		// 現在の点のLinesProxy種別を取得
		int currentPreDrawKind = getSceneType();
		// 現在の属性から適切なLinesProxy種別を判断
		DMColorTable dmColorTable = dmData.getDmColorTable();
		// Asks the scene for a proxy fitting the current class code and dimension (3 when is3D,
		// else 2); a null result means no replacement, and the old proxy is kept.
		LinesProxy linesProxy
						= dmScene.replaceLinesProxy(linesProxyTuple,
							classCode
							, is3D()?3 :2
							, 12
							, false		// 元のproxyの子ブランチグループとしてサスペンドすべき要素、または、線図形色があるか？
							, dmColorTable);
		if(linesProxy == null){ return; }
		// The old proxy is deleted only once a new one exists, and the new one gets the
		// coordinates and upShift at once, since it starts without them; there is no deleted check
		// on this path.
		linesProxyTuple.delete();
		linesProxyTuple = linesProxy;
		linesProxyTuple.setCoordinate(coordX, coordY, coordZ,upShift);
	}
	// 描画点・線図形の座標を更新
	protected void updateLinesProxy()
	{
		// A deleted tuple keeps its hidden proxy; moving it while deleted changes only the fields
		// until setDeleted(false) or restoreState re-sends them.
		if(isDeleted()){ return; }
		if(linesProxyTuple == null){ return; }
		linesProxyTuple.setCoordinate(coordX, coordY, coordZ,upShift);
	}

	/*==================================================================*
		PreDraw
	 *==================================================================*/
	public int getSceneType()
	{
		// Callers read this before and after a change and compare, replacing the proxy only when
		// the value flips between 5 and 4.
		if(is3D() == false){
			return(5);
		}else{
			return(4);
		}
	}

    /*==================================================================*
		Undoバックアップ・リストア
     *==================================================================*/
	public void restoreState(DMTuple backUp)
	{
		// Taken before super.restoreState, which may restore a different 3D flag, so the
		// comparison below sees the switch.
		int currentPreDrawKind = getSceneType();
		super.restoreState(backUp);
		coordX = backUp.coordX;
		coordY = backUp.coordY;
		coordZ = backUp.coordZ;
		// PreDraw描画種別が変わった
		if(currentPreDrawKind != getSceneType()){
			replaceLinesProxy();
		}
		if(isDeleted()){
			// 削除された場合 => LinesProxyの点を表示しないようにする
			if(linesProxyTuple != null){
				linesProxyTuple.setDrawOff();
			}
		}else{
			// 実体が有効に戻った場合 => 点の座標を再設定する
			updateLinesProxy();
		}
	}

	/*==================================================================*
		確認状態判定
	 *==================================================================*/
	public int confirmState(Object target, CheckInfo checkInfo)
	{
		// Returns 0 for a null or non-DMTuple target (both logged) and for identical coordinates;
		// returns 1 after adding exactly one info entry.
		if(target == null){
			ErrorLog.println("DMTuple::confirmState null this object");
			return(0);
		}
		if((target instanceof DMTuple) == false){
			ErrorLog.println("DMTuple::confirmState not DMTuple");
			return(0);
		}
		DMTuple targetTuple = (DMTuple)target;
		if(Geom3d.isSame(coordX, coordY, coordZ
					,  targetTuple.coordX, targetTuple.coordY, targetTuple.coordZ) == true){
			return(0);
		}
		String message = dmData.getFileName() + " : "
									+ DMInfo.getCodeName(this);
		// Same X,Y means only Z differs: (10,20,5) against (10,20,7) gives the Z change text,
		// while (10,21,5) gives the move text; both print this tuple's coordinates.
		if(Geom2d.isSame(coordX, coordY, targetTuple.coordX, targetTuple.coordY) == true){
			message += " Ｚ値の変更 ";
		}else{
			message += " 移動 ";
		}
		message += Fmt.getCoord(coordX, coordY, coordZ, false);
		checkInfo.addInfo(0
				, message, this
				, new Point3d(coordX, coordY, coordZ));
		return(1);
	}

    /*==================================================================*
     	アップシフト
     *==================================================================*/
	public void clearUpShift()
	{
		// A zero shift skips the call entirely, so clearing an already clear tuple does no proxy
		// work.
		if(upShift != 0.0){
			super.clearUpShift();
			if(isDeleted() == false){
				updateLinesProxy();
			}
		}
	}
	public void incrementUpShift(double i)
	{
		super.incrementUpShift(i);
		// No deleted check is needed here because updateLinesProxy already skips deleted tuples.
		updateLinesProxy();
	}
    /*==================================================================*
		未定地判定
		メモ：コーデネート座標の未定はＺ値だけに存在する
     *==================================================================*/
	public boolean isUndefElevation()
	{
		// 標高値が-999以下の未定地域である場合
		if(coordZ <= DMData.UNDEFINED_Z){
			// Any value at or below UNDEFINED_Z counts, including the value setTo2D writes.
			return(true);
		}
		return(false);
	}

	/*==================================================================*
		座標変換：　経緯度に変換
			Ｚ値の変換はない
			メモ
				変換できない場合は座標を変更しない
	 *==================================================================*/
	void transformToBL(int outputZone)
	{
		// calcBL leaves its results in static fields read right after; on success X becomes
		// longitude and Y latitude, in degrees, and on false both stay unchanged.
		if(BL2XY.calcBL(coordX, coordY, outputZone) == true){
			coordX = Math.toDegrees(BL2XY.radianL);
			coordY = Math.toDegrees(BL2XY.radianB);
		}
	}
	void transformToBL_TokyoDatum(int outputZone)
	{
		if(BL2XYTokyoDatum.calcBL(coordX, coordY, outputZone) == true){
			coordX = Math.toDegrees(BL2XYTokyoDatum.radianL);
			coordY = Math.toDegrees(BL2XYTokyoDatum.radianB);
		}
	}

	/*==================================================================*
		座標変換：　平面直角座標に変換
		メモ：
			変換できない場合は座標を変更せず、警告を通知する
	 *==================================================================*/
	void transformToXY(int outputZone, Reportable warningShowDevice)
	{
		// Expects X as longitude and Y as latitude in degrees; on failure the coordinates stay as
		// they were and a level-4 warning is sent only if a device is given.
		if(BL2XY.calcXYDegree(coordX, coordY, outputZone) == true){
			coordX = BL2XY.coordinateX;
			coordY = BL2XY.coordinateY;
		}else{
			// 変換不可能
			if(warningShowDevice != null){
				warningShowDevice.report(4, "座標　東西=" + coordX + " 南北=" + coordY
												+ "　は平面直角座標に変換できません" );
			}
		}
	}
	void transformToXY_TokyoDatum(int outputZone, Reportable warningShowDevice)
	{
		if(BL2XYTokyoDatum.calcXYDegree(coordX, coordY, outputZone) == true){
			coordX = BL2XYTokyoDatum.coordinateX;
			coordY = BL2XYTokyoDatum.coordinateY;
		}else{
			// 変換不可能
			if(warningShowDevice != null){
				warningShowDevice.report(4, "座標　東西=" + coordX + " 南北=" + coordY
												+ "　は平面直角座標に変換できません" );
			}
		}
	}
    /*==================================================================*
     	座標変換：　測地系変換
     *==================================================================*/
	void transformByTky2Jgd(Tky2JgdPar tky2JgdParameterSet, boolean isJgd9Tky0, int outputZone
						, Reportable warningShowDevice)
	{
		// 測地系変換前に入力経緯度座標に変換
		if(isJgd9Tky0 == true){
			// When isJgd9Tky0 is true the point is read as Tokyo datum plane coordinates and ends
			// up as BL2XY plane coordinates; when false the path runs the other way. Both ends use
			// the same outputZone.
			transformToBL_TokyoDatum(outputZone);	// >>測地系： タイプがJGD: TOKYO変換
		}else{
			transformToBL(outputZone);							// >>測地系： タイプがTOKYO:JGD変換
		}
		// Patch parameters are tried first, taking latitude before longitude; their shift is added
		// for the true direction and subtracted for the false one.
		if(tky2JgdParameterSet != null
		&& tky2JgdParameterSet.calculateShift(coordY,coordX/*経緯度*/,isJgd9Tky0) == true){
			double shiftB = tky2JgdParameterSet.getDifferenceDegreeB();
			double shiftL = tky2JgdParameterSet.getDifferenceDegreeL();
			// パッチパラメータによる緯度・経度のシフト量
			if(isJgd9Tky0 == true){
				coordX = coordX + shiftL;
				coordY = coordY + shiftB;
			}else{
				coordX = coordX - shiftL;
				coordY = coordY - shiftB;
			}
		}else{
			// パッチパラメータで変換出来ない座標
			// ＪＧＤへの変換ユーテリテーを利用
			PointBLH pointBLH = new PointBLH();
			if(isJgd9Tky0 == true){
				// Fallback when no parameter set is given or it does not cover the point; on
				// failure only a log line is written and the unshifted latitude/longitude still go
				// back to plane coordinates below.
				if(TKY2JGD.Tokyo97toITRF94(coordY,coordX/*経緯度*/, pointBLH) == true){
					coordX = pointBLH.getDegreeX();
					coordY = pointBLH.getDegreeY();
				}else{
					// 変換不能
					Chk.wrt("DMTuple::transformTky2JGD fail Tokyo97toITRF94");
				}
			}else{
				if(TKY2JGD.ITRF94toTokyo97(coordY,coordX/*経緯度*/, pointBLH) == true){
					coordX = pointBLH.getDegreeX();
					coordY = pointBLH.getDegreeY();
				}else{
					// 変換不能
					Chk.wrt("DMTuple::transformTky2JGD fail ITRF94toTokyo97");
				}
			}
		}
		// 測地系変換後に平面直角座標に変換しなおす
		if(isJgd9Tky0 == true){
			// Converts back with the target datum's routine, so a failure here leaves X,Y as
			// degrees and relies on the warning.
			transformToXY(outputZone, warningShowDevice);	// >>測地系： タイプがJGD: TOKYO変換
		}else{
			transformToXY_TokyoDatum(outputZone, warningShowDevice);// >>測地系： タイプがTOKYO:JGD変換
		}
	}
	boolean  transformByPatchJGD(RectGridXY jgdPatchSet, boolean isForward)
	{
		// A null result leaves the coordinates unchanged and returns false.
		Point2d p = OUTFileUtil.transformByPatchJGD(coordX, coordY
							, jgdPatchSet, isForward);
		if(p !=null){
			coordX = p.x;
			coordY = p.y;
			return(true);
		}else{
			return(false);
		}
	}
    /*==================================================================*
     	小数点　丸め　x,y座標
     *==================================================================*/
	void roundDecimalPlaceXy(double placeRatio)
	{
		// Only X and Y are rounded; Z keeps its precision.
		coordX = Geom1d.roundDecimal(coordX,placeRatio);
		coordY = Geom1d.roundDecimal(coordY,placeRatio);
	}
    /*==================================================================*
     	座標からPoint3dを生成
     *==================================================================*/
	public Point3d createPoint3d()
	{
		// Same result as getReferPoint: a fresh Point3d each call.
		return(new Point3d(coordX,coordY,coordZ));
	}
}
