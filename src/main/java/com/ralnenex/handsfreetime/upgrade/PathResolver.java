/*
 * Supplies lazily computed upgrade paths for UpgradeImportActivity through a zero-argument
 * function whose invoke picks its result by kind. Kind 2 asks the activity's storage for the
 * directory. Kinds 0 and 1 build a fixed file name inside that directory, so resolving either file
 * also resolves the directory first.
 */
package com.ralnenex.handsfreetime.upgrade;

import java.io.File;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Lazily resolves the upgrade paths of an {@link UpgradeImportActivity}:
 * kind 0 is the database file, 1 the preferences file and 2 the upgrade directory.
 */
public final class PathResolver extends Lambda implements Function0 {
    public final int kind;
    public final Object activity;

    public PathResolver(int kind, Object activity) {
        super(0);
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Any kind other than 0, 1 or 2 ends in a NullPointerException from throw null, so a new kind
     * needs its own branch here.
     */
    @Override
    public final Object invoke() {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    throw null;
                }
                return UpgradeImportActivity.appConfigOf((UpgradeImportActivity) this.activity).getUpgradeDirectory3();
            }
            return new File(UpgradeImportActivity.upgradeDirectoryOf((UpgradeImportActivity) this.activity), "preferences.xml");
        }
        return new File(UpgradeImportActivity.upgradeDirectoryOf((UpgradeImportActivity) this.activity), "database.sqlite");
    }
}
