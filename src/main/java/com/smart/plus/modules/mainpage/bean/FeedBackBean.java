/*
 * Holds a feedback message with device, package, OS and language details as public fields;
 * toString lists every field, quoting the string values but not the numeric pack_ver.
 */
package com.smart.plus.modules.mainpage.bean;

public class FeedBackBean {

    public String device_id;
    public String pack_name;
    public int pack_ver;
    public String model;
    public String os;
    public String os_ver;
    public String language;
    public String content;

    @Override
    public String toString() {
        // A null string field prints as null inside its quotes.
        return "FeedBackBean{" +
                "device_id='" + device_id + '\'' +
                ", pack_name='" + pack_name + '\'' +
                ", pack_ver=" + pack_ver +
                ", model='" + model + '\'' +
                ", os='" + os + '\'' +
                ", os_ver='" + os_ver + '\'' +
                ", language='" + language + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
