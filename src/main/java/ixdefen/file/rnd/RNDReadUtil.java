/*
 * Loads an RND file: reads all text rows, keeps the first five as the header and turns every later
 * row into an RNDPoint, then wraps both in RNDData.
 */
package ixdefen.file.rnd;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

public class RNDReadUtil {
	/**
	 * RNDファイルを読み込む
	 * @param inputFile 読み込むRNDファイル
	 * @param measurableAction 処理状況を表示する
	 * @param reportable 処理状況を表示する
	 */
	public static RNDData readLandFile(final File inputFile, final MeasurableAction measurableAction, final Reportable reportable) {
		final String[] landRow0 = TXTFileUtil.readTxtToStrings(inputFile, measurableAction, reportable);
		if (landRow0 == null) {
			/* エラー表示は、readTxtToStringsが行う */
			return null;
		}
		// At least RND_HEADER_ROW_5 + 1 rows are needed: a 5-row file has a header but no points,
		// while a 6-row file gives one point.
		if (landRow0.length <= RNDData.RND_HEADER_ROW_5) {
			reportable.report(4, inputFile.getAbsolutePath() + " 行数=" + landRow0.length + " ポンとを記録した行がありません");
			return null;
		}
		reportable.showLastRow();

		/* 先頭のRND_HEADER_ROW_5行はファイルヘッダ */
		final String[] stringHeader = new String[RNDData.RND_HEADER_ROW_5];
		for (int headerRowIndex = 0; headerRowIndex < RNDData.RND_HEADER_ROW_5; headerRowIndex++) {
			stringHeader[headerRowIndex] = landRow0[headerRowIndex];
		}

		final ArrayList arrayList = new ArrayList();
		// Every remaining row becomes a point, blank ones included; fields are only cut out later,
		// when the RNDPoint getters run.
		for (int rowIndex = RNDData.RND_HEADER_ROW_5; rowIndex < landRow0.length; rowIndex++) {
			final String thisRow = landRow0[rowIndex];
			arrayList.add(new RNDPoint(thisRow));
		}

		final RNDPoint[] rndPoint = RNDPointUtil.systemArraycopy(arrayList);
		if (rndPoint == null) {
			ErrorLog.println("RNDReadUtil::readLandFile rndPoint is null");
			return null;
		}

		final RNDData rndData = new RNDData(stringHeader, rndPoint);
		// Success is reported with the comma-formatted point count.
		reportable.reportOpen(inputFile, "点数=" + Fmt.insertComma(rndPoint.length));
		return rndData;
	}
}
