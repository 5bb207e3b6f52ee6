/*
 * Shows one school notice: its title and date in text views, its HTML body in a WebView, and its
 * attachments as rows under the body. onCreate takes the Notice passed in the intent, builds an
 * HTML page around the notice text and loads it while a progress box is shown, and that box is
 * dismissed by the WebViewClient when the page finishes or fails. Attachments come from a JSON
 * array; pictures are added first and open in Picture, then the other files are added with an icon
 * chosen from type and extension. Tapping a file opens a video, a link, or a copy in the Downloads
 * folder, otherwise starting a download. brFileDownloaded, registered only between onResume and
 * onPause, reports finished downloads to Common.
 */
package com.zalmelix.ions_for_parents;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalmelix.ions_for_parents.classes.Notice;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeNoticesDetail extends AppCompatActivity
{
    /**
     * Notice received from the caller; every later step in onCreate reads its fields.
     */
    public Notice   objNotice;
    
    /**
     * Created in onCreate and dismissed by the WebViewClient callbacks once the notice page
     * finishes or fails.
     */
    public ProgressBox progressBox;
    
    public WebView wvNotice;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // ****************************************************************************************
        // set the content of screen from its layout xml file
        // ****************************************************************************************
        setContentView(R.layout.home_notices_detail);
        
        // ****************************************************************************************
        // set details for crashlytics for logging events for errors
        // ****************************************************************************************
        FirebaseCrashlytics objCrashlytics = FirebaseCrashlytics.getInstance();
        // The user id and the Username/Type keys come from App's static fields, so crash reports
        // from this screen carry the signed-in account.
        objCrashlytics.setCrashlyticsCollectionEnabled(true);
        objCrashlytics.setUserId(App.sAccountId);
        objCrashlytics.setCustomKey("Username", App.sUsername);
        objCrashlytics.setCustomKey("Type", App.sType);
        
        // ****************************************************************************************
        // get the Notice object passed in the intent
        // ****************************************************************************************
        objNotice = (Notice) getIntent().getSerializableExtra("Notice");
        
        // ****************************************************************************************
        // get the top panel/header and set its title
        // ****************************************************************************************
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Notice Detail");
        
        // ****************************************************************************************
        // put the TITLE and DATE of the notice in the respective place holders in the content area
        // ****************************************************************************************
        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvDate = findViewById(R.id.tvDate);
        
        tvTitle.setText(objNotice.sTitle);
        tvDate.setText(objNotice.sDate);
        
        // ****************************************************************************************
        // setup webview to be used to display the notice (HTML)
        // ****************************************************************************************
        wvNotice = findViewById(R.id.wvNotice);
        // The cache and history are cleared and caching is turned off in the settings below, so
        // each visit renders the notice from the markup built here.
        wvNotice.clearCache(true);
        wvNotice.clearHistory();
        wvNotice.setVerticalScrollBarEnabled(false);
        wvNotice.setHorizontalScrollBarEnabled(false);
        // An initial scale of 100 means 100 percent, so the page starts unzoomed.
        wvNotice.setInitialScale(100);
        
        // ****************************************************************************************
        // play around with the properties of webview to display the notice properly
        // ****************************************************************************************
        WebSettings objSettings = wvNotice.getSettings();
        // JavaScript and DOM storage are enabled for scripts embedded in the notice HTML; a wide
        // viewport with overview mode fits the page width to the view.
        objSettings.setJavaScriptEnabled(true);
        objSettings.setAppCacheEnabled(false);
        objSettings.setUseWideViewPort(true);
        objSettings.setLoadWithOverviewMode(true);
        objSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        objSettings.setBuiltInZoomControls(false);
        objSettings.setLoadsImagesAutomatically(true);
        objSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        objSettings.setDomStorageEnabled(true);
        
        // ****************************************************************************************
        // load the notice in the webview object
        // ****************************************************************************************
        String sUrl = "https://portal.example/api/parents/".replace("parents/", "");
        // The notice text is inserted as raw HTML inside a div, and the base tag makes relative
        // links and image paths in it resolve against the school site.
        String sNotice = "<!DOCTYPE html><html lang=\"en\">" +
                         "<head>" +
                         "  <title>Notice</title>" +
                         "  <meta charset=\"UTF-8\" />" +
                         "  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=3, user-scalable=yes\" />" +
                         "  <base href=https://www.school.example/ />" +
                         "  <link type=\"text/css\" rel=\"stylesheet\" href=\"" + sUrl + "css/default.css\" />" +
                         "</head>" +
                         "<body>" +
                         "  <div>" + objNotice.sNotice + "</div>" +
                         "</body>" +
                         "</html>";
        // With the "base64" encoding the WebView decodes the data as-is, so characters such as '#'
        // or '%' in the notice markup are not treated as URL syntax; the UTF-8 bytes keep
        // non-ASCII text intact, and NO_PADDING omits trailing '=' characters.
        wvNotice.loadData(Base64.encodeToString(sNotice.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html", "base64");
        
        // ****************************************************************************************
        // prepare a progressbox which will be shown until the notice is not loaded fully
        // ****************************************************************************************
        progressBox = ProgressBox.setup(this);
        // The box stays visible until onPageFinished or onReceivedError dismisses it.
        progressBox.show();
    
        // The client handles page finish, load errors and every navigation the notice page tries
        // to make.
        wvNotice.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Switching to WRAP_CONTENT after rendering lets the WebView take the height of
                // its content inside the scrolling layout; the nested checks skip dismiss when the
                // box is already gone.
                super.onPageFinished(view, url);
                // Hide the progress box because the page is fully loaded
                view.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                if (progressBox != null)
                    if (progressBox.isShowing())
                        progressBox.dismiss();
            }
        
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Does nothing beyond the default behaviour.
                super.onPageStarted(view, url, favicon);
            }
        
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On any load error the box is dismissed, a toast is shown and the activity
                // finishes, returning the user to the previous screen.
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Handle loading error
                // Hide the progress box
                if (progressBox != null)
                    if (progressBox.isShowing())
                        progressBox.dismiss();
                
                // Display an error message
                Toast.makeText(getBaseContext(), "An ERROR occurred while loading the Notice.\n\nPlease re-try.", Toast.LENGTH_LONG).show();
                finish();
            }
        
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // open the URL in an external app instead of the WebView
                try {
                    // Any link tapped inside the notice is handed to an ACTION_VIEW intent instead
                    // of loading in this WebView; if no app can open it, the exception is
                    // swallowed and nothing happens.
                    Intent objIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(objIntent);
                }
                catch (Exception ex)
                {}
                // Returning true keeps the WebView on the notice, whether or not the external app
                // started.
                return true;
            }
        });
        
        // ****************************************************************************************
        // create and set click listeners for attachments (pictures, videos or other files)
        // ****************************************************************************************
        try
        {
            // ****************************************************************************************
            // get the attachments in JSON format
            // ****************************************************************************************
            JSONArray jaAttachments = new JSONArray(objNotice.sAttachments);
            
            // ****************************************************************************************
            // get the layout in which pictures, videos will be added as layouts
            // ****************************************************************************************
            LinearLayout llAttachments = findViewById(R.id.llAttachments);
            // One inflater serves both loops below.
            LayoutInflater objInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            // ****************************************************************************************
            // first display and add pictures
            // ****************************************************************************************
            for (int i = 0; i < jaAttachments.length(); i++)
            {
                // Type "P" (case ignored) marks a picture; all other types are handled by the
                // second loop.
                if (jaAttachments.getJSONObject(i).getString("Type").equalsIgnoreCase("P") == true)
                {
                    // Inflated without a parent, so layout_ attributes on the root of the row
                    // layout are not applied before addView.
                    LinearLayout llPicture = (LinearLayout) objInflater.inflate(R.layout.global_picture_single, null);
                    llAttachments.addView(llPicture);
                    
                    // The signature keys Glide's cache on the URL, and thumbnail(0.2f) shows a 20
                    // percent size version while the full image loads.
                    GlideApp.with(this).load(jaAttachments.getJSONObject(i).getString("URL"))
                            .signature(new ObjectKey(jaAttachments.getJSONObject(i).getString("URL")))
                            .thumbnail(0.2f)
                            .placeholder(R.mipmap.placeholder)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into((ImageView) llPicture.findViewById(R.id.ivPicture));
                    
                    // The content description carries the URL, which pictureClickListener reads to
                    // tell Picture what to show.
                    llPicture.findViewById(R.id.ivPicture).setContentDescription(jaAttachments.getJSONObject(i).getString("URL"));
                    llPicture.findViewById(R.id.ivPicture).setOnClickListener(pictureClickListener);
                }
            }
            // ****************************************************************************************
            // next display and add videos and other files
            // ****************************************************************************************
            for (int i = 0; i < jaAttachments.length(); i++)
            {   // ****************************************************************************************
                // pictures have already been added
                // ****************************************************************************************
                if (jaAttachments.getJSONObject(i).getString("Type").equalsIgnoreCase("P") == true)
                    continue;
                
                // Lowercased only for the icon checks, so ".PDF" or "YouTube.com" still match; the
                // tag set below keeps the JSON object with the original-case URL.
                String sURL = jaAttachments.getJSONObject(i).getString("URL").toLowerCase();
                LinearLayout llFile = (LinearLayout) objInflater.inflate(R.layout.global_file_attachment, null);
                llAttachments.addView(llFile);
                
                // ****************************************************************************************
                // next specify icon and setup on-click listener based on the file extension
                // ****************************************************************************************
                if (jaAttachments.getJSONObject(i).getString("Type").equalsIgnoreCase("V") == true)
                {   // ****************************************************************************************
                    // if youtube or a video , hardcode video icon
                    // ****************************************************************************************
                    ((ImageView) llFile.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.video);
                    if (sURL.contains("youtube.com") == true || sURL.contains("youtu.be") == true || sURL.contains(".youtube.") == true)
                        ((ImageView) llFile.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.youtube);
                }
                else
                {   // ****************************************************************************************
                    // specify icon
                    // ****************************************************************************************
                    if (sURL.endsWith(".pdf"))
                        ((ImageView) llFile.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.pdf);
                    
                    else if (sURL.endsWith(".zip") || sURL.endsWith(".rar"))
                        ((ImageView) llFile.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.zip);
                
                    else if (sURL.endsWith(".doc") || sURL.endsWith(".docx"))
                        ((ImageView) llFile.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.doc);
                
                    else if (sURL.endsWith(".xls") || sURL.endsWith(".xlsx"))
                        ((ImageView) llFile.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.xls);
                
                    else if (sURL.endsWith(".ppt") || sURL.endsWith(".pptx"))
                        ((ImageView) llFile.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.ppt);
                
                    else if (sURL.endsWith(".flv") ||
                            sURL.endsWith(".swf") ||
                            sURL.endsWith(".mpg") ||
                            sURL.endsWith(".mp4") ||
                            sURL.endsWith(".wmv") ||
                            sURL.endsWith(".3gp"))
                        ((ImageView) llFile.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.video);
                
                    else if (sURL.endsWith(".wav") ||
                            sURL.endsWith(".mp3"))
                        ((ImageView) llFile.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.audio);
                
                    else if (jaAttachments.getJSONObject(i).getString("Type").equalsIgnoreCase("L") == true)
                        ((ImageView) llFile.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.link);
                    
                }
                // The whole JSON object is stored as the tag so attachmentClickListener can read
                // its URL and Type; both the icon and the title open the attachment.
                llFile.findViewById(R.id.ivIcon).setTag(jaAttachments.getJSONObject(i));
                llFile.findViewById(R.id.ivIcon).setOnClickListener(attachmentClickListener);
                
                // ****************************************************************************************
                // set the title, tag and click listener
                // ****************************************************************************************
                ((TextView) llFile.findViewById(R.id.tvTitle)).setText(jaAttachments.getJSONObject(i).getString("Title"));
                llFile.findViewById(R.id.tvTitle).setTag(jaAttachments.getJSONObject(i));
                llFile.findViewById(R.id.tvTitle).setOnClickListener(attachmentClickListener);
            }
        }
        catch (Exception ex)
        {}
    }

    /**
     * Opens Picture with the URL held in the tapped image's content description.
     */
    public View.OnClickListener pictureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // ****************************************************************************************
            // display the picture on a full new activty screen
            // ****************************************************************************************
            Intent objIntent = new Intent(HomeNoticesDetail.this, Picture.class);
            objIntent.putExtra("Picture", view.getContentDescription().toString());
            startActivity(objIntent);
        }
    };
    
    /**
     * Dispatches on the tapped attachment's Type: "V" goes to Video, "L" to an external viewer,
     * and anything else is opened from or downloaded to the Downloads folder; any exception is
     * swallowed.
     */
    public View.OnClickListener attachmentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try
            {   // ****************************************************************************************
                // get the clicked attachment's details from tag
                // ****************************************************************************************
                JSONObject joFile = (JSONObject) view.getTag();
                String     sURL   = joFile.getString("URL");
                String  sType = joFile.getString("Type");
    
                // ****************************************************************************************
                // if a video , display in the VIDEO activity for video playback
                // ****************************************************************************************
                if (sType.equalsIgnoreCase("V") == true)
                {
                    Intent objIntent = new Intent(HomeNoticesDetail.this, Video.class);
                    objIntent.putExtra("Video", sURL);
                    startActivity(objIntent);
                }
                
                // ****************************************************************************************
                // if link, display in a new view
                // ****************************************************************************************
                else if (sType.equalsIgnoreCase("L") == true)
                {
                    try
                    {
                        Intent objIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sURL));
                        startActivity(objIntent);
                    }
                    catch (Exception ex)
                    { Toast.makeText(HomeNoticesDetail.this, "An ERROR occurred while opening the link, please try again", Toast.LENGTH_LONG).show(); }
                }
                
                // ****************************************************************************************
                // other files
                // ****************************************************************************************
                else
                {   // ****************************************************************************************
                    // determine path for either to open or download
                    // ****************************************************************************************
                    String sFileName = sURL.substring(sURL.lastIndexOf("/") + 1);
                    // Attachments live in Downloads/eSchool/notices; mkdirs creates any missing
                    // parent folders and its result is not checked.
                    File objDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "eSchool/notices");
                    if (objDir.exists() == false)
                        objDir.mkdirs();
                    File objFile = new File(objDir, sFileName);

                    // ****************************************************************************************
                    // file exits , show the open file dialog
                    // ****************************************************************************************
                    if (objFile.exists() == true)
                        Common.openApp(HomeNoticesDetail.this, objFile.getAbsolutePath());
                    else
                        // ****************************************************************************************
                        // file does not exist , start downloading
                        // ****************************************************************************************
                        Common.addToDownloads(getApplicationContext(), objDir, sURL);
                }
            }
            catch (Exception ex)
            {}
        }
    };
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The toolbar's up arrow behaves exactly like the back button.
                onBackPressed();
                return true;
    
            // ****************************************************************************************
            // call for super
            // ****************************************************************************************
            default:
                // Other menu items go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and unregistered on every pause, so download completions are
        // received only while this screen is in front.
        registerReceiver(brFileDownloaded, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
    
    @Override
    public void onPause() {
        super.onPause();
        try {
            // The catch covers the case where the receiver is not registered, where
            // unregisterReceiver throws.
            unregisterReceiver(brFileDownloaded);
        }
        catch (Exception ex)
        {}
    }
    
    public BroadcastReceiver brFileDownloaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The download id defaults to -1 when the broadcast lacks it; Common.downloadCompleted
            // receives it along with this activity and the application context.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Common.downloadCompleted(HomeNoticesDetail.this, getApplicationContext(), id, true);
        }
    };
}
