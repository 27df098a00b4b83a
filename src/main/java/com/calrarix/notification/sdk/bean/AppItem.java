/*
 * Describes one installed app for display: package name, label, icon and a selected flag. Identity
 * rests on the package name alone, so items with one package compare equal and hash alike whatever
 * their label, icon or selection.
 */
package com.calrarix.notification.sdk.bean;

import android.graphics.drawable.Drawable;

public class AppItem
{
    private String packageName;

    /**
     * 程序名
     */
    private String label;
    private Drawable icon;
    private boolean selected;

    public String getPackageName()
    {
        return packageName;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public Drawable getIcon()
    {
        return icon;
    }

    public void setIcon(Drawable icon)
    {
        this.icon = icon;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    /**
     * Another AppItem is compared by package name only, and any other object falls back to
     * identity; the other item's package name must be non-null.
     */
    @Override
    public boolean equals(Object o)
    {
        if (o instanceof AppItem)
        {
            AppItem appItem = (AppItem) o;
            return appItem.getPackageName().equals(packageName);
        }
        else
        {
            return super.equals(o);
        }
    }

    /**
     * Matches equals by hashing the package name; a null package name throws NullPointerException
     * here.
     */
    @Override
    public int hashCode()
    {
        return packageName.hashCode();
    }

}
