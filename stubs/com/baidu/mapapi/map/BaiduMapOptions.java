// Stand-in for the Baidu map SDK's map options (created by the app, not read by the stand-in map).
package com.baidu.mapapi.map;

public class BaiduMapOptions {
}
