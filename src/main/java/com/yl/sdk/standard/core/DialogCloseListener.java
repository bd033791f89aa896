package com.yl.sdk.standard.core;

import android.content.DialogInterface;

final class DialogCloseListener implements DialogInterface.OnClickListener {
  final UpdateCheckCallback checkCallback;
  
  DialogCloseListener(UpdateCheckCallback checkCallback) {
    this.checkCallback = checkCallback;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
	// The only button also finishes the core's activity, so the game cannot continue past the
	// notice.
	dialog.dismiss();
    SDKKitCore.getActivity(this.checkCallback.core).finish();
  }
}
