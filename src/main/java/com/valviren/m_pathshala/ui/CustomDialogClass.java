/*
 * Fills a title-less dialog from one Notice when the dialog is created. The title, the message
 * rendered from HTML and the formatted date are set at once. If the notice has an image URL, the
 * image is fetched on a new thread. The decoded bitmap is passed back to the activity's UI thread
 * before it touches the ImageView, and any failure is only printed, leaving the image view as the
 * layout defines it.
 */
package com.valviren.m_pathshala.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.valviren.m_pathshala.Notice;
import com.valviren.m_pathshala.R;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;

/**
 * Shows one notice in full: title, the whole message as HTML, the date, and the notice's image,
 * which is downloaded on a background thread.
 */
public class CustomDialogClass extends Dialog {

    private Activity activity;
    private Notice notice;

    public CustomDialogClass(Activity activity, Notice notice) {
        super(activity);
        this.activity = activity;
        this.notice = notice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since the platform throws when a window feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_notice);

        ((TextView) findViewById(R.id.title)).setText(notice.getTitle());
        ((TextView) findViewById(R.id.message)).setText(Html.fromHtml(notice.getMessage()));
        ((TextView) findViewById(R.id.date)).setText(new SimpleDateFormat("MMM d, yyyy").format(notice.getDate()));

        final ImageView imageView = (ImageView) findViewById(R.id.Eventimage);
        final String imgUrl = notice.getImaUrl();
        // A null or empty URL starts no thread.
        if (imgUrl != null && !imgUrl.equals("")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The download runs off the main thread, where Android refuses network
                        // access.
                        InputStream in = new URL(imgUrl).openStream();
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        // Views may only be changed on the UI thread. decodeStream returns null
                        // for data it cannot decode, and setting null clears the image.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
