package com.lansatec.lenzenginelibrary.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 提交给调用方的一行拼接信息:方向及每张图片的名称、完整路径和行列位置
 */
public class LenzStitchInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int orientation;
    private List<ImagesBean> images;

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public List<ImagesBean> getImages() {
        return images;
    }

    public void setImages(List<ImagesBean> images) {
        this.images = images;
    }

    public static class ImagesBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String imageName;
        private String imagePath;
        private int row;
        private int column;

        public String getImageName() {
            return imageName;
        }

        public void setImageName(String imageName) {
            this.imageName = imageName;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public int getRow() {
            return row;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public int getColumn() {
            return column;
        }

        public void setColumn(int column) {
            this.column = column;
        }
    }
}
