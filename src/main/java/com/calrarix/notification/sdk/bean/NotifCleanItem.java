/*
 * Holds one stored notification as DatabaseManager.getMessages reads it: the source package, the
 * HH:mm time string and the message text, filled straight into public fields from
 * receiver_mesesage.
 */
package com.calrarix.notification.sdk.bean;

public class NotifCleanItem
{
    /**
     * 包名
     */
    public String packName;

    /**
     * 通知来的时间
     */
    public String time;

    /**
     * 通知消息
     */
    public String content;

    public NotifCleanItem()
    {

    }

    public String getTime()
    {
        return time;
    }

    @Override
    public String toString()
    {
        return "NotifCleanItem{" +
                "packName='" + packName + '\'' +
                ", time='" + time + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
