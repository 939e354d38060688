package com.lorrelix.kriyoschool.customGalleryView;

/**
 * A media folder of the device: its path, name, cover picture and how many files it holds.
 */
public class FolderModel {

    private String path;
    private String folderName;
    private String firstPic;
    /**
     * Starts at 0 and only grows, one per addpics call; there is no setter.
     */
    private int numberOfPics;

    public FolderModel() {
    }

    public String getPath() {
        return path;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFirstPic() {
        return firstPic;
    }

    public int getNumberOfPics() {
        return numberOfPics;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setFirstPic(String firstPic) {
        this.firstPic = firstPic;
    }

    /**
     * Call once for each file found in the folder.
     */
    public void addpics() {
        numberOfPics++;
    }
}
