/*
 * Routes messages for one AppDialog. A message whose what is -1 dismisses the dialog; any other
 * value calls the OnButtonClickListener in msg.obj with the dialog, the stored listener, the
 * dialog's selection and the button code. Dialog and listener are held through weak references, so
 * the handler does not keep them alive.
 */
package com.fenneLin.dialog;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ButtonHandler extends Handler {
    private WeakReference listenerRef;
    private WeakReference dialogRef;

    public ButtonHandler(AppDialog dialog) {
        dialogRef = new WeakReference(dialog);
    }

    /**
     * listenerRef starts null, so setListener has to be called before this.
     */
    public Object getListener() {
        return listenerRef.get();
    }

    public void setListener(Object m) {
        listenerRef = new WeakReference(m);
    }

    public AppDialog getDialog() {
        return (AppDialog) dialogRef.get();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // -1 closes the dialog, any other value is a button click
            case -1:
                ((AppDialog) dialogRef.get()).dismiss();
                break;
            // msg.obj must be an OnButtonClickListener, and msg.what goes to it as the button
            // code.
            default:
                ((OnButtonClickListener) msg.obj).onButtonClick((AppDialog) dialogRef.get(), listenerRef == null ? null : listenerRef.get(), ((AppDialog) dialogRef.get()).getSelection(), msg.what);
                break;
        }
    }
}
