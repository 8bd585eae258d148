/*
 * Holds the H5 home page address as a shared string constant.
 */
package com.lansatec.lenzenginelibrary.constants;

public interface H5Constants {
    //h5打开首页
    String H5_HOME_URL = "http://h5.example/h5/app/index.html";
}
