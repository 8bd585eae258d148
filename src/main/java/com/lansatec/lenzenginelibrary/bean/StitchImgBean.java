package com.lansatec.lenzenginelibrary.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一行拼接图:方向(1 从左到右, 2 从右到左),组id,图片及其行列位置。
 * 随Intent和SaveQuestionAnswer序列化传递
 */
public class StitchImgBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String groupId;
    private int orientation;
    private boolean canClick;
    private int column;
    private int virtualRows;
    private List<ImagesBean> images;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean isCanClick() {
        return canClick;
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getVirtualRows() {
        return virtualRows;
    }

    public void setVirtualRows(int virtualRows) {
        this.virtualRows = virtualRows;
    }

    public List<ImagesBean> getImages() {
        return images;
    }

    public void setImages(List<ImagesBean> images) {
        this.images = images;
    }

    public static class ImagesBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String image;
        private int row;
        private int column;
        private int status;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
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

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
