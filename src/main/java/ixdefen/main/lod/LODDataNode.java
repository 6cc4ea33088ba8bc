package ixdefen.main.lod;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.vecmath.Point3d;

import ixdefen.file.zip.ZIPMultiInput;
import ixdefen.file.zip.ZIPMultiOutput;
import ixdefen.file.zip.ZIPPath;
import ixdefen.file.zip.ZIPUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/**
 * LOD(.lod) の節。地表の TIN を詳細度の段階ごとに持つ木である。
 * <p>
 * 節は1つのフォルダ（zip のときは zip の中のフォルダ）で、次のファイルを持つ。
 * 数値はすべてビッグエンディアン（DataOutputStream の形）。
 * <ul>
 * <li>lod.lod 節の種類 int (0: TIN の節、1: タイルの節)</li>
 * <li>rect.dat 節の三角形（タイルの節は子の全て）の範囲 double 6個 (最小 X,Y,Z、最大 X,Y,Z)</li>
 * <li>child.dat 子の数 int。子は番号 0,1,… の名前の子フォルダ</li>
 * <li>tin.dat 三角形の数 int、三角形ごとに3頂点の X,Y,Z の double 9個 (タイルの節には無い)</li>
 * </ul>
 * TIN の節の子は節の範囲を縦横2つずつに分けた4区画のうち三角形のあるものの詳しい TIN で、
 * 子のない節の TIN が元の点の全てで作った TIN である。タイルの節の子は図郭などのタイルごとの TIN の節である。
 * 最上位の節のフォルダ（LODのフォルダ）は「{名前}.0000.lod」と同じ場所の「{名前}」フォルダで、
 * 「{名前}.0000.lod」は最上位の lod.lod と同じ内容である。zip にしたときは zip の根が最上位の節である。
 */
public class LODDataNode {

	/** 節の種類のファイル */
	static final String NAME_NODE = "lod.lod";
	/** 範囲のファイル */
	static final String NAME_RECT = "rect.dat";
	/** 子の数のファイル */
	static final String NAME_CHILD = "child.dat";
	/** 三角形のファイル */
	static final String NAME_TIN = "tin.dat";
	/** TIN の節 */
	static final int LOD_DATA_NODE_TYPE_TIN = 0;
	/** タイルの節 */
	static final int LOD_DATA_NODE_TYPE_TILE = 1;

	/** zip から読むとき zip (フォルダから読むときは null) */
	private final ZIPMultiInput zipMultiInput;
	/** zip の中のフォルダ ("" は根) */
	private final String zipFolder;
	/** フォルダから読むときのフォルダ (zip のときは null) */
	private final File folder;
	/** 節の種類 */
	private final int nodeType;
	/** 三角形の範囲 */
	private final Rect3d rect3dPoint;
	/** 子の数 */
	private final int countChild;
	/** 詳細度の段階 (TIN の最上位の節が 0) */
	private final int level;
	/** 子 (読むまで null) */
	private LODDataNode[] child = null;
	/** 三角形 (読むまで、または放した後は null) */
	private TriPoint[] triPoint = null;
	/** 標高を求めるための TIN (作るまで、または放した後は null) */
	private TriPointTile triPointTile = null;

	private LODDataNode(ZIPMultiInput zipMultiInput, String zipFolder, File folder, int nodeType, Rect3d rect3dPoint,
			int countChild, int level) {
		this.zipMultiInput = zipMultiInput;
		this.zipFolder = zipFolder;
		this.folder = folder;
		this.nodeType = nodeType;
		this.rect3dPoint = rect3dPoint;
		this.countChild = countChild;
		this.level = level;
	}

	//-----------------------------------------------------------------------
	// 読む
	//-----------------------------------------------------------------------

	/**
	 * 最上位の節を読む。
	 * @param rootPath zip の lod.lod のパス (フォルダから読むときは null)
	 * @param rootFile フォルダの lod.lod (zip のときは null)
	 * @param appMediator 報告先
	 * @return 節. 読めなければ null
	 */
	public static LODDataNode createLodDataNodeMain(ZIPPath rootPath, File rootFile, AppMediator appMediator) {
		Reportable reportable = appMediator.getLandReport();
		if (rootPath != null) {
			return read(rootPath.getZipMultiInput(), rootPath.getFolder(), null, 0, reportable);
		}
		if (rootFile == null) {
			ErrorLog.println("LODDataNode::createLodDataNodeMain null rootFile");
			return null;
		}
		return read(null, null, rootFile.getAbsoluteFile().getParentFile(), 0, reportable);
	}

	private static LODDataNode read(ZIPMultiInput zip, String zipFolder, File folder, int level, Reportable reportable) {
		int nodeType;
		Rect3d rect3d;
		int countChild;
		if (zip != null) {
			nodeType = ZIPUtil.readIntFromMultiZip(zip, join(zipFolder, NAME_NODE), reportable);
			rect3d = ZIPUtil.readRect3dFromMultiZip(zip, join(zipFolder, NAME_RECT), reportable);
			countChild = ZIPUtil.readIntFromMultiZip(zip, join(zipFolder, NAME_CHILD), reportable);
		} else {
			nodeType = readInt(new File(folder, NAME_NODE));
			rect3d = readRect3d(new File(folder, NAME_RECT));
			countChild = readInt(new File(folder, NAME_CHILD));
		}
		String where = (zip != null) ? "[" + join(zipFolder, NAME_NODE) + "]" : new File(folder, NAME_NODE).getAbsolutePath();
		if (nodeType != LOD_DATA_NODE_TYPE_TIN && nodeType != LOD_DATA_NODE_TYPE_TILE) {
			if (reportable != null) {
				reportable.report(4, where + " LODの節の種類が読めません (" + nodeType + ")");
			}
			return null;
		}
		if (rect3d == null || countChild < 0) {
			if (reportable != null) {
				reportable.report(4, where + " LODの節の範囲あるいは子の数が読めません");
			}
			return null;
		}
		return new LODDataNode(zip, zipFolder, folder, nodeType, rect3d, countChild, level);
	}

	private static String join(String zipFolder, String name) {
		return (zipFolder == null || zipFolder.length() == 0) ? name : zipFolder + "/" + name;
	}

	private static int readInt(File file) {
		if (!file.isFile()) {
			return -1;
		}
		try (DataInputStream input = new DataInputStream(new FileInputStream(file))) {
			return input.readInt();
		} catch (IOException e) {
			ErrorLog.println("LODDataNode::readInt " + file.getAbsolutePath() + " " + e);
			return -1;
		}
	}

	private static Rect3d readRect3d(File file) {
		if (!file.isFile()) {
			return null;
		}
		try (DataInputStream input = new DataInputStream(new FileInputStream(file))) {
			double[] v = new double[6];
			for (int ii = 0; ii < 6; ii++) {
				v[ii] = input.readDouble();
			}
			return new Rect3d(v[0], v[1], v[2], v[3], v[4], v[5]);
		} catch (IOException e) {
			ErrorLog.println("LODDataNode::readRect3d " + file.getAbsolutePath() + " " + e);
			return null;
		}
	}

	/** 節の種類 (0: TIN の節、1: タイルの節) */
	public int getNodeType() {
		return nodeType;
	}

	/** 子の数 */
	public int getCountChild() {
		return countChild;
	}

	/** 三角形の範囲 */
	public Rect3d getRect3dPoint() {
		return rect3dPoint;
	}

	/** 詳細度の段階 (TIN の最上位の節が 0) */
	int getLevel() {
		return level;
	}

	/** 表示する名前 (フォルダあるいは zip の中のフォルダ) */
	String getPathName() {
		if (zipMultiInput != null) {
			return "[" + zipFolder + "]";
		}
		return folder.getAbsolutePath();
	}

	/**
	 * タイルの節の子（タイル）を読んでおく。タイルの範囲がそろい、表示する前に数がわかる。
	 */
	public void setupTileNode0() {
		getChild();
	}

	/**
	 * 子を返す。初めて呼ばれたときに読む。
	 * @return 子 (読めないものは除く。なければ長さ0)
	 */
	synchronized LODDataNode[] getChild() {
		if (child != null) {
			return child;
		}
		java.util.ArrayList<LODDataNode> list = new java.util.ArrayList<LODDataNode>(countChild);
		// タイルの子は同じ段階 0 から、TIN の子は1つ詳しい段階
		int childLevel = (nodeType == LOD_DATA_NODE_TYPE_TILE) ? level : level + 1;
		for (int ii = 0; ii < countChild; ii++) {
			LODDataNode node;
			if (zipMultiInput != null) {
				node = read(zipMultiInput, join(zipFolder, Integer.toString(ii)), null, childLevel, null);
			} else {
				node = read(null, null, new File(folder, Integer.toString(ii)), childLevel, null);
			}
			if (node == null) {
				ErrorLog.println("LODDataNode::getChild cannot read child " + ii + " of " + getPathName());
				continue;
			}
			list.add(node);
		}
		child = list.toArray(new LODDataNode[list.size()]);
		return child;
	}

	/** 読んだ子 (まだ読んでいなければ null) */
	synchronized LODDataNode[] getChildIfRead() {
		return child;
	}

	/** TIN の節か */
	boolean isTinNode() {
		return nodeType == LOD_DATA_NODE_TYPE_TIN;
	}

	/** 子の無い TIN の節か (元の点の全てで作った TIN) */
	boolean isLeaf() {
		return nodeType == LOD_DATA_NODE_TYPE_TIN && countChild == 0;
	}

	/**
	 * 三角形を返す。初めて呼ばれたときに読む。
	 * @return 三角形 (タイルの節や読めなければ長さ0)
	 */
	synchronized TriPoint[] getTriPoint() {
		if (triPoint != null) {
			return triPoint;
		}
		if (nodeType != LOD_DATA_NODE_TYPE_TIN) {
			triPoint = new TriPoint[0];
			return triPoint;
		}
		InputStream stream = null;
		try {
			if (zipMultiInput != null) {
				stream = zipMultiInput.getInputStream(join(zipFolder, NAME_TIN));
			} else {
				File file = new File(folder, NAME_TIN);
				if (file.isFile()) {
					stream = new BufferedInputStream(new FileInputStream(file));
				}
			}
			if (stream == null) {
				ErrorLog.println("LODDataNode::getTriPoint no " + NAME_TIN + " in " + getPathName());
				return new TriPoint[0];
			}
			DataInputStream input = new DataInputStream(stream);
			int count = input.readInt();
			if (count < 0) {
				ErrorLog.println("LODDataNode::getTriPoint negative count in " + getPathName());
				return new TriPoint[0];
			}
			TriPoint[] result = new TriPoint[count];
			for (int ii = 0; ii < count; ii++) {
				Point3d[] apex = new Point3d[3];
				for (int kk = 0; kk < 3; kk++) {
					apex[kk] = new Point3d(input.readDouble(), input.readDouble(), input.readDouble());
				}
				result[ii] = new TriPoint(apex[0], apex[1], apex[2]);
			}
			triPoint = result;
			return triPoint;
		} catch (IOException e) {
			ErrorLog.println("LODDataNode::getTriPoint " + getPathName() + " " + e);
			return new TriPoint[0];
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					ErrorLog.println("LODDataNode::getTriPoint close " + e);
				}
			}
		}
	}

	/** 三角形を読んでいるか */
	synchronized boolean hasTriPoint() {
		return triPoint != null;
	}

	/**
	 * 標高を求めるための TIN を返す。初めて呼ばれたときに作る。
	 * @return TIN. 三角形がなければ null
	 */
	synchronized TriPointTile getTriPointTile() {
		if (triPointTile == null) {
			TriPoint[] array = getTriPoint();
			if (array.length == 0) {
				return null;
			}
			triPointTile = TriPointTileUtil.createTriPointTile(array);
		}
		return triPointTile;
	}

	/** 三角形と TIN を放す (次に使うときにまた読む) */
	synchronized void freeTriPoint() {
		triPoint = null;
		triPointTile = null;
	}

	/** 標高を求めるための TIN だけを放す */
	synchronized void freeTriPointTile() {
		triPointTile = null;
	}

	//-----------------------------------------------------------------------
	// 書く
	//-----------------------------------------------------------------------

	/**
	 * LOD の節を書く先。フォルダか zip のどちらか。
	 */
	static class Output {
		/** フォルダに書くときのフォルダ (zip のときは null) */
		private final File folderTop;
		/** zip に書くときの出力 (フォルダのときは null) */
		private final ZIPMultiOutput zipMultiOutput;

		/**
		 * @param folderTop フォルダに書くときの最上位のフォルダ (zip のときは null)
		 * @param zipMultiOutput zip に書くときの出力 (フォルダのときは null)
		 */
		Output(File folderTop, ZIPMultiOutput zipMultiOutput) {
			this.folderTop = folderTop;
			this.zipMultiOutput = zipMultiOutput;
		}

		private boolean write(String path, ByteArrayOutputStream bytes, Reportable reportable) {
			if (zipMultiOutput != null) {
				return zipMultiOutput.writeEntry(path, bytes, reportable);
			}
			File file = new File(folderTop, path);
			File parent = file.getParentFile();
			if (!parent.isDirectory() && !parent.mkdirs()) {
				if (reportable != null) {
					reportable.report(4, parent.getAbsolutePath() + " フォルダを作れません");
				}
				return false;
			}
			try (FileOutputStream output = new FileOutputStream(file)) {
				bytes.writeTo(output);
				return true;
			} catch (IOException e) {
				if (reportable != null) {
					reportable.report(4, file.getAbsolutePath() + " に書けません " + e.getMessage());
				}
				return false;
			}
		}

		/** zip なら閉じる */
		boolean close() {
			return (zipMultiOutput == null) ? true : zipMultiOutput.close();
		}
	}

	/**
	 * 節を1つ書く。
	 * @param output 書く先
	 * @param path 節のフォルダ ("" は最上位、子は「親/番号」)
	 * @param nodeType 節の種類
	 * @param rect3d 範囲
	 * @param countChild 子の数
	 * @param triPoint 三角形 (タイルの節は null)
	 * @param reportable 報告先
	 * @return 書けたら true
	 */
	static boolean writeNode(Output output, String path, int nodeType, Rect3d rect3d, int countChild, TriPoint[] triPoint,
			Reportable reportable) {
		try {
			if (!output.write(join(path, NAME_NODE), intBytes(nodeType), reportable)) {
				return false;
			}
			ByteArrayOutputStream rectBytes = new ByteArrayOutputStream(48);
			DataOutputStream rectOutput = new DataOutputStream(rectBytes);
			rectOutput.writeDouble(rect3d.minX);
			rectOutput.writeDouble(rect3d.minY);
			rectOutput.writeDouble(rect3d.minZ);
			rectOutput.writeDouble(rect3d.maxX);
			rectOutput.writeDouble(rect3d.maxY);
			rectOutput.writeDouble(rect3d.maxZ);
			rectOutput.close();
			if (!output.write(join(path, NAME_RECT), rectBytes, reportable)) {
				return false;
			}
			if (!output.write(join(path, NAME_CHILD), intBytes(countChild), reportable)) {
				return false;
			}
			if (triPoint == null) {
				return true;
			}
			ByteArrayOutputStream tinBytes = new ByteArrayOutputStream(4 + triPoint.length * 72);
			DataOutputStream tinOutput = new DataOutputStream(new BufferedOutputStream(tinBytes));
			tinOutput.writeInt(triPoint.length);
			for (TriPoint tri : triPoint) {
				for (Point3d apex : new Point3d[] { tri.apex0, tri.apex1, tri.apex2 }) {
					tinOutput.writeDouble(apex.x);
					tinOutput.writeDouble(apex.y);
					tinOutput.writeDouble(apex.z);
				}
			}
			tinOutput.close();
			return output.write(join(path, NAME_TIN), tinBytes, reportable);
		} catch (IOException e) {
			ErrorLog.println("LODDataNode::writeNode " + path + " " + e);
			return false;
		}
	}

	private static ByteArrayOutputStream intBytes(int value) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(4);
		DataOutputStream output = new DataOutputStream(bytes);
		output.writeInt(value);
		output.close();
		return bytes;
	}
}
