/*
 * Carries one captured notification from NotificationListener into the database and, being
 * Serializable, inside an Intent extra; id is the notification id given by the posting app.
 */
package com.calrarix.notification.sdk.bean;

import java.io.Serializable;

public class NotifResult implements Serializable
{
    public String content;

    public String time;

    public int id;

    public String packageName;

    public NotifResult()
    {
    }

    @Override
    public String toString()
    {
        return "NotificationBean{" +
                "content='" + content + '\'' +
                ", time='" + time + '\'' +
                ", packname='" + packageName + '\'' +
                ", id=" + id +
                '}';
    }
}
