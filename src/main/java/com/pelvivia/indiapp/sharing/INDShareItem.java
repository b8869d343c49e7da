/*
 * Holds one share target: the ResolveInfo found for it, plus the display name and package name
 * kept with it. Each field is set and read through plain accessors that do no checks.
 */
package com.pelvivia.indiapp.sharing;

import android.content.pm.ResolveInfo;

public class INDShareItem {
    protected ResolveInfo resolveInfo;
    protected String displayName, packageName;

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public void setResolveInfo(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
