/*
 * Keeps per-classification colors for LAS points: a 2D color and a 3D color for each of the 256
 * codes, in both AWT Color and Color3f form. initialize fills every code with gray defaults and
 * then overlays the code ranges listed in a CSV settings file. getColor and getColor3f look up a
 * code and fall back to the defaults when the code is out of range or the tables were never
 * filled. The tables are static and shared by all callers.
 */
package ixdefen.file.las;

import java.awt.Color;
import java.io.File;
import java.util.Vector;

import javax.vecmath.Color3f;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileColor;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.Util;

public class LASClassificationColorUtil extends FileColor {

	private static final String FILE_NAME = "LASClassificationColorTable.csv";

	private static final int CODE_COUNT = 256;
	
	/**
	 * Set before loading, so initialize runs its body only once, even when the settings file is
	 * missing or bad.
	 */
	private static boolean isInitialized = false;
	private static final Color[] color2D = new Color[CODE_COUNT];
	private static final Color[] color3D = new Color[CODE_COUNT];
	private static final Color3f[] color3f2D = new Color3f[CODE_COUNT];
	private static final Color3f[] color3f3D = new Color3f[CODE_COUNT];
	
	//-----------------------------------------------------------------------------------------------------
	public static final void initialize(Reportable reportableArg) {
		if (isInitialized == true) {
			return;
		}
		
		isInitialized = true;
		
		// Defaults come first, so codes that the file does not list keep dark gray in 2D and light
		// gray in 3D.
		for (int ii=0;ii<CODE_COUNT;++ii) {
			color2D[ii] = color_darkgray;
			color3D[ii] = color_lightgray;
			
			color3f2D[ii] = color3f_darkgray;
			color3f3D[ii] = color3f_lightgray;
		}
		
		File fileColorTable = RunEnvironment.getSettingFile(FILE_NAME,reportableArg);
		if (fileColorTable == null) {
			Chk.wrt("LASClassificationColorUtil::initialize file is null");
			return;
		}
		
		Vector vectorCsv = CSVData.read(fileColorTable,reportableArg);
		if (vectorCsv == null) {
			Chk.wrt("LASClassificationColorUtil::initialize vectorCsv is null");
			return;
		}
		
		int rows = vectorCsv.size();
		// Row 0 is treated as a header, so at least one more row is needed.
		if (rows < 2) {
			reportableArg.report(4, FILE_NAME+"に設定データがありません");
			return;
		}
		
		for (int ii=1;ii<rows;++ii) {
			Vector vector0 = (Vector)vectorCsv.get(ii);
			
			String classification1 = (String)vector0.get(0);
			if (classification1 == null) {
				continue;
			}
			
			if (classification1.length() == 0) {
				continue;
			}
			
			// Rows whose first cell is empty or starts with an apostrophe are skipped.
			if (classification1.charAt(0) == '\'') {
				continue;
			}
			
			//----
			if (vector0.size() < 4) {
				reportableArg.report(4, FILE_NAME+"の"+(ii+1)+"行の項目数が4未満になっています");
				continue;
			}
			
			int idx = Util.parseInt(classification1);
			if ( (idx < 0) || (CODE_COUNT <= idx)) {
				reportableArg.report(4, FILE_NAME+"の"+(ii+1)+"行のclassification=["+vector0.get(0)+"]に対応していません");
				continue;
			}
			
			int idx1 = Util.parseInt((String)vector0.get(1));
			if ( (idx1 < 0) || (CODE_COUNT <= idx1)) {
				reportableArg.report(4, FILE_NAME+"の"+(ii+1)+"行のclassification=["+vector0.get(1)+"]に対応していません");
				continue;
			}
			
			// The range is inclusive: a row starting "2,5" sets codes 2, 3, 4 and 5.
			if (idx > idx1) {
				reportableArg.report(4, FILE_NAME+"の"+(ii+1)+"行の開始コードが終了コードより大きくなっています");
				continue;
			}
			
			
			Color color1 = decideColor((String)vector0.get(2));
			Color3f color1_3f = decideColor3f((String)vector0.get(2));
			// Both forms must parse before any code changes, which keeps the Color and Color3f
			// tables consistent; a bad 2D color does not stop the 3D color on the same row from
			// being applied.
			if ( (color1 != null) && (color1_3f != null) ) {
				for (int jj=idx;jj<=idx1;++jj) {
					color2D[jj] = color1;
					color3f2D[jj] = color1_3f;
				}
			}
			else {
				reportableArg.report(4, FILE_NAME+"の"+(ii+1)+"行の2D色=["+vector0.get(2)+"]に対応していません");
			}
			
			
			
			Color color2 = decideColor((String)vector0.get(3));
			Color3f color2_3f = decideColor3f((String)vector0.get(3));
			if ( (color2 != null) && (color2_3f != null) ) {
				for (int jj=idx;jj<=idx1;++jj) {
					color3D[jj] = color2;
					color3f3D[jj] = color2_3f;
				}
			}
			else {
				reportableArg.report(4, FILE_NAME+"の"+(ii+1)+"行の3D色=["+vector0.get(3)+"]に対応していません");
			}
			
		}
		
		
		return;
	}
	
	//-----------------------------------------------------------------------------------------------------
	public static final Color getColor(int classificationArg,boolean is3DArg) {
		
		// Fallback for calls made before initialize; it fills only the Color tables with defaults,
		// and getColor3f handles the Color3f tables.
		if (color2D[0] == null) {
			Chk.wrt("LASClassificationColorUtil::getColor initialize here");
			
			for (int ii=0;ii<CODE_COUNT;++ii) {
				color2D[ii] = color_darkgray;
				color3D[ii] = color_lightgray;
			}
		}
		
		// Out-of-range codes return the default gray for the requested view instead of throwing.
		if ( (classificationArg < 0) || (classificationArg >= CODE_COUNT) ) {
			ErrorLog.println("LASClassificationColorUtil::getColor classification="+classificationArg);
			if (is3DArg == true) {
				return color_lightgray;
			}
			return color_darkgray;
		}
		if (is3DArg == true) {
			return color3D[classificationArg];
		}
		
		return color2D[classificationArg];
	}
	

	//-----------------------------------------------------------------------------------------------------
	public static final Color3f getColor3f(int classificationArg,boolean is3DArg) {
		
		// Same lazy default fill as in getColor, but applied only to the Color3f tables.
		if (color3f2D[0] == null) {
			Chk.wrt("LASClassificationColorUtil::getColor3f initialize here default");
			
			for (int ii=0;ii<CODE_COUNT;++ii) {
				color3f2D[ii] = color3f_darkgray;
				color3f3D[ii] = color3f_lightgray;
			}
		}
		
		if ( (classificationArg < 0) || (classificationArg >= CODE_COUNT) ) {
			ErrorLog.println("LASClassificationColorUtil::getColor3f classification="+classificationArg);
			if (is3DArg == true) {
				return color3f_lightgray;
			}
			return color3f_darkgray;
		}
		if (is3DArg == true) {
			return color3f3D[classificationArg];
		}
		
		return color3f2D[classificationArg];
	}
	
	//-----------------------------------------------------------------------------------------------------
	public static final void dump() {
		
		// Prints only the Color3f tables.
		for (int ii=0;ii<CODE_COUNT;++ii) {
			Chk.wrt("LASClassificationColorUtil::dump classification="+ii+" 2D="+color3f2D[ii]+" 3D="+color3f3D[ii]);
		}
		

		
		
		return;
	}
	
}
// end of file
