/*
 * Drives the scan screen's UI from messages. A Message whose obj is a Bundle carries a progress
 * value for the activity's progress dialog. Other messages are dispatched on their what code to
 * refresh status labels, show toasts, build dialogs, or set a result code and finish the activity,
 * and unlisted codes do nothing. All state lives in fields of the owning ScanActivity, which the
 * handler reads and writes directly, so it must run on the thread that owns those views. Some
 * codes depend on earlier ones: 10 creates the horizontal progress dialog that later Bundle
 * messages show and advance, and code 0 can start a countdown that schedules code 100 on the
 * activity's handler each second until it finishes the activity or is cancelled.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.WellaVik.mVaccine.b2b2c.StringTable;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.ResultReportThread;
import com.WellaVik.mVaccine.b2b2c.util.StringDecoder;
import com.secureland.smartmedic.VLog;

import java.util.ArrayList;

/**
 * Keeps no state of its own beyond the activity reference; the branches of handleMessage act on
 * that activity's fields and views.
 */
final class ScanActivityHandler
  extends Handler
{
  /**
   * The activity must be non-null, because the branches dereference it without a null check.
   */
  ScanActivityHandler(ScanActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void handleMessage(Message msg)
  {
    // Any message with a non-null obj is treated as a progress update and returns here whatever
    // its what code is. The cast assumes obj is a Bundle; any other type throws
    // ClassCastException.
    if (msg.obj != null)
    {
      Bundle bundle = (Bundle)msg.obj;
      if (bundle != null)
      {
        String progressKey = StringTable.get("");
        // Progress is applied only when the key is present, the activity is not finishing and a
        // progress dialog exists. A dialog created by code 10 but never shown is shown on its
        // first update.
        if (bundle.containsKey(progressKey))
        {
          int progress = bundle.getInt(StringDecoder.decode(""));
          if ((!this.activity.isFinishing()) && (this.activity.progressDialog != null))
          {
            if (!this.activity.progressDialog.isShowing()) {
              this.activity.progressDialog.show();
            }
            this.activity.progressDialog.setProgress(progress);
          }
        }
      }
      return;
    }
    // Stays empty when currentItemName is null, so the label then shows its prefix alone.
    String itemName = "";
    if (msg.what == 0)
    {
      // Unlike code 1, button re-enabling here is skipped while buttonLocked is set;
      // progressMaxTerm runs either way.
      if (!this.activity.buttonLocked)
      {
        this.activity.actionButton.setEnabled(true);
        this.activity.actionButton.setFocusable(true);
        this.activity.actionButton.setClickable(true);
        this.activity.actionButton.setSoundEffectsEnabled(true);
      }
      this.activity.progressMaxTerm();
      // long names are shortened to head + separator + tail
      if (this.activity.currentItemName != null) {
        if (this.activity.currentItemName.length() <= 28) {
          itemName = this.activity.currentItemName;
        } else if (this.activity.currentItemName.length() >= 15) {
          // For a 40-character name this keeps characters 0 to 9 and 25 to 39, giving 10
          // characters, the separator, then 15 characters. Names of up to 28 characters are shown
          // whole.
          itemName = new StringBuilder().insert(0, this.activity.currentItemName.substring(0, 10)).append(StringTable.get("")).append(this.activity.currentItemName.substring(this.activity.currentItemName.length() - 15)).toString();
        } else {
          itemName = this.activity.currentItemName;
        }
      }
      // Each label is a resource string looked up through getResourceId, followed by the live
      // value.
      this.activity.currentItemText.setText(new StringBuilder().insert(0, this.activity.getString(this.activity.getResourceId(StringDecoder.decode(""), StringTable.get("")))).append(itemName).toString());
      this.activity.scannedCountText.setText(new StringBuilder().insert(0, this.activity.getString(this.activity.getResourceId(StringDecoder.decode(""), StringTable.get("")))).append(this.activity.scannedCount).toString());
      this.activity.summaryText.setText(new StringBuilder().insert(0, this.activity.getString(this.activity.getResourceId(StringDecoder.decode(""), StringTable.get("")))).append(this.activity.scanInfo.getSummary()).toString());
      if (!this.activity.showExtra) {
        this.activity.resultText.setText(new StringBuilder().insert(0, this.activity.getString(this.activity.getResourceId(StringDecoder.decode(""), StringTable.get("")))).append(this.activity.resultCount).toString());
      } else {
        this.activity.resultText.setText(new StringBuilder().insert(0, this.activity.getString(this.activity.getResourceId(StringDecoder.decode(""), StringTable.get("")))).append(this.activity.resultCount).append(StringDecoder.decode("")).append(this.activity.resultExtra).append(StringTable.get("")).toString());
      }
      // summary, detail and extra are filled from scanInfo only when they are non-null and still
      // empty, so the first value captured is kept across later updates. extra is filled only when
      // showExtra is set.
      if ((this.activity.summary != null) && (this.activity.summary.length() == 0)) {
        this.activity.summary = this.activity.scanInfo.getSummary();
      }
      if ((this.activity.detail != null) && (this.activity.detail.length() == 0)) {
        this.activity.detail = this.activity.scanInfo.getDetail();
      }
      if ((this.activity.showExtra) && (this.activity.extra != null) && (this.activity.extra.length() == 0)) {
        this.activity.extra = this.activity.scanInfo.getExtra();
      }
      // Integer division truncates, so 3999 ms counts as 3 seconds and does not yet pass the > 3
      // test below.
      int elapsedSeconds = (int)((System.currentTimeMillis() - this.activity.startTime) / 1000L);
      // Integer percentage: for example, 45 of 50 gives 90, which fails the < 90 test. totalCount
      // must be non-zero here, since integer division by zero throws ArithmeticException.
      int percent = this.activity.scannedCount * 100 / this.activity.totalCount;
      // When the countdown is enabled, the dialog is built at most once because promptShown is
      // set. Otherwise each qualifying update only marks the countdown cancelled.
      if ((this.activity.promptEnabled) && (!this.activity.promptShown) && (elapsedSeconds > 3) && (percent < 90))
      {
        if (this.activity.countdownEnabled)
        {
          this.activity.countdownDialog = new Dialog(this.activity);
          this.activity.countdownDialog.setContentView(this.activity.getResourceId(StringDecoder.decode(""), StringTable.get("")));
          // Removing the dim and making the window not touch-modal lets touches outside the dialog
          // reach the scan screen behind it.
          this.activity.countdownDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
          this.activity.countdownDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
          this.activity.promptShown = true;
          if (!this.activity.isFinishing()) {
            this.activity.countdownDialog.show();
          }
          this.activity.countdownText = this.activity.countdownDialog.findViewById(this.activity.getResourceId(StringDecoder.decode(""), StringTable.get("")));
          // Starts the one-second tick chain handled by code 100. The text view is looked up first
          // so that the first tick can update it.
          this.activity.handler.sendEmptyMessageDelayed(100, 1000L);
          this.activity.countdownButton = this.activity.countdownDialog.findViewById(this.activity.getResourceId(StringDecoder.decode(""), StringTable.get("")));
          this.activity.countdownButton.setEnabled(true);
          this.activity.countdownButton.setFocusable(true);
          this.activity.countdownButton.setClickable(true);
          this.activity.countdownButton.setSoundEffectsEnabled(true);
          this.activity.countdownButton.setOnClickListener(new CountdownButtonListener(this));
          return;
        }
        // With the countdown disabled, marking it cancelled makes any code 100 tick return early.
        this.activity.countdownCancelled = true;
        return;
      }
      return;
    }
    if (msg.what == 1)
    {
      // Code 1 re-enables the button unconditionally and refreshes the labels. Its prefixes come
      // straight from the string lookups instead of resources, and it neither captures summary,
      // detail or extra nor considers the prompt.
      this.activity.actionButton.setEnabled(true);
      this.activity.actionButton.setFocusable(true);
      this.activity.actionButton.setClickable(true);
      this.activity.actionButton.setSoundEffectsEnabled(true);
      this.activity.progressMaxTerm();
      if (this.activity.currentItemName != null) {
        if (this.activity.currentItemName.length() <= 28) {
          itemName = this.activity.currentItemName;
        } else if (this.activity.currentItemName.length() >= 15) {
          itemName = new StringBuilder().insert(0, this.activity.currentItemName.substring(0, 10)).append(StringDecoder.decode("")).append(this.activity.currentItemName.substring(this.activity.currentItemName.length() - 15)).toString();
        } else {
          itemName = this.activity.currentItemName;
        }
      }
      this.activity.currentItemText.setText(new StringBuilder().insert(0, StringTable.get("")).append(itemName).toString());
      this.activity.scannedCountText.setText(new StringBuilder().insert(0, StringDecoder.decode("")).append(this.activity.scannedCount).toString());
      if (!this.activity.showExtra) {
        this.activity.resultText.setText(new StringBuilder().insert(0, StringTable.get("")).append(this.activity.resultCount).toString());
      } else {
        this.activity.resultText.setText(new StringBuilder().insert(0, StringDecoder.decode("")).append(this.activity.resultCount).append(StringTable.get("")).append(this.activity.resultExtra).append(StringDecoder.decode("")).toString());
      }
      this.activity.summaryText.setText(new StringBuilder().insert(0, StringTable.get("")).append(this.activity.scanInfo.getSummary()).toString());
      return;
    }
    // Code 2 is accepted and ignored.
    if (msg.what == 2) {
      return;
    }
    if (msg.what == 3)
    {
      // Only enables the button; focus, clickability and sound are left as they were.
      this.activity.actionButton.setEnabled(true);
      return;
    }
    if (msg.what == 4)
    {
      // The dialog is non-cancelable, so the back key cannot dismiss it. The user must press the
      // positive button, handled by ErrorDialogListener.
      AlertDialog dialog = new AlertDialog.Builder(this.activity).setTitle(StringDecoder.decode("")).setMessage(StringTable.get("")).setCancelable(false).setPositiveButton(StringDecoder.decode(""), new ErrorDialogListener(this)).create();
      // Showing a dialog for a finishing activity can fail with a window token error, hence the
      // isFinishing check repeated in each dialog branch.
      if ((!this.activity.isFinishing()) && (dialog != null)) {
        dialog.show();
      }
      return;
    }
    if (msg.what == 5)
    {
      // Shows toast code 5, then sets result 1000 and finishes. Codes 9, 13, 14 and 15 pass their
      // own what value as the toast code without finishing.
      Global.ToastMessage(this.activity.getBaseContext(), 5);
      this.activity.setResult(1000);
      this.activity.finish();
      return;
    }
    if (msg.what == 9)
    {
      Global.ToastMessage(this.activity.getBaseContext(), 9);
      return;
    }
    if (msg.what == 10)
    {
      // Builds a horizontal dialog but does not show it; the first Bundle progress update shows
      // it.
      this.activity.progressDialog = new ProgressDialog(this.activity);
      this.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      this.activity.progressDialog.setMessage(this.activity.getString(this.activity.getResourceId(StringTable.get(""), StringDecoder.decode(""))));
      return;
    }
    if (msg.what == 11)
    {
      // Dismisses without clearing the field, so a later progress update can show the same dialog
      // again.
      if ((this.activity.progressDialog != null) && (!this.activity.isFinishing())) {
        this.activity.progressDialog.dismiss();
      }
      return;
    }
    if (msg.what == 12)
    {
      // Replaces progressDialog with a spinner and shows it at once; later progress updates then
      // go to this spinner.
      this.activity.progressDialog = new ProgressDialog(this.activity);
      this.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      this.activity.progressDialog.setMessage(this.activity.getString(this.activity.getResourceId(StringTable.get(""), StringDecoder.decode(""))));
      if ((!this.activity.isFinishing()) && (this.activity.progressDialog != null)) {
        this.activity.progressDialog.show();
      }
      return;
    }
    if (msg.what == 13)
    {
      Global.ToastMessage(this.activity.getBaseContext(), 13);
      return;
    }
    if (msg.what == 14)
    {
      Global.ToastMessage(this.activity.getBaseContext(), 14);
      return;
    }
    if (msg.what == 15)
    {
      Global.ToastMessage(this.activity.getBaseContext(), 15);
      return;
    }
    if (msg.what == 16)
    {
      // Renews the list against installed packages. If it has at least one entry it is shown in
      // listMode; otherwise the activity finishes with result 1230.
      PackageManager packageManager = this.activity.getApplicationContext().getPackageManager();
      this.activity.vList = ScanActivity.vListManager.renewalVList(packageManager, ScanActivity.vListManager.getVList());
      if ((this.activity.vList != null) && (this.activity.vList.size() >= 1))
      {
        this.activity.showVList(this.activity.listMode);
        return;
      }
      this.activity.setResult(1230);
      this.activity.finish();
      return;
    }
    if (msg.what == 92)
    {
      String message = this.activity.getString(this.activity.getResourceId(StringTable.get(""), StringDecoder.decode("")));
      AlertDialog.Builder builder = new AlertDialog.Builder(this.activity).setTitle(this.activity.getString(this.activity.getResourceId(StringTable.get(""), StringDecoder.decode("")))).setMessage(message).setCancelable(false);
      AlertDialog dialog = builder.setPositiveButton(this.activity.getString(this.activity.getResourceId(StringTable.get(""), StringDecoder.decode(""))), new NoticeDialogListener(this)).create();
      if ((!this.activity.isFinishing()) && (dialog != null)) {
        dialog.show();
      }
      return;
    }
    if (msg.what == 93)
    {
      String message;
      // With hasDetailMessage set, the message is detailMessage, a separator and a resource
      // string; otherwise it is the resource string alone.
      if (this.activity.hasDetailMessage) {
        message = new StringBuilder().insert(0, this.activity.detailMessage).append(StringTable.get("")).append(this.activity.getString(this.activity.getResourceId(StringDecoder.decode(""), StringTable.get("")))).toString();
      } else {
        message = this.activity.getString(this.activity.getResourceId(StringDecoder.decode(""), StringTable.get("")));
      }
      AlertDialog.Builder builder = new AlertDialog.Builder(this.activity).setTitle(this.activity.getString(this.activity.getResourceId(StringDecoder.decode(""), StringTable.get("")))).setMessage(message).setCancelable(false);
      AlertDialog dialog = builder.setPositiveButton(this.activity.getString(this.activity.getResourceId(StringDecoder.decode(""), StringTable.get(""))), new DetailDialogListener(this)).create();
      if ((!this.activity.isFinishing()) && (dialog != null)) {
        dialog.show();
      }
      return;
    }
    if (msg.what == 94)
    {
      String message = this.activity.getString(this.activity.getResourceId(StringDecoder.decode(""), StringTable.get("")));
      AlertDialog.Builder builder = new AlertDialog.Builder(this.activity).setTitle(this.activity.getString(this.activity.getResourceId(StringDecoder.decode(""), StringTable.get("")))).setMessage(message).setCancelable(false);
      AlertDialog dialog = builder.setPositiveButton(this.activity.getString(this.activity.getResourceId(StringDecoder.decode(""), StringTable.get(""))), new WarningDialogListener(this)).create();
      if ((!this.activity.isFinishing()) && (dialog != null)) {
        dialog.show();
      }
      return;
    }
    if (msg.what == 95)
    {
      AlertDialog dialog = new AlertDialog.Builder(this.activity).setTitle(this.activity.getString(this.activity.getResourceId(StringDecoder.decode(""), StringTable.get("")))).setMessage(this.activity.getString(this.activity.getResourceId(StringDecoder.decode(""), StringTable.get("")))).setCancelable(false).setPositiveButton(this.activity.getString(this.activity.getResourceId(StringDecoder.decode(""), StringTable.get(""))), new InfoDialogListener(this)).create();
      if ((!this.activity.isFinishing()) && (dialog != null)) {
        dialog.show();
      }
      return;
    }
    if (msg.what == 96)
    {
      // The only dialog here with both a positive and a negative button, each with its own
      // listener.
      AlertDialog dialog = new AlertDialog.Builder(this.activity).setTitle(this.activity.getString(this.activity.getResourceId(StringDecoder.decode(""), StringTable.get("")))).setMessage(this.activity.getString(this.activity.getResourceId(StringDecoder.decode(""), StringTable.get("")))).setCancelable(false).setPositiveButton(this.activity.getString(this.activity.getResourceId(StringDecoder.decode(""), StringTable.get("")))
        ,new ConfirmDialogListener(this)).setNegativeButton(this.activity.getString(this.activity.getResourceId(StringDecoder.decode(""), StringTable.get("")))
        ,new CancelDialogListener(this)).create();
      if ((!this.activity.isFinishing()) && (dialog != null)) {
        dialog.show();
      }
      return;
    }
    if (msg.what == 97)
    {
      // A report is sent only when reporting is enabled and reportTarget is non-null and not
      // empty. The thread gets its own renewed list, separate from the one stored in vList below.
      if ((this.activity.reportEnabled) && (this.activity.reportTarget != null) && (!this.activity.reportTarget.equalsIgnoreCase("")))
      {
        ArrayList reportList = ScanActivity.vListManager.renewalVList(this.activity.getPackageManager(), ScanActivity.vListManager.getVList());
        new ResultReportThread(this.activity.getApplicationContext(), this.activity.reportTarget, reportList).start();
      }
      PackageManager packageManager = this.activity.getApplicationContext().getPackageManager();
      this.activity.vList = ScanActivity.vListManager.renewalVList(packageManager, ScanActivity.vListManager.getVList());
      // Logs the renewed list size, or 0 when the list is null.
      VLog.log(ScanActivity.TAG, new StringBuilder().insert(0, StringDecoder.decode("")).append(this.activity.vList == null ? 0 : this.activity.vList.size()).toString());
      if ((this.activity.vList != null) && (this.activity.vList.size() >= 1))
      {
        this.activity.showVList(this.activity.listMode);
        return;
      }
      // Unlike code 16, an empty or null list finishes with 1000 instead of 1230.
      this.activity.setResult(1000);
      this.activity.finish();
      return;
    }
    if (msg.what == 98)
    {
      // The positive button text is taken from a string lookup rather than a resource.
      AlertDialog dialog = new AlertDialog.Builder(this.activity).setTitle(this.activity.getString(this.activity.getResourceId(StringTable.get(""), StringDecoder.decode("")))).setMessage(this.activity.getString(this.activity.getResourceId(StringTable.get(""), StringDecoder.decode("")))).setCancelable(false).setPositiveButton(StringTable.get(""), new ResultDialogListener(this)).create();
      if ((!this.activity.isFinishing()) && (dialog != null)) {
        dialog.show();
      }
      return;
    }
    if (msg.what == 99)
    {
      // Sets result 1100 and finishes, with no dialog.
      this.activity.setResult(1100);
      this.activity.finish();
      return;
    }
    // countdown tick: closes the screen after three ticks unless cancelled
    if (msg.what == 100)
    {
      // The tick is counted before the cancelled check, so once cancelled the count still rises
      // but nothing else happens and no further tick is scheduled.
      this.activity.countdownTicks += 1;
      if (this.activity.countdownCancelled) {
        return;
      }
      // Ticks 1 to 3 show 2, 1 and 0 before the resource suffix; tick 4 finishes with result 1000.
      if (this.activity.countdownTicks > 3)
      {
        this.activity.setResult(1000);
        this.activity.finish();
        return;
      }
      if ((this.activity.countdownDialog != null) && (this.activity.countdownText != null))
      {
        // 3 - countdownTicks is computed as an int before being concatenated with the suffix
        // string.
        this.activity.countdownText.setText(3 - this.activity.countdownTicks + this.activity.getResources().getString(this.activity.getResourceId(StringDecoder.decode(""), StringTable.get(""))));
        // Rescheduling happens only while the dialog and its text view exist, so the chain stops
        // if either is null.
        this.activity.handler.sendEmptyMessageDelayed(100, 1000L);
      }
      return;
    }
    if (msg.what == 200)
    {
      String message = this.activity.getString(this.activity.getResourceId(StringDecoder.decode(""), StringTable.get("")));
      // ClosingDialogListener handles the single button of this non-cancelable dialog.
      AlertDialog dialog = new AlertDialog.Builder(this.activity).setTitle(this.activity.getString(this.activity.getResourceId(StringDecoder.decode(""), StringTable.get("")))).setMessage(message).setCancelable(false).setPositiveButton(this.activity.getString(this.activity.getResourceId(StringDecoder.decode(""), StringTable.get("")))
        ,new ClosingDialogListener(this)).create();
      if ((!this.activity.isFinishing()) && (dialog != null)) {
        dialog.show();
      }
    }
  }
  
  /**
   * Owning activity whose fields and views this handler reads and writes; it is final, so it is
   * never reassigned after construction.
   */
  final ScanActivity activity;
}
