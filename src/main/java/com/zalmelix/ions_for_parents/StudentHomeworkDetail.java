/*
 * Shows one homework item passed in the launching Intent under "Homework". Subject, date and an
 * optional topic go into text views, the HTML details are wrapped in a generated page rendered by
 * a WebView, and the JSON attachment list becomes rows of views below. A progress box is shown
 * once the page load is queued, and the WebView client closes it when the page finishes or fails;
 * a failure also closes the screen. Pictures open the Picture screen using the URL held in their
 * content description. Every other attachment carries its JSON object as a view tag, which
 * onAttachmentClickListener reads to choose video, external link or local file handling.
 */
package com.zalmelix.ions_for_parents;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.zalmelix.ions_for_parents.classes.Homework;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentHomeworkDetail extends AppCompatActivity {
    /**
     * Read from the intent in onCreate; every later step reads its fields.
     */
    public Homework objHomework;
    public WebView wvHomework;
    private ProgressBox progressBox;

    /**
     * The toolbar's up arrow (android.R.id.home) acts like the back key and leaves this screen;
     * other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true without adding items, so no menu entries appear next to the up arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.student_homework_detail);

        //Firebase Crashlytics
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // Crash reports from this screen are tagged with the signed-in account's ID, username and
        // type, read from App's static fields.
        crashlytics.setCrashlyticsCollectionEnabled(true);
        crashlytics.setUserId(App.sAccountId);
        crashlytics.setCustomKey("Username", App.sUsername);
        crashlytics.setCustomKey("Type", App.sType);

        //Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar installed on the line before; the up arrow it
        // enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Get Homework
        objHomework = (Homework) getIntent().getSerializableExtra("Homework");

        ((TextView)findViewById(R.id.tvSubject)).setText(objHomework.sSubject);
        ((TextView)findViewById(R.id.tvDate)).setText(objHomework.sDate);
        ((TextView)findViewById(R.id.tvTopic)).setText(objHomework.sTopic);
        // An empty topic hides the whole topic row instead of showing a blank label; only an empty
        // string matches, whatever the case setting.
        if (objHomework.sTopic.equalsIgnoreCase("")) {findViewById(R.id.llTopic).setVisibility(View.GONE);}

        //Set up WebView
        wvHomework = findViewById(R.id.wvHomework);
        // Clearing the cache here and LOAD_NO_CACHE below make the linked stylesheet load again on
        // each visit instead of being reused.
        wvHomework.clearCache(true);
        wvHomework.clearHistory();
        wvHomework.setVerticalScrollBarEnabled(false);
        wvHomework.setHorizontalScrollBarEnabled(false);

        // Initial scale 100 with a wide viewport and overview mode lays the page out at device
        // width, matching the width=device-width viewport tag in the generated HTML.
        wvHomework.setInitialScale(100);
        WebSettings wvSettings = wvHomework.getSettings();
        // JavaScript and DOM storage are switched on so script inside the homework details can
        // run.
        wvSettings.setJavaScriptEnabled(true);
        wvSettings.setAppCacheEnabled(false);
        wvSettings.setUseWideViewPort(true);
        wvSettings.setLoadWithOverviewMode(true);
        wvSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvSettings.setBuiltInZoomControls(false);
        wvSettings.setLoadsImagesAutomatically(true);
        wvSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        wvSettings.setDomStorageEnabled(true);

        // The details string is inserted as raw markup inside a div, so its HTML tags render as
        // formatting. The base tag makes relative links and image paths in the details resolve
        // against the school site. The stylesheet URL is the API base with its trailing "parents/"
        // segment removed, followed by css/default.css.
        String sHTML = "<!DOCTYPE html>" +
                "<html lang=\"en\">" +
                "<head>" +
                "  <title>Homework</title>" +
                "  <meta charset=\"UTF-8\" />" +
                "  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=3, user-scalable=yes\" />" +
                "  <base href=https://www.campus.example/ />" +
                "  <link type=\"text/css\" rel=\"stylesheet\" href=\"" + "https://app.campus.example/api/parents/".replace("parents/","") + "css/default.css\" />" +
                "</head>" +
                "<body>" +
                "  <div>" + objHomework.sDetails + "</div>" +
                "</body>" +
                "</html>";

        // Passing the page as base64 with encoding "base64" lets loadData take the UTF-8 bytes
        // unchanged, so characters such as '#' or '%' in the details are not read as URL escapes.
        wvHomework.loadData(Base64.encodeToString(sHTML.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html", "base64");

        //Progress Box
        progressBox = ProgressBox.setup(this);
        // The box stays up until onPageFinished or onReceivedError dismisses it.
        progressBox.show();

        //WebViewClient
        wvHomework.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Once the page finishes, the WebView is switched to wrap its content, so its
                // height follows the rendered details inside the parent LinearLayout, and the
                // progress box is closed.
                super.onPageFinished(view, url);

                //Wrap WebView to its content
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                //Dismiss progressBox after content loads
                if (progressBox != null && progressBox.isShowing()) {
                    progressBox.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error dismisses the progress box, shows a long toast and finishes the
                // activity, returning the user to the previous screen.
                super.onReceivedError(view, errorCode, description, failingUrl);

                //Dismiss progressBox on error
                if (progressBox != null && progressBox.isShowing()) {
                    progressBox.dismiss();
                }

                //Show error and close activity
                Toast.makeText(StudentHomeworkDetail.this.getBaseContext(), "An ERROR occurred while loading the Homework.\n\nPlease re-try.", Toast.LENGTH_LONG).show();

                finish();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true below keeps the WebView on the homework page for every link. The
                // link goes to whatever app handles ACTION_VIEW for it; if none can, the exception
                // is ignored and the tap does nothing.
                try {
                    //URL click
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    StudentHomeworkDetail.this.startActivity(i);
                } catch (Exception ex) {}

                return true;
            }
        });

        //Attachments
        try {
            // Any parse or missing-key error in this block jumps to the catch at its end, so
            // attachments added before the failure stay and the rest are skipped. A malformed
            // sAttachments string shows none.
            JSONArray jaAttachments = new JSONArray(objHomework.sAttachments);

            LinearLayout llAttachments = findViewById(R.id.llAttachments);

            LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            //Picture
            for (int i = 0; i < jaAttachments.length(); i++){
                // The first pass adds only type "P" (picture) entries, so all pictures are listed
                // before the other attachments, each group in array order.
                if (jaAttachments.getJSONObject(i).getString("Type").equalsIgnoreCase("P")) {
                    LinearLayout view = (LinearLayout)layoutInflater.inflate(R.layout.global_picture_single, null);

                    //Adding new view to linear layout
                    llAttachments.addView(view);

                    // The URL doubles as Glide's cache signature; a thumbnail at 20% size shows
                    // first while the full image loads, with a placeholder and a cross-fade in
                    // between.
                    GlideApp.with(this).load(jaAttachments.getJSONObject(i).getString("URL")).signature(new ObjectKey(jaAttachments.getJSONObject(i).getString("URL"))).thumbnail(0.2f).placeholder(R.mipmap.placeholder).transition(DrawableTransitionOptions.withCrossFade()).into(((ImageView)view.findViewById(R.id.ivPicture)));

                    // The picture URL is stored as the image's content description, and
                    // onPictureClickListener reads it back to pass to the Picture screen.
                    view.findViewById(R.id.ivPicture).setContentDescription(jaAttachments.getJSONObject(i).getString("URL"));
                    view.findViewById(R.id.ivPicture).setOnClickListener(onPictureClickListener);
                }
            }

            // The second pass handles every entry whose type is not "P".
            for (int i = 0; i < jaAttachments.length(); i++){
                if (!jaAttachments.getJSONObject(i).getString("Type").equalsIgnoreCase("P")) {
                    // Lower-cased only for the icon checks below; the original URL travels in the
                    // view tag.
                    String sURL = jaAttachments.getJSONObject(i).getString("URL").toLowerCase();

                    LinearLayout view = (LinearLayout)layoutInflater.inflate(R.layout.global_file_attachment, null);

                    //Adding new view to linear layout
                    llAttachments.addView(view);

                    //Attachment Type Icon
                    if (jaAttachments.getJSONObject(i).getString("Type").equalsIgnoreCase("V")) {
                        ((ImageView)view.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.video);

                        // For type "V", the video icon is replaced by the YouTube one when the URL
                        // names a YouTube host. Other types are matched by extension first, and
                        // only a URL with none of the listed extensions and type "L" gets the link
                        // icon, so an "L" entry ending in ".pdf" shows the PDF icon. For example,
                        // "Notes.PDF" lower-cases to "notes.pdf" and gets the PDF icon; anything
                        // unmatched gets no icon set here.
                        if (sURL.contains("youtube.com") || sURL.contains("youtu.be") || sURL.contains(".youtube.")) {
                            ((ImageView)view.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.youtube);
                        }
                    } else if (sURL.endsWith(".pdf")) {
                        ((ImageView)view.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.pdf);
                    } else if (sURL.endsWith(".zip") || sURL.endsWith(".rar")) {
                        ((ImageView)view.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.zip);
                    } else if (sURL.endsWith(".doc") || sURL.endsWith(".docx")) {
                        ((ImageView)view.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.doc);
                    } else if (sURL.endsWith(".xls") || sURL.endsWith(".xlsx")) {
                        ((ImageView)view.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.xls);
                    } else if (sURL.endsWith(".ppt") || sURL.endsWith(".pptx")) {
                        ((ImageView)view.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.ppt);
                    } else if (sURL.endsWith(".flv") || sURL.endsWith(".swf") || sURL.endsWith(".mpg") || sURL.endsWith(".mp4") || sURL.endsWith(".wmv") || sURL.endsWith(".3gp")) {
                        ((ImageView)view.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.video);
                    } else if (sURL.endsWith(".wav") || sURL.endsWith(".mp3")) {
                        ((ImageView)view.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.audio);
                    } else if (jaAttachments.getJSONObject(i).getString("Type").equalsIgnoreCase("L")) {
                        ((ImageView)view.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.link);
                    }

                    // The icon and the title both carry the whole JSON entry as their tag and
                    // share one listener, so tapping either opens the attachment.
                    view.findViewById(R.id.ivIcon).setTag(jaAttachments.getJSONObject(i));
                    view.findViewById(R.id.ivIcon).setOnClickListener(onAttachmentClickListener);

                    //File Title
                    ((TextView)view.findViewById(R.id.tvTitle)).setText(jaAttachments.getJSONObject(i).getString("Title"));

                    // A missing "Title" key throws before this tag is set and ends the attachment
                    // block.
                    view.findViewById(R.id.tvTitle).setTag(jaAttachments.getJSONObject(i));
                    view.findViewById(R.id.tvTitle).setOnClickListener(onAttachmentClickListener);
                }
            }
        } catch (Exception ex) {}
    }

    /**
     * Launches the Picture screen with the URL from the tapped image's content description, under
     * the "Picture" extra.
     */
    public View.OnClickListener onPictureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(StudentHomeworkDetail.this, Picture.class);
            intent.putExtra("Picture", v.getContentDescription().toString());
            StudentHomeworkDetail.this.startActivity(intent);
        }
    };

    /**
     * Reads the JSON entry tagged on the tapped icon or title. Type "V" opens the in-app Video
     * screen, "L" goes to an external viewer, and any other type is treated as a downloadable
     * file. An exception outside the link branch, including a missing key, leaves the tap without
     * effect.
     */
    public View.OnClickListener onAttachmentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                JSONObject joAttachment = (JSONObject)v.getTag();

                final String sURL = joAttachment.getString("URL");

                final String sType = joAttachment.getString("Type");

                if (sType.equalsIgnoreCase("V")) { //Video, Open in-app
                    Intent intent = new Intent(StudentHomeworkDetail.this, Video.class);
                    intent.putExtra("Video", sURL);
                    StudentHomeworkDetail.this.startActivity(intent);
                } else {
                    if (sType.equalsIgnoreCase("L")) { //URL
                        try { //Open with a viewing app
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sURL));
                            StudentHomeworkDetail.this.startActivity(intent);
                        } catch (Exception ex) {
                            // Only the link branch tells the user about a failure; other failures
                            // end in the outer catch.
                            Toast.makeText(StudentHomeworkDetail.this, "An ERROR occurred while opening the link, please try again", Toast.LENGTH_LONG).show();
                        }
                    } else { //Other File Types
                        // The file name is the text after the last '/', so ".../files/week3.pdf"
                        // gives "week3.pdf". A URL with no '/' is used whole, because lastIndexOf
                        // returns -1 and substring then starts at 0.
                        final String sFileName = sURL.substring(sURL.lastIndexOf("/") + 1);

                        // Files are kept in an eSchool/homework folder under the public Downloads
                        // directory, created with any missing parents on first use.
                        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "eSchool/homework");

                        if (!file.exists()) { file.mkdirs(); }

                        final File outputFile = new File(file, sFileName);

                        // A file already present under that name is opened through Common.openApp;
                        // otherwise the folder and original URL go to Common.addToDownloads. The
                        // check is by name only, so two attachments with the same file name map to
                        // one local file.
                        if (outputFile.exists()) {
                            Common.openApp(StudentHomeworkDetail.this, outputFile.getAbsolutePath());
                        } else {
                            Common.addToDownloads(getApplicationContext(), file, sURL);
                        }
                    }
                }
            } catch (Exception ex) {}
        }
    };
}
