package com.cyvaza.date.entity.discovery;

import java.io.Serializable;

/**
 * 动态图片: one image of a dynamic (the "imgs" items of the reply).
 */
public class DynamicImg implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
