package ixdefen.tin;

import java.io.File;

import ixdefen.geometry.Rect3d;

/**
 * TIN(.txt)のファイルと、その三角形の範囲。
 */
public class TINTxtRectInfo{
	private final File file;
	private final Rect3d rect3d;

	public TINTxtRectInfo(File file, Rect3d rect3d){
		this.file = file;
		this.rect3d = rect3d;
	}

	public File getFile(){ return file; }
	public Rect3d getRect3d(){ return rect3d; }
}
