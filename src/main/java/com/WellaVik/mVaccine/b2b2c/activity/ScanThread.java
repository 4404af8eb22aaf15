/*
 * Runs one scan pass off the UI thread, reading and writing the BackgroundScanActivity's scanner,
 * settings and detection flags. It clears the flags, takes the static scanLock, sets the
 * CommonUtil run flags and starts the scanner. It then branches on Global.bBackgroundScan: zero
 * runs stage 102, any other value runs stages 101 and 103 around endCheck calls. updateScanState
 * turns scanner results into detection flags before the first stage of each branch. Both early
 * returns and the normal end clear the flags, reset the run flags and unlock scanLock.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.LogLabelDecoder;
import com.WellaVik.mVaccine.b2b2c.util.LogMessageDecoder;
import com.secureland.smartmedic.VLog;

/**************************************************************
 *	<p/>
 *	파일명 ScanThread.java
 **************************************************************/

final class ScanThread extends Thread {

    final BackgroundScanActivity activity;

    ScanThread(BackgroundScanActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void run() {
        // Cleared before taking the lock so that a new pass never starts with a detection left
        // over from an earlier one.
        activity.detected = false;
        activity.firstDetected = false;
        activity.secondDetected = false;

        // Blocks while another holder owns the lock; the two early returns and the final step
        // below each unlock it.
        BackgroundScanActivity.scanLock.lock();
        CommonUtil.isRun = true;
        CommonUtil.isRunFromBackgroundScanActivity = true;

        if (activity.scanTarget != null) {
            activity.scanner.start(activity.scanTarget);
        } else {
            activity.scanner.start(activity.defaultScanTarget);
        }

        // When progress is on, message 12 goes to the handler and the thread waits one second; an
        // interruption only prints a trace and the scan goes on.
        if (activity.progressEnabled) {
            activity.handler.sendEmptyMessage(12);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        VLog.d(BackgroundScanActivity.TAG, LogMessageDecoder.decode(""));

        // Zero takes the single-stage path; any other value takes the 101-then-103 path with
        // result 1000.
        if (Global.bBackgroundScan == 0) {
            updateScanState();

            try {
                activity.runStage(102);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 계속 진행할지 판단합니다. false 이면 상태를 초기화하고 종료합니다.
            boolean isEnd = activity.endCheck(false);
            VLog.d(BackgroundScanActivity.TAG, LogLabelDecoder.decode("") + isEnd);

            // True goes on to completeScan below; false clears state and returns without calling
            // completeScan.
            if (isEnd) {

                VLog.d(BackgroundScanActivity.TAG, LogMessageDecoder.decode(""));
            } else {
                activity.detected = false;
                activity.firstDetected = false;
                activity.secondDetected = false;

                CommonUtil.isRunFromBackgroundScanActivity = false;
                CommonUtil.isRun = false;
                BackgroundScanActivity.scanLock.unlock();
                return;
            }

        } else {
            // finish() only asks the activity to close; this thread keeps running through the
            // stages below.
            if (activity.finishOnStart) {
                activity.setResult(1000);
                activity.finish();
            }

            boolean isEnd = activity.endCheck(true);
            VLog.d(BackgroundScanActivity.TAG, LogLabelDecoder.decode("") + isEnd);
            if (isEnd) {
                activity.setResult(1000);
                activity.finish();
            }

            updateScanState();

            try {
                activity.runStage(101);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The check after stage 101 decides whether stage 103 and completeScan run at all;
            // false returns early with the state reset.
            isEnd = activity.endCheck(false);
            VLog.d(BackgroundScanActivity.TAG, LogMessageDecoder.decode("") + isEnd);
            if (!isEnd) {
                activity.detected = false;
                activity.firstDetected = false;
                activity.secondDetected = false;

                CommonUtil.isRunFromBackgroundScanActivity = false;
                CommonUtil.isRun = false;
                BackgroundScanActivity.scanLock.unlock();
                return;
            }

            // The result is set and finish is requested before stage 103, so that stage runs while
            // the activity is closing.
            activity.setResult(1000);
            activity.finish();

            try {
                activity.runStage(103);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        VLog.d(BackgroundScanActivity.TAG, LogLabelDecoder.decode(""));

        activity.detected = false;
        activity.firstDetected = false;
        activity.secondDetected = false;

        activity.completeScan();
        VLog.d(BackgroundScanActivity.TAG, LogMessageDecoder.decode(""));

        CommonUtil.isRunFromBackgroundScanActivity = false;
        CommonUtil.isRun = false;

        BackgroundScanActivity.scanLock.unlock();
        VLog.d(BackgroundScanActivity.TAG, LogLabelDecoder.decode(""));

    }


    // 스캔 결과를 반영하고, 탐지된 경우 기기 정보를 전송합니다.
    private void updateScanState() {
        // s_ing is read before stop(), so results are collected and judged only if the scanner was
        // running at that moment. Example: first check enabled, second disabled, scanner running,
        // first check not passed: firstDetected and detected become true and the vList is deleted.
        // An exception partway leaves any flags already set.
        if (activity.firstCheckEnabled || activity.secondCheckEnabled) {
            try {
                boolean s_ing = activity.scanner.isRunning();
                activity.scanner.stop();
                if (s_ing && (activity.firstCheckEnabled || activity.secondCheckEnabled)) {
                    activity.scanner.collectResults();
                }

                if (s_ing && activity.firstCheckEnabled && !activity.scanner.isFirstCheckPassed()) {
                    activity.firstDetected = true;
                }

                if (s_ing && activity.secondCheckEnabled && !activity.scanner.isSecondCheckPassed()) {
                    activity.secondDetected = true;
                }

                if (activity.firstDetected || activity.secondDetected) {
                    activity.detected = true;
                    BackgroundScanActivity.vListManager.deleteVList();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Device info is sent only when a detection was recorded and sending is enabled.
        if (activity.detected && activity.sendInfoEnabled) {
            CommonUtil.sendDeviceInfo(activity.getApplicationContext(), activity.deviceInfoOption);
        }
    }
}
