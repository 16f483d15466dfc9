/*
 * A plain holder used in two ways: a grid cell position through the first constructor, or a pair
 * of clips through the second. The fields that the chosen constructor does not set stay at 0 or
 * null.
 */
package cn.valnerel.android.OtPicMatching_Gourmet_Free;

import cn.valnerel.android.controls.MovieClip;

/**
 * 格子位置，或一对已配对的图片。
 */
public class MovieClipList {
	public int imgX = 0;
	public int imgY = 0;
	public MovieClip mv1 = null;
	public MovieClip mv2 = null;
	
	public MovieClipList(int imgX, int imgY) {
		this.imgX = imgX;
		this.imgY = imgY;
	}
	
	public MovieClipList(MovieClip mv1, MovieClip mv2) {
		this.mv1 = mv1;
		this.mv2 = mv2;
	}
}
