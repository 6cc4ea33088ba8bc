package ixdefen.main.lod;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.zip.ZIPMultiOutput;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * LODデータ作成メニュー[点(.pnt)からLOD(.lod)を作成]のアクション。
 * <p>
 * 点(.pnt)は1行に1点の「東 北 標高」（空白あるいはカンマ区切り）の文字のファイルである。
 * 点のファイルが1つならば TIN の節を最上位にした LOD を、複数ならばファイルごとのタイルを子に持つ
 * タイルの節を最上位にした LOD を作る。TIN の節は点が上限より多ければ範囲を4つに分けた子を持ち、
 * 自分には格子で間引いた点の TIN を持つ（{@link LODDataNode}）。
 */
public class LODConvertPnt2LodAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "点(.pnt)からLOD(.lod)を作成";
	/** 「{名前}.0000.lod」の後ろの部分 */
	static final String EXTENSION_TOP = ".0000.lod";
	/** 節を分ける深さの上限 */
	private static final int DEPTH_MAX = 12;
	/** 子の範囲の周りに加える点の幅 (範囲の大きさに対する比)。節の境で三角形が欠けないようにする */
	private static final double MARGIN_RATIO = 0.05;

	private LODConvertPnt2LodDialog lodConvertPnt2LodDialog;
	/** 書いた節の数 */
	private int countNode;

	/**
	 * @param hasLicense ライセンスがある
	 * @param appMediator AppMediator
	 */
	public LODConvertPnt2LodAction(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * 開いたファイルの LOD のフォルダ。「{名前}.0000.lod」あるいは「{名前}.lod」は同じ場所の「{名前}」フォルダ。
	 * @param path 開いたファイルのパス
	 * @return LOD のフォルダ
	 */
	public static File getTopFolder(String path) {
		File file = new File(path);
		String name = file.getName();
		String lower = name.toLowerCase();
		if (lower.endsWith(EXTENSION_TOP)) {
			name = name.substring(0, name.length() - EXTENSION_TOP.length());
		} else if (lower.endsWith(".lod")) {
			name = name.substring(0, name.length() - 4);
		}
		return new File(file.getAbsoluteFile().getParentFile(), name);
	}

	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の点しか使いません")) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		if (lodConvertPnt2LodDialog == null) {
			lodConvertPnt2LodDialog = new LODConvertPnt2LodDialog(menuName, Util.getClassName(), null, appMediator);
			lodConvertPnt2LodDialog.initialize();
			lodConvertPnt2LodDialog.pack();
			lodConvertPnt2LodDialog.setLocationToCenter(landFrame);
		} else {
			lodConvertPnt2LodDialog.initialize();
		}
		lodConvertPnt2LodDialog.setVisible(true);
		return lodConvertPnt2LodDialog.isOK();
	}

	/** バッチ処理のためにダイアログを設定ファイルから用意する */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		processCheckLicense();
		if (lodConvertPnt2LodDialog == null) {
			lodConvertPnt2LodDialog = new LODConvertPnt2LodDialog(menuName, Util.getClassName(), iniFile, appMediator);
		} else {
			lodConvertPnt2LodDialog.updateIni(true, iniFile);
		}
		lodConvertPnt2LodDialog.initialize();
	}

	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d) {
		if (!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていないので、一部の点しか使いません");
		}
		lodConvertPnt2LodDialog.processReport(landReport);
		File[] files = listFiles(lodConvertPnt2LodDialog.getOpenPnt(), lodConvertPnt2LodDialog.isFileOrFolderFile(),
				new String[] { "pnt" }, landReport);
		if (files == null) {
			return true;
		}
		File folderSave = new File(lodConvertPnt2LodDialog.getSaveLod());
		if (!folderSave.isDirectory()) {
			landReport.report(4, folderSave.getAbsolutePath() + " フォルダがありません");
			return true;
		}
		String name = lodConvertPnt2LodDialog.getLodName();
		int maxPoint = Math.max(lodConvertPnt2LodDialog.getMaxPoint(), 3);
		File saved = createLod(files, folderSave, name, maxPoint, lodConvertPnt2LodDialog.isZip(), !hasLicense);
		if (saved != null) {
			landReport.reportSave(saved, "節の数=" + Fmt.insertComma(countNode));
		}
		return true;
	}

	/**
	 * 点のファイルから LOD を作る。
	 * @return 開くファイル (「{名前}.0000.lod」あるいは zip の「{名前}.lod」)。作れなければ null
	 */
	private File createLod(File[] files, File folderSave, String name, int maxPoint, boolean isZip, boolean isLimited) {
		countNode = 0;
		File fileOpen;
		LODDataNode.Output output;
		if (isZip) {
			fileOpen = new File(folderSave, name + ".lod");
			output = new LODDataNode.Output(null, new ZIPMultiOutput(fileOpen, Integer.MAX_VALUE));
		} else {
			fileOpen = new File(folderSave, name + EXTENSION_TOP);
			File folderTop = new File(folderSave, name);
			if (!folderTop.isDirectory() && !folderTop.mkdirs()) {
				landReport.report(4, folderTop.getAbsolutePath() + " フォルダを作れません");
				return null;
			}
			output = new LODDataNode.Output(folderTop, null);
		}
		boolean ok;
		int nodeType;
		if (files.length == 1) {
			nodeType = LODDataNode.LOD_DATA_NODE_TYPE_TIN;
			Point3d[] point3d = readPointLimited(files[0], isLimited);
			ok = point3d != null && writeTinNode(output, "", point3d, maxPoint, 0) != null;
		} else {
			nodeType = LODDataNode.LOD_DATA_NODE_TYPE_TILE;
			Rect3d whole = new Rect3d();
			int countTile = 0;
			for (File file : files) {
				Point3d[] point3d = readPointLimited(file, isLimited);
				if (point3d == null) {
					continue;
				}
				Rect3d rect = writeTinNode(output, Integer.toString(countTile), point3d, maxPoint, 0);
				if (rect == null) {
					continue;
				}
				whole.expand(rect);
				countTile++;
			}
			ok = countTile > 0 && LODDataNode.writeNode(output, "", nodeType, whole, countTile, null, landReport);
			if (ok) {
				countNode++;
			}
		}
		if (!output.close()) {
			ok = false;
		}
		if (!ok) {
			landReport.report(4, "LODを作れませんでした");
			return null;
		}
		if (!isZip) {
			// 開くファイルは最上位の lod.lod と同じ内容
			try {
				Files.copy(new File(new File(folderSave, name), LODDataNode.NAME_NODE).toPath(), fileOpen.toPath(),
						java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				landReport.report(4, fileOpen.getAbsolutePath() + " を書けません " + e.getMessage());
				return null;
			}
		}
		return fileOpen;
	}

	/** 点を読む。試用版は約80%の点だけ使う */
	private Point3d[] readPointLimited(File file, boolean isLimited) {
		Point3d[] point3d = readPoint(file, landReport);
		if (point3d == null || !isLimited) {
			return point3d;
		}
		ArrayList<Point3d> list = new ArrayList<Point3d>(point3d.length);
		for (int ii = 0; ii < point3d.length; ii++) {
			if (Util.isLicense80Output(ii, true)) {
				list.add(point3d[ii]);
			}
		}
		return list.toArray(new Point3d[list.size()]);
	}

	/**
	 * TIN の節を書き、点が上限より多ければ子を書く。
	 * @param path 節のフォルダ
	 * @param point3d 節の範囲(と周りの幅)の点
	 * @param depth 深さ
	 * @return 節の三角形の範囲。三角形ができなければ null (節は書かない)
	 */
	private Rect3d writeTinNode(LODDataNode.Output output, String path, Point3d[] point3d, int maxPoint, int depth) {
		Rect2d cell = new Rect2d();
		cell.expand(point3d);
		return writeTinNode(output, path, point3d, cell, maxPoint, depth);
	}

	private Rect3d writeTinNode(LODDataNode.Output output, String path, Point3d[] point3d, Rect2d cell, int maxPoint, int depth) {
		boolean isLeaf = point3d.length <= maxPoint || depth >= DEPTH_MAX;
		Point3d[] used = isLeaf ? point3d : thin(point3d, cell, (int)Math.max(2, Math.floor(Math.sqrt(maxPoint))));
		TriPoint[] triPoint = createTin(used, cell);
		if (triPoint == null) {
			return null;
		}
		int countChild = 0;
		// 節の範囲は自分の三角形と子の範囲を合わせたもの (標高を求めるときに子を探す範囲)
		Rect3d rect3d = new Rect3d();
		rect3d.expand(triPoint);
		if (!isLeaf) {
			double midX = (cell.minX + cell.maxX) / 2.0;
			double midY = (cell.minY + cell.maxY) / 2.0;
			double marginX = (cell.maxX - cell.minX) * MARGIN_RATIO;
			double marginY = (cell.maxY - cell.minY) * MARGIN_RATIO;
			Rect2d[] quarter = {
				new Rect2d(cell.minX, cell.minY, midX, midY), new Rect2d(midX, cell.minY, cell.maxX, midY),
				new Rect2d(cell.minX, midY, midX, cell.maxY), new Rect2d(midX, midY, cell.maxX, cell.maxY) };
			for (Rect2d q : quarter) {
				ArrayList<Point3d> inside = new ArrayList<Point3d>();
				boolean hasCore = false;
				for (Point3d p : point3d) {
					if (p.x >= q.minX - marginX && p.x <= q.maxX + marginX && p.y >= q.minY - marginY && p.y <= q.maxY + marginY) {
						inside.add(p);
						if (p.x >= q.minX && p.x <= q.maxX && p.y >= q.minY && p.y <= q.maxY) {
							hasCore = true;
						}
					}
				}
				// 点が減らなければ（同じ点が多い）分けても変わらない
				if (!hasCore || inside.size() >= point3d.length) {
					continue;
				}
				String childPath = (path.length() == 0) ? Integer.toString(countChild) : path + "/" + countChild;
				Rect3d rectChild = writeTinNode(output, childPath, inside.toArray(new Point3d[inside.size()]), q, maxPoint, depth + 1);
				if (rectChild != null) {
					rect3d.expand(rectChild);
					countChild++;
				}
			}
		}
		if (!LODDataNode.writeNode(output, path, LODDataNode.LOD_DATA_NODE_TYPE_TIN, rect3d, countChild, triPoint, landReport)) {
			return null;
		}
		countNode++;
		return rect3d;
	}

	/**
	 * 格子の区画ごとに中心に最も近い点を1つ残す。範囲の四隅に最も近い点も残し、間引いた TIN が範囲を覆うようにする。
	 */
	private static Point3d[] thin(Point3d[] point3d, Rect2d cell, int division) {
		double width = (cell.maxX - cell.minX) / division;
		double height = (cell.maxY - cell.minY) / division;
		if (width <= 0.0 || height <= 0.0) {
			return point3d;
		}
		java.util.HashMap<Long, Point3d> best = new java.util.HashMap<Long, Point3d>();
		Rect2d extent = new Rect2d();
		extent.expand(point3d);
		double[][] corner = { { extent.minX, extent.minY }, { extent.maxX, extent.minY }, { extent.minX, extent.maxY },
			{ extent.maxX, extent.maxY } };
		Point3d[] nearCorner = new Point3d[4];
		for (Point3d p : point3d) {
			long ix = (long)Math.floor((p.x - cell.minX) / width);
			long iy = (long)Math.floor((p.y - cell.minY) / height);
			Long key = ix * 1000003L + iy;
			double cx = cell.minX + (ix + 0.5) * width;
			double cy = cell.minY + (iy + 0.5) * height;
			Point3d old = best.get(key);
			if (old == null || Math.hypot(p.x - cx, p.y - cy) < Math.hypot(old.x - cx, old.y - cy)) {
				best.put(key, p);
			}
			for (int kk = 0; kk < 4; kk++) {
				if (nearCorner[kk] == null || Math.hypot(p.x - corner[kk][0], p.y - corner[kk][1])
						< Math.hypot(nearCorner[kk].x - corner[kk][0], nearCorner[kk].y - corner[kk][1])) {
					nearCorner[kk] = p;
				}
			}
		}
		java.util.LinkedHashSet<Point3d> kept = new java.util.LinkedHashSet<Point3d>(best.values());
		java.util.Collections.addAll(kept, nearCorner);
		return kept.toArray(new Point3d[kept.size()]);
	}

	/** 点の TIN のうち、重心が範囲の中(辺上を含む)の三角形 */
	private static TriPoint[] createTin(Point3d[] point3d, Rect2d cell) {
		if (point3d.length < 3) {
			return null;
		}
		TriPointTile triPointTile = TINUtil.createPointTIN(point3d, null);
		if (triPointTile == null) {
			return null;
		}
		ArrayList<TriPoint> list = new ArrayList<TriPoint>();
		Point3d center = new Point3d();
		for (TriPoint triPoint : triPointTile.getTriPointArray()) {
			triPoint.getCenter(center);
			if (center.x >= cell.minX && center.x <= cell.maxX && center.y >= cell.minY && center.y <= cell.maxY) {
				list.add(triPoint);
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new TriPoint[list.size()]);
	}

	//-----------------------------------------------------------------------
	// 点のファイル
	//-----------------------------------------------------------------------

	/**
	 * 入力のファイルを集める。フォルダならば子フォルダも含め拡張子の合うファイル。
	 * @param path ファイルあるいはフォルダ
	 * @param isFile ファイルか
	 * @param extensions 拡張子
	 * @param reportable 報告先
	 * @return ファイル. なければ報告して null
	 */
	static File[] listFiles(String path, boolean isFile, String[] extensions, Reportable reportable) {
		File file = new File(path);
		if (isFile) {
			if (!file.isFile()) {
				reportable.report(4, file.getAbsolutePath() + " ファイルがありません");
				return null;
			}
			return new File[] { file };
		}
		if (!file.isDirectory()) {
			reportable.report(4, file.getAbsolutePath() + " フォルダがありません");
			return null;
		}
		ArrayList<File> list = new ArrayList<File>();
		for (String extension : extensions) {
			File[] found = FileFileUtil.listupFileWithExtension0(new File[] { file }, extension);
			if (found != null) {
				java.util.Collections.addAll(list, found);
			}
		}
		if (list.isEmpty()) {
			reportable.report(4, file.getAbsolutePath() + " に拡張子「" + String.join("、", extensions) + "」のファイルがありません");
			return null;
		}
		File[] result = list.toArray(new File[list.size()]);
		java.util.Arrays.sort(result);
		return result;
	}

	/**
	 * 点のファイルを読む。1行に1点で、行の最後の3つの数値を「東 北 標高」とする（前に点名などがあってもよい）。
	 * 区切りは空白かカンマ。3つの数値で終わらない行（見出しなど）は読み飛ばして数を報告する。
	 * @return 点. 読めないか点が無ければ報告して null
	 */
	static Point3d[] readPoint(File file, Reportable reportable) {
		ArrayList<Point3d> list = new ArrayList<Point3d>();
		int skip = 0;
		try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			String line;
			while ((line = reader.readLine()) != null) {
				String trim = line.trim();
				if (trim.length() == 0) {
					continue;
				}
				String[] token = trim.split("[,\\s]+");
				int n = token.length;
				if (n < 3 || !StringUtil.isNumberExponent(token[n - 3]) || !StringUtil.isNumberExponent(token[n - 2])
						|| !StringUtil.isNumberExponent(token[n - 1])) {
					skip++;
					continue;
				}
				list.add(new Point3d(Double.parseDouble(token[n - 3]), Double.parseDouble(token[n - 2]), Double.parseDouble(token[n - 1])));
			}
		} catch (IOException e) {
			reportable.report(4, file.getAbsolutePath() + " を読めません " + e.getMessage());
			return null;
		}
		if (skip > 0) {
			reportable.report(4, file.getAbsolutePath() + " 点でない行の数=" + Fmt.insertComma(skip));
		}
		if (list.isEmpty()) {
			reportable.report(4, file.getAbsolutePath() + " 点がありません");
			return null;
		}
		reportable.reportOpen(file, "点の数=" + Fmt.insertComma(list.size()));
		return list.toArray(new Point3d[list.size()]);
	}

	/**
	 * 点(.pnt)を書く。1行に「東 北 標高」を小数点以下3桁で書く。
	 * @return 書けたら true
	 */
	static boolean writePnt(File file, ArrayList<Point3d> list, Reportable reportable) {
		try (BufferedWriter writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			for (Point3d p : list) {
				writer.write(Fmt.fmt(p.x, 3) + " " + Fmt.fmt(p.y, 3) + " " + Fmt.fmt(p.z, 3));
				writer.newLine();
			}
		} catch (IOException e) {
			reportable.report(4, file.getAbsolutePath() + " を書けません " + e.getMessage());
			return false;
		}
		reportable.reportSave(file, "点の数=" + Fmt.insertComma(list.size()));
		return true;
	}
}
