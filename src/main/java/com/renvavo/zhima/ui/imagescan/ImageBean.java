package com.renvavo.zhima.ui.imagescan;

/**
 * One picture folder of the album: its name, how many pictures it holds and the newest one, shown
 * as its cover.
 */
public class ImageBean {

	private String topImagePath;
	private String folderName;
	private int imageCounts;

	public String getTopImagePath() {
		return topImagePath;
	}

	public void setTopImagePath(String topImagePath) {
		this.topImagePath = topImagePath;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getImageCounts() {
		return imageCounts;
	}

	public void setImageCounts(int imageCounts) {
		this.imageCounts = imageCounts;
	}
}
