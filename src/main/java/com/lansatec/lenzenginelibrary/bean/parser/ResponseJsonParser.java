package com.lansatec.lenzenginelibrary.bean.parser;

import org.json.JSONObject;

/**
 * 把接口返回的data对象解析为结果
 */
public interface ResponseJsonParser<T> {
    T parseObject(JSONObject data) throws Exception;
}
