/*
 * Shows one post: its title, date, category, HTML details, up to three fixed pictures, any further
 * pictures from a JSON array, and finally a video row when the URL looks like an MP4 or YouTube
 * link. The Post comes from the intent on first launch and from the saved bundle when the activity
 * is re-created, and onSaveInstanceState always stores it. Video position and full-screen state
 * are saved only while objYtPlayer is set, and onBackPressed uses the flag to leave full screen
 * before leaving the screen. Pictures open in Picture, and the video row opens Video.
 */
package com.zalmelix.ions_for_parents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.youtube.player.YouTubePlayer;
import com.zalmelix.ions_for_parents.classes.Post;

public class HomePostsDetail extends AppCompatActivity
{   // *********************************************************************************************
    // layouts and variables used
    // *********************************************************************************************
    public Post          objPost;
    
    /**
     * Stays null unless assigned elsewhere; onSaveInstanceState and onRestoreInstanceState skip
     * video state while it is null.
     */
    public YouTubePlayer objYtPlayer = null;
    /**
     * When true, back leaves full screen instead of closing the screen, which requires objYtPlayer
     * to be set.
     */
    public boolean       bFullScreen = false;
    /**
     * Restored from the bundle on re-creation; 0 when no position was saved.
     */
    public int           iVideoPosition = 0;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // *********************************************************************************************
        // set the content of screen from its layout xml file
        // *********************************************************************************************
        setContentView(R.layout.home_posts_detail);
        
        // *********************************************************************************************
        // get the top panel/header
        // *********************************************************************************************
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // *********************************************************************************************
        // get the data (from bundle) when screen has been re-created
        // *********************************************************************************************
        if (savedInstanceState != null)
        {
            iVideoPosition = savedInstanceState.getInt("VideoPosition", 0);
            bFullScreen = savedInstanceState.getBoolean("FullScreen", false);
            objPost   = (Post) savedInstanceState.getSerializable("Post");
        }
        // *********************************************************************************************
        // first time screen launching , get the data from activity/intent
        // *********************************************************************************************
        else
            // *********************************************************************************************
            // get the post object passed in the intent
            // *********************************************************************************************
            objPost = (Post) getIntent().getSerializableExtra("Post");
        
        // *********************************************************************************************
        // get the labels and pagelayout controls
        // *********************************************************************************************
        TextView       tvTitle     = findViewById(R.id.tvTitle);
        TextView       tvDateTime  = findViewById(R.id.tvDateTime);
        TextView       tvCategory  = findViewById(R.id.tvCategory);
        TextView       tvDetails   = findViewById(R.id.tvDetails);
        LinearLayout   llPictures  = findViewById(R.id.llPictures);
        LayoutInflater objInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // *********************************************************************************************
        // set the details of the select post
        // *********************************************************************************************
        tvTitle.setText(objPost.sTitle);
        tvDateTime.setText(objPost.sDateTime);
        tvCategory.setText(objPost.sCategory);
        // Html.fromHtml turns the post's HTML tags into styled text for the TextView.
        tvDetails.setText(Html.fromHtml(objPost.sDetails));
        
        // *********************************************************************************************
        // setup the  first picture
        // *********************************************************************************************
        if (objPost.sPicture1.equalsIgnoreCase("") == false)
        {
            // Rows are appended in order: picture 1 to 3, then the array pictures, then the video
            // row last.
            LinearLayout llPicture = (LinearLayout) objInflater.inflate(R.layout.home_post_details_picture, null);
            llPictures.addView(llPicture);
            ImageView ivPicture = llPicture.findViewById(R.id.ivPicture);
            // The URL is kept in the content description so pictureClickListener can hand it to
            // Picture.
            ivPicture.setContentDescription(objPost.sPicture1);
            // The signature keys Glide's cache on the URL, and thumbnail(0.4f) shows a 40 percent
            // size version first.
            GlideApp.with(this).load(objPost.sPicture1)
                    .signature(new ObjectKey(objPost.sPicture1))
                    .thumbnail(0.4f)
                    .placeholder(R.mipmap.placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(ivPicture);
            ivPicture.setOnClickListener(pictureClickListener);
        }
        
        // *********************************************************************************************
        // set the second picture
        // *********************************************************************************************
        if (objPost.sPicture2.equalsIgnoreCase("") == false)
        {
            LinearLayout llPicture = (LinearLayout) objInflater.inflate(R.layout.home_post_details_picture, null);
            llPictures.addView(llPicture);
            ImageView ivPicture = llPicture.findViewById(R.id.ivPicture);
            ivPicture.setContentDescription(objPost.sPicture2);
            GlideApp.with(this).load(objPost.sPicture2)
                    .signature(new ObjectKey(objPost.sPicture2))
                    .thumbnail(0.4f)
                    .placeholder(R.mipmap.placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(ivPicture);
            ivPicture.setOnClickListener(pictureClickListener);
        }
        
        // *********************************************************************************************
        // set the third picture
        // *********************************************************************************************
        if (objPost.sPicture3.equalsIgnoreCase("") == false)
        {
            LinearLayout llPicture = (LinearLayout) objInflater.inflate(R.layout.home_post_details_picture, null);
            llPictures.addView(llPicture);
            ImageView ivPicture = llPicture.findViewById(R.id.ivPicture);
            ivPicture.setContentDescription(objPost.sPicture3);
            GlideApp.with(this).load(objPost.sPicture3)
                    .signature(new ObjectKey(objPost.sPicture3))
                    .thumbnail(0.4f)
                    .placeholder(R.mipmap.placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(ivPicture);
            ivPicture.setOnClickListener(pictureClickListener);
        }
        
        // *********************************************************************************************
        // set other pictures, if available
        // *********************************************************************************************
        try
        {   for (int i = 0; i < objPost.jaPictures.length(); i++)
            {   LinearLayout llPicture = (LinearLayout) objInflater.inflate(R.layout.home_post_details_picture, null);
                llPictures.addView(llPicture);
                ImageView ivPicture = llPicture.findViewById(R.id.ivPicture);
                ivPicture.setContentDescription(objPost.jaPictures.getString(i));
                GlideApp.with(this).load(objPost.jaPictures.getString(i))
                        .signature(new ObjectKey(objPost.jaPictures.getString(i)))
                        .thumbnail(0.4f)
                        .placeholder(R.mipmap.placeholder)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(ivPicture);
                ivPicture.setOnClickListener(pictureClickListener);
            }
        }
        catch (Exception ex)
        {}

        // *********************************************************************************************
        // check whether the video is an mp4 file or a youtube link
        // *********************************************************************************************
        if (objPost.sVideoUrl.contains(".mp4") == true)
        {   addVideo(llPictures, objInflater, R.mipmap.video);
        }
        else if (objPost.sVideoUrl.contains("youtube") == true)
        {   addVideo(llPictures, objInflater, R.mipmap.youtube);
        }
    }
    
    /**
     * Adds the post's video as an attachment row under the pictures. A tap opens Video, which plays
     * an MP4 itself and hands a YouTube URL to another app.
     */
    public void addVideo(LinearLayout llPictures, LayoutInflater objInflater, int iIcon)
    {   LinearLayout llVideo = (LinearLayout) objInflater.inflate(R.layout.global_file_attachment, null);
        // The row title shows the raw video URL, and the click listener is set on the whole row.
        llPictures.addView(llVideo);
        ((ImageView) llVideo.findViewById(R.id.ivIcon)).setImageResource(iIcon);
        ((TextView) llVideo.findViewById(R.id.tvTitle)).setText(objPost.sVideoUrl);
        llVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent objIntent = new Intent(HomePostsDetail.this, Video.class);
                objIntent.putExtra("Video", objPost.sVideoUrl);
                startActivity(objIntent);
            }
        });
    }
    
    /**
     * Starts Picture with the URL taken from the tapped image's content description.
     */
    public View.OnClickListener pictureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // ****************************************************************************************
            // display the picture on a full new activty screen
            // ****************************************************************************************
            Intent objIntent = new Intent(getBaseContext(), Picture.class);
            objIntent.putExtra("Picture", view.getContentDescription().toString());
            startActivity(objIntent);
        }
    };
    
    /**
     * The Post is always saved so a re-created activity can rebuild its views without the intent;
     * video position and full-screen state are saved only while objYtPlayer is set.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {   super.onSaveInstanceState(outState);
        if (objYtPlayer != null)
        {   // ****************************************************************************************
            // save the current duration position and if fullscreen
            // ****************************************************************************************
            outState.putInt("VideoPosition", objYtPlayer.getCurrentTimeMillis());
            outState.putBoolean("FullScreen", bFullScreen);
        }
        // ****************************************************************************************
        // save the objPost which holds video url
        // ****************************************************************************************
        outState.putSerializable("Post", objPost);
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {   super.onRestoreInstanceState(savedInstanceState);
        if (objYtPlayer != null)
        {   // ****************************************************************************************
            // then get the duration position and if fullscreen
            // ****************************************************************************************
            iVideoPosition = savedInstanceState.getInt("VideoPosition", 0);
            bFullScreen = savedInstanceState.getBoolean("FullScreen", false);
            
        }
        // ****************************************************************************************
        // and also the objPost which holds video url
        // ****************************************************************************************
        objPost  = (Post) savedInstanceState.getSerializable("Post");
    }
    
    @Override
    public void onBackPressed()
    {
        // Back first leaves full screen and stays on the screen; a second back then closes it.
        if (bFullScreen == true)
        {   bFullScreen = false;
            objYtPlayer.setFullscreen(bFullScreen);
        }
        else
            super.onBackPressed();
    }
    
    /**
     * Returning true without adding items leaves the toolbar with only the up arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {   return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The up arrow calls the superclass back handling directly, so it closes the
                // screen even in full screen, unlike the back button.
                super.onBackPressed();
                return true;
            
            // ****************************************************************************************
            // call for super
            // ****************************************************************************************
            default:
                // Other menu items go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
