/*
 * Runs a sticky foreground service that owns three FloatingView overlays and shows or hides them
 * on request. onCreate builds the overlays once. Every onStartCommand first posts the same
 * foreground notification, then reads the "actionsv" string extra: "showsv" shows all three
 * overlays and "hidesv" hides all three. onDestroy hides them again. On API 23 and later the
 * notification icon is a letter drawn at runtime by createTextBitmap; below that it is a drawable
 * resource.
 */
package in.talsara.gesturemanager.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;

import app.floating.FloatingView;

import in.talsara.gesturemanager.MainActivity;
import in.talsara.gesturemanager.R;

public class iGestureSerive extends Service {

    /**
     * Handles built in onCreate with arguments 1, 2 and 3, then driven as a set by onStartCommand
     * and onDestroy.
     */
    public FloatingView leftHandle;
    public FloatingView rightHandle;
    public FloatingView bottomHandle;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.leftHandle = new FloatingView(this, 1);
        this.rightHandle = new FloatingView(this, 2);
        this.bottomHandle = new FloatingView(this, 3);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String actionsv;
        Intent noti_intent = new Intent(this, MainActivity.class);
        noti_intent.putExtra("tab_to_openssf", 1);
        // Tapping the notification opens MainActivity with the extra "tab_to_openssf" set to 1,
        // and FLAG_IMMUTABLE stops receivers from changing that intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplication(), 0, noti_intent, PendingIntent.FLAG_IMMUTABLE);
        String notify_title = getResources().getString(R.string.keep_fullscreen_gesture);
        String notify_text = getResources().getString(R.string.fullscreen_gesture_notification_tab);
        String notify_ticker = getResources().getString(R.string.app_name);
        int device_sdk = Build.VERSION.SDK_INT;
        Notification.Builder notification_builder;
        if (device_sdk >= Build.VERSION_CODES.O) { // Android 8.0 需要添加通知管理器分类
            String channel_name = getResources().getString(R.string.app_name);
            // The app name is both the channel id and the channel name, so the builder below must
            // use this same id. From API 26 a notification posted to a channel that does not exist
            // is not shown.
            String channel_id = getResources().getString(R.string.app_name);
            String channel_disc = getResources().getString(R.string.gesture_control_introduce);
            NotificationChannel notificationChannel = new NotificationChannel(channel_id, channel_name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(channel_disc);
            NotificationManager notificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            notification_builder = new Notification.Builder(getApplication(), channel_id).setAutoCancel(true).setSmallIcon(Icon.createWithBitmap(createTextBitmap("G", 40.0f,  Color.WHITE)));
        } else if (device_sdk < Build.VERSION_CODES.M) { // 6.0 一下
            // Below API 23 a resource icon is used, because Icon and setSmallIcon(Icon) only exist
            // from API 23.
            notification_builder = new Notification.Builder(getApplication()).setAutoCancel(true).setSmallIcon(R.drawable.ic_launcher);
        } else {
            notification_builder = new Notification.Builder(getApplication()).setAutoCancel(true).setSmallIcon(Icon.createWithBitmap(createTextBitmap("G", 40.0f, Color.WHITE)));
        }

        Notification notification = notification_builder
                .setTicker(notify_ticker) // 接到时系统提示文字
                .setContentTitle(notify_title) // 标题
                .setContentText(notify_text) // 标题正文
                .setWhen(System.currentTimeMillis()) // 通知时间
                .setContentIntent(pendingIntent)
                .build();

        // Each start command uses the same id 1, so repeated commands replace the one notification
        // instead of adding new ones.
        startForeground(1, notification);

        // A null intent arrives when the system restarts the sticky service. Any other action only
        // refreshes the notification.
        if (intent == null || (actionsv = intent.getStringExtra("actionsv")) == null){
            return START_STICKY;
        }
        // Any other action value leaves the overlays untouched and still returns START_STICKY.
        if ("showsv".equals(actionsv)) {
            this.leftHandle.show();
            this.rightHandle.show();
            this.bottomHandle.show();
        } else if ("hidesv".equals(actionsv)) {
            this.leftHandle.hide();
            this.rightHandle.hide();
            this.bottomHandle.hide();
        }
        return START_STICKY;
    }


    /**
     * Renders text into a bitmap sized to the font's line: the width is the measured advance
     * truncated to an int, and the height runs from ascent to descent. An empty string measures
     * zero wide, and Bitmap.createBitmap rejects a zero width with an IllegalArgumentException.
     */
    public static Bitmap createTextBitmap(String text, float textSize, int textColor) {
        // 创建画笔
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTypeface(Typeface.MONOSPACE);

        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) paint.measureText(text);
        int height = (int) (baseline + paint.descent());
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Centers the glyph's tight bounds horizontally, so for a 24-pixel-wide image and
        // 20-pixel-wide bounds, textX is (24 - 20) / 2 = 2.
        int textX = (image.getWidth() - bounds.width()) / 2;
        // drawText takes y as the baseline. Adding the bounds height before halving puts the
        // baseline half a glyph height below the center, which centers glyphs that rest on the
        // baseline.
        int textY = (image.getHeight() + bounds.height()) / 2;
        canvas.drawText(text, textX, textY, paint);
        return image;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // All three overlays are assigned together in onCreate, so checking leftHandle covers the
        // others.
        if (this.leftHandle != null) {
            this.leftHandle.hide();
            this.rightHandle.hide();
            this.bottomHandle.hide();
        }
    }
}
