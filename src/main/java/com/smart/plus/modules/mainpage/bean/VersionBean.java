/*
 * Carries two integer fields, ret and msg, and has no behavior.
 */
package com.smart.plus.modules.mainpage.bean;

public class VersionBean {

    public int ret;
    public int msg;
}
