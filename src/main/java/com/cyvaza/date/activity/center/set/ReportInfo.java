package com.cyvaza.date.activity.center.set;

/**
 * 举报参数：举报对象uid、原因、内容、相关动态id，由 ReportRequestHelper 作为 InfoBean 读取
 */
public class ReportInfo extends InfoBean {
}
