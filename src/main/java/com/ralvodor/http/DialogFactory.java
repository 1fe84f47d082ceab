/*
 * Lets callers supply the Dialog shown for a request, given the hosting activity and that
 * request's params.
 */
package com.ralvodor.http;

import android.app.Activity;
import android.app.Dialog;

public interface DialogFactory {

    Dialog createDialog(Activity activity, RequestParams params);
}
