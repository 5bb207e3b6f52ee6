/*
 * Shows the account's notices in a scrolling list, each with its HTML body, a grid of picture
 * attachments and rows for other attachments that open a video, a link or a downloaded file.
 * Loading runs through two AsyncTasks: CachedNoticesTask reads notices.json and merges it into the
 * list, and RemoteNoticesTask posts to the server, rewrites that file and then starts a cache
 * read. A load starts from onCreateView or, when deferred, from setUserVisibleHint, and a file
 * older than two minutes is shown first and then refreshed. The adapter and both tasks share the
 * fragment's notice list, snackbar and swipe-refresh flag, touching them only in main-thread
 * callbacks, while the file read and the server call run in the background.
 */
package com.zalmelix.ions_for_parents;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.snackbar.Snackbar;
import com.zalmelix.ions_for_parents.classes.Notice;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeNotices extends Fragment {
    public View vRoot;
    public RecyclerView rvNotices;
    /**
     * The very list the adapter holds as items, so the tasks can sort it in place and then notify
     * the adapter.
     */
    public ArrayList<Notice> alNotices;
    public NoticesAdapter objAdapter;
    /**
     * One snackbar reused by every task for progress and error messages; each task resets its
     * text, colour and duration in its constructor.
     */
    public Snackbar objSnackbar;
    public Context cActivity;
    /**
     * Set while a pull-to-refresh is running so the tasks skip the snackbar and the progress box,
     * since the refresh spinner is already showing.
     */
    public boolean bSwipeRefresh = false;
    public SwipeRefreshLayout srLayout;
    public LinearLayoutManager llManager;
    /**
     * True once a load has been started for the current visible stretch; setUserVisibleHint starts
     * a load only while this is false.
     */
    public boolean loadAllowed = false;

    /**
     * When neither App.sBlog nor App.sEvents is "Y", onCreateView does the first load itself, so
     * the flag starts true and the visibility hint does not load a second time.
     */
    public HomeNotices() {
        if (!App.sBlog.equalsIgnoreCase("Y") && !App.sEvents.equalsIgnoreCase("Y")) {
            loadAllowed = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        vRoot = inflater.inflate(R.layout.home_notices, container, false);
        // Anchored to the container and indefinite, so it stays up until a task dismisses it or
        // onPause does.
        objSnackbar = Snackbar.make(container, "Refreshing ...", Snackbar.LENGTH_INDEFINITE);
        cActivity = this.getContext();
        srLayout = vRoot.findViewById(R.id.srlNotices);
        srLayout.setColorSchemeColors(Color.parseColor("#bb0000"), Color.parseColor("#ff9900"), Color.parseColor("#00bb00"), Color.parseColor("#0000bb"));
        srLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                bSwipeRefresh = true;
                // The flag is set first, so onPreExecute shows neither the snackbar nor the
                // progress box; a cache read or a failed fetch clears it later.
                new RemoteNoticesTask(true).execute();
            }
        });

        rvNotices = vRoot.findViewById(R.id.rvNotices);
        alNotices = new ArrayList();
        // The adapter gets the same list object, not a copy, which is why changes made through
        // alNotices appear in the adapter.
        objAdapter = new NoticesAdapter(cActivity, alNotices);
        rvNotices.setHasFixedSize(false);
        rvNotices.setAdapter(objAdapter);
        llManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        llManager.scrollToPosition(0);
        rvNotices.setLayoutManager(llManager);
        // This is the same condition the constructor checks, so the load happens here exactly when
        // loadAllowed started out true.
        if(!App.sBlog.equalsIgnoreCase("Y") && !App.sEvents.equalsIgnoreCase("Y")) {
            long iLastModified = Common.getModifiedTime(cActivity, "notices.json");
            // A positive modified time means a cached notices.json exists, so the list is drawn
            // from it at once rather than waiting on the network.
            if (iLastModified > 0) {
                long iCurrent = System.currentTimeMillis();
                boolean bRefresh = false;
                // The cache counts as stale after 2 * 60 * 1000 = 120000 ms; for example, a file
                // written three minutes ago is shown and then refreshed from the server.
                if (iCurrent > (iLastModified + 2 * 60 * 1000)) {
                    bRefresh = true;
                }
                new CachedNoticesTask(bRefresh).execute();
            } else {
                // With no cache there is nothing to show yet, so the fetch uses the blocking
                // progress box rather than the snackbar.
                new RemoteNoticesTask(false).execute();
            }
        }

        return vRoot;
    }

    /**
     * Binds notices to rows, lays out picture and file attachments, and routes taps on a row to
     * the detail, picture, video, link or download handlers.
     */
    public class NoticesAdapter extends RecyclerView.Adapter<NoticesAdapter.ViewHolder> {
        public Context context;
        public List<Notice> items;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tvTitle;
            public TextView tvDate;
            public TextView tvNotice;
            public LinearLayout llAttachments;
            public ViewHolder(View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tvTitle);
                tvDate = itemView.findViewById(R.id.tvDate);
                tvNotice = itemView.findViewById(R.id.tvNotice);
                llAttachments = itemView.findViewById(R.id.llAttachments);
            }
        }

        public NoticesAdapter(Context context, List<Notice> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            View view = inflater.inflate(R.layout.home_notices_item, parent, false);
            // The empty-state row is a lone notice whose id is 0; it gets a layout of its own in
            // place of the normal notice layout.
            if(alNotices.size() == 1 && alNotices.get(0).iNotice == 0) {
                view = inflater.inflate(R.layout.home_notices_empty, parent, false);
            }

            return new ViewHolder(view);
        }

        /**
         * New notices go in at the top; CachedNoticesTask re-sorts the whole list afterwards, so
         * this order is only temporary.
         */
        public void add(Notice value) {
            items.add(0, value);
            notifyItemInserted(0);
        }

        /**
         * Matches on the notice id rather than on object identity, so a freshly parsed copy of a
         * listed notice counts as existing.
         */
        public boolean exists(Notice objNotice)
        {
            boolean bExists = false;
            for(int iCounter=0; iCounter<items.size(); iCounter++)
            {
                if(items.get(iCounter).iNotice == objNotice.iNotice)
                {
                    bExists = true;
                    break;
                }
            }

            return bExists;
        }

        public void add(int position, Notice value) {
            items.add(position, value);
            notifyItemInserted(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Each position gets its own view type, so holders are never reused across positions,
            // and every row's attachment views are built for that row alone. The empty-state row
            // has a type of its own, so its layout is never reused for a notice.
            return items.get(position).iNotice == 0 ? -1 : position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void remove(int position) {
            items.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * The notice must be in the list: otherwise indexOf returns -1 and remove(-1) throws.
         */
        public void remove(Notice objNotice) {
            int iPosition = items.indexOf(objNotice);
            items.remove(iPosition);
            notifyItemRemoved(iPosition);
        }

        /**
         * Copies the new title, date, body and attachments onto the listed notice with the same
         * id, keeping that object in place. If no id matches, nothing is copied but position 0 is
         * still notified.
         */
        public void update(Notice objNotice)
        {
            int iCounter = 0;
            int iPosition = 0;
            while (iCounter < items.size()) {
                if(items.get(iCounter).iNotice == objNotice.iNotice)
                {
                    items.get(iCounter).sTitle = objNotice.sTitle;
                    items.get(iCounter).sDate = objNotice.sDate;
                    items.get(iCounter).sNotice = objNotice.sNotice;
                    items.get(iCounter).sAttachments = objNotice.sAttachments;
                    iPosition = iCounter;
                    break;
                }
                iCounter++;
            }

            notifyItemChanged(iPosition);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            Notice objNotice = items.get(position);
            // The empty-state row has no text views to fill, so it is left unbound.
            if(objNotice.iNotice != 0) {
                if (objNotice != null && holder != null) {
                    holder.tvTitle.setText(objNotice.sTitle);
                    // The body is stored as HTML and shown with its markup rendered.
                    holder.tvNotice.setText(Html.fromHtml(objNotice.sNotice));
                    holder.tvDate.setText(objNotice.sDate);
                    // The tag carries the notice so noticeClickListener can pass it to the detail
                    // screen.
                    holder.tvNotice.setTag(objNotice);
                    holder.tvNotice.setOnClickListener(noticeClickListener);

                    try {
                        LinearLayout llAttachments = holder.llAttachments;
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Cleared first so that binding the same holder again does not add a
                        // second copy of the attachments.
                        llAttachments.removeAllViews();

                        // sAttachments holds a JSON array string; bad JSON or a missing key throws
                        // into the empty catch below, leaving only the attachment views added
                        // before the error.
                        JSONArray jaAttachments = new JSONArray(objNotice.sAttachments);
                        // Pictures are collected first so they can be grouped into rows of one,
                        // two or three before the non-picture attachments are listed.
                        ArrayList<String> alPictures = new ArrayList();

                        for (int iCounter = 0; iCounter < jaAttachments.length(); iCounter++) {
                            if (jaAttachments.getJSONObject(iCounter).getString("Type").equalsIgnoreCase("P")) {
                                alPictures.add(jaAttachments.getJSONObject(iCounter).getString("URL"));
                            }
                        }

                        for (int iCounter = 0; iCounter < alPictures.size(); iCounter++) {
                            LinearLayout llAttachment = (LinearLayout) inflater.inflate(R.layout.global_picture_single, null);
                            ImageView ivPicture1 = null;
                            ImageView ivPicture2 = null;
                            ImageView ivPicture3 = null;
                            int iTotal = 1;

                            // Within each block of six pictures, index 0 is a single, indices 1–2
                            // a pair and 3–5 a triple, falling back to singles when too few
                            // remain. Six pictures give single, pair, triple; five give single,
                            // pair, single, single. Exactly two or three pictures fill one row.
                            if (iCounter % 6 == 1 && (iCounter + 1) < alPictures.size() || iCounter == 0 && alPictures.size() == 2) {
                                llAttachment = (LinearLayout) inflater.inflate(R.layout.global_picture_double, null);
                                iTotal = 2;
                            } else if (iCounter % 6 == 3 && (iCounter + 2) < alPictures.size() || iCounter == 0 && alPictures.size() == 3) {
                                llAttachment = (LinearLayout) inflater.inflate(R.layout.global_picture_triple, null);
                                iTotal = 3;
                            }

                            // The row is added before its image views are looked up; iTotal
                            // decides which layout ids to read.
                            llAttachments.addView(llAttachment);
                            if (iTotal == 2) {
                                ivPicture1 = llAttachment.findViewById(R.id.ivPicture1);
                                ivPicture2 = llAttachment.findViewById(R.id.ivPicture2);
                            } else if (iTotal == 3) {
                                ivPicture1 = llAttachment.findViewById(R.id.ivPicture1);
                                ivPicture2 = llAttachment.findViewById(R.id.ivPicture2);
                                ivPicture3 = llAttachment.findViewById(R.id.ivPicture3);
                            } else {
                                ivPicture1 = llAttachment.findViewById(R.id.ivPicture);
                            }

                            // The URL string is the cache signature, and a 20%-size thumbnail
                            // shows while the full image loads over the placeholder.
                            GlideApp
                                    .with(cActivity)
                                    .load(alPictures.get(iCounter))
                                    .signature(new ObjectKey(alPictures.get(iCounter)))
                                    .thumbnail(0.20f)
                                    .placeholder(R.mipmap.placeholder)
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .into(ivPicture1);
                            // The content description carries the URL, which pictureClickListener
                            // reads to open the full picture.
                            ivPicture1.setContentDescription(alPictures.get(iCounter));
                            ivPicture1.setOnClickListener(pictureClickListener);

                            if (iTotal >= 2) {
                                // Steps to the next picture inside the same loop pass; the loop's
                                // own increment then moves past every picture this row used.
                                iCounter++;
                                GlideApp
                                        .with(cActivity)
                                        .load(alPictures.get(iCounter))
                                        .signature(new ObjectKey(alPictures.get(iCounter)))
                                        .thumbnail(0.20f)
                                        .placeholder(R.mipmap.placeholder)
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .into(ivPicture2);
                                ivPicture2.setContentDescription(alPictures.get(iCounter));
                                ivPicture2.setOnClickListener(pictureClickListener);

                            }

                            if (iTotal == 3) {
                                iCounter++;
                                GlideApp
                                        .with(cActivity)
                                        .load(alPictures.get(iCounter))
                                        .signature(new ObjectKey(alPictures.get(iCounter)))
                                        .thumbnail(0.20f)
                                        .placeholder(R.mipmap.placeholder)
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .into(ivPicture3);
                                ivPicture3.setContentDescription(alPictures.get(iCounter));
                                ivPicture3.setOnClickListener(pictureClickListener);
                            }
                        }

                        // A second pass over the same array lists every attachment that is not a
                        // picture, each in its own row with an icon and a title.
                        for (int iCounter = 0; iCounter < jaAttachments.length(); iCounter++) {
                            if (!jaAttachments.getJSONObject(iCounter).getString("Type").equalsIgnoreCase("P")) {
                                // Lower-cased only for the extension and host checks; taps use the
                                // original URL kept in the JSON object.
                                String sFile = jaAttachments.getJSONObject(iCounter).getString("URL").toLowerCase();
                                LinearLayout llAttachment = (LinearLayout) inflater.inflate(R.layout.global_file_attachment, null);
                                llAttachments.addView(llAttachment);
                                // Type "V" is checked before any extension, and a YouTube host
                                // swaps the video icon for the YouTube one.
                                if (jaAttachments.getJSONObject(iCounter).getString("Type").equalsIgnoreCase("V")) {
                                    ((ImageView) llAttachment.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.video);
                                    if (sFile.contains("youtube.com") || sFile.contains("youtu.be") || sFile.contains(".youtube.")) {
                                        ((ImageView) llAttachment.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.youtube);
                                    }
                                } else if (sFile.endsWith(".pdf")) {
                                    ((ImageView) llAttachment.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.pdf);
                                } else if (sFile.endsWith(".zip") || sFile.endsWith(".rar")) {
                                    ((ImageView) llAttachment.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.zip);
                                } else if (sFile.endsWith(".doc") || sFile.endsWith(".docx")) {
                                    ((ImageView) llAttachment.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.doc);
                                } else if (sFile.endsWith(".xls") || sFile.endsWith(".xlsx")) {
                                    ((ImageView) llAttachment.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.xls);
                                } else if (sFile.endsWith(".ppt") || sFile.endsWith(".pptx")) {
                                    ((ImageView) llAttachment.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.ppt);
                                } else if (sFile.endsWith(".flv") || sFile.endsWith(".swf") || sFile.endsWith(".mpg") || sFile.endsWith(".mp4") || sFile.endsWith(".wmv") || sFile.endsWith(".3gp")) {
                                    ((ImageView) llAttachment.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.video);
                                } else if (sFile.endsWith(".wav") || sFile.endsWith(".mp3")) {
                                    ((ImageView) llAttachment.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.audio);
                                } else if (jaAttachments.getJSONObject(iCounter).getString("Type").equalsIgnoreCase("L")) {
                                    ((ImageView) llAttachment.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.link);
                                }

                                // Both icon and title carry the attachment's JSON object so either
                                // tap reaches attachmentClickListener with its URL and type.
                                llAttachment.findViewById(R.id.ivIcon).setTag(jaAttachments.getJSONObject(iCounter));
                                llAttachment.findViewById(R.id.ivIcon).setOnClickListener(attachmentClickListener);
                                ((TextView) llAttachment.findViewById(R.id.tvTitle)).setText(jaAttachments.getJSONObject(iCounter).getString("Title"));
                                llAttachment.findViewById(R.id.tvTitle).setTag(jaAttachments.getJSONObject(iCounter));
                                llAttachment.findViewById(R.id.tvTitle).setOnClickListener(attachmentClickListener);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }

        /**
         * Opens the detail screen, passing the notice that onBindViewHolder put in the tag.
         */
        public View.OnClickListener noticeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Notice objNotice = (Notice) v.getTag();
                Intent intent = new Intent(getActivity(), HomeNoticesDetail.class);
                intent.putExtra("Notice", objNotice);
                startActivity(intent);
            }
        };

        public View.OnClickListener pictureClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Picture.class);
                intent.putExtra("Picture", v.getContentDescription().toString());
                startActivity(intent);
            }
        };

        /**
         * Videos open in the app's video screen and links in whatever app handles ACTION_VIEW; any
         * other file is opened if already downloaded, else it is queued for download. JSON errors
         * are swallowed and the tap does nothing.
         */
        public View.OnClickListener attachmentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jObject = (JSONObject) v.getTag();
                    String sFile = jObject.getString("URL");
                    String sType = jObject.getString("Type");
                    if (sType.equalsIgnoreCase("V")) {
                        Intent intent = new Intent(context, Video.class);
                        intent.putExtra("Video", sFile);
                        startActivity(intent);
                    }
                    else if(sType.equalsIgnoreCase("L"))
                    {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sFile));
                            startActivity(intent);
                        } catch (Exception e) {
                            // A failure to open the link, such as no app handling the URI, only
                            // shows a toast.
                            Toast.makeText(cActivity, "An ERROR occurred while opening the link, please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        String sFileName = sFile.substring(sFile.lastIndexOf("/") + 1);
                        // Downloads are kept under eSchool/notices in the public Downloads
                        // directory, created if absent.
                        File objDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "eSchool/notices");
                        if (!objDirectory.exists()) {
                            objDirectory.mkdirs();
                        }

                        File objFile = new File(objDirectory, sFileName);
                        // A file with that name already on disk is opened directly, so a second
                        // tap does not download it again.
                        if (objFile.exists()) {
                            Common.openApp(cActivity, objFile.getAbsolutePath());

                        } else {
                            Common.addToDownloads(context, objDirectory, sFile);
                        }
                    }
                }
                catch(Exception e)
                {

                }
            }
        };
    }

    /**
     * Reads notices.json in the background and merges its notices into the list on the main
     * thread, adding new ids and updating known ones.
     */
    public class CachedNoticesTask extends AsyncTask <Void, Void, String>
    {
        /**
         * When true, a snackbar-style server fetch starts once the cached list has been shown.
         */
        public boolean refreshAfterRead = false;

        /**
         * The snackbar is shared by all tasks, and error paths turn it red and change its text and
         * duration, so each task restores them before showing it.
         */
        public CachedNoticesTask(boolean _refreshAfterRead) {
            refreshAfterRead = _refreshAfterRead;
            objSnackbar.setText("Refreshing ...").setDuration(Snackbar.LENGTH_INDEFINITE);
            objSnackbar.getView().setBackgroundColor(Color.parseColor("#092942"));
            TextView tvSnackbarText = objSnackbar.getView().findViewById(R.id.snackbar_text);
            tvSnackbarText.setTextColor(Color.parseColor("#ffffff"));
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            // During a pull-to-refresh the spinner is already showing, so the snackbar is not
            // shown too.
            if(!bSwipeRefresh) {
                objSnackbar.show();
            }
        }

        @Override
        public String doInBackground(Void... voids) {
            return Common.readFile(cActivity, "notices.json");
        }

        @Override
        public void onPostExecute(String sContents)
        {
            try {
                // A null or empty file leaves the list untouched and only dismisses the snackbar.
                if (sContents != null && !sContents.equalsIgnoreCase("")) {
                    JSONArray jaNotices = new JSONArray(sContents);
                    for (int iCounter = 0; iCounter < jaNotices.length(); iCounter++) {
                        // Each notice needs Id, Title, Date, Notice and an Attachments array; any
                        // missing key throws into the red error snackbar, keeping the notices
                        // merged before it.
                        int iId = jaNotices.getJSONObject(iCounter).getInt("Id");
                        String sTitle = jaNotices.getJSONObject(iCounter).getString("Title");
                        String sDate = jaNotices.getJSONObject(iCounter).getString("Date");
                        String sNotice = jaNotices.getJSONObject(iCounter).getString("Notice");
                        String sAttachments = jaNotices.getJSONObject(iCounter).getJSONArray("Attachments").toString();

                        // The constructor takes the body before the date, in a different order
                        // from the reads above.
                        Notice objNotice = new Notice(iId, sTitle, sNotice, sDate, sAttachments);
                        // Merging by id means a re-read never duplicates a notice; notices in the
                        // list but absent from the file are kept.
                        if(!objAdapter.exists(objNotice)) {
                            // The empty-state row is dropped just before the first real notice is
                            // inserted.
                            if (objAdapter.getItemCount() == 1 && alNotices.get(0).iNotice == 0) {
                                objAdapter.remove(0);
                            }
                            objAdapter.add(objNotice);
                        }
                        else
                        {
                            objAdapter.update(objNotice);
                        }
                    }

                    // Sorted by Notice's own comparison and then reversed, giving descending order
                    // of that comparison.
                    Collections.sort(alNotices);
                    Collections.reverse(alNotices);
                    // The sort moved rows without any per-item notifications, so the whole list is
                    // redrawn.
                    objAdapter.notifyDataSetChanged();

                    if(alNotices.size() < 5) {
                        llManager.setReverseLayout(false);
                    }

                    rvNotices.scrollToPosition(0);
                }

                objSnackbar.dismiss();
            }
            catch (Exception objException) {
                // The duration is left indefinite from the constructor, so this error stays up
                // until another task or onPause dismisses it.
                objSnackbar.setText("An ERROR occurred, please re-try");
                objSnackbar.getView().setBackgroundColor(Color.parseColor("#cc0000"));
                objSnackbar.show();
            }

            // Adds a default Notice as the empty-state row so an empty list still shows something;
            // the view code treats a notice with id 0 as that row.
            if(objAdapter.getItemCount() == 0)
            {
                objAdapter.add(new Notice());
            }

            // This is where a swipe refresh ends. After a successful fetch, the follow-up cache
            // read reaches this point and stops the spinner; a failed fetch stops it itself.
            if(bSwipeRefresh) {
                srLayout.setRefreshing(false);
                bSwipeRefresh = false;
            }

            if(refreshAfterRead)
            {
                // This fetch ends by starting CachedNoticesTask(false), so the chain stops after
                // one more cache read.
                new RemoteNoticesTask(true).execute();
            }
        }
    }

    /**
     * Posts the account id to the server. On status OK it writes the Notices array to notices.json
     * and re-reads that file, so the list is always filled from the file. If the write fails, the
     * error is shown as for any other failure.
     */
    public class RemoteNoticesTask extends AsyncTask <Void, Void, String>
    {
        /**
         * Built when the task is constructed, using the fragment's context, but shown only for
         * fetches that do not use the snackbar.
         */
        public ProgressBox progressBox = ProgressBox.setup(cActivity);
        /**
         * True for background refreshes that show the snackbar, false for the first load with no
         * cache, which shows the progress box.
         */
        public boolean useSnackbar;
        public RemoteNoticesTask(boolean _useSnackbar)
        {
            useSnackbar = _useSnackbar;
            objSnackbar.setText("Refreshing ...").setDuration(Snackbar.LENGTH_INDEFINITE);
            objSnackbar.getView().setBackgroundColor(Color.parseColor("#092942"));
            TextView tvSnackbarText = objSnackbar.getView().findViewById(R.id.snackbar_text);
            tvSnackbarText.setTextColor(Color.parseColor("#ffffff"));
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();

            // A pull-to-refresh shows neither indicator, since the spinner is already visible.
            if(!bSwipeRefresh) {
                if(useSnackbar) {
                    objSnackbar.show();
                }
                else {
                    progressBox.show();
                }
            }
        }

        @Override
        public String doInBackground(Void... voids) {
            ContentValues objValues = new ContentValues();
            // Only the account id is sent; the server reply is returned as a raw string.
            objValues.put("AccountId", App.sAccountId);
            return API.POST("notices.php", objValues);
        }

        @Override
        public void onPostExecute(String sResponse)
        {
            try {
                // A reply that is not a JSON object, or one without Status, lands in the catch
                // below.
                JSONObject objResponse = new JSONObject(sResponse);
                String sStatus = objResponse.getString("Status");
                // The && stops the file write unless the status is OK; a failed write leads to the
                // same error as a bad status.
                if (sStatus.equalsIgnoreCase("OK") && Common.writeFile(cActivity, "notices.json", objResponse.getJSONArray("Notices").toString())) {
                    new CachedNoticesTask(false).execute();
                }
                else {
                    objSnackbar.setText("An ERROR occurred, please re-try");
                    objSnackbar.getView().setBackgroundColor(Color.parseColor("#cc0000"));
                    // This branch uses a long duration so the message goes away on its own, while
                    // the catch below leaves it indefinite.
                    objSnackbar.setDuration(Snackbar.LENGTH_LONG);
                    objSnackbar.show();
                    // No cache read will follow a failure, so the spinner and flag are reset here
                    // instead.
                    srLayout.setRefreshing(false);
                    bSwipeRefresh = false;
                }
            } catch (Exception objException) {
                objSnackbar.setText("An ERROR occurred, please re-try");
                objSnackbar.getView().setBackgroundColor(Color.parseColor("#cc0000"));
                objSnackbar.show();
                srLayout.setRefreshing(false);
                bSwipeRefresh = false;
            }

            // The progress box is closed whatever the outcome, but only by a task that could have
            // shown it.
            if(!useSnackbar) {
                if (progressBox != null && progressBox.isShowing()) {
                    progressBox.dismiss();
                }
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if(objSnackbar != null) {
            objSnackbar.dismiss();
        }

        // Clearing the flag makes the next visible hint start a fresh load when the page is shown
        // again.
        loadAllowed = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads at most once per visible stretch, until onPause clears loadAllowed.
        if (isVisibleToUser && !loadAllowed) {
            loadAllowed = true;
            long iLastModified = Common.getModifiedTime(cActivity, "notices.json");
            if (iLastModified > 0) {
                long iCurrent = System.currentTimeMillis();
                boolean bRefresh = false;
                // The same 120000 ms rule as onCreateView decides whether the cached list is
                // refreshed from the server after it is shown.
                if (iCurrent > (iLastModified + 2 * 60 * 1000)) {
                    bRefresh = true;
                }
                new CachedNoticesTask(bRefresh).execute();
            } else {
                new RemoteNoticesTask(false).execute();
            }
        }
    }
}
