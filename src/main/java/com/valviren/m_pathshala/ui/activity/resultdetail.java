/*
 * Shows a result document whose URL comes in the "Result" extra, opening it through an embedded
 * online document viewer inside a WebView with JavaScript enabled. myWebClient keeps followed
 * links inside the same WebView. It shows the progress bar when a link is followed and hides the
 * bar whenever a page finishes loading. The Up button closes the screen.
 */
package com.valviren.m_pathshala.ui.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.valviren.m_pathshala.MPathshalaApplication;
import com.valviren.m_pathshala.R;

public class resultdetail extends AppCompatActivity {
    ListView list;
    private static final String TAG_OS = "android";
    public String url1 = "";
    private boolean mSearchCheck;
    private static final String TAG_Description = "Description";
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_resultdetail);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        WebView myWebView = (WebView) findViewById(R.id.textContent);
        // Without this client, links tapped in the viewer could open outside the app instead of in
        // this WebView.
        myWebView.setWebViewClient(new myWebClient());
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        myWebView.setWebChromeClient(new WebChromeClient());

        String url=getIntent().getStringExtra("Result");
        // With no extra, nothing is loaded and the WebView stays blank. The document URL is
        // encoded so its own query string stays inside the viewer's url parameter.
        if (url!=null)
            myWebView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(url));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MPathshalaApplication.activityPaused();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MPathshalaApplication.activityResumed();
    }

    public class myWebClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);

        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Loading the URL here and returning true keeps navigation inside this WebView. The
            // progress bar is made visible only on this path, not in onPageStarted.
            view.loadUrl(url);
            progressBar.setVisibility(View.VISIBLE);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view,url);
            // Runs for every finished page, including the first load, so the bar is always hidden
            // once loading ends.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
