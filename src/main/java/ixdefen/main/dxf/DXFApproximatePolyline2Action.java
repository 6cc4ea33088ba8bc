/*
 * Reduces the vertex count of contour polylines in DXF files and writes each file back out. The
 * polylines touched are those on two chosen layers whose vertices all share one Z value. The
 * dialog supplies the tolerance, both layer names, the input (one file or a folder) and the
 * output. processDialog or processDialogForBatch must run before process00, because the chain
 * process01 to process05 reads that dialog field. Each approximated polyline is recorded in info
 * with its original shape and in info2 with its reduced shape, while mixed-Z polylines go only to
 * info.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class DXFApproximatePolyline2Action extends WelraTroAction {
	private static final long serialVersionUID = 1;
	private static final String MENU_NAME = "DXFの等高線を粗くする";


	private DXFApproximatePolyline2Dialog dxfApproximatePolyline2Dialog;

	public DXFApproximatePolyline2Action(final boolean hasLicense, final AppMediator appMediator) {
		super(MENU_NAME, appMediator);

		this.hasLicense = hasLicense;
	}


	/**
	 * Each of the three checks can only set the flag to true, so a license granted by the
	 * constructor or an earlier call is never revoked here.
	 */
	private void processCheckLicense() {
		if (OptOpt.optionAym())
			hasLicense = true;
		if (OptOpt.optionAerotech())
			hasLicense = true;
		if (AppOpt.isLicenseOK())
			hasLicense = true; // ライセンスが設定されている
	}


	@Override
	public boolean processDialog() {
		processCheckLicense();
		// An unlicensed user may still continue; the inverse of hasLicense is later passed to
		// writeToFile, which the message says limits what gets saved.
		if (hasLicense == false) {
			boolean b = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません");
			if (b == false)
				return false; // cancel
		}
		final String helpID = Util.getClassName();
		final LandFrame frame = appMediator.getLandFrame();

		// The dialog is built, packed and centered only on first use; later calls just
		// reinitialize the same instance, so its state carries over between runs.
		if (dxfApproximatePolyline2Dialog == null) {
			dxfApproximatePolyline2Dialog = new DXFApproximatePolyline2Dialog(MENU_NAME, helpID, null,
					appMediator);
			dxfApproximatePolyline2Dialog.initialize();
			dxfApproximatePolyline2Dialog.pack();
			dxfApproximatePolyline2Dialog.setLocationToCenter(frame);

		} else {
			dxfApproximatePolyline2Dialog.initialize();
		}

		dxfApproximatePolyline2Dialog.setVisible(true);
		if (dxfApproximatePolyline2Dialog.isOK() == false) {
			return false; // キャンセルした
		}
		return true;
	}


	/**
	 * This is the batch variant: there is no license prompt and the dialog is never shown.
	 * macroIni goes to the constructor on first use, or through updateIni when the dialog already
	 * exists.
	 */
	public void processDialogForBatch(File macroIni, Reportable reporter) {
		processCheckLicense();

		final String helpID = Util.getClassName();
		final LandFrame frame = appMediator.getLandFrame();

		if (dxfApproximatePolyline2Dialog == null) {
			dxfApproximatePolyline2Dialog = new DXFApproximatePolyline2Dialog(MENU_NAME, helpID, macroIni,
					appMediator);
			dxfApproximatePolyline2Dialog.initialize();
			dxfApproximatePolyline2Dialog.pack();
			dxfApproximatePolyline2Dialog.setLocationToCenter(frame);
		} else {
			dxfApproximatePolyline2Dialog.updateIni(true, macroIni);
			dxfApproximatePolyline2Dialog.initialize();
		}
	}


	@Override
	public boolean process00(final CheckInfo info, final CheckInfo info2, final Rect3d rect3d) {
		process01(info, info2, rect3d);
		return true;
	}


	private void process01(final CheckInfo info, final CheckInfo info2, final Rect3d rectBoth) {
		// A missing license is only reported; processing still continues.
		if (hasLicense == false)
			landReport.report(4, menuName + " - ライセンスが設定されていません");

		process02(info, info2, rectBoth);
	}


	private void process02(final CheckInfo info, final CheckInfo info2, final Rect3d rectBoth) {
		// 近似の距離
		landReport.report(3,
				"近似の許容値 = " + dxfApproximatePolyline2Dialog.getApproximateDistance());
		landReport.report(3,
				"計曲線のレイヤ = 「" + dxfApproximatePolyline2Dialog.getLayerName7101() + "」");
		landReport.report(3,
				"主曲線のレイヤ = 「" + dxfApproximatePolyline2Dialog.getLayerName7102() + "」");

		process03(info, info2, rectBoth);
	}


	public void process03(final CheckInfo info, final CheckInfo info2, final Rect3d rectBoth) {
		// In folder mode only the folder's direct entries are listed, and each output keeps its
		// input's file name inside the output folder.
		if (dxfApproximatePolyline2Dialog.isFileOrFolderFile() == false) {
			// フォルダ
			String inputFolder = dxfApproximatePolyline2Dialog.getOpenDxf();
			if (inputFolder == null || inputFolder.length() == 0) {
				landReport.report(4, "入力フォルダが指定されていません");
				return;
			}
			File iFolder = new File(inputFolder);
			if (iFolder.exists() == false) {
				landReport.report(4, inputFolder + " フォルダがありません");
				return;
			}
			if (iFolder.isDirectory() == false) {
				landReport.report(4, inputFolder + " フォルダではありません");
				return;
			}
			File[] inputFiles = iFolder.listFiles();
			if (inputFiles == null || inputFiles.length == 0) {
				landReport.report(4, inputFolder + " フォルダにファイルがありません");
				return;
			}
			landReport.report(3, "入力フォルダ " + iFolder.getAbsolutePath());
			final ArrayList<File> dxfFiles = new ArrayList<File>(inputFiles.length);
			for (int i = 0; i < inputFiles.length; i++) {
				if (StringUtil.isSameExtension(inputFiles[i].getName(), "dxf")) {
					dxfFiles.add(inputFiles[i]);
				}
			}
			if (dxfFiles.isEmpty()) {
				landReport.report(4, inputFolder + " フォルダには拡張子「.dxf」のファイルがありません");
				return;
			}
			// This converts the Object[] from toArray into a File[] holding only the .dxf entries.
			final Object[] dxfFilesArray = dxfFiles.toArray();
			inputFiles = new File[dxfFilesArray.length];
			System.arraycopy(dxfFilesArray, 0, inputFiles, 0, dxfFilesArray.length);

			final String outputFolder = dxfApproximatePolyline2Dialog.getSaveDxf();
			File oFolder = new File(outputFolder);
			// The output folder must already exist in folder mode; in single-file mode the output
			// path is not checked before writing.
			if (oFolder.exists() == false) {
				landReport.report(4, oFolder.getAbsolutePath() + " DXF出力のフォルダがありません");
				return;
			}

			// 実行
			for (int i = 0; i < inputFiles.length; i++) {
				// Cancellation is checked between files, so a file already being processed is
				// finished and written.
				if (measureCanceled)
					return;
				// The progress text reads, for example, "2 / 5 a.dxf" for the second of five
				// files.
				measureString0 = (i + 1) + " / " + inputFiles.length + " " + inputFiles[i].getName();
				final File outputFile = new File(oFolder, inputFiles[i].getName());
				process04(inputFiles[i], outputFile, info, info2, rectBoth);
			}
			if (measureCanceled)
				return;

		} else {
			// 単体ファイル
			final String inputFile = dxfApproximatePolyline2Dialog.getOpenDxf();
			if (inputFile == null || inputFile.length() == 0) {
				// An empty input in single-file mode shows a warning dialog, while every other
				// input error goes to the report.
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			final File iFile = new File(inputFile);
			if (iFile.exists() == false) {
				landReport.report(4, inputFile + " ファイルがありません");
				return;
			}
			if (iFile.isFile() == false) {
				landReport.report(4, inputFile + " ファイルではありません");
				return;
			}
			landReport.report(3, "入力ファイル " + iFile.getAbsolutePath());

			final String outputFile = dxfApproximatePolyline2Dialog.getSaveDxf();
			final File ofile = new File(outputFile);

			process04(iFile, ofile, info, info2, rectBoth);
		}
	}


	private void process04(final File iFile, final File ofile, final CheckInfo info, final CheckInfo info2,
			final Rect3d rectBoth) {
		// DXFファイルを読み込む
		final DXFData dxf = DXFReadUtil.readDxfFileWithoutDisplay(iFile, true, appMediator);
		// A null result means the file could not be read; in folder mode the loop then moves on to
		// the next file.
		if (dxf == null)
			return;

		dxf.getBoundingBox();
		// rectBoth grows to the union of the bounding boxes of every file read in this run.
		rectBoth.expand(dxf.getBoundingBox());

		// /////////////////////////////////////
		process05(dxf, info, info2);
		// /////////////////////////////////////

		ArrayList[][] layerEntityList = null;

		// 出力ファイル書き込み
		final boolean successWrite = dxf.writeToFile(ofile.getAbsolutePath(), layerEntityList, !hasLicense,
				landReport);
		if (successWrite) {
			landReport.reportSave(ofile);
		}
	}


	private void process05(final DXFData dxf, final CheckInfo info, final CheckInfo info2) {
		// The numbering of mixed-Z entries restarts for each file, just as the local approximated
		// counter does.
		consecutiveChecked = 0;

		final double limit = dxfApproximatePolyline2Dialog.getApproximateDistance();
		final String layer1 = dxfApproximatePolyline2Dialog.getLayerName7101();
		final String layer2 = dxfApproximatePolyline2Dialog.getLayerName7102();
		int count1 = 0;
		int count2 = 0;
		int approximated1 = 0;
		int approximated2 = 0;
		int approximated = 0;
		final DXFPolyline[] polyline = dxf.getPolylineArray();
		if (polyline != null) {
			measureCountAll = polyline.length;
			for (int i = 0; i < polyline.length; i++) {
				measureCountCurrent = i;
				measureString1 = (i + 1) + " / " + polyline.length;
				final String layer = polyline[i].getLayerName();
				// Layer names are matched ignoring case. If both names are equal, every match is
				// counted under the first layer.
				if (layer.compareToIgnoreCase(layer1) == 0 || layer.compareToIgnoreCase(layer2) == 0) {
					if (layer.compareToIgnoreCase(layer1) == 0)
						count1++;
					else
						count2++;
					// Z値が揃っていないポリラインは近似せずに報告する
					final Polyline3d pol3d = polyline[i].createPolyline3d();
					// Polylines whose Z values differ are reported but left unchanged in the
					// output.
					if (pol3d.isSameZ() == false) {
						final Point3d pt0 = polyline[i].getFirstPoint();
						info.addInfo(++consecutiveChecked, "Z値が異なるポリライン レイヤ=" + layer, pol3d, pt0, pol3d);
					} else {
						// A tolerance of zero or less disables approximation, so matching
						// polylines are only counted.
						if (limit > 0.0) {
							final int countOld = pol3d.size();
							// approximate2D changes pol3d in place, so the clone keeps the
							// original shape for the "before" entry.
							final Polyline3d pol3dCopy = (Polyline3d) pol3d.clone();
							pol3d.approximate2D(limit);
							// The result is stored back even when no vertices were removed.
							polyline[i].setPolyline(pol3d); // DXFDataに保存
							final int countNew = pol3d.size();
							final Polyline3d pol3dCopy2 = (Polyline3d) pol3d.clone();

							// Only a real reduction counts. For example, 120 vertices down to 45
							// increments the counters and adds an entry numbered the same in info
							// and info2, so the two pair up with the text "120 -> 45".
							if (countNew < countOld) {
								if (layer.compareToIgnoreCase(layer1) == 0)
									approximated1++;
								else
									approximated2++;
								approximated++;
								
								// Both entries use the original polyline's first point as their
								// location.
								final Point3d pt0 = pol3dCopy.getFirstPoint();
								info.addInfo(approximated,
										dxf.getFileName() + " 近似前 " + layer + " 頂点数 " + pol3dCopy.size()
												+ " -> " + pol3dCopy2.size(),
										pol3dCopy, pt0, pol3dCopy);
								info2.addInfo(approximated,
										dxf.getFileName() + " 近似後 " + layer + " 頂点数 " + pol3dCopy.size()
												+ " -> " + pol3dCopy2.size(),
										pol3dCopy2, pt0, pol3dCopy2);
							}
						}
					}
				}
			}
		}

		landReport.report(3,
				" レイヤ「" + layer1 + "」　近似したポリライン数 = " + approximated1 + " / " + count1);
		landReport.report(3,
				" レイヤ「" + layer2 + "」　近似したポリライン数 = " + approximated2 + " / " + count2);
		// LINE entities on the target layers are not approximated; each one produces its own
		// level-6 report, so many such lines produce many messages.
		final DXFLine[] line = dxf.getLineArray();
		if (line != null) {
			for (int i = 0; i < line.length; i++) {
				final String layer = line[i].getLayerName();
				if (layer.compareToIgnoreCase(layer1) == 0 || layer.compareToIgnoreCase(layer2) == 0) {
					Chk.wrt("DXFApproximatePolyline2Action::process05 dxfLine.length = " + line.length);
					landReport.report(6, dxf.getActivity() + "にはレイヤ「" + layer
							+ "」のラインがありますが、まだ対応していません");
				}
			}
		}

		appMediator.showReportLastRow();
	}
}
