/*
 * Serializable record of one dynamic entry: ids, an int type, title, content, two time strings, a
 * list of OwnerUpdateImgBean images and a today flag. Accessors store and return values as given,
 * so the image list held here is the caller's own list, not a copy.
 */
package com.cyvaza.date.entity.center;

import java.io.Serializable;
import java.util.List;

public class PersonDynamicBean implements Serializable {

    private static final long serialVersionUID = 5592191378761136854L;
    private String id;
    private int type;
    private String title;
    private String content;
    /**
     * Each element is an OwnerUpdateImgBean, itself Serializable, so serializing this bean also
     * writes its images, provided the list implementation is serializable too.
     */
    private List<OwnerUpdateImgBean> imgs;
    private String insertTime;
    private String untreatedTime;
    /**
     * Stays false until setTodayPublishDynamic is called.
     */
    private boolean isTodayPublishDynamic = false;

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public List<OwnerUpdateImgBean> getImgs() {
        return imgs;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUntreatedTime() {
        return untreatedTime;
    }

    /**
     * Because the accessor is isTodayPublishDynamic, JavaBeans introspection reports the property
     * as todayPublishDynamic, matching setTodayPublishDynamic.
     */
    public boolean isTodayPublishDynamic() {
        return isTodayPublishDynamic;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgs(List<OwnerUpdateImgBean> imgs) {
        this.imgs = imgs;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTodayPublishDynamic(boolean isTodayPublishDynamic) {
        this.isTodayPublishDynamic = isTodayPublishDynamic;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUntreatedTime(String untreatedTime) {
        this.untreatedTime = untreatedTime;
    }
}
