/*
 * Gathers the activities that can handle an intent as ShareTarget entries and presents them. With
 * autoLaunchSingle set, a lone target launches at once; an empty list plays a sound and shows a
 * dialog; otherwise a bottom-sheet grid sorted by label appears. Callers add entries with
 * addResolvers or addItem, set the public fields, then call show. Picking a target first calls
 * onItemSelected, then runs the target's own action or starts its intent, pinning that intent to
 * the resolved activity and starting it for a result when requestCode is non-null.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralnenex.handsfreetime.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class LauncherSheet {
    private final Activity activity;
    private final ArrayList<ShareTarget> items;
    private Integer requestCode;

    @Inject protected ShareTargetResolver launcherResolver;
    @Inject protected Analytics appSettings;

    /**
     * Called with the chosen target before it launches; it may be null.
     */
    public Function1<? super ShareTarget, Unit> onItemSelected;

    /**
     * Set to true in the constructor, so by default a single target skips the sheet.
     */
    public boolean autoLaunchSingle;
    public DialogInterface.OnDismissListener dismissListener;

    public String emptyMessage;
    public Bundle extras;

    public LauncherSheet(Activity activity) {
        this.activity = activity;
        this.items = new ArrayList();
        this.autoLaunchSingle = true;
        // Fills the @Inject fields; launcherResolver must be set before addResolvers is called.
        SoundUtilsKt.getEasyHours(activity).getComponent().inject(this);
    }

    public final LauncherSheet addResolvers(Intent intent) {
        // Each resolved activity becomes one item, and all of them hold the same intent object.
        for (ResolveInfo resolveInfo : this.launcherResolver.queryShareTargets(intent)) {
            addItem(resolveInfo, intent);
        }
        return this;
    }

    public final LauncherSheet addItem(ResolveInfo resolveInfo, Intent intent) {
        CharSequence label = resolveInfo.loadLabel(this.activity.getPackageManager());
        Drawable loadIcon = resolveInfo.loadIcon(this.activity.getPackageManager());
        // toString turns the label into plain text, which the case-insensitive sort then compares.
        this.items.add(new ShareTarget((CharSequence) label.toString(), loadIcon, resolveInfo, intent));
        return this;
    }

    public final Dialog show() {
        // The Ref holder lets the click lambda below reach the dialog made in this method; it
        // stays null when the single item launches directly.
        Ref.ObjectRef<Dialog> dlg = new Ref.ObjectRef<Dialog>();
        dlg.element = null;
        // Example: with autoLaunchSingle true and one item, no dialog is made and show returns
        // null; with autoLaunchSingle false, that one item gets the sheet.
        if (this.autoLaunchSingle && this.items.size() == 1) {
            // a single target is launched right away
            launchItem((ShareTarget) CollectionsKt.first((List) this.items), this.extras);
        } else if (this.items.isEmpty()) {
            // An empty list plays a sound and shows a MaterialDialog titled with emptyMessage, or
            // a blank title when emptyMessage is null.
            SoundUtilsKt.playResource(activity, R.raw.synth_chord);
            Dialog dialog = (Dialog) (new MaterialDialog.Builder((Context) this.activity)).title((CharSequence) (this.emptyMessage != null ? this.emptyMessage : ""))
                    .content(R.string.launcherListEmpty).build();
            dlg.element = dialog;
        } else {
            // Sorts items in place, so the adapter shows them in label order.
            Collections.sort((List) this.items, (Comparator) LabelComparator.INSTANCE);
            Dialog dialog = (Dialog) (new BottomSheetDialog((Context) this.activity));
            dlg.element = dialog;
            View view = this.activity.getLayoutInflater().inflate(R.layout.sheet, null);
            View listView = view.findViewById(R.id.listView);
            RecyclerView recycler = (RecyclerView) listView;
            // The number of grid columns comes from an integer resource.
            recycler.setLayoutManager(new GridLayoutManager(activity, activity.getResources().getInteger(R.integer.bottom_sheet_limit)));
            recycler.setHasFixedSize(true);
            // Tapping an item dismisses the sheet, then launches the target with the bundle from
            // the tapped view.
            recycler.setAdapter(new LauncherAdapter(this.items, R.layout.launcher_item_grid, (target, args) -> {
                Dialog current = dlg.element;
                current.dismiss();
                launchItem(target, args);
                return Unit.INSTANCE;
            }));
            // Only the bottom sheet gets the dismiss listener; the empty-list dialog does not.
            if (this.dismissListener != null) {
                dlg.element.setOnDismissListener(this.dismissListener);
            }

            DialogWindowKt.setupBottomSheet((BottomSheetDialog) dlg.element, view);
        }
        // Both null checks cover the direct-launch path, where no dialog exists.
        Dialog output = (Dialog) dlg.element;
        if (output != null) {
            output.show();
        }
        if (output != null) {
            DialogWindowKt.applyStatusBarColor(output);
        }

        return output;
    }

    /**
     * Package-private so the adapter lambda can call it. A target with neither an action nor an
     * intent only fires onItemSelected.
     */
    final void launchItem(ShareTarget target, Bundle options) {
        if (this.onItemSelected != null) {
            this.onItemSelected.invoke(target);
        }

        if (target.action != null) {
            target.action.invoke(options);
        } else if (target.intent != null) {
            String className;
            // An implicit intent is given the resolved activity's package and class, so the chosen
            // app opens it.
            if (target.intent.getComponent() == null) {
                // make the intent explicit using the resolved activity
                Intent intent = target.intent;
                ComponentName component;
                String packageName;
                ActivityInfo activityInfo;

                // Each labelled block reads resolveInfo.activityInfo and yields null when
                // resolveInfo or its activityInfo is absent.
                packageLookup: {
                    ResolveInfo resolveInfo = target.resolveInfo;
                    if (resolveInfo != null) {
                        activityInfo = resolveInfo.activityInfo;
                        if (activityInfo != null) {
                            packageName = activityInfo.packageName;
                            break packageLookup;
                        }
                    }

                    packageName = null;
                }

                nameLookup: {
                    ResolveInfo resolveInfo = target.resolveInfo;
                    if (resolveInfo != null) {
                        activityInfo = resolveInfo.activityInfo;
                        if (activityInfo != null) {
                            className = activityInfo.name;
                            break nameLookup;
                        }
                    }

                    className = null;
                }

                component = new ComponentName(packageName, className);
                intent.setComponent(component);
            }

            // A non-null requestCode starts the activity for a result; otherwise it is a plain
            // start. Both calls pass the options bundle.
            if (this.requestCode != null) {
                ActivityCompat.startActivityForResult(this.activity, target.intent, this.requestCode.intValue(), options);
            } else {
                ActivityCompat.startActivity((Context) this.activity, target.intent, options);
            }
        }
    }
}
