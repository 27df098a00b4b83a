/*
 * Orders AppItem values by label, with "@" first and "#" last. compare uses the raw Comparator
 * interface and casts both arguments to AppItem.
 */
package com.calrarix.notification.sdk.util;

import com.calrarix.notification.sdk.bean.AppItem;

import java.util.Comparator;

public class NameComparator implements Comparator {

    @Override
    public int compare(Object o, Object o1) {
        return compareBeans((AppItem) o, (AppItem) o1);
    }

    // "@" sorts first, "#" sorts last, everything else by label
    public int compareBeans(AppItem left, AppItem right) {
        // Equal labels return 0 before the special cases are checked, including when both are "@"
        // or both are "#".
        if (left.getLabel().equals(right.getLabel())) {
            return 0;
        }
        // "@" vs "Mail" gives -1 and "Mail" vs "#" gives -1; "#" vs "Mail" and "Mail" vs "@" reach
        // the inner else and give 1.
        if (!left.getLabel().equals("@") && !right.getLabel().equals("#")) {
            if (!left.getLabel().equals("#") && !right.getLabel().equals("@")) {
                return left.getLabel().compareTo(right.getLabel());
            } else {
                return 1;
            }
        } else {
            return -1;
        }
    }
}
