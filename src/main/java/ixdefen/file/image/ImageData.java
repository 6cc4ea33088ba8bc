/*
 * Holds one georeferenced raster, identified by its file path and world rectangle, and draws it
 * into a scrollable view. Pixels are read from disk lazily by loadImage: kept whole, halved when
 * keepFull is false, or cut into a partNumber by partNumber grid of ImagePart tiles. paint picks
 * one of three paths (rotated through the transform, tiled, or plain) and loads the file on first
 * use. getCoordinateOnImage maps a world point to a pixel, and processReplaceByHue pairs this
 * image's tiles with another's by index.
 */
package ixdefen.file.image;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.vecmath.Point2i;

import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.AffineTransformUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.ScrollViewToWorld;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

public class ImageData
{
	private String fullName;
	private String fileName;
	/**
	 * When false, loadImage stores pixels at half width and height, either for the whole image or
	 * for each tile.
	 */
	private	boolean	keepFull = true;
	/**
	 * Values of 2 or more split the image into partNumber*partNumber tiles on load; 0 and 1 leave
	 * it whole.
	 */
	private	int	partNumber;
	private	Rect2d	rect2dArea;
	/**
	 * May be null; when set, paint draws through drawImageRotate and loadImage() keeps the full
	 * image after tiling.
	 */
	private	AffineTransform	 affineTransformI2W;
	private	Dimension	dimensionImage;
	private	Image	image;
	private Reportable	reportable;
	private	ImagePart[]	imagePart;	//null	if not parted.

	public ImageData(String fullNm,
		String fileNm,
		Rect2d rect2dAr,
		AffineTransform	 affineTransformI2W,
		boolean	keepFull,
		int	partNumber){
		fullName = fullNm;
		fileName = fileNm;
		// The transform is cloned because AffineTransform is mutable; pixels are not read here, so
		// dimensionImage stays null until loadImage.
		rect2dArea = (Rect2d)rect2dAr.clone();
		this.affineTransformI2W =
			affineTransformI2W != null ?
				(AffineTransform)affineTransformI2W.clone() : null;
		this.keepFull = keepFull;
		this.partNumber = partNumber;
		Chk.wrt("ImageData::ImageData fileName "+fileNm);
		Chk.wrt("ImageData::ImageData partNumber "+partNumber);
	}

	/**
	 * Wraps pixels already in memory; with no transform and partNumber 0, paint takes the plain
	 * drawing path.
	 */
	public ImageData(File file, Rect2d rect2dAr,BufferedImage blockImage)
	{
		fullName = file.getAbsolutePath();
		fileName = file.getName();
		rect2dArea = (Rect2d)rect2dAr.clone();
		image = blockImage;
		dimensionImage =
			new Dimension(blockImage.getWidth(), blockImage.getHeight());
		keepFull = true;
		partNumber = 0;
	}

	/**
	 * Tiles in imagePart are not released, so a split image still paints; an unsplit one is read
	 * from disk again on its next paint.
	 */
	public	void	freeImageMemory(){
		if(image !=	null){image	= null;}
	}

	public	void paint(Graphics g, boolean drawName,
		ScrollViewToWorld	 coordinateData,
		ImageObserver iob)
	{
		// The rotated path needs pixels already loaded; if image is null it falls through, and the
		// plain path's loadImage(false) keeps them because nothing is tiled.
		if(affineTransformI2W != null && image != null){
			Rect2d rect2dBounds =
				AffineTransformUtil.getRect2dTransformed(
				(BufferedImage)image,affineTransformI2W);
			if(rect2dBounds != null){
				//回転しているやつは大きめにとってあるので、おおまかな判定で
				if(coordinateData.isInViewport(rect2dBounds)){
					Chk.wrt("ImageData::paint fileName="
						+fileName+" draw on");
					coordinateData.drawImageRotate(image,
						rect2dArea,
						affineTransformI2W,g,iob);
				}
				else{
					Chk.wrt("ImageData::paint fileName="
						+fileName+" draw off");
				}
				// Returns whether or not it drew, so a transformed image never reaches the tiled
				// or plain paths.
				return;
			}
		}
		if(!coordinateData.isInViewport(rect2dArea)){return;}
		// Tiles paint themselves, each with its own rectangle, and only when the whole area is in
		// view.
		if(imagePart !=	null)
		{
			for(int i = 0; i < imagePart.length; i++){
				imagePart[i].paint(g, drawName, coordinateData,iob);
			}
			return;
		}
		else if(image == null){
			loadImage(	false);
		}
		if(dimensionImage == null || dimensionImage.width == 0 ||
			dimensionImage.height == 0){
			coordinateData.drawImage(image,
				rect2dArea,affineTransformI2W,g,	iob);
			return;
		}
		Rectangle rect = coordinateData.getPanelRect(rect2dArea);
		int width = rect.width;
		int imageWidth = dimensionImage.width;
		// Name mode draws only a frame inset by one pixel and the file's base name, for example
		// "map01" from ".../map01.tif", and never the pixels.
		if(drawName){
			g.setColor(Color.black);
			g.drawRect(rect.x+1,	rect.y+1,
				rect.width-2,	rect.height-2);
			int startIndex =
				fullName.lastIndexOf(File.separator)+1;
			if(startIndex < 0)
				startIndex=0;
			int endIndex = fullName.lastIndexOf(".");
			if(endIndex < 0)
				endIndex = fullName.length();
			g.drawString(fullName.substring(startIndex,endIndex),
				rect.x+4, rect.y+rect.height-4);
			return;
		}
		//ほとんど普通ルーチン
		coordinateData.drawImage(image,
			rect2dArea,affineTransformI2W,g,	iob);
	}

	public	boolean	loadImage(){
		// A transformed image must keep its pixels because paint's rotated path draws image
		// directly.
		boolean	keepImage=(affineTransformI2W != null);
		return	loadImage(keepImage);
	}
	public	boolean	loadImage(boolean keepImage){
		Chk.wrt("ImageData::loadImage fileName "+fileName);
		Chk.wrt("ImageData::loadImage fullName "+fullName);
		File file = new File(fullName);
		try{
			BufferedImage	imageSrc = ImageIO.read(file);
			if(imageSrc != null){
				image = imageSrc;
				int imageWidth = imageSrc.getWidth();
				int imageHeight = imageSrc.getHeight();
				// Split images are not scaled here; each tile is halved below instead, so
				// dimensionImage keeps the full size for them. An image with a transform keeps
				// its full size too, because paint draws its pixels through that transform.
				if(keepFull == false && partNumber < 2 && affineTransformI2W == null){
					//	半分サイズに変換
					imageWidth = imageWidth/2;
					imageHeight = imageHeight/2;
					// Example: a 1001 by 600 file becomes 500 by 300, since integer division drops
					// the odd pixel.
					image = image.getScaledInstance(imageWidth, imageHeight,
						Image.SCALE_FAST);
					Chk.wrt("ImageData::loadImage(no arg) half for "+fullName);
				}
				// A reload that yields a different size is logged and the stored size corrected,
				// so getWidth and getHeight follow the latest read.
				if(dimensionImage != null){
					if(dimensionImage.width	!= imageWidth){
						ErrorLog.println("ImageData::loadImage "
							+fullName+" width "
							+dimensionImage.width+" -> "+imageWidth);
						dimensionImage.width = imageWidth;
					}
					if(dimensionImage.height	!= imageHeight){
						ErrorLog.println("ImageData::loadImage "
							+fullName+" height "
							+dimensionImage.height+" -> "+imageHeight);
						dimensionImage.height = imageHeight;
					}
				}
				else
					dimensionImage = new Dimension(imageWidth,imageHeight);
				if(partNumber >= 2){
					double dX = (rect2dArea.maxX - rect2dArea.minX)/partNumber;
					double dY = (rect2dArea.maxY - rect2dArea.minY)/partNumber;
					// Tile pixel sizes come from the unscaled source, so any remainder pixels on
					// the right and bottom edges belong to no tile.
					int dx = (imageSrc.getWidth())/partNumber;
					int dy = (imageSrc.getHeight())/partNumber;
					imagePart =
						new ImagePart[partNumber*partNumber];
					int	partCount = 0;
					for(int ix = 0; ix < partNumber; ix++){
						for(int iy = 0; iy < partNumber; iy++){
							// World Y runs upward while pixel rows run downward, so tile row iy is
							// measured down from maxY. Example: area 0..100 by 0..200 with
							// partNumber 2 gives dX 50 and dY 100, and tile (0,0) covers x 0..50,
							// y 100..200, pixels (0,0) upward. Tiles are stored column by column
							// at index ix*partNumber+iy.
							Rect2d rect2d =
								new Rect2d(
								rect2dArea.minX+dX*ix,
								rect2dArea.maxY-dY*(iy+1),
								rect2dArea.minX+dX*(ix+1),
								rect2dArea.maxY-dY*iy);
							BufferedImage	subImage = null;
							subImage = imageSrc.getSubimage(
								dx*ix, dy*iy, dx, dy);
							if(keepFull == false)
								subImage = ImageUtil.createHalfSizeBufferedImage(subImage);
							AffineTransform affineTransformImagePart
								= null;
							//	アフィントランスフォームのX,Y座標も変えないといけない
							if(affineTransformI2W != null){
								affineTransformImagePart =
								TFWDataUtil.getAffineTransformTile(
								affineTransformI2W, dX*ix, dY*iy);
							}
							imagePart[partCount] =
								new ImagePart(	subImage,
									rect2d,affineTransformImagePart);
							partCount++;
						}
					}
					// With the tiles built, the whole image is dropped unless the caller asked to
					// keep it.
					if(keepImage == false){
						image = null;
					}
				}
				return(true);
			}
			else{
				ErrorLog.println("ImageData::loadImage ImageIO.read fail file=["
					+file.getName()+"]");
			}
		}
		catch(IOException	e){
			ErrorLog.println("ImageData::loadImage IOException file=["
				+file.getName()+"]");
		}
		return(false);
	}
	public String getFullName(){
		return(fullName);
	}
	public String getFileName(){
		return(fileName);
	}
	public int getWidth()
	{
		if(dimensionImage != null)
			return(dimensionImage.width);
		return	0;
	}

	public int getHeight()
	{
		if(dimensionImage != null)
			return(dimensionImage.height);
		return	0;
	}

	public Rect2d getRect2dArea()
	{
		return(rect2dArea);
	}

	public BufferedImage getBufferedImage()
	{
		// Returns null when nothing is loaded, and also when the held image is the half-size
		// scaled instance, because that is created through Image.getScaledInstance.
		if(image == null){
			Chk.wrt("ImageData::getBufferedImage null imageImage");
			return(null);
		}
		if(image instanceof	BufferedImage){
		}
		else{
			Chk.wrt("ImageData::getBufferedImage imageImage not BufferedImage");
			return(null);
		}
		return((BufferedImage)image);
	}

	public Point2i	getCoordinateOnImage(double	x, double y){
		if(rect2dArea.isInsideOn(x,y) == false)
			return(null);
		if(image == null){
			loadImage(true);
		}
		if(image == null)
			return(null);
		// Example: area x 0..100, y 0..200, image 400 by 800, point (25,150): rateX 0.25, rateY
		// 0.25, pixel (100,200). A point on the max X edge gives posX equal to sizeX and is
		// rejected below.
		double	rateX = (x-rect2dArea.minX)/(rect2dArea.maxX-rect2dArea.minX);
		double	rateY = (rect2dArea.maxY-y)/(rect2dArea.maxY-rect2dArea.minY);
		Chk.wrt("ImageData::getCoordinageOnImage imageImage "+image.toString());
		if(image instanceof	BufferedImage){
		}
		else{
			ErrorLog.println("ImageData::getCoordinageOnImage imageImage not BufferedImage");
			return(null);
		}
		Chk.wrt("ImageData::getCoordinageOnImage ratioX="
			+rateX+" ratioY="+rateY);
		BufferedImage	imageSrc = (BufferedImage)image;
		int	sizeX = imageSrc.getWidth();
		int	sizeY = imageSrc.getHeight();
		int	posX = (int)(sizeX*rateX);
		int	posY = (int)(sizeY*rateY);
		Chk.wrt("ImageData::getCoordinageOnImage posX="
			+posX+" posY="+posY);
		if(posX	< 0 || sizeX <= posX)
		{
			Chk.wrt("ImageData::getCoordinageOnImage posX="
			+posX+" sizeX="+sizeX);
			return(null);
		}
		if(posY	< 0 || sizeY <= posY)
		{
			Chk.wrt("ImageData::getCoordinageOnImage posY="
			+posY+" sizeY="+sizeY);
			return(null);
		}
		return new Point2i(posX,posY);
	}
	public	void	processReplaceByHue(
		ImageData imageDataReplace,double minHue,double maxHue,int pathNo)
	{
		Chk.wrt("ImageData::processReplaceByHue hueMin="+minHue+" hueMax="+maxHue);
		// Both images must already be split into the same tile count; otherwise nothing is
		// changed.
		if(imagePart == null ||
			imageDataReplace.imagePart == null ||
			imagePart.length !=	imageDataReplace.imagePart.length){
			Chk.wrt("ImageData::processReplaceByHue not yet setting");
			return;
		}
		for(int	i=0;i<imagePart.length;i++){
			imagePart[i].processReplaceByHue(imageDataReplace.imagePart[i],minHue,maxHue,pathNo);
		}
	}

}
