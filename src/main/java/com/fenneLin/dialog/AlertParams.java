/*
 * Holds the settings for a dialog and copies them onto a DialogBuilder in apply. Optional values
 * are passed only when set: icon, title and message when non-null, and multi-choice items when
 * there is at least one. iconId is passed when it is zero or more, so the default 0 is passed too,
 * while titleId is passed only when positive. The cancel flags, list items and items with their
 * listener are passed every time.
 */
package com.fenneLin.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListAdapter;

import java.util.List;

public class AlertParams {
    public boolean cancelable;
    public boolean canceledOnTouchOutside;
    public int checkedItem;
    public boolean[] checkedItems;
    public Context context;
    public View customView;
    public Drawable icon;
    public int iconId;
    public OnButtonClickListener itemListener;
    public String[] items;
    public List listItems;
    public ListAdapter listAdapter;
    public CharSequence message;
    public String[] multiChoiceItems;
    public CharSequence title;
    public int titleId;

    public AlertParams(Context context) {
        this.context = context;
    }

    /**
     * A null builder makes this a no-op. checkedItem is shared: it goes with the multi-choice
     * items and again with the adapter.
     */
    public void apply(DialogBuilder dialogBuilder) {
        if (dialogBuilder != null) {
            if (this.icon != null) {
                dialogBuilder.setIcon(this.icon);
            }
            if (this.iconId >= 0) {
                dialogBuilder.setIconId(this.iconId);
            }
            if (this.title != null) {
                dialogBuilder.setTitle(this.title);
            }
            if (this.message != null) {
                dialogBuilder.setMessage(this.message);
            }
            if (this.titleId > 0) {
                dialogBuilder.setTitleId(this.titleId);
            }
            if (this.multiChoiceItems != null && this.multiChoiceItems.length > 0) {
                dialogBuilder.setMultiChoiceItems(this.multiChoiceItems, this.checkedItems, this.checkedItem);
            }
            if (this.customView != null) {
                dialogBuilder.setView(this.customView);
            }
            if (this.listAdapter != null) {
                dialogBuilder.setAdapter(this.listAdapter);
                dialogBuilder.setCheckedItem(this.checkedItem);
            }
            // These four calls have no null checks here, so a null listItems or items array is
            // handed to the builder as is.
            dialogBuilder.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
            dialogBuilder.setCancelable(this.cancelable);
            dialogBuilder.setListItems(this.listItems);
            dialogBuilder.setItems(this.items, this.itemListener);
        }
    }
}
