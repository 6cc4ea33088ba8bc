package ixdefen.main.dxf;

import java.io.File;

import javax.swing.JFileChooser;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileFilter;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFReaderUtil;
import ixdefen.file.dxf.TINDxfReader;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DXFLoader;
import ixdefen.j3d.loader.DXFScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.LandReport;
import ixdefen.main.WelraTroAction;
import ixdefen.main.tin.TINOpenUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * DXFファイル（.dxf）を開き、3D表示と2D表示に出す。
 */
public class DXFReadAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME = "開く DXF";
	/** 開いたフォルダを覚える種類 */
	private static final int LAST_FOLDER_TYPE = 120;

	private JFileChooser jFileChooser;
	/** 開くファイル */
	private File[] files;

	/**
	 * @param appMediator アプリケーションの仲介者
	 */
	public DXFReadAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		if (jFileChooser == null) {
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(menuName);
			jFileChooser.setMultiSelectionEnabled(true);
			jFileChooser.setFileFilter(new DXFFileFilter());
			appMediator.updateCurrentDirectory(jFileChooser, LAST_FOLDER_TYPE);
		}
		if (jFileChooser.showOpenDialog(appMediator.getLandFrame()) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		files = jFileChooser.getSelectedFiles();
		if (files == null || files.length == 0) {
			return false;
		}
		appMediator.setDirectory(files[0], LAST_FOLDER_TYPE, "dxf");
		return true;
	}

	/**
	 * 落としたファイルをそのまま開く
	 */
	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
		files = dragAndDropInfo.getSelectedFile();
		return files != null && files.length > 0;
	}

	/**
	 * ダイアログを出さずに開くファイルを決める
	 * @param file DXFファイル、またはDXFファイルのあるフォルダ
	 */
	public void processDialogForBatch(File file, Reportable reportable) {
		if (file.isDirectory()) {
			files = DXFFileUtil.listupDxfFiles(file, reportable);
		} else {
			files = new File[] { file };
		}
	}

	@Override
	public boolean process00(CheckInfo info1, CheckInfo info2, Rect3d rect3d) {
		if (files == null) {
			landReport.report(4, "DXFファイルが指定されていません");
			return true;
		}
		measureCountAll = files.length;
		int count = 0;
		for (int ii = 0; ii < files.length; ii++) {
			measureCountCurrent = ii;
			measureString0 = (ii + 1) + " / " + files.length + " " + files[ii].getName();
			DXFData dxfData = DXFReaderUtil.readDxfFile(files[ii], landReport, appMediator.getLandFrame());
			if (dxfData == null) {
				continue;
			}
			landReport.reportOpen(files[ii], "レイヤ数=" + Fmt.insertComma(dxfData.getDxfLayerSize())
			    + " エンティティ数=" + Fmt.insertComma(dxfData.countEntity(false)));
			show(dxfData);
			count++;
			if (measureCanceled) {
				break;
			}
		}
		if (count > 0) {
			landReport.report(3, count + "個のDXFファイルをリードしました");
		}
		return true;
	}

	/**
	 * DXFファイルの3DFACE、SOLIDと3点の閉じたポリラインをTINとして3D表示に出す
	 * @param isByLayer レイヤごとに別のTINにするとき true
	 * @return 開いたTINの数
	 */
	public static int openTin(File[] files, boolean isByLayer, AppMediator appMediator) {
		LandReport report = appMediator.getLandReport();
		TrunkScene trunkScene = appMediator.getTrunkScene();
		Point3d originalPosition = (trunkScene == null) ? null : trunkScene.getCenter();
		int count = 0;
		for (int ii = 0; ii < files.length; ii++) {
			DXFData dxfData = DXFReaderUtil.readDxfFile(files[ii], report, appMediator.getLandFrame());
			if (dxfData == null) {
				continue;
			}
			DXFLayer[] dxfLayer = dxfData.getDxfLayer();
			String bodyName = StringUtil.getBodyName(files[ii].getName());
			for (int jj = 0; jj < (isByLayer ? dxfLayer.length : 1); jj++) {
				TriPoint[] triPoint = isByLayer ? TINDxfReader.createTriPoint(dxfLayer[jj], true)
				    : TINDxfReader.createTriPoint(dxfData, true);
				if (triPoint.length == 0) {
					continue;
				}
				File file = isByLayer ? new File(files[ii].getParentFile(), bodyName + "_" + dxfLayer[jj].getLayerName() + ".dxf")
				    : files[ii];
				report.reportOpen(file, "三角形の数=" + Fmt.insertComma(triPoint.length));
				TriPointTile triPointTile = TriPointTileUtil.createTriPointTile(triPoint);
				if (TINOpenUtil.appendToSceneGraph(0, true, false, false, false, 0.0, false, file, triPointTile, appMediator) != null) {
					count++;
				}
			}
		}
		if (count == 0) {
			report.report(4, "3DFACEなどの三角形のあるDXFファイルがありません");
		}
		update2DArea(appMediator, originalPosition);
		return count;
	}

	/**
	 * DXFデータを3D表示と2D表示に出し、仲介者に加える
	 */
	private void show(DXFData dxfData) {
		DXFScene dxfScene = null;
		TrunkScene trunkScene = appMediator.getTrunkScene();
		Point3d originalPosition = (trunkScene == null) ? null : trunkScene.getCenter();
		if (trunkScene != null) {
			trunkScene.addMapRectangle(dxfData.getBoundingBox(), false);
			Vector3d offsetVector = trunkScene.getOffsetVector();
			dxfScene = new DXFLoader().load(dxfData, false, offsetVector, appMediator.getElevation2D(),
			    true, true, true, 0.0, null);
			trunkScene.addMapGroup(dxfScene.getSceneGroup());
			dxfData.setDxfScene(dxfScene);
		}
		DXFMediator dxfMediator = new DXFMediator(dxfData, dxfScene);
		appMediator.addDxfMediator(dxfMediator);
		appMediator.getDataManager().addDxfNode(dxfData.getFileName(), dxfMediator);
		update2DArea(appMediator, originalPosition);
	}

	/**
	 * 2D表示の範囲を更新し、最初のデータなら参照点をデータの中心にする（DMReadAction と同じ）。
	 * @param originalPosition 開く前のデータの中心（データがなければ null）
	 */
	private static void update2DArea(AppMediator appMediator, Point3d originalPosition) {
		appMediator.update2DArea(originalPosition == null);
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (originalPosition == null && trunkScene != null && trunkScene.getCenter() != null) {
			appMediator.updateRefCoord(trunkScene.getCenter(), 0, 0);
		}
	}
}
