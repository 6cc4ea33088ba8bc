package ixdefen.main.tin;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.vecmath.Point3d;

import ixdefen.file.dm.DMData;
import ixdefen.file.dxf.TINDxfWriter;
import ixdefen.file.obj.OBJWriter;
import ixdefen.file.wrl.TINWrlWriter;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RoundNumber;
import ixdefen.util.StringUtil;

/**
 * 保存 TIN
 * 表示しているTINを TIN(.txt)、DXF、VRML(.wrl)、OBJ のファイルに保存する。
 * 他のアクションは TIN の保存に {@link #saveOneFile} と {@link #saveDivideArea1} を使う。
 */
public class TINWriteAction extends MeasurableAction {
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "保存 TIN";

	/** ファイルの種類 */
	public static final int TYPE_TXT = 0;
	public static final int TYPE_DXF = 1;
	public static final int TYPE_WRL = 2;
	public static final int TYPE_OBJ = 3;
	private static final String[] EXTENSION = { "txt", "dxf", "wrl", "obj" };
	/** DXF の色番号（赤） */
	private static final int DXF_COLOR_NUMBER = 1;

	private final AppMediator appMediator;
	private JFileChooser jFileChooser;

	/**
	 * @param appMediator AppMediator
	 */
	public TINWriteAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		measureInitialize();
		TriPointTile triPointTile = appMediator.getTriPointTile(0);
		if (triPointTile == null || triPointTile.size() == 0) {
			appMediator.showWarningDialog(MENU_NAME, "TINデータがありません");
			return;
		}
		boolean isLimited = getLicense80(triPointTile, MENU_NAME, appMediator, null);
		LandFrame landFrame = appMediator.getLandFrame();
		if (jFileChooser == null) {
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(MENU_NAME);
			appMediator.updateCurrentDirectory(jFileChooser, 0);
			jFileChooser.addChoosableFileFilter(new FileNameExtensionFilter("DXFファイル (*.dxf)", "dxf"));
			jFileChooser.addChoosableFileFilter(new FileNameExtensionFilter("VRMLファイル (*.wrl)", "wrl"));
			jFileChooser.addChoosableFileFilter(new FileNameExtensionFilter("OBJファイル (*.obj)", "obj"));
			jFileChooser.setFileFilter(new FileNameExtensionFilter("TIN(.txt)ファイル (*.txt)", "txt"));
		}
		if (jFileChooser.showSaveDialog(landFrame) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = jFileChooser.getSelectedFile();
		if (!StringUtil.hasExtension(file.getName()) && jFileChooser.getFileFilter() instanceof FileNameExtensionFilter) {
			file = new File(file.getAbsolutePath() + "." + ((FileNameExtensionFilter)jFileChooser.getFileFilter()).getExtensions()[0]);
		}
		int type = getType(file);
		if (type < 0) {
			appMediator.showWarningDialog(MENU_NAME, file.getName() + " の拡張子は txt, dxf, wrl, obj のどれかにしてください");
			return;
		}
		if (saveOneFile(type, triPointTile, file.getAbsolutePath(), true, false, false, null, null,
				appMediator.getLandReport(), landFrame, isLimited, appMediator)) {
			appMediator.getLandReport().reportSave(file, "三角ポリゴン数=" + Fmt.insertComma(triPointTile.size()));
			appMediator.setDirectory(file, 0, EXTENSION[type]);
		}
		appMediator.showReportLastRow();
	}

	/** 拡張子からファイルの種類. 対応していなければ -1 */
	static int getType(File file) {
		for (int ii = 0; ii < EXTENSION.length; ii++) {
			if (StringUtil.isSameExtension(file.getName(), EXTENSION[ii])) {
				return ii;
			}
		}
		return -1;
	}

	/**
	 * ライセンスがないときは、一部（約80%）しか保存しないことを伝える。
	 * @param triPointTile 保存するTIN
	 * @param menuName メニュー名（伝える題）
	 * @param appMediator AppMediator
	 * @param parent 伝えるダイアログの親. null ならばメイン画面
	 * @return 一部しか保存しないとき true
	 */
	public static boolean getLicense80(TriPointTile triPointTile, String menuName, AppMediator appMediator, Component parent) {
		if (AppOpt.isLicenseOK()) {
			return false;
		}
		appMediator.getLandReport().report(4, menuName + " ライセンスが設定されていないので、三角ポリゴン "
			+ Fmt.insertComma(triPointTile.size()) + " 個のうち一部しか保存しません");
		appMediator.showWarningDialog(menuName, "ライセンスが設定されていないので、一部のデータしか保存しません");
		return true;
	}

	/**
	 * TINを1つのファイルに保存する。保存の報告は呼び出し側がする。
	 * @param type ファイルの種類 (0 TIN(.txt)、1 DXF、2 VRML、3 OBJ)
	 * @param triPointTile TIN
	 * @param fullName 保存先
	 * @param isCounterclockwise TIN(.txt)の三角形を上から見て左回りにそろえる
	 * @param isClipDmSheet DMデータの図郭の中に中心がある三角形だけ保存する
	 * @param isCoordRotate VRMLの座標軸を回転する（(x,y,z)を(X,Z,Y)とする）
	 * @param dmData 図郭を使うDMデータ. null ならば図郭で選ばない
	 * @param comment DXFのコメント. null ならば書かない
	 * @param reportable 報告先. null ならば AppMediator のレポート
	 * @param parent 親 (使わないときは null)
	 * @param isLimited ライセンスがないとき true（約80%を保存）
	 * @param appMediator AppMediator
	 * @return 保存できたとき true
	 */
	public static boolean saveOneFile(int type, TriPointTile triPointTile, String fullName,
		boolean isCounterclockwise, boolean isClipDmSheet, boolean isCoordRotate, DMData dmData, String comment,
		Reportable reportable, Component parent, boolean isLimited, AppMediator appMediator) {

		LandReport landReport = appMediator.getLandReport();
		Reportable report = (reportable == null) ? landReport : reportable;
		ArrayList<TriPoint> list = new ArrayList<TriPoint>(triPointTile.size());
		triPointTile.getTriPoint(list);
		if (isClipDmSheet && dmData != null) {
			list = selectInRect(list, dmData.getSheetRect(), null);
		}
		if (list.isEmpty()) {
			report.report(4, fullName + " 保存する三角ポリゴンがありません");
			return false;
		}
		switch (type) {
		case TYPE_TXT:
			return new TINTxtWriter(list).writeTxtFile(fullName, isCounterclockwise, false, landReport, isLimited);
		case TYPE_DXF: {
			TINDxfWriter tinDxfWriter = new TINDxfWriter(list.size());
			tinDxfWriter.addTriPoint(list);
			return tinDxfWriter.writeDxfFile(fullName, DXF_COLOR_NUMBER, false, comment, report, isLimited);
		}
		case TYPE_WRL: {
			Rect2d rect2d = new Rect2d();
			for (int ii = 0; ii < list.size(); ii++) {
				rect2d.expand(list.get(ii));
			}
			return new TINWrlWriter(list, rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY)
				.writeWrlFile(fullName, null, null, isCoordRotate, false, landReport, isLimited);
		}
		case TYPE_OBJ: {
			Rect2d rect2d = new Rect2d();
			for (int ii = 0; ii < list.size(); ii++) {
				rect2d.expand(list.get(ii));
			}
			OBJWriter objWriter = new OBJWriter(rect2d, list.size());
			for (int ii = 0; ii < list.size(); ii++) {
				objWriter.addTriPoint(list.get(ii));
			}
			return objWriter.writeObjFile(fullName, landReport, "三角ポリゴン数=" + Fmt.insertComma(list.size()), isLimited);
		}
		default:
			report.report(4, fullName + " ファイルの種類 " + type + " には対応していません");
			return false;
		}
	}

	/**
	 * 矩形（図郭など）の中に中心がある三角形を1つのファイルに保存する。
	 * @param type ファイルの種類 (0 TIN(.txt)、1 DXF、2 VRML、3 OBJ)
	 * @param minX 矩形の最小X
	 * @param minY 矩形の最小Y
	 * @param maxX 矩形の最大X
	 * @param maxY 矩形の最大Y
	 * @param triPointTile TIN
	 * @param fullName 保存先
	 * @param isCounterclockwise TIN(.txt)の三角形を上から見て左回りにそろえる
	 * @param isClipDmSheet DMデータの図郭の中の三角形だけ保存する
	 * @param isCoordRotate VRMLの座標軸を回転する
	 * @param dmData 図郭を使うDMデータ. null ならば使わない
	 * @param roundNumber 頂点の座標を丸める桁数. null ならば丸めない
	 * @param isIncludeOnEdge 中心が矩形の辺の上にある三角形も保存する
	 * @param comment DXFのコメント
	 * @param rect3dSave 保存した三角形の範囲を広げる矩形
	 * @param landReport 報告先
	 * @param landFrame 親
	 * @param isLimited ライセンスがないとき true（約80%を保存）
	 * @param appMediator AppMediator
	 * @return 保存できたとき true（矩形の中に三角形がないときは false）
	 */
	public static boolean saveDivideArea1(int type, double minX, double minY, double maxX, double maxY,
		TriPointTile triPointTile, String fullName,
		boolean isCounterclockwise, boolean isClipDmSheet, boolean isCoordRotate, DMData dmData,
		RoundNumber roundNumber, boolean isIncludeOnEdge, String comment, Rect3d rect3dSave,
		LandReport landReport, LandFrame landFrame, boolean isLimited, AppMediator appMediator) {

		ArrayList<TriPoint> all = new ArrayList<TriPoint>(triPointTile.size());
		triPointTile.getTriPoint(all);
		Rect2d rect2d = new Rect2d(minX, minY, maxX, maxY);
		ArrayList<TriPoint> list = selectInRect(all, rect2d, isIncludeOnEdge ? null : rect2d);
		if (list.isEmpty()) {
			return false;
		}
		if (roundNumber != null) {
			for (int ii = 0; ii < list.size(); ii++) {
				TriPoint t = list.get(ii);
				list.set(ii, new TriPoint(round(t.apex0, roundNumber), round(t.apex1, roundNumber), round(t.apex2, roundNumber)));
			}
		}
		TriPointTile tile = new TriPointTile(rect2d, list.size());
		for (int ii = 0; ii < list.size(); ii++) {
			tile.addTriPoint(list.get(ii));
			rect3dSave.expand(list.get(ii));
		}
		return saveOneFile(type, tile, fullName, isCounterclockwise, isClipDmSheet, isCoordRotate, dmData, comment,
			landReport, landFrame, isLimited, appMediator);
	}

	/**
	 * 中心が矩形の中（辺の上を含む）にある三角形。
	 * @param exclusive 辺の上を含めない矩形. null ならば辺の上も含める
	 */
	private static ArrayList<TriPoint> selectInRect(ArrayList<TriPoint> list, Rect2d rect2d, Rect2d exclusive) {
		ArrayList<TriPoint> result = new ArrayList<TriPoint>(list.size());
		Point3d center = new Point3d();
		for (int ii = 0; ii < list.size(); ii++) {
			list.get(ii).getCenter(center);
			if (center.x < rect2d.minX || center.x > rect2d.maxX || center.y < rect2d.minY || center.y > rect2d.maxY) {
				continue;
			}
			if (exclusive != null && (center.x == exclusive.minX || center.x == exclusive.maxX
					|| center.y == exclusive.minY || center.y == exclusive.maxY)) {
				continue;
			}
			result.add(list.get(ii));
		}
		return result;
	}

	private static Point3d round(Point3d point, RoundNumber roundNumber) {
		return new Point3d(roundNumber.roundCoordX(point.x), roundNumber.roundCoordY(point.y), roundNumber.roundCoordZ(point.z));
	}
}
