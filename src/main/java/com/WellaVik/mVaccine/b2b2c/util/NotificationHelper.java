/*
 * Builds Android Notification objects and manages notification channels. createNotification picks
 * one of two construction paths by platform level. From API 11 it first registers a
 * low-importance, silent, non-vibrating channel (only on API 26+) and then uses
 * Notification.Builder. Below API 11 it fills a Notification directly and adds title, text and
 * intent through a reflective call. Both paths make the notification impossible to dismiss when no
 * clear button is wanted, and separate helpers cancel a notification by id or report whether one
 * of two fixed ids is currently shown.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.WellaVik.mVaccine.b2b2c.TextResources;
import com.secureland.smartmedic.VLog;

import java.lang.reflect.Method;

public final class NotificationHelper {

    private static String tag = "";

    /**
     * Create system notification
     *
     * @param context          context
     * @param contentIntent    contentIntent
     * @param contentTitle    contentTitle
     * @param tickerText       tickerText
     * @param contentText      contentText
     * @param resID            resID
     * @param withClearButton  withClearButton
     * @param showBadge        showBadge
     * @return instance of Notification
     */
    public static Notification createNotification(Context context,
                                                  PendingIntent contentIntent,
                                                  String contentTitle,
                                                  String tickerText,
                                                  String contentText,
                                                  int resID,
                                                  boolean withClearButton,
                                                  boolean showBadge) {
        Notification notification;
        // isSupported is true from API 11; the channel must exist before a builder that names it
        // is posted, so createChannel runs first, using the title as the channel name, and is a
        // no-op below API 26.
        if (isSupported()) {
            createChannel(context, contentTitle, showBadge);
            notification = buildNotification(context, contentIntent, contentTitle, tickerText, contentText, resID, withClearButton);
        } else {
            notification = buildLegacyNotification(context, contentIntent, contentTitle, tickerText, contentText, resID, withClearButton);
        }
        return notification;
    }

    /**
     * Returns true when the status bar currently holds a notification whose id is 12345 or 123456,
     * stopping at the first match.
     */
    @SuppressWarnings({"deprecation", "Since15"})
    public static boolean hasActiveNotification(Context context) {
        // SDK23 이상부터 API 제공
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(TextResources.decode(""));
        for (StatusBarNotification notification : notificationManager.getActiveNotifications()) {

            if (notification.getId() == 12345 || notification.getId() == 123456) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("Since15")
    private static Notification buildNotification(Context context,
                                                  PendingIntent contentIntent,
                                                  String contentTitle,
                                                  String tickerText,
                                                  String contentText,
                                                  int resID,
                                                  boolean withClearButton) {
        Notification.Builder builder;
        // The channel-aware constructor exists only from API 26, and the id passed here is the
        // same literal given to the NotificationChannel in createChannel, which ties the
        // notification to that channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, "");
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null);
        } else {
            builder = new Notification.Builder(context);
        }

        builder.setContentTitle(contentTitle);
        builder.setTicker(tickerText);
        builder.setContentText(contentText);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(resID);
        builder.setWhen(System.currentTimeMillis());

        // Without a clear button the notification is marked ongoing, so the user cannot swipe it
        // away.
        if (!withClearButton) {
            builder.setOngoing(true);
        }

        // build() exists from API 16; older builders only offer the deprecated getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) return builder.build();
        else return builder.getNotification();
    }

    /**
     * Removes the posted notification with this id; an id with nothing showing has no effect.
     */
    public static void cancelNotification(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(TextResources.decode(""));
            notificationManager.cancel(id);
    }

    /**
     * Logs the SDK level and the result on every call; true from API 11, where
     * Notification.Builder is available.
     */
    private static boolean isSupported() {
        boolean isSafe = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        VLog.log(tag, TextResources.decode("") + Build.VERSION.SDK_INT);
        VLog.log(tag, TextResources.decode("") + isSafe);

        return isSafe;
    }

    /**
     * Runs on every createNotification call; creating a channel whose id already exists does not
     * make a duplicate, the existing channel is kept and may only have its name updated.
     */
    @SuppressWarnings({"deprecation", "Since15"})
    private static void createChannel(Context context, String channelName, boolean hasBadge) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("", channelName, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setShowBadge(hasBadge);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            getNotificationManager(context).createNotificationChannel(notificationChannel);
        }
    }

    /**
     * The three-argument constructor sets icon, ticker and time; a public method taking (Context,
     * CharSequence, CharSequence, PendingIntent) is then found by name and invoked with context,
     * title, text and intent. If lookup or invocation fails, the notification is returned with
     * only icon, ticker and time.
     */
    @SuppressWarnings("deprecation")
    private static Notification buildLegacyNotification(Context context,
                                                        PendingIntent contentIntent,
                                                        String contentTitle,
                                                        String tickerText,
                                                        String contentText,
                                                        int resID,
                                                        boolean withClearButton) {
        Notification notification = new Notification(resID, tickerText, System.currentTimeMillis());

        try {
            Method setLatestEventInfoMethod = notification.getClass().getMethod(
                    TextResources.decode(""),
                    new Class[]{Context.class, CharSequence.class, CharSequence.class,
                            PendingIntent.class});

            setLatestEventInfoMethod
                    .invoke(notification, context, contentTitle, contentText, contentIntent);
        } catch (Throwable e) {
        }

        if (!withClearButton) {
            // Keeps the notification from being removed by a clear-all action, mirroring the
            // ongoing setting of the builder path.
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }

        return notification;
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(TextResources.decode(""));
    }
}
