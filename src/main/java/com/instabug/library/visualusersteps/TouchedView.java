/*
 * A plain holder of four nullable strings, filled by setters and read by getters with no checks.
 */
package com.instabug.library.visualusersteps;

import androidx.annotation.Nullable;

/** What a repro step tells of a touched view: its parent, its label and, for icons, the saved icon file. */
public class TouchedView {
    /**
     * All four fields start null and stay so until set; nothing here requires any of them to be
     * set.
     */
    @Nullable private String parent;
    @Nullable private String prominentLabel;
    @Nullable private String iconURI;
    @Nullable private String iconName;

    @Nullable public String getParent() { return parent; }
    public void setParent(@Nullable String parent) { this.parent = parent; }

    @Nullable public String getProminentLabel() { return prominentLabel; }
    public void setProminentLabel(@Nullable String prominentLabel) { this.prominentLabel = prominentLabel; }

    @Nullable public String getIconURI() { return iconURI; }
    public void setIconURI(@Nullable String iconURI) { this.iconURI = iconURI; }

    @Nullable public String getIconName() { return iconName; }
    public void setIconName(@Nullable String iconName) { this.iconName = iconName; }
}
