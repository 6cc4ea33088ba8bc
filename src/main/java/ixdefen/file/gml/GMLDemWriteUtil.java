/*
 * Writes a rectangular elevation grid to a UTF-8 GML DEM document through a fixed chain of nested
 * element writers, from Dataset down to tupleList, where each writer emits its own opening and
 * closing tags around the next. saveXmlFile0 is the entry point: it opens the stream, and the
 * valid-point count returned by the innermost tuple writer travels back up the chain to decide
 * success. writeCoverage hands a shared two-element startPoint array to the tuple writer and
 * prints it only after the tuples, because the start index is known only once the values have been
 * scanned. Most writers hard-code their own indentation depth.
 */
package ixdefen.file.gml;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.file.edem.EDEMPoint;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridBL;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * GMLのDEM（メッシュ型標高）GMLファイルの書き込みユーティリティクラス
 */
public class GMLDemWriteUtil {
    /**
     * Used both for the PrintStream and in the XML declaration, so the two must stay in agreement.
     */
    private static final String ENCODING_UTF8 = "UTF-8";
    /** startPointの未設定の値 */
    private static final int START_POINT_YET = -1;
    
    /** 2桁 */
    private static final int DECIMAL_PLACE_2 = 2;
    /** 無効な標高データ */
    private static final String ELEVATION_MINUS_9999 = "-9999.";
    
    /**
     * GML DEMファイルを保存する
     * @param metaId メタデータID
     * @param fid 地物ID
     * @param ltSpanFrom 存続期間の開始日時
     * @param devDate データ整備日
     * @param lvl 取得元メタデータID
     * @param mesh メッシュ番号
     * @param grid 出力するグリッド
     * @param file 保存 GML ファイル
     * @param reporter 保存メッセージの報告先
     * @return 失敗の場合 false
     */
    public static boolean saveXmlFile0(String metaId, String fid,
            String ltSpanFrom, String devDate, String lvl,
            String mesh, RectGridBL grid, File file, Reportable reporter) 
    {
    	// Checked before the FileOutputStream is created, so a grid without elevations leaves any
    	// existing file untouched rather than truncated.
    	if (!grid.hasValidElevation()) {
    		ErrorLog.println("GMLDemWriteUtil::saveXmlFile0 no valid elevation");
    		return false;
    	}
    	try {
    		FileOutputStream fos = new FileOutputStream(file);
    		BufferedOutputStream bos = new BufferedOutputStream(fos);
    		// PrintStream never throws IOException on writes, so write failures surface only
    		// through checkError.
    		PrintStream ps = new PrintStream(bos, true, ENCODING_UTF8); 
    		
    		int countValid = writeDataset(
    				metaId, fid, ltSpanFrom, devDate, lvl, mesh, grid, file, ps, reporter); 
    		
    		// Closing first flushes the buffer, so checkError also sees errors from that final
    		// flush.
    		ps.close();
    		if (ps.checkError()) {
    			ErrorLog.println("GMLDemWriteUtil::process00 write error");
    			return false;
    		}
    		// countValid is 0 when no point got a value and -1 when the tuple writer met an empty
    		// or unknown attribute; both count as failure and send no save report.
    		if (countValid > 0) {
    			StringBuilder sb = new StringBuilder();
    			sb.append("標高値が有効な点数=");
    			sb.append(Fmt.insertComma(countValid));
    			reporter.reportSave(file, sb.toString());
    			return true;
    		} else {
    			ErrorLog.println("GMLDemWriteUtil::process00 countValid = " + countValid);
    			return false;
    		}
    	} catch (IOException ioe) {
    		ErrorLog.println("GMLDemWriteUtil::process00 ioException " + ioe.toString());
    		return false;
    	}
    }

    /**
     * Datasetを出力する
     */
    private static int writeDataset(String metaId, String fid,
            String ltSpanFrom, String devDate, String lvl,
            String mesh, RectGridBL grid, File file, PrintStream ps, Reportable reporter) 
    {
		// The declaration and the Dataset opening tag sit at column zero; its attributes and child
		// elements are indented one tab.
		int depth = 0;

		printLine(ps, depth, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		ps.println();

		printLine(ps, depth, "<Dataset xsi:schemaLocation=\"http://fgd.gsi.go.jp/spec/2008/FGD_GMLSchema FGD_GMLSchema.xsd\"");
		depth++;
		printLine(ps, depth, "xmlns:gml=\"http://www.opengis.net/gml/3.2\"");
		printLine(ps, depth, "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		printLine(ps, depth, "xmlns:xlink=\"http://www.w3.org/1999/xlink\"");
		printLine(ps, depth, "xmlns=\"http://fgd.gsi.go.jp/spec/2008/FGD_GMLSchema\"");
		printLine(ps, depth, "gml:id=\"Dataset1\">");
		printLine(ps, depth, "<gml:description>基盤地図情報メタデータ ID=fmdid:" 
				+ metaId + "</gml:description>");
		printLine(ps, depth, 
		 "<gml:name>基盤地図情報ダウンロードデータ（GML版）</gml:name>");
		ps.println();
		
		// The DEM element and all its children are written before Dataset is closed, and their
		// valid-point count is passed back unchanged.
		int countValid = writeDem(fid, ltSpanFrom, devDate, lvl, mesh, grid, file, ps, reporter);
    	
		depth--;
		printLine(ps, depth, "</Dataset>");
		
		return countValid;
    }
    
    /**
     * DEMを出力する
     */
    private static int writeDem(
    		String fid, 
    		String ltSpanFrom, String devDate, String lvl,
    		String mesh, RectGridBL grid, File file, PrintStream ps, Reportable reporter) 
    {
    	int depth = 1;

    	printLine(ps, depth, "<DEM gml:id=\"DEM001\">");

		int countValid = writeDemProperties(fid, ltSpanFrom, devDate, lvl, mesh, grid, file, ps, reporter);
    	
    	printLine(ps, depth, "</DEM>");
    	
    	return countValid;
    }

    /**
     * DEMのプロパティを出力する
     */
    private static int writeDemProperties(
    		String fid, 
    		String ltSpanFrom, String devDate, String lvl,
    		String mesh, RectGridBL grid, File file, PrintStream ps, Reportable reporter) 
    {
    	int depth = 2;

    	printLine(ps, depth, "<fid>fgoid:" + fid + "</fid>");
    	printLine(ps, depth, "<lfSpanFr gml:id=\"DEM001-1\">");
		depth++;
		printLine(ps, depth, "<gml:timePosition>" + ltSpanFrom + "</gml:timePosition>");
		depth--;
		printLine(ps, depth, "</lfSpanFr>");

		printLine(ps, depth, "<devDate gml:id=\"DEM001-2\">");
		depth++;
		printLine(ps, depth, "<gml:timePosition>" + devDate + "</gml:timePosition>");
		depth--;
		printLine(ps, depth, "</devDate>");
		
		// orgGILvl is always written as 0, while the lvl argument fills orgMDId.
		printLine(ps, depth, "<orgGILvl>0</orgGILvl>");
		printLine(ps, depth, "<orgMDId>" + lvl + "</orgMDId>");
		printLine(ps, depth, "<type>5mメッシュ（標高）</type>");
		printLine(ps, depth, "<mesh>" + mesh + "</mesh>");

		printLine(ps, depth, "<coverage gml:id=\"DEM001-3\">");
		int countValid = writeCoverage(grid, file, ps, reporter);
		printLine(ps, depth, "</coverage>");
    	
    	return countValid;
    }

    /**
     * 値と幾何情報の組データを出力する
     */
    private static int writeCoverage(RectGridBL grid, File file, PrintStream ps, Reportable reporter) 
    {
    	int depth = 3;
    	
    	// The envelope and the grid limits both come from the grid and are written before the
    	// values in rangeSet.
    	writeGmlBoundedBy(ps, depth, grid.getRect2dBlEnvelope());
    	writeGmlGridDomainn(ps, depth, grid.getNumberB(), grid.getNumberL());
    	
    	printLine(ps, depth, "<gml:rangeSet>");

    	// Filled by writeTupleList with the column and row index of the first tuple written; stays
    	// at -1 -1 when no point has a usable value.
    	int startPoint[] = new int[2];
    	startPoint[0] = START_POINT_YET;
    	startPoint[1] = START_POINT_YET;
		int countValid = writeDataBlock(grid, file, ps, startPoint, reporter);
    	
    	printLine(ps, depth, "</gml:rangeSet>");
    	
    	printLine(ps, depth, "<gml:coverageFunction>");
    	printLine(ps, depth, "<gml:GridFunction>");
    	printLine(ps, depth, "<gml:sequenceRule order=\"+x-y\">Linear</gml:sequenceRule>");
    	// Printed after rangeSet because the value is only known once the tuples are written; it
    	// gives the grid index where the listed tuples begin, since leading points without values
    	// are not written.
    	printLine(ps, depth, "<gml:startPoint>" + startPoint[0] + " " + startPoint[1] + "</gml:startPoint>");
    	printLine(ps, depth, "</gml:GridFunction>");
    	printLine(ps, depth, "</gml:coverageFunction>");

    	return countValid;
    }
    
    /**
     * 値の出力する
     */
    private static int writeDataBlock(RectGridBL grid, File file, PrintStream ps, int[] startPoint, Reportable reporter) 
    {
    	int depth = 4;
    	
    	printLine(ps, depth, "<gml:DataBlock>");
    	
    	int countValid = writeDataBlockContent(grid, file, ps, startPoint, reporter);
    	
    	printLine(ps, depth, "</gml:DataBlock>");
    	
    	return countValid;
    }
    
    /**
     * 値の出力する
     */
    private static int writeDataBlockContent(RectGridBL grid, File file, PrintStream ps, int[] startPoint, Reportable reporter) 
    {
    	int depth = 5;
    	
    	printLine(ps, depth, "<gml:rangeParameters>");
    	printLine(ps, depth + 1, 
    		 "<gml:QuantityList uom=\"DEM構成点\"></gml:QuantityList>");
    	printLine(ps, depth, "</gml:rangeParameters>");
    	ps.println();

    	int countValid = writeTupleList(grid, file, ps, startPoint, reporter);
    	ps.println();
    	
    	return countValid;
    }
    
    /**
     * 組データリストの出力を行う
     */
    private static int writeTupleList(RectGridBL grid, File file, PrintStream ps, int[] startPoint, Reportable reporter) 
    {
    	// Tuple lines are written with no indentation.
    	int depth = 0;
    	
    	printLine(ps, depth, "<gml:tupleList>");

    	int countValid = 0;
    	int xColumn = 0;
    	int yRow = 0;

    	int numberB = grid.getNumberB();
    	int numberL = grid.getNumberL();

    	// 出力を打ち切る最後の点（endPoint）を求める。初期値は範囲外の値
    	int endPoint[] = new int[2];
    	// The column index is stored first and the row second, matching xColumn and yRow; the
    	// out-of-range initial value never matches, so if every point is データなし the second pass
    	// runs through the whole grid.
    	endPoint[0] = numberL + 1;
    	endPoint[1] = numberB + 1;

    	boolean isOk = true;
        // First pass: rows run from the highest B index down to 0 and columns from 0 upward, the
        // same order as the second pass, so yRow counts rows from the top. It only finds endPoint,
        // the last point whose attribute is anything but データなし.
        for (int bIndex = numberB - 1; bIndex >= 0; bIndex--) {
            int cIndex = 0;
        	xColumn = 0;
        	
        	for (; cIndex < numberL; cIndex++) {
        		String strAttribute = null;
        		
        		Object obj = grid.getTemporaryObject(bIndex, cIndex);
        		if (obj != null && obj instanceof EDEMPoint) {
        			EDEMPoint edemPoint = (EDEMPoint)obj;
        			strAttribute = edemPoint.getAttributeDescription();
        		} 
        		
        		if (strAttribute == null) {
        			strAttribute = grid.getAttribute(bIndex, cIndex);
        		}
        		// A missing or empty attribute, or an unrecognized one below, clears isOk and ends
        		// the row; later rows then break on their first point, and the method returns -1
        		// without writing any tuple.
        		if (strAttribute == null || strAttribute.length() == 0) {
            		isOk = false;
        			ErrorLog.println("GMLDemWriteUtil::saveXmlFile7 attribute is null");
					break;
        		} else if (isOk) {
        			if (strAttribute.compareTo("地表面") == 0) {
        				endPoint[0] = xColumn;
        				endPoint[1] = yRow;
        			} else if (strAttribute.compareTo("表層面") == 0) {
        				endPoint[0] = xColumn;
        				endPoint[1] = yRow;
        			} else if (strAttribute.compareTo("海水面") == 0) {
        				endPoint[0] = xColumn;
        				endPoint[1] = yRow;
        			} else if (strAttribute.compareTo("内水面") == 0) {
        				endPoint[0] = xColumn;
        				endPoint[1] = yRow;
        			} else if (strAttribute.compareTo("その他") == 0) {
        				endPoint[0] = xColumn;
        				endPoint[1] = yRow;
        			} else if (strAttribute.compareTo("データなし") == 0) {
        				// endPointにしない
        			} else {
                		isOk = false;
                		ErrorLog.println("GMLDemWriteUtil::saveXmlFile7 attribute = " + strAttribute);
    					break;
        			}
        			// xColumn advances only for accepted points, so it equals cIndex while isOk
        			// holds.
        			xColumn++;
        		} else {
        			break;
        		}
        	}
    		
    		yRow++;
        }
        
        if (!isOk) {
        	return START_POINT_YET;
        }

        // Second pass writes the tuples. Example on a 3x3 grid, top row first: row 0 all データなし,
        // row 1 データなし/地表面/データなし, row 2 地表面/データなし/データなし. The first pass set endPoint to (0,2); here
        // startPoint becomes (1,1), three lines are written (地表面 with its value, データなし,-9999., 地表面
        // with its value), the loop stops at (0,2), and countValid is 2.
        boolean flgFound = false;
        xColumn = 0;
        yRow = 0;
        for (int bIndex = numberB - 1; bIndex >= 0; bIndex--) {
            int cIndex = 0;
        	xColumn = 0;
        	
        	for (; cIndex < numberL; cIndex++) {
        		// Read for every point but only used for the attributes that can carry a value.
        		double altitude = grid.getAltitude(bIndex, cIndex);
        		
            	String strAttribute = null;
            	String strAltitude = null;
        		
        		Object obj = grid.getTemporaryObject(bIndex, cIndex);
        		if (obj != null && obj instanceof EDEMPoint) {
        			EDEMPoint edemPoint = (EDEMPoint)obj;
        			strAttribute = edemPoint.getAttributeDescription();
        		} 
        		
        		if (strAttribute == null) {
        			strAttribute = grid.getAttribute(bIndex, cIndex);
        		}
        		if (strAttribute == null || strAttribute.length() == 0) {
            		isOk = false;
        			ErrorLog.println("GMLDemWriteUtil::saveXmlFile7 attribute is null");
					break;
        		} else if (isOk) {
        			// Ground and surface points always count as valid and get the formatted
        			// altitude.
        			if (strAttribute.compareTo("地表面") == 0) {
        				strAltitude = Fmt.fmt(altitude, DECIMAL_PLACE_2);
        				if (startPoint[0] == START_POINT_YET) {
            				startPoint[0] = xColumn;
            				startPoint[1] = yRow;
        				}
        				countValid++;

        			} else if (strAttribute.compareTo("表層面") == 0) {
        				strAltitude = Fmt.fmt(altitude, DECIMAL_PLACE_2);
        				if (startPoint[0] == START_POINT_YET) {
            				startPoint[0] = xColumn;
            				startPoint[1] = yRow;
        				}
        				countValid++;
        				
        			} else if (strAttribute.compareTo("海水面") == 0) {
        				// Sea and inland water points count as valid only when above -999.0;
        				// otherwise they get the no-value marker and do not set startPoint.
        				if (altitude > -999.0) {
            				strAltitude = Fmt.fmt(altitude, DECIMAL_PLACE_2);
            				if (startPoint[0] == START_POINT_YET) {
                				startPoint[0] = xColumn;
                				startPoint[1] = yRow;
            				}
            				countValid++;
        				} else {
        					strAltitude = ELEVATION_MINUS_9999;
        				}
        				
        			} else if (strAttribute.compareTo("内水面") == 0) {
        				if (altitude > -999.0) {
            				strAltitude = Fmt.fmt(altitude, DECIMAL_PLACE_2);
            				if (startPoint[0] == START_POINT_YET) {
                				startPoint[0] = xColumn;
                				startPoint[1] = yRow;
            				}
            				countValid++;
        				} else {
        					strAltitude = ELEVATION_MINUS_9999;
        				}
        				
        			} else if (strAttribute.compareTo("その他") == 0) {
        				// その他 points can set endPoint in the first pass but never carry a value.
        				strAltitude = ELEVATION_MINUS_9999;
        				
        			} else if (strAttribute.compareTo("データなし") == 0) {
        				strAltitude = ELEVATION_MINUS_9999;
        				
        			} else {
                		isOk = false;
                		ErrorLog.println("GMLDemWriteUtil::saveXmlFile7 attribute = " + strAttribute);
    					break;
        			}
        			
        			// Nothing is written until the first valid point fixes startPoint, so leading
        			// no-value points are dropped.
        			if (startPoint[0] != START_POINT_YET) {
            			printLine(ps, depth, strAttribute + "," + strAltitude);
        			}
        			// Stopping at endPoint leaves out the trailing run of データなし points.
        			if (xColumn == endPoint[0] && yRow == endPoint[1]) {
        				flgFound = true;
        				break;
        			}
        			xColumn++;
        		}
        	}
    		
    		// The inner break only leaves the row, so this check ends the outer loop too.
    		if (flgFound) {
    			// endPointまで出力したら終了
    			break;
    		}
    		if (!isOk) {
    			break;
    		}
    		yRow++;
        }
        
        printLine(ps, depth, "</gml:tupleList>");
        
        return countValid;
    }
    
    /**
     * GMLのboundedByを出力する
     */
    private static void writeGmlBoundedBy(PrintStream ps, int depth, 
    		Rect2d domainRect) 
    {
        printLine(ps, depth, "<gml:boundedBy>");
        printLine(ps, depth + 1, "<gml:Envelope srsName=\"fguuid:jgd2011.bl\">");
        // Each corner is written Y before X: minY minX for the lower and maxY maxX for the upper.
        printLine(ps, depth + 2, "<gml:lowerCorner>" + domainRect.minY
        		+ " " + domainRect.minX + "</gml:lowerCorner>");
        printLine(ps, depth + 2, "<gml:upperCorner>" + domainRect.maxY
        		+ " " + domainRect.maxX + "</gml:upperCorner>");
        printLine(ps, depth + 1, "</gml:Envelope>");
        printLine(ps, depth, "</gml:boundedBy>");
    }

    /**
     * GMLのgridDomainnを出力する
     */
    private static void writeGmlGridDomainn(PrintStream ps, int depth, 
    		int numberB, int numberL) 
    {
        printLine(ps, depth, "<gml:gridDomain>");
        printLine(ps, depth + 1, "<gml:Grid dimension=\"2\" gml:id=\"DEM001-4\">");
        printLine(ps, depth + 2, "<gml:limits>");
        printLine(ps, depth + 3, "<gml:GridEnvelope>");
        printLine(ps, depth + 4, "<gml:low>0 0</gml:low>");
        // high is the last index on each axis, L before B: numberL 225 and numberB 150 give "224
        // 149".
        printLine(ps, depth + 4, "<gml:high>" 
        		+ (numberL - 1) + " " 
        		+ (numberB - 1) + "</gml:high>");
        printLine(ps, depth + 3, "</gml:GridEnvelope>");
        printLine(ps, depth + 2, "</gml:limits>");
        printLine(ps, depth + 2, "<gml:axisLabels>x y</gml:axisLabels>");
        printLine(ps, depth + 1, "</gml:Grid>");
        printLine(ps, depth, "</gml:gridDomain>");
    }
    
    /**
     * 深さ分のタブを付けて1行出力する
     */
    private static void printLine(PrintStream ps, int depth, String str) 
    {
    	// One tab per depth level; depth 0 writes the line flush left.
    	for (int t = 0; t < depth; t++) {
    		ps.print('\t');
    	}
    	ps.println(str);
    }
}
