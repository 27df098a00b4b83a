/*
 * Holds a total and a free amount as public long fields.
 */
package com.smart.plus.modules.mainpage.bean;

public class SDCardInfo {

    public long total;
    public long free;
}
