/*
 * Plain holder with no checks: adList stays null unless filled, so check both status and adList
 * before reading offers.
 */
package com.calrarix.audience.unionsdk.bean;

import java.util.List;

/**
 * The Clink offer API's answer; status is "success" when adList holds offers.
 */
public class ClinkAdBean {
    public String status;
    public List<ClinkInfo> adList;
}
