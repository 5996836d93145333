/*
 * Keeps one persistent status-bar notification that shows the remaining data and a message-count
 * badge. ensureNotification creates the shared holder once and posts it. updateFromFlow reads the
 * current usage from ApplicationEx and passes text and percentages to updateNotification. That
 * method changes the same RemoteViews and reposts under the same id, so the shown notification is
 * replaced rather than added to. All state is static, and holder must exist before
 * updateNotification is called.
 */
package com.box.llgj.android.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RemoteViews;

import com.box.util.BitmapUtil;
import com.box.llgj.R;
import com.box.llgj.android.activity.MainFragmentActivity;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.entity.UserFlow;
import com.box.llgj.android.entity.UserFlowDetail;
import com.box.llgj.android.recerver.ButtonReceiver;
import com.box.llgj.android.traffic.FlowCalculator;
import com.box.llgj.android.traffic.TrafficFormatter;
import java.math.BigDecimal;

public class TrafficNotification {
    public static NotificationHolder holder;
    public static boolean pending;
    /**
     * Starts at -1, and updateFromFlow copies flowTime into it after each refresh.
     */
    public static long lastFlowTime = -1;
    public static long flowTime = 0;
    public static boolean flag = false;
    public static long lastUpdate = 0;

    /**
     * True while the icon shown is the badged copy. It lets the plain icon be restored once, when
     * the count drops to zero.
     */
    private static boolean bigIconShown = false;

    /**
     * Does nothing after the first call, so repeated calls return the same holder without posting
     * again. The ongoing and no-clear flags keep the notification from being swiped away.
     */
    public static NotificationHolder ensureNotification(Context context) {
        if (holder == null) {
            holder = new NotificationHolder();
            Notification notification = new Notification(
                    R.drawable.lo30,
                    "流量管家关心您的每一兆流量",
                    System.currentTimeMillis());

            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            RemoteViews contentView = new RemoteViews(context.getPackageName(),
                    R.layout.notification_layou1);

            contentView.setTextViewText(R.id.text_traffic, "流量管家关心您的每一兆流量");
            contentView.setImageViewBitmap(R.id.image_logo, BitmapUtil.decodeBitmap(context, R.drawable.ic_launcher));
            contentView.setImageViewBitmap(R.id.xx_img, BitmapUtil.decodeBitmap(context, R.drawable.ztl_xx));
            // Tapping the icon sends a broadcast with this action to ButtonReceiver instead of
            // opening the app.
            contentView.setOnClickPendingIntent(R.id.xx_img, PendingIntent.getBroadcast(context, 0,
                    new Intent(context, ButtonReceiver.class).setAction("com.box.llgj.recerver.msg_notification_notice"), 0));

            holder.views = contentView;
            holder.notification = notification;
            holder.notification.contentView = holder.views;

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Intent notificationIntent = new Intent(context, MainFragmentActivity.class);
            notificationIntent.putExtra("notice_start_apk", "n_e_apk");
            // A tap on the body opens MainFragmentActivity with CLEAR_TOP and the extra that marks
            // the launch as coming from the notification.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent, 0);
            holder.notification.contentIntent = contentIntent;

            // R.string.app_name serves as the notification id here and in updateNotification,
            // which is why later posts replace this one.
            notificationManager.notify(R.string.app_name,
                    holder.notification);

        }
        return holder;
    }

    public static void updateFromFlow(AppPreferences appPreferences, ApplicationEx application) {
        // Nothing happens until ensureNotification has created the holder.
        if (holder != null) {
            UserFlow f = application.getUserFlow();
            boolean showNight = false;
            int nightPercent = 0;
            String nightStr = "xx";
            // Element 1 of flowDetais is treated as the night allowance and element 0 as the day
            // allowance. The night row is shown only when its total is above zero.
            if (f != null && f.flowDetais != null && f.flowDetais.size() > 1) {
                UserFlowDetail night = f.flowDetais.get(1);
                // The remaining amount is total minus used. With total 500 and used 120, 380 is
                // formatted to one decimal place, rounding half up.
                float nightLeft = night.total3g - night.used3g;
                nightStr = TrafficFormatter.formatTrafficText(night.type, nightLeft,
                        1, true, BigDecimal.ROUND_HALF_UP);
                nightPercent = night.scale;
                showNight = (night.total3g > 0);
            }

            if (!showNight) {
                int prog = FlowCalculator.getUsagePercent(appPreferences,
                        application.isMobileNetwork(), f);
                float remaining = FlowCalculator.getRemainingAmount(appPreferences,
                        application.isMobileNetwork(),
                        f);
                String rem = TrafficFormatter.formatTrafficText(f.type3g, remaining,
                        1, true, BigDecimal.ROUND_HALF_UP);
                // When the formatter returns "--" there is no usable figure, so a start prompt is
                // shown instead of a remaining amount.
                if ("--".equals(rem)) {
                    rem = "马上开启流量管家之旅";
                } else {
                    rem = "剩余流量" + rem;
                }
                updateNotification(application, rem, "", prog, 0, appPreferences.getNotiNum(), showNight);
            } else {
                String daystr = "xx";
                int daypercent = 0;
                if (f != null && f.flowDetais != null && f.flowDetais.size() > 0) {
                    UserFlowDetail day = f.flowDetais.get(0);
                    float dayLeft = day.total3g - day.used3g;
                    daypercent = day.scale;
                    daystr = TrafficFormatter.formatTrafficText(day.type, dayLeft,
                            1, true, BigDecimal.ROUND_HALF_UP);
                }


                updateNotification(application, "套餐剩余" + daystr, "夜间剩余" + nightStr, daypercent, nightPercent,
                        appPreferences.getNotiNum(), showNight);
            }

            lastFlowTime = flowTime;
        }
    }

    /**
     * Assumes holder is not null. Progress values are measured against a maximum of 100, and the
     * night row is hidden entirely when showNight is false.
     */
    public static void updateNotification(Context context, String trafficText, String nightText, int progress, int nightProgress, long num, boolean showNight) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (showNight) {
            holder.views.setViewVisibility(R.id.nigth_rl, View.VISIBLE);
            holder.views.setProgressBar(R.id.bar_progressbar_night, 100,
                    nightProgress, false);

            holder.views.setTextViewText(R.id.text_traffic_night,
                    nightText);
            holder.views.setViewVisibility(R.id.bar_progressbar_night,
                    View.VISIBLE);
            holder.views
                    .setViewVisibility(R.id.text_traffic_night, View.VISIBLE);
        } else {
            holder.views.setViewVisibility(R.id.nigth_rl, View.GONE);
        }

        holder.views
                .setProgressBar(R.id.bar_progressbar, 100, progress, false);
        holder.views.setTextViewText(R.id.text_traffic, trafficText);
        // Any positive count replaces the icon with a freshly drawn badge. A zero or negative
        // count restores the plain icon only if a badge was showing.
        if (num > 0) {
            Bitmap bitmap = drawBadge(context, BitmapUtil.decodeBitmap(context, R.drawable.ztl_xx), num + "");
            holder.views.setImageViewBitmap(R.id.xx_img, bitmap);
            bigIconShown = true;
        } else if (bigIconShown) {
            holder.views.setImageViewBitmap(R.id.xx_img, BitmapUtil.decodeBitmap(context, R.drawable.ztl_xx));
            bigIconShown = false;
        }
        // Reposting with the same id and the changed views is what refreshes the visible
        // notification.
        nm.notify(R.string.app_name, holder.notification);
    }

    // Draws the message count in a red circle at the top-right corner of the icon
    private static Bitmap drawBadge(Context context, Bitmap icon, String text) {
        // Draws onto a copy, so the icon passed in is not changed.
        int width = icon.getWidth();
        int height = icon.getHeight();
        // The badge radius is 23% of the width, rounded up. A 100-pixel icon gives a radius of 23,
        // centred at (77, 23).
        int size = (int) Math.ceil(width * 0.23);
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas cs = new Canvas(bm);
        cs.drawBitmap(icon, 0, 0, null);

        int cx = width - size;
        int cy = size;

        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setFlags(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.WHITE);
        cs.drawCircle(cx, cy, size, p);

        p.setColor(Color.parseColor("#ff3000"));
        // The red fill is 2 pixels smaller than the white circle, which leaves a 2-pixel white
        // ring.
        cs.drawCircle(cx, cy, size - 2, p);

        p.setTextSize(BitmapUtil.dpToPx(context, 18));
        p.setColor(Color.WHITE);
        p.setTypeface(Typeface.MONOSPACE);

        Rect r = new Rect();
        p.getTextBounds(text, 0, text.length(), r);
        int y = cy + r.height() / 2;
        // The x position shifts left by 2 pixels per character to roughly centre the text. For
        // width 100 and "7", x = 100 - 46 + 3 + 3 = 60. The y position adds half the text height
        // to the centre line.
        int x = width - size * 2 + 3 + (5 - text.length() * 2);
        cs.drawText(text, x, y, p);
        cs.save(Canvas.ALL_SAVE_FLAG);
        cs.restore();
        return bm;
    }

    /**
     * notification.contentView points at views, so changes to views take effect on the next
     * notify.
     */
    public static class NotificationHolder {
        public RemoteViews views;
        public Notification notification;
    }
}
