/*
 * Models one cell of a JPGIS grid as a tree: a cell either holds child cells or is a leaf with a
 * 1-based grid position and a record. Cells read from XML by parseCellElement keep only idref
 * strings until initialize looks them up in id-to-object maps and links children and records
 * recursively. Before saving, setUpForSave runs on the root so that every cell carries an id,
 * because writeToXml prints those ids as id and idref attributes. getRect2d, draw2D and
 * writeToShape share one mapping from a position to a wCell by hCell rectangle offset from an
 * origin.
 */
package ixdefen.file.jpgis;

import java.awt.Graphics2D;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.DrawUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * メッシュセルのデータを表すクラスである。
 * セルの位置は1から始まる番号で表され、矩形の変換時に1を引いている。
 */
class JPGISCellElement {
	// 座標が指定されていないことを表す値である。
	private static final int UNDEF_COORDINATE = Integer.MIN_VALUE;
	// 出力時のIDの接頭辞である。子セルを持つセルと、持たないセルで使い分ける。
	private static final String ID_PREFIX_PARENT = "cell_";
	/**
	 * Parents and leaves draw from separate counters in setUpForSave, so the underscore keeps
	 * parent 3 (cell_3) apart from leaf 3 (cell3).
	 */
	private static final String ID_PREFIX_CHILD = "cell";

	// 出力時に付けるIDである。
	private String idSelf;
	// X方向のセル位置。指定されていない場合は、UNDEF_COORDINATEである。
	private int positionX;
	// Y方向のセル位置。指定されていない場合は、UNDEF_COORDINATEである。
	private int positionY;
	// 参照するレコードのidである。initializeで解決される。
	private String idrefRecord;
	// レコードのデータを管理するクラスである。
	private JPGISRecordElement jpgisRecordElement;
	// ファイルから読み込んだときのデータを保持しておき、初期化のときに親子関係に設定する。
	private String[] idrefCell;
	// 子セルである。
	private JPGISCellElement[] jpgisCellElement;

	/**
	 * Both positions start undefined, which getRect2d and draw2D treat as a cell with no rectangle
	 * of its own.
	 */
	JPGISCellElement() {
		this.positionX = UNDEF_COORDINATE;
		this.positionY = UNDEF_COORDINATE;
		Chk.wrt("JPGISCellElement::JPGISCellElement called with no arg");
	}

	/*
	 * 最下位のセルを作成するときに使う。
	 */
	JPGISCellElement(int positionX, int positionY, String typeName, String valueValue, String valueName) {
		this.positionX = positionX;
		this.positionY = positionY;
		// A cell built this way owns a new record and has no idref to resolve, so initialize
		// leaves it unchanged.
		jpgisRecordElement = new JPGISRecordElement(typeName, valueValue, valueName);
		Chk.wrt("JPGISCellElement::JPGISCellElement positionX=" + positionX);
	}

	/*
	 * ファイルからデータを解析したときに使う。
	 */
	private JPGISCellElement(int positionX, int positionY, String idrefRecord, String[] idrefCell) {
		this.positionX = positionX;
		this.positionY = positionY;
		this.idrefRecord = idrefRecord;
		this.idrefCell = idrefCell;
		Chk.wrt("JPGISCellElement::JPGISCellElement positionX=" + positionX + " positionY=" + positionY
			+ " idrefRecord=" + idrefRecord + " idrefCell=" + idrefCell);
	}

	/*
	 * 保存用のIDを自分と子孫、およびレコードに振る。
	 */
	public void setUpForSave(int[] idKekka, int[] idKobetsu, int[] idSonomono) {
		// Parents are numbered before their children, and each kind uses its own one-element
		// counter array shared across the recursion. For example, a parent with two leaves,
		// starting from zeros, gets cell_1 and the leaves get cell1 and cell2.
		if (this.jpgisCellElement != null) {
			this.idSelf = ID_PREFIX_PARENT + (++idKekka[0]);
			for (int ii = 0; ii < this.jpgisCellElement.length; ii++) {
				this.jpgisCellElement[ii].setUpForSave(idKekka, idKobetsu, idSonomono);
			}
		} else {
			this.idSelf = ID_PREFIX_CHILD + (++idKobetsu[0]);
		}
		// The record is numbered after the whole subtree, from a third counter.
		if (this.jpgisRecordElement != null) {
			this.jpgisRecordElement.setUpForSave(idSonomono);
		}
	}

	/*
	 * 読み込んだidrefから、子セルとレコードを関連付ける。子セルにも再帰的に伝わる。
	 */
	void initialize(HashMap hmCell, HashMap hmRecord) {
		if (this.idrefCell != null) {
			this.jpgisCellElement = new JPGISCellElement[this.idrefCell.length];
			ArrayList alCell = new ArrayList(this.idrefCell.length);
			for (int ii = 0; ii < this.idrefCell.length; ii++) {
				// An id that is not in hmCell is only logged and is left out of the array below.
				this.jpgisCellElement[ii] = (JPGISCellElement) hmCell.get(this.idrefCell[ii]);
				if (this.jpgisCellElement[ii] != null) {
					// Each child is resolved right away, so a cell referenced by two parents is
					// initialized once per reference.
					this.jpgisCellElement[ii].initialize(hmCell, hmRecord);
					alCell.add(this.jpgisCellElement[ii]);
				} else {
					Chk.wrt("JPGISCellElement::initialize null jpgisCellElement[" + ii + "] idrefCell=[" + this.idrefCell[ii] + "]");
				}
			}
			// Rebuilds the array from the found cells only. With ids [a, b, c] and b unknown, the
			// children become [a, c] and the length goes from 3 to 2.
			this.jpgisCellElement = (JPGISCellElement[]) alCell.toArray(new JPGISCellElement[alCell.size()]);
		}
		if (this.idrefRecord != null) {
			// An unknown record id leaves jpgisRecordElement null, which makes writeToXml and
			// writeToShape return false for a leaf.
			this.jpgisRecordElement = (JPGISRecordElement) hmRecord.get(this.idrefRecord);
			if (this.jpgisRecordElement == null) {
				Chk.wrt("JPGISCellElement::initialize null jpgisRecordElement idrefRecord=[" + this.idrefRecord + "]");
			}
		}
	}

	/*
	 * 子セルのデータを追加する。
	 */
	void addChildCell(int positionX, int positionY, String typeName, String valueValue, String valueName) {
		// Grows the array by one slot per call and copies the old entries, so children keep their
		// insertion order.
		if (this.jpgisCellElement == null) {
			this.jpgisCellElement = new JPGISCellElement[1];
		} else {
			JPGISCellElement[] aat = new JPGISCellElement[this.jpgisCellElement.length + 1];
			System.arraycopy(this.jpgisCellElement, 0, aat, 0, this.jpgisCellElement.length);
			this.jpgisCellElement = aat;
		}
		this.jpgisCellElement[this.jpgisCellElement.length - 1]
			= new JPGISCellElement(positionX, positionY, typeName, valueValue, valueName);
	}

	/*
	 * 出力時のIDを返す。
	 */
	String getIdSelf() {
		return this.idSelf;
	}

	/*
	 * 自分と子孫のセルの矩形をリストに追加する。
	 */
	void getRect2d(double xHaruka, double yHaruka, double wCell, double hCell, ArrayList alRect2d) {
		// Positions are 1-based, and min/max turns negative sizes into proper bounds. For example,
		// origin (100, 200), wCell 10, hCell -5 and position (3, 2) give x from 120 to 130 and y
		// from 190 to 195.
		if (this.positionX != UNDEF_COORDINATE && this.positionY != UNDEF_COORDINATE) {
			double dx1 = xHaruka + (this.positionX - 1) * wCell;
			double dy1 = yHaruka + (this.positionY - 1) * hCell;
			double dx2 = dx1 + wCell;
			double dy2 = dy1 + hCell;
			alRect2d.add(new Rect2d(Math.min(dx1, dx2), Math.min(dy1, dy2), Math.max(dx1, dx2), Math.max(dy1, dy2)));
		}
		// Descendants are appended after this cell, in depth-first order.
		if (this.jpgisCellElement != null) {
			for (int ii = 0; ii < this.jpgisCellElement.length; ii++) {
				this.jpgisCellElement[ii].getRect2d(xHaruka, yHaruka, wCell, hCell, alRect2d);
			}
		}
	}

	/*
	 * XMLのJP_Cell要素を解析する。
	 * 子セルの参照がない場合だけ、座標を読み込む。
	 */
	static JPGISCellElement parseCellElement(Element eCell) {
		int x = UNDEF_COORDINATE;
		int y = UNDEF_COORDINATE;
		String idrefRecord = null;
		String[] idrefCell = null;
		NodeList nl;
		// Falls back to the unprefixed tag name when the qualified one is absent.
		// getElementsByTagName searches all descendants, and anything other than exactly one value
		// element rejects the cell with null.
		nl = eCell.getElementsByTagName("JP_Cell.value");
		if (nl.getLength() == 0) nl = eCell.getElementsByTagName("value");
		if (nl.getLength() == 1) {
			Element eValue = (Element) nl.item(0);
			// idrefというアトリビュートの値をセットする。なければ、nullであるが、それでよい。
			String text = eValue.getAttribute("idref");
			// An empty attribute counts as no record reference.
			if (text != null && text.length() > 0) {
				idrefRecord = text;
			}
		} else {
			Chk.wrt("JPGISCellElement::parseCellElement value length=" + nl.getLength());
			return null;
		}
		nl = eCell.getElementsByTagName("JP_Cell.element");
		if (nl.getLength() == 0) nl = eCell.getElementsByTagName("element");
		// Element entries without a non-empty idref are skipped. If none remain, idrefCell stays
		// null and the cell is parsed as a leaf.
		if (nl.getLength() > 0) {
			ArrayList al = new ArrayList(nl.getLength());
			for (int ii = 0; ii < nl.getLength(); ii++) {
				Element eElement = (Element) nl.item(ii);
				// idrefというアトリビュートの値をセットする。なければ、追加しない。
				String text = eElement.getAttribute("idref");
				if (text != null && text.length() > 0) {
					al.add(text);
				}
			}
			if (!al.isEmpty()) {
				Object[] aa = al.toArray();
				idrefCell = new String[aa.length];
				System.arraycopy(aa, 0, idrefCell, 0, aa.length);
			}
		}
		// Only leaves read coordinates; a parent keeps both positions undefined.
		if (idrefCell == null) {
			nl = eCell.getElementsByTagName("JP_GridCoordinate.coordValues");
			if (nl.getLength() == 0) {
				nl = eCell.getElementsByTagName("coordValues");
			}
			if (nl.getLength() == 1) {
				Element eValues = (Element) nl.item(0);
				int values[] = XMLUtil.parseInt(eValues);
				// The first parsed value becomes y and the second becomes x, the same order in
				// which writeToXml prints them. With fewer than two values, the cell is still
				// created, with an undefined position.
				if (values != null && values.length >= 2) {
					x = values[1];
					y = values[0];
				}
			} else {
				Chk.wrt("JPGISCellElement::parseCellElement coord length=" + nl.getLength());
				return null;
			}
		}
		return new JPGISCellElement(x, y, idrefRecord, idrefCell);
	}

	/*
	 * 2次元のグラフィクス2Dに、セルを矩形として描画する。
	 */
	void draw2D(Rect2d rectView, boolean flagEnsho, boolean flagInshi, 
		double matrix[][], double xHaruka, double yHaruka, double wCell, double hCell, Graphics2D g2) {

		// Uses the same rectangle as getRect2d. The record's attribute value, when non-empty, is
		// drawn as text at the rectangle's minimum corner.
		if (this.positionX != UNDEF_COORDINATE && this.positionY != UNDEF_COORDINATE) {
			double dx1 = xHaruka + (this.positionX - 1) * wCell;
			double dy1 = yHaruka + (this.positionY - 1) * hCell;
			double dx2 = dx1 + wCell;
			double dy2 = dy1 + hCell;
			DrawUtil.drawRect(Math.min(dx1, dx2), Math.min(dy1, dy2), Math.max(dx1, dx2), Math.max(dy1, dy2), 0, matrix, g2);
			if (this.jpgisRecordElement != null) {
				String value = this.jpgisRecordElement.getAttributeValue();
				if (value != null && value.length() > 0) {
					DrawUtil.drawString(value, Math.min(dx1, dx2), Math.min(dy1, dy2), 3, matrix, g2);
				}
			}
		}
		if (this.jpgisCellElement != null) {
			for (int ii = 0; ii < this.jpgisCellElement.length; ii++) {
				this.jpgisCellElement[ii].draw2D(rectView, flagEnsho, flagInshi, matrix, xHaruka, yHaruka, wCell, hCell, g2);
			}
		}
	}

	/*
	 * 名前空間を付けてXMLファイルに書き込む。
	 */
	boolean writeToXml(String nameSpaceJpgis, String header, int depth, PrintWriter pw) {
		// A parent is written with a fixed coordValues of 1 1, an empty value and one element
		// idref per child. Each child is then written after it at the same depth, so the output is
		// a flat sequence rather than nested elements.
		if (this.jpgisCellElement != null) {
			XMLUtil.printLineFeed(pw, header, depth + 0, nameSpaceJpgis + ":JP_Cell id=\"" + this.idSelf + "\"");
			XMLUtil.printLineFeed(pw, header, depth + 1, "gridCoord");
			XMLUtil.printLineFeed(pw, header, depth + 2, "grid");
			XMLUtil.printLineFeed(pw, header, depth + 3, "coordValues>1 1</coordValues");
			XMLUtil.printLineFeed(pw, header, depth + 2, "/grid");
			XMLUtil.printLineFeed(pw, header, depth + 1, "/gridCoord");
			XMLUtil.printLineFeed(pw, header, depth + 1, "value/");
			XMLUtil.printLineFeed(pw, header, depth + 1, "scanDirection/");
			for (int ii = 0; ii < this.jpgisCellElement.length; ii++) {
				XMLUtil.printLineFeed(pw, header, depth + 1, "element idref=\"" + this.jpgisCellElement[ii].idSelf + "\"/");
			}
			XMLUtil.printLineFeed(pw, header, depth + 0, "/" + nameSpaceJpgis + ":JP_Cell");
			// Every child is written even after one fails, and the result is false if any child
			// returned false.
			boolean result = true;
			for (int ii = 0; ii < this.jpgisCellElement.length; ii++) {
				if (!this.jpgisCellElement[ii].writeToXml(nameSpaceJpgis, header, depth, pw)) {
					result = false;
				}
			}
			return result;
		}
		// A leaf needs both positions and a record whose getIdSelf is non-null, since the value
		// idref is printed from it. Otherwise nothing is written and false is returned.
		if (this.positionX == UNDEF_COORDINATE || this.positionY == UNDEF_COORDINATE 
			|| this.jpgisRecordElement == null || this.jpgisRecordElement.getIdSelf() == null) {

			Chk.wrt("JPGISCellElement::writeToXml nameSpaceJpgis=[" + nameSpaceJpgis + "]");
			Chk.wrt("JPGISCellElement::writeToXml preSpace=[" + header + "]");
			Chk.wrt("JPGISCellElement::writeToXml positionX=" + this.positionX);
			Chk.wrt("JPGISCellElement::writeToXml positionY=" + this.positionY);
			ErrorLog.println("JPGISCellElement::writeToXml unknown");
			return false;
		}
		XMLUtil.printLineFeed(pw, header, depth + 0, nameSpaceJpgis + ":JP_Cell id=\"" + this.idSelf + "\"");
		XMLUtil.printLineFeed(pw, header, depth + 1, "gridCoord");
		XMLUtil.printLineFeed(pw, header, depth + 2, "grid");
		// Coordinates are written y then x, the order parseCellElement reads back.
		XMLUtil.printLineFeed(pw, header, depth + 3, "coordValues>" + this.positionY + " " + this.positionX + "</coordValues");
		XMLUtil.printLineFeed(pw, header, depth + 2, "/grid");
		XMLUtil.printLineFeed(pw, header, depth + 1, "/gridCoord");
		XMLUtil.printLineFeed(pw, header, depth + 1, "value idref=\"" + this.jpgisRecordElement.getIdSelf() + "\"/");
		XMLUtil.printLineFeed(pw, header, depth + 1, "scanDirection/");
		XMLUtil.printLineFeed(pw, header, depth + 0, "/" + nameSpaceJpgis + ":JP_Cell");
		// The record element follows its cell at the same depth.
		if (!this.jpgisRecordElement.writeToXml(nameSpaceJpgis, header, depth + 0, pw)) {
			return false;
		}
		return true;
	}

	/*
	 * セルの矩形とレコードの属性を、Shapeデータに書き込む。
	 */
	boolean writeToShape(double xHaruka, double yHaruka, double wCell, double hCell, SHPData shpData) {
		// A parent returns true here whatever its children return.
		if (this.jpgisCellElement != null) {
			for (int ii = 0; ii < this.jpgisCellElement.length; ii++) {
				this.jpgisCellElement[ii].writeToShape(xHaruka, yHaruka, wCell, hCell, shpData);
			}
			return true;
		}
		if (this.positionX == UNDEF_COORDINATE || this.positionY == UNDEF_COORDINATE 
			|| this.jpgisRecordElement == null) {

			ErrorLog.println("JPGISCellElement::writeToShape unknown");
			return false;
		}
		// The record gets a two-slot value array before jpgisRecordElement.writeToShape receives
		// it.
		String values[] = new String[2];
		SHPRecord record = new SHPRecord(values, shpData);
		this.jpgisRecordElement.writeToShape(record);
		double dx1 = xHaruka + (this.positionX - 1) * wCell;
		double dy1 = yHaruka + (this.positionY - 1) * hCell;
		double dx2 = dx1 + wCell;
		double dy2 = dy1 + hCell;
		Rect2d rect2d = new Rect2d(Math.min(dx1, dx2), Math.min(dy1, dy2), Math.max(dx1, dx2), Math.max(dy1, dy2));
		final double undef = -999.0;
		// The outline is closed by repeating the first corner, giving 5 points: min/min, min/max,
		// max/max, max/min, min/min.
		Polyline3d polyline3d = new Polyline3d(5);
		polyline3d.add(rect2d.minX, rect2d.minY, undef);
		polyline3d.add(rect2d.minX, rect2d.maxY, undef);
		polyline3d.add(rect2d.maxX, rect2d.maxY, undef);
		polyline3d.add(rect2d.maxX, rect2d.minY, undef);
		polyline3d.add(rect2d.minX, rect2d.minY, undef);
		SHPPolyline shpElement = new SHPPolyline(polyline3d, false, false, record);
		record.addElement(shpElement);
		shpData.addRecord(record);
		return true;

	}
}
