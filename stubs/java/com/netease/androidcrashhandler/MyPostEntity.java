/*
 * Stand-in for the crash reporter's com.netease.androidcrashhandler.MyPostEntity (not available):
 * one report's params and attached files, as MyNetworkUtils posts them.
 */
package com.netease.androidcrashhandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyPostEntity {
    final Map<String, String> params = new LinkedHashMap<String, String>();
    /** each one {content, file name, mime type} */
    final List<String[]> files = new ArrayList<String[]>();

    public MyPostEntity() {
    }

    public MyPostEntity(MyPostEntity from) {
        params.putAll(from.params);
        files.addAll(from.files);
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    /** A file of the same name is replaced. */
    public void setFile(String content, String fileName, String mimeType) {
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i)[1].equals(fileName)) {
                files.remove(i);
                break;
            }
        }
        files.add(new String[]{content, fileName, mimeType});
    }
}
