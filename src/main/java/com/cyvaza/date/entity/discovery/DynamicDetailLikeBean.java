package com.cyvaza.date.entity.discovery;

import com.cyvaza.date.entity.BaseBean;

/**
 * 
 * <p>
 * Title: DynamicDetailLikeBean
 * </p>
 * <p>
 * Description: 动态 - 详情 - 我喜欢其 实体类
 */
public class DynamicDetailLikeBean extends BaseBean {

}
