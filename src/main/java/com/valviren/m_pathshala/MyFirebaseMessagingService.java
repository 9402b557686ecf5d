/*
 * Turns each incoming push data message into a system notification. It picks one of two paths by
 * whether the application class reports a visible activity. In the visible path, the title and
 * body are also sent as a local broadcast with action NEW_NOTICE_ACTION, and a tap opens
 * MainActivity or LoginActivity depending on the stored login flag. In the other path, which runs
 * only for a non-empty data map, an image is downloaded from the "image" entry and shown as both
 * large icon and big picture, and a tap opens MainActivity. Both notification overloads post on
 * channel "M_CH_ID" and recreate that channel before every notify.
 */
package com.valviren.m_pathshala;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valviren.m_pathshala.ui.activity.LoginActivity;
import com.valviren.m_pathshala.ui.activity.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Receivers registered with LocalBroadcastManager for this action get the "notificationTitle"
     * and "notificationMessage" extras sent from the visible path of onMessageReceived.
     */
    public static String NEW_NOTICE_ACTION = "EVENT_NEW_NOTICE";

    private static String TAG = "MyMessagingService";

    /**
     * Holds the image downloaded by the background path; each such message overwrites it before it
     * is passed to the notification.
     */
    Bitmap bitmap;
    public boolean isEnabled = false;

    /**
     * The Firebase library calls this for each data message, on a worker thread, which is why the
     * blocking image download below can run here. The login flag is read first because the visible
     * path uses it to pick the tap target.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        //Read the stored login state
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                getApplicationContext().getString(R.string.preference_file_key), MODE_PRIVATE);

        // Falls back to false when the key was never written, so on a fresh install a tap on a
        // notice opens LoginActivity.
        boolean sessionFlag = sharedPref.getBoolean(getApplicationContext().getString(R.string.user_logged_in), false);

        // A push may carry no body; it is then taken as empty.
        String payload = remoteMessage.getData().getOrDefault("body", "");
        Log.i("TET", payload);
        // Replaced by a random id in each branch that posts a notification.
        int notificationId = 1;
        Intent intent;

        // The static visibility check on the application class picks the path, and with it the tap
        // target and whether an image is fetched.
        if (MPathshalaApplication.isActivityVisible()) {
            String notice_title = remoteMessage.getData().get("title");
            String notice_message = remoteMessage.getData().getOrDefault("body", "");

            intent = new Intent(NEW_NOTICE_ACTION);
            Random random = new Random();
            // nextInt(8999) yields 0..8998, so ids here fall in 1000..9998. Random ids let
            // successive notices stand as separate notifications instead of replacing each other,
            // though two can still coincide.
            notificationId = random.nextInt(8999) + 1000;

            intent.putExtra("notificationTitle", notice_title);
            intent.putExtra("notificationMessage", notice_message);
            // The broadcast goes out before the notification is posted, and it reaches only
            // receivers inside this process.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            // No image is loaded here; the bitmap field may still hold an earlier push's image.
            sendNotification(notice_title,notice_message,sessionFlag,notificationId,intent, null);
        } else {
             // An empty data map posts nothing in this path.
             if (remoteMessage.getData().size() > 0) {
                 String title = remoteMessage.getData().get("title");
                 String message = remoteMessage.getData().getOrDefault("body", "");
                 String imgurl = remoteMessage.getData().get("image");

                 Random random = new Random();

                 // There is no +1000 offset here, so ids range over 0..8998 and can match an id
                 // from the visible path.
                 notificationId = random.nextInt(8999);

                 intent = new Intent(NEW_NOTICE_ACTION);

                 //For Image In Notification
                 bitmap = getBitmapfromUrl(imgurl);

                 intent.putExtra("notificationTitle", title);
                 intent.putExtra("notificationMessage", imgurl);

                 // The message body becomes the notification title, and "true" travels as the
                 // AnotherActivity extra.
                 sendNotification(message, bitmap, "true", notificationId);
             }

        }
    }

    /**
     * Visible-path overload. It renders messageBody through Html.fromHtml as the content title and
     * opens MainActivity when sessionFlag is true, otherwise LoginActivity.
     */
    private void sendNotification(String title, String messageBody, boolean sessionFlag, int notificationId, Intent intent, Bitmap bitmap)
    {
        Intent newIntent;

        if(sessionFlag){
            newIntent = new Intent(this, MainActivity.class);
        } else {
            newIntent = new Intent(this, LoginActivity.class);
        }

        // CLEAR_TOP finishes the activities above an existing instance of the target in the task
        // instead of stacking another copy on top.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newIntent.putExtra("AnotherActivity", false);

        // With request code 0 and FLAG_UPDATE_CURRENT, notifications that target the same activity
        // share one PendingIntent, and the newest call's extras replace older ones. FLAG_IMMUTABLE
        // is required when targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, newIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "M_CH_ID")
                .setLargeIcon(bitmap)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(Html.fromHtml(messageBody))
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setNumber(1)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel notificationChannel = new NotificationChannel("M_CH_ID", "AS", importance);
        notificationChannel.setDescription("BS");
        notificationChannel.setShowBadge(true);
        // Creating a channel that already exists only updates its name and description, so doing
        // it before each notify does no harm. The importance set on first creation stays fixed.
        notificationManager.createNotificationChannel(notificationChannel);
        notificationManager.notify(notificationId, notificationBuilder.build());

    }

    /**
     * Background-path overload. It always opens MainActivity and stores anotherActivity as a
     * String extra, whereas the other overload stores a boolean under the same key, so the reading
     * activity sees either type.
     */
    private void sendNotification(String title, Bitmap bitmap, String anotherActivity, int notificationId)
    {
        Intent intent;

        intent = new Intent(this, MainActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("AnotherActivity", anotherActivity);

        // Uses the same request code 0 as the other overload, so both share one MainActivity
        // PendingIntent and the latest extras win.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "M_CH_ID")
                .setLargeIcon(bitmap)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(Html.fromHtml(title))
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setNumber(1)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel notificationChannel = new NotificationChannel("M_CH_ID", "AS", importance);
        notificationChannel.setDescription("BS");
        notificationChannel.setShowBadge(true);
        notificationManager.createNotificationChannel(notificationChannel);
        notificationManager.notify(notificationId, notificationBuilder.build());

    }

    /**
     * Performs blocking network I/O, so it must not run on the main thread. It decodes the whole
     * response body into a Bitmap. Any exception, including a null or malformed URL, is printed
     * and yields null, and a body that is not an image also gives null from decodeStream.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }
}
