/*
 * Runs a background loop that repeatedly asks CommonUtil for a rooting-check result and reacts to
 * it. A positive result launches the BgRtCheck activity with alert strings and a code chosen from
 * the result, stops the thread through CommonUtil and leaves the loop. Otherwise it inspects
 * running tasks or foreground processes to learn whether this app's package is in front. Leaving
 * the foreground starts a one-shot Timer running RootingCheckTask after SYSTEM_MONITORING_DELAY,
 * and coming back cancels it. Between rounds the thread sleeps MONITORING_INTERVAL, and pause
 * clears the volatile running flag so the loop ends after its current round.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.WellaVik.mVaccine.b2b2c.TextResources;
import com.WellaVik.mVaccine.b2b2c.activity.BgRtCheck;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public final class RootingCheckThread extends Thread {

    // Walks the string from the end, XOR-ing characters alternately with 1 and 107
    public static String decode(String str) {
        char[] charArray = str.toCharArray();
        int length = str.length();

        // Works backwards in pairs: index i gets ^1, index i-1 gets ^107, then i drops by 2; for
        // an odd length the loop breaks after index 0 gets ^1. Example with length 3: index 2 ^1,
        // index 1 ^107, index 0 ^1. Since each XOR undoes itself, applying decode twice returns
        // the input.
        int i = length - 1;
        while (i >= 0) {
            int next = i - 1;
            charArray[i] = (char) (charArray[i] ^ 1);
            if (next < 0) {
                break;
            }
            length = next - 1;
            charArray[next] = (char) (charArray[next] ^ 107);
            i = length;
        }
        return new String(charArray);
    }

    /**
     * SDK levels above 20 read foreground processes through getRunningPackages; levels 20 and
     * below use the top task from the task list.
     */
    private static final int KITKAT_RELEASE_VERSION = 20;
    private Context mContext;
    private long MONITORING_INTERVAL = 30000L; // default : 30초 단위로 재감사이벤트.
    private long SYSTEM_MONITORING_DELAY = 30 * 60 * 1000L; // default : 탐지후 30분 정지노출
    private static final int RESULT_OK = 0; //정상상황

    private boolean mIsEnforce;
    /**
     * Volatile so that a write from another thread through pause or resumeCheck is seen by the
     * loop test in run.
     */
    private volatile boolean isRunningFlag;
    private int rootingResultCode;
    /**
     * True while a background Timer is pending; it stops a second Timer from being scheduled and
     * gates the cancel.
     */
    private boolean mHandlerFlag;
    private Timer m_BgTimer;
    private String SHOW_ALERT_TITLE;
    private String SHOW_ALERT_MESSAGE;
    private String SHOW_ALERT_DATA_3;
    private int runningCheck = 0;

    /**
     * Alert strings are looked up by resource name and type in the app's own package; getString
     * throws Resources.NotFoundException when getIdentifier finds nothing and returns 0.
     */
    public RootingCheckThread(Context mContext, boolean isEnforce) {
        super();

        this.mContext = mContext;
        this.mIsEnforce = isEnforce;
        isRunningFlag = true;

        rootingResultCode = RootingCheckThread.RESULT_OK;
        m_BgTimer = null;
        mHandlerFlag = false;

        SHOW_ALERT_TITLE = mContext.getString(getResourceId(mContext, decode(""),
              TextResources.decode("")));
        SHOW_ALERT_MESSAGE = mContext.getString(getResourceId(mContext, decode(""),
                TextResources.decode("")));
        SHOW_ALERT_DATA_3 = mContext.getString(getResourceId(mContext, decode(""),
                TextResources.decode("")));
    }

    /**
     * Outside debug builds the floor is 10 s, so 5000 becomes 10000; debug builds accept any
     * value.
     */
    public void setCheckInterval(long interval) {

        if (interval < 10000L && Global.debug == false) {
            MONITORING_INTERVAL = 10000L;

        } else {
            MONITORING_INTERVAL = interval;
        }
    }

    /**
     * Outside debug builds the call is ignored and the 30-minute default stays.
     */
    public void setSystemMonitoringDelay(long ms) {
		if (Global.debug) {
			SYSTEM_MONITORING_DELAY = ms;
		}
    }
    
    public void setTitleString(String titleString) {
        SHOW_ALERT_TITLE = titleString;
    }

    public void setMessageString(String messageString) {
        SHOW_ALERT_MESSAGE = messageString;
    }

    public void setDataString3(String data) {
        SHOW_ALERT_DATA_3 = data;
    }

    /**
     * Sent to BgRtCheck only when the positive result is neither 3 nor 4.
     */
    public void setResultCode(int data) {
        rootingResultCode = data;
    }

    /**
     * Returns 0 when no resource of that name and type exists in this package.
     */
    public int getResourceId(Context context, String resourceType, String resourceName) {
        return context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
    }

    @Override
    public void run() {
        super.run();

        while (isRunningFlag) {

            decode("");
            String[] pkgName = new String[2];

            // pkgName is filled by CommonUtil; only slot 0 is read below, and only when the result
            // equals one specific string.
            String result = CommonUtil.getRootingCheckResult(mContext, mIsEnforce, pkgName);

            if (Global.debug) {
                Log.d(TextResources.decode(""), decode("")+result);
            }

            if (Global.debug) {
                runningCheck++;
                Log.d(TextResources.decode(""), decode("")+runningCheck);
            }
            
            String showAlertData4 = "";
            if (TextResources.decode("").equals(result)) {
                showAlertData4 = pkgName[0];
            }

            // The result must be a decimal integer string, or parseInt throws
            // NumberFormatException and ends the thread; any value above RESULT_OK counts as a
            // detection.
            if (Integer.parseInt(result) > RESULT_OK) {
		
                Intent intent = new Intent(mContext, BgRtCheck.class);
                intent.putExtra(decode(""), SHOW_ALERT_TITLE);
                intent.putExtra(TextResources.decode(""), SHOW_ALERT_MESSAGE);
                intent.putExtra(decode(""), SHOW_ALERT_DATA_3);
                // Result 3 sends code 94, result 4 sends code 93 plus the package from pkgName,
                // and any other positive result sends rootingResultCode, so result 2 with the
                // default code sends 0.
                if (Integer.parseInt(result) == 3 ) {
                	intent.putExtra(TextResources.decode(""), 94);
                } 
                else if(Integer.parseInt(result) != 4 ) {
                	intent.putExtra(decode(""), rootingResultCode);
                }
                else {
                	intent.putExtra(TextResources.decode(""), 93);
                	intent.putExtra(decode(""), showAlertData4);
                }
                
                // The activity is started before the thread is stopped, and break leaves the loop
                // whether or not stopRootingCheckThread clears the running flag.
                mContext.startActivity(intent);
                CommonUtil.stopRootingCheckThread();
                break;
            }
            else {
                String strPkgName = mContext.getPackageName();
                ActivityManager activityManager = (ActivityManager) mContext.getSystemService(TextResources.decode(""));
                // At most 10 tasks, most recent first; checkTopActivity uses this list on every
                // level, getTopPackages only at level 20 and below.
                @SuppressWarnings("deprecation")
				List<RunningTaskInfo> rList = activityManager.getRunningTasks(10);

                checkTopActivity(rList);

                String[] taskPkgNameArray = null;

                if (Build.VERSION.SDK_INT > KITKAT_RELEASE_VERSION) {
                    taskPkgNameArray = getRunningPackages();
                }
                else {
                    taskPkgNameArray = getTopPackages(rList);
                }

                boolean isSearchSuccess = false;
                // The app counts as in front when its own package name appears in the array; a
                // null array leaves it false.
                if (taskPkgNameArray != null) {
                    for (String temp : taskPkgNameArray) {
                        if (temp.equals(strPkgName)) {
                            isSearchSuccess = true;
                            break;
                        }
                    }
                }

                if (Global.debug) {
                    Log.d(decode(""),
                    		TextResources.decode("")+ isSearchSuccess);
                }

                // Leaving the foreground with no timer pending schedules RootingCheckTask once
                // after SYSTEM_MONITORING_DELAY; each java.util.Timer runs its task on its own
                // thread.
                if (!isSearchSuccess && !mHandlerFlag && isRunningFlag) {
                    //ALERT 미노출 및 TIMER종료상황
                    if (Global.debug) {
                        Log.d(decode(""),
                        		TextResources.decode("")+ mHandlerFlag);
                    }
                    mHandlerFlag = true;
                    m_BgTimer = new Timer();

                    TimerTask task = new RootingCheckTask(this);
                    m_BgTimer.schedule(task, SYSTEM_MONITORING_DELAY);
                }
                else if (isSearchSuccess && mHandlerFlag && isRunningFlag) {

                    if (Global.debug) {
                        Log.d(decode(""),
                        		TextResources.decode("")+ mHandlerFlag);
                    }
                    mHandlerFlag = false;
                    m_BgTimer.cancel();
                }
            }

            // An interrupt only cuts this sleep short; the loop then tests isRunningFlag again.
            try {
                Thread.sleep(MONITORING_INTERVAL);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a one-element array holding the top activity's package of the first, most recent
     * task.
     */
    private String[] getTopPackages(List<RunningTaskInfo> rList) {
        if (Global.debug) {
            Log.d(decode(""),
            		TextResources.decode("")+rList.size());
        }

        String[] taskPkgNameArray = new String[1];
        taskPkgNameArray[0] = rList.get(0).topActivity.getPackageName();

        return taskPkgNameArray;
    }

    /**
     * Collects every package of the first process found at IMPORTANCE_FOREGROUND and stops there;
     * with no process in front it returns an empty array.
     */
    private String[] getRunningPackages() {
        Set<String> firstTopPackages = new HashSet<String>();
        ActivityManager am = (ActivityManager) mContext.getSystemService(decode(""));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();

        if (Global.debug) {
            Log.d(TextResources.decode(""),
            		decode("")+processInfos.size());
        }

        for (ActivityManager.RunningAppProcessInfo process : processInfos) {
            if (Global.debug) {
                Log.d(TextResources.decode(""),
                		decode("")+process.processName);
            }

            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                firstTopPackages.addAll(Arrays.asList(process.pkgList));
                break;
            }
        }

        return firstTopPackages.toArray(new String[firstTopPackages.size()]);
    }

    /**
     * Walks the tasks in order and stops at the first whose top activity belongs to this app; if
     * none matches, it calls stopRootingCheckThread on the last entry. arrayPos counts from 1, so
     * with 3 tasks the stop happens at the third, and an empty list triggers nothing.
     */
    private void checkTopActivity(List<RunningTaskInfo> rList) {
        if (Global.debug) {
            Log.d(decode(""),
            		TextResources.decode("")+ rList.size());
        }

        RunningTaskInfo info;
        int arrayPos = 1;

        for (Iterator<RunningTaskInfo> ir = rList.iterator(); ir.hasNext();) {
            info = ir.next();

            if (Global.debug) {
                Log.d(decode(""),
                		TextResources.decode("")+info.topActivity.getPackageName());
            }

            if (Global.debug) {
              Log.d(decode(""),
              		TextResources.decode("")+info.baseActivity.getPackageName());
            }

            if (mContext.getPackageName().equals(info.topActivity.getPackageName())) {
              break;
            }
            else if (rList.size() == arrayPos ) {
                if (Global.debug) {
                    Log.d(decode(""),
                           TextResources.decode(""));
                }
                CommonUtil.stopRootingCheckThread();
            }
            arrayPos++;
        }
    }

    /**
     * Sets the flag only; once run has returned, this does not restart the loop.
     */
    public void resumeCheck() {

        isRunningFlag = true;
    }

    /**
     * The loop finishes its current round and sleep before it sees the cleared flag and exits.
     */
    public void pause() {

        isRunningFlag = false;
    }

    /**
     * Cancels and drops the pending timer, if any; mHandlerFlag is left unchanged.
     */
    public void stopTimer() {
        if (m_BgTimer != null) {
            m_BgTimer.cancel();
            m_BgTimer = null;
        }
    }

}
