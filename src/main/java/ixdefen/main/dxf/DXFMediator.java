package ixdefen.main.dxf;

import ixdefen.file.dxf.DXFData;
import ixdefen.j3d.loader.DXFScene;

/**
 * DXFメディエータ。開いたDXFデータとその3D表示をまとめて持つ。
 */
public class DXFMediator {
	/** DXFデータ */
	private final DXFData dxfData;
	/** 3D表示（3D表示がないときは null） */
	private final DXFScene dxfScene;

	/**
	 * @param dxfData DXFデータ
	 * @param dxfScene 3D表示（3D表示がないときは null）
	 */
	public DXFMediator(DXFData dxfData, DXFScene dxfScene) {
		this.dxfData = dxfData;
		this.dxfScene = dxfScene;
	}

	public DXFData getDxfData() {
		return dxfData;
	}

	public DXFScene getDxfScene() {
		return dxfScene;
	}

	/** 表示しているとき true（3D表示がなければ true） */
	public boolean isVisible() {
		return (dxfScene == null) ? true : dxfScene.isVisible();
	}

	/** 表示を切り替える */
	public void setVisible(boolean isShow) {
		if (dxfScene != null) {
			dxfScene.setVisible(isShow);
		}
	}
}
