/*
 * Carries one integer result code in the public field ret.
 */
package com.smart.plus.modules.mainpage.bean;

public class FeedBackResultBean {

    public int ret;
}
