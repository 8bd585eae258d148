/*
 * Serializable record of one saved answer: a question id plus the plain images and the stitch
 * image groups stored for it. LenzEngine looks it up by joined business id, overwrites qId, and
 * expands stitchImage entries into file paths for upload.
 */
package com.lansatec.lenzenginelibrary.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SaveQuestionAnswer implements Serializable {
    private static final long serialVersionUID = -2095916814810199532L;

    private String qId;

    private List<ImageBean> imageList = new ArrayList<>();

    /**
     * Starts as an empty list, but setStitchImage accepts null, so readers check for null before
     * iterating.
     */
    private List<StitchImgBean> stitchImage = new ArrayList<>();

    public List<ImageBean> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<ImageBean> imageList) {
        this.imageList = imageList;
    }

    public String getqId() {
        return qId;
    }

    public void setqId(String qId) {
        this.qId = qId;
    }

    public List<StitchImgBean> getStitchImage() {
        return stitchImage;
    }

    public void setStitchImage(List<StitchImgBean> stitchImage) {
        this.stitchImage = stitchImage;
    }

    @Override
    public String toString() {
        return "SaveQuestionAnswer{" +
                "imageList=" + imageList +
                ", qId='" + qId + '\'' +
                ", stitchImage=" + stitchImage +
                '}';
    }
}
