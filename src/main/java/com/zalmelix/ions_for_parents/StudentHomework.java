/*
 * Shows one child's homework in a scrolling list under a collapsing header that carries the
 * child's name, registration number, class, picture and a colour chosen from their status. On
 * creation it reads the cached per-student JSON file through HomeworkLoader when one exists, and
 * when that file is more than two minutes old the loader then starts HomeworkFetcher; without a
 * cache it fetches straight away behind a progress box. HomeworkFetcher posts to the server,
 * writes the returned array to the same cache file and hands off to a new HomeworkLoader, so the
 * list is filled from the file in both cases. The loader merges entries into alHomeworks, which
 * HomeworkAdapter holds as its item list, and a lone item with identifier zero stands for "no
 * homework". Every task shares one snackbar and the bSwipeRefresh flag to decide which progress
 * indicator to show.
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
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.zalmelix.ions_for_parents.classes.Child;
import com.zalmelix.ions_for_parents.classes.Homework;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentHomework extends Fragment {

	public View                            vRoot;
	public Context                         cActivity;
	public SwipeRefreshLayout              srLayout;
	public RecyclerView                    rvHomework;
	/**
	 * One snackbar serves every task; the loader and fetcher constructors restyle it and onPause
	 * dismisses it, because its duration is indefinite while refreshing.
	 */
	public Snackbar                        objSnackbar;
	public Child                           objChild;
	/**
	 * This same list object is handed to HomeworkAdapter as its items, so the adapter's add,
	 * remove and update change it, and sorting it in the loader reorders what the adapter shows.
	 */
	public ArrayList<Homework>             alHomeworks;
	public boolean                         bSwipeRefresh = false;
	public HomeworkAdapter						objAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vContainer, Bundle savedInstanceState) {
		vRoot            = inflater.inflate(R.layout.student_homework, vContainer, false);
		// The fragment needs arguments holding a serialized Child under "Child"; the header
		// fields, the cache file name and the request all come from it.
		objChild         = (Child) getArguments().getSerializable("Child");
		objSnackbar      = Snackbar.make(vContainer, "Refreshing ...", Snackbar.LENGTH_INDEFINITE);
		cActivity        = getContext();
		srLayout         = vRoot.findViewById(R.id.srlHomework);
		CollapsingToolbarLayout ctLayout = vRoot.findViewById(R.id.ctLayout);
		
		//  Modify the colors of the refresh spinner.
		srLayout.setColorSchemeColors(
			Color.parseColor("#bb0000"),
			Color.parseColor("#ff9900"),
			Color.parseColor("#00bb00"),
			Color.parseColor("#0000bb")
		);

		//  Detect swipe to refresh.
		srLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// This flag stops the snackbar or progress box from appearing while the swipe
				// spinner is already showing. It is cleared in the loader's onPostExecute, or in the
				// fetcher's when the fetch fails.
				bSwipeRefresh = true;
				new HomeworkFetcher(true).execute();
			}
		});

		// A single space keeps the collapsing title blank while the bar is expanded, since the
		// header already shows the name; the offset listener below swaps the name in once
		// collapsing starts.
		ctLayout.setTitle(" ");
		AppBarLayout abLayout = vRoot.findViewById(R.id.abLayout);
		abLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			public boolean  titleShown  = false;
			public int      totalScrollRange = -1;

			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				if (totalScrollRange == -1)
					totalScrollRange = appBarLayout.getTotalScrollRange();
				// The offset is zero when fully expanded and grows negative as the bar collapses,
				// so the name appears after five pixels of collapse; the titleShown check avoids
				// resetting the title on every offset event while expanded.
				if (verticalOffset <= -5) {
					ctLayout.setTitle(objChild.sName);
					titleShown = true;
				} else if (titleShown) {
					ctLayout.setTitle(" ");
					titleShown = false;
				}
			}
		});

		((TextView) ctLayout.findViewById(R.id.tvStudentName)).setText(objChild.sName);
		((TextView) ctLayout.findViewById(R.id.tvStudentRegNo)).setText("# " + objChild.sRegistrationNo);
		((TextView) ctLayout.findViewById(R.id.tvClassSection)).setText(objChild.sClass + " (" + objChild.sSection + ")");

		//  Load the profile picture with Glide, using a placeholder based on the child's gender.
		GlideApp.with(getActivity())
			.load(objChild.sPicture).signature(new ObjectKey(objChild.sPicture)).thumbnail(0.5f)
			.placeholder(objChild.sGender.equalsIgnoreCase("Male") ? R.mipmap.male_student : R.mipmap.female_student).dontAnimate()
			.into((CircularImageView) ctLayout.findViewById(R.id.civPicture));

		//  Change the background of the collapsing toolbar based on the child's current status.
		if (objChild.sStatus.equalsIgnoreCase("Withdrawan")) {
			// Each status sets one colour on the separator, the picture border and the scrim shown
			// when collapsed; matching ignores case, and any status not named here takes the last
			// branch.
			ctLayout.findViewById(R.id.llSeparator).setBackgroundColor(Color.parseColor("#1e2830"));
			((CircularImageView) ctLayout.findViewById(R.id.civPicture)).setBorderColor(Color.parseColor("#1e2830"));
			ctLayout.setContentScrimColor(Color.parseColor("#1e2830"));
		} else if (objChild.sStatus.equalsIgnoreCase("Graduated")) {
			ctLayout.findViewById(R.id.llSeparator).setBackgroundColor(Color.parseColor("#00bb00"));
			((CircularImageView) ctLayout.findViewById(R.id.civPicture)).setBorderColor(Color.parseColor("#00bb00"));
			ctLayout.setContentScrimColor(Color.parseColor("#00bb00"));
		} else if (objChild.sStatus.equalsIgnoreCase("Active (Defaulter)")) {
			ctLayout.findViewById(R.id.llSeparator).setBackgroundColor(Color.parseColor("#bb0000"));
			((CircularImageView) ctLayout.findViewById(R.id.civPicture)).setBorderColor(Color.parseColor("#bb0000"));
			ctLayout.setContentScrimColor(Color.parseColor("#bb0000"));
		} else {
			ctLayout.findViewById(R.id.llSeparator).setBackgroundColor(Color.parseColor("#e96800"));
			((CircularImageView) ctLayout.findViewById(R.id.civPicture)).setBorderColor(Color.parseColor("#e96800"));
			ctLayout.setContentScrimColor(Color.parseColor("#e96800"));
		}

		//  Set up the recycler view with a reversed linear layout manager.
		rvHomework = vRoot.findViewById(R.id.rvHomework);
		// A new, empty list is created each time the view is built, so the loader fills it from
		// scratch after the fragment's view is recreated.
		alHomeworks  = new ArrayList<Homework>();
		objAdapter = new HomeworkAdapter(cActivity, alHomeworks);
		rvHomework.setHasFixedSize(false);
		rvHomework.setAdapter(objAdapter);
		// Reverse layout draws item 0 at the bottom with later positions above it, which is why
		// add() inserting at index 0 places a new entry at the bottom edge.
		rvHomework.setLayoutManager(new LinearLayoutManager(cActivity, LinearLayoutManager.VERTICAL, false) {{
			setStackFromEnd(true);
			setReverseLayout(true);
			scrollToPosition(0);
		}});

		long lastModified = Common.getModifiedTime(cActivity, "homework-" + objChild.iStudent + ".json");
		if (lastModified > 0) {
			// The flag is true when the cache is older than 120000 ms (1000 × 60 × 2); e.g. a file
			// modified at 1,000,000 with the clock at 1,130,000 is past 1,120,000, so the cached
			// list is shown and then refetched, while a fresher file is shown with no network
			// call.
			new HomeworkLoader(System.currentTimeMillis() > lastModified + (1000*60*2)).execute();
		} else {
			// A modified time of zero or less means no cached file to show, so the first load goes
			// to the network with the progress box, because useSnackbar is false.
			new HomeworkFetcher(false).execute();
		}

		return vRoot;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The indefinite snackbar would otherwise stay visible after the fragment pauses.
		if (objSnackbar != null)
			objSnackbar.dismiss();
	}

	/**
	 * Reads the per-student cache file off the main thread and merges it into the list on the main
	 * thread; refreshAfter chains a network fetch once the cached entries are on screen.
	 */
	public class HomeworkLoader extends AsyncTask<Void, Void, String> {
		public boolean  refreshAfter;

		public HomeworkLoader(boolean refreshAfter) {
			this.refreshAfter = refreshAfter;
			// The snackbar is shared and the error paths turn it red and change its text and
			// duration, so each new task resets them first.
			objSnackbar.setText("Refreshing ...").setDuration(Snackbar.LENGTH_INDEFINITE);
			objSnackbar.getView().setBackgroundColor(Color.parseColor("#092942"));
			((TextView) objSnackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.parseColor("#ffffff"));
		}

		@Override
		public String doInBackground(Void... params) {
			// The name pattern homework-<student id>.json must match the one the fetcher writes,
			// or a fetch would never reach the screen.
			return Common.readFile(cActivity, "homework-" + objChild.iStudent + ".json");
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// During a swipe the refresh spinner is already the progress indicator.
			if (!bSwipeRefresh) objSnackbar.show();
		}

		@Override
		public void onPostExecute(String sResponse) {
			try {
				// A null or empty read skips parsing, so the list keeps what it had and only the
				// placeholder step below can change it.
				if (sResponse != null && !sResponse.equalsIgnoreCase("")) {
					JSONArray arrHomework = new JSONArray(sResponse);
					for (int iFor = 0; iFor < arrHomework.length(); iFor++) {
						int iHomework = arrHomework.getJSONObject(iFor).getInt("Id");
						String sSubject = arrHomework.getJSONObject(iFor).getString("Subject");
						String sDate = arrHomework.getJSONObject(iFor).getString("Date");
						String sDetails = arrHomework.getJSONObject(iFor).getString("Details");
						// Attachments and Topic are optional; missing ones default to empty JSON
						// array text and an empty string, which the adapter reads as no
						// attachments and a hidden topic row. Id, Subject, Date and Details are
						// required, and a missing one throws into the error branch, leaving
						// entries merged so far in the list.
						String sAttachments = "[]";
						if (arrHomework.getJSONObject(iFor).has("Attachments"))
							sAttachments = arrHomework.getJSONObject(iFor).getJSONArray("Attachments").toString();
						String sTopic = "";
						if (arrHomework.getJSONObject(iFor).has("Topic"))
							sTopic = arrHomework.getJSONObject(iFor).getString("Topic");
						Homework objHomework = new Homework(iHomework, sSubject, sDate, sTopic, sDetails, sAttachments);
						// Entries match by homework identifier: a known id is updated in place and
						// a new one is inserted, so loading the same file twice adds nothing
						// twice.
						if (!objAdapter.exists(objHomework)) {
							//  If there's only one item in the list, and its homework identifier is zero, then we know that there's no homework available.
							if (objAdapter.getItemCount() == 1 && alHomeworks.get(0).iHomework == 0) {
								objAdapter.remove(0);
							}
							// The placeholder is removed before the first real insert, so the
							// empty layout and real entries never appear together.
							objAdapter.add(objHomework);
						} else {
							objAdapter.update(objHomework);
						}
					}
					// The sort follows Homework's own ordering and moves items without per-item
					// notifications, so the full data-set change is needed afterwards.
					Collections.sort(alHomeworks);
					objAdapter.notifyDataSetChanged();
					rvHomework.scrollToPosition(objAdapter.getItemCount() - 1);
				}
				objSnackbar.dismiss();
			} catch (Exception eGeneral) {
				// The error snackbar keeps the indefinite duration set in the constructor, so it
				// stays until dismissed or the fragment pauses.
				objSnackbar.setText("An ERROR occurred, please re-try");
				objSnackbar.getView().setBackgroundColor(Color.parseColor("#cc0000"));
				objSnackbar.show();
			}
			//  If there's no homework available, then add an empty item object, whose homework identifier is zero to the list.
			if (objAdapter.getItemCount() == 0)
				objAdapter.add(new Homework());
			// Runs on both the success and the error path, so the swipe spinner stops once the
			// loader finishes.
			if (bSwipeRefresh) {
				srLayout.setRefreshing(false);
				bSwipeRefresh = false;
			}
			// The follow-up fetch uses the snackbar, not the progress box, because cached content
			// is already showing.
			if (refreshAfter)
				new HomeworkFetcher(true).execute();
		}
	}

	/**
	 * Posts the request for this student, stores a successful reply in the cache file and hands
	 * display to a new HomeworkLoader; any failure shows the shared error snackbar.
	 */
	public class HomeworkFetcher extends AsyncTask<Void, Void, String> {
		public ProgressBox  progressBox;
		public boolean      useSnackbar;

		public HomeworkFetcher(boolean useSnackbar) {
			// The progress box is set up for every fetcher but shown only when useSnackbar is
			// false and no swipe is in progress.
			progressBox     = ProgressBox.setup(cActivity);
			this.useSnackbar  = useSnackbar;
			objSnackbar.setText("Refreshing ...").setDuration(Snackbar.LENGTH_INDEFINITE);
			objSnackbar.getView().setBackgroundColor(Color.parseColor("#092942"));
			((TextView) objSnackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.parseColor("#ffffff"));
		}

		@Override
		public String doInBackground(Void... params) {
			ContentValues cContent = new ContentValues();
			cContent.put("AccountId", App.sAccountId);
			cContent.put("Student", objChild.iStudent);
			// The account id and student id go as POST fields; the raw reply text goes to
			// onPostExecute, where a reply that does not parse as JSON lands in the catch branch.
			return API.POST("homework.php", cContent);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// During a swipe nothing extra is shown; otherwise a refresh over existing content
			// uses the snackbar and a first load uses the blocking progress box.
			if (!bSwipeRefresh) {
				if (useSnackbar) {
					objSnackbar.show();
				} else {
					progressBox.show();
				}
			}
		}

		@Override
		public void onPostExecute(String sResponse) {
			try {
				JSONObject objResponse = new JSONObject(sResponse);
				// The server result is written to the per-student cache file and then read back
				// through the loader, so the cache and the screen show the same data. If the write
				// fails, the error is shown as for a non-OK status. The loader is passed false so it
				// does not start another fetch.
				if (objResponse.getString("Status").equalsIgnoreCase("OK") && Common.writeFile(cActivity, "homework-" + objChild.iStudent + ".json", objResponse.getJSONArray("Homework").toString())) {
					new HomeworkLoader(false).execute();
				} else {
					// A reply with any other status, or a failed cache write, shows the error for
					// the long duration; the swipe state is cleared here because no loader will
					// run to clear it.
					objSnackbar.setText("An ERROR occurred, please re-try");
					objSnackbar.getView().setBackgroundColor(Color.parseColor("#cc0000"));
					objSnackbar.setDuration(Snackbar.LENGTH_LONG);
					objSnackbar.show();
					srLayout.setRefreshing(false);
					bSwipeRefresh = false;
				}
			} catch (Exception eGeneral) {
				// An exception, such as an unparseable reply or a missing Status or Homework key,
				// shows the same error but keeps the indefinite duration set in the constructor.
				objSnackbar.setText("An ERROR occurred, please re-try");
				objSnackbar.getView().setBackgroundColor(Color.parseColor("#cc0000"));
				objSnackbar.show();
				srLayout.setRefreshing(false);
				bSwipeRefresh = false;
			}
			// Closed on every outcome; on success this happens right after the loader is queued,
			// before its file read completes.
			if (!useSnackbar && progressBox != null && progressBox.isShowing()) {
				progressBox.dismiss();
			}
		}
	}

	/**
	 * Binds Homework entries from the shared list; besides real entries it handles the
	 * identifier-zero placeholder, which gets a separate empty layout and is skipped when binding.
	 */
	public class HomeworkAdapter extends RecyclerView.Adapter<HomeworkAdapter.ViewHolder> {

		//  Properties.
		public Context  context;
		public List<Homework> items;

		//  Subclass that represents a view, stores references to the views with the items layout.
		public class ViewHolder extends RecyclerView.ViewHolder {
			public TextView      tvSubject;
			public TextView      tvDate;
			public TextView      tvTopic;
			public TextView      tvDetails;
			public LinearLayout  llTopic;
			public LinearLayout  llAttachments;
			public ViewHolder(View itemView) {
				super(itemView);
				tvSubject         = itemView.findViewById(R.id.tvSubject);
				tvDate            = itemView.findViewById(R.id.tvDate);
				tvTopic           = itemView.findViewById(R.id.tvTopic);
				tvDetails         = itemView.findViewById(R.id.tvDetails);
				llTopic           = itemView.findViewById(R.id.llTopic);
				llAttachments     = itemView.findViewById(R.id.llAttachments);
			}
		}

		//  Constructor.
		public HomeworkAdapter(Context context, List<Homework> items) {
			this.items  = items;
			this.context = context;
		}

		//  Create a new view object, called by the layout manager.
		@Override
		public HomeworkAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater    = LayoutInflater.from(parent.getContext());
			View           itemView    = inflater.inflate(R.layout.student_homework_item, parent, false);
			// The layout is chosen from the state of the whole list, not from viewType: while the
			// list holds only the placeholder, a holder created then gets the empty layout, which
			// lacks the homework views.
			if (alHomeworks.size() == 1 && alHomeworks.get(0).iHomework == 0) {
				itemView = inflater.inflate(R.layout.student_homework_empty, parent, false);
			}
			return new ViewHolder(itemView);
		}

		//  Replace the contents of a view, called by the layout manager.
		@Override
		public void onBindViewHolder(HomeworkAdapter.ViewHolder holder, int position) {
			//  Get the item for the specified position.
			final Homework objHomework = items.get(position);
			//  Ignore the homework identifier is zero view, since the layout doesn't have the required controls.
			if (objHomework.iHomework == 0)
				return;
			//  Display all the information about the homework.
			holder.tvSubject.setText(objHomework.sSubject);
			holder.tvDate.setText(objHomework.sDate);
			holder.tvTopic.setText(objHomework.sTopic);
			// Details are stored as HTML and shown as styled text.
			holder.tvDetails.setText(Html.fromHtml(objHomework.sDetails));
			//  Set an on click listener to display the homework detail view for the selected homework.
			holder.tvDetails.setTag(objHomework);
			// The tag carries the whole Homework so onHomeworkClick can pass it on without a
			// lookup.
			holder.tvDetails.setOnClickListener(onHomeworkClick);
			//  If a topic is available, then display the linear layout.
			if (objHomework.sTopic.equalsIgnoreCase("")) {
				holder.llTopic.setVisibility(View.GONE);
			} else {
				holder.llTopic.setVisibility(View.VISIBLE);
			}
			//  Process the attachments JSON array.
			try {
				// A holder can be bound again, so attachment rows from an earlier bind are cleared
				// first.
				holder.llAttachments.removeAllViews();
				LayoutInflater   objInflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				JSONArray        arrItems     = new JSONArray(objHomework.sAttachments);
				ArrayList<String> arrPictures = new ArrayList<String>();
				// Pictures of type "P" are gathered first so they can be grouped into rows; every
				// other type is listed after them as a file row.
				for (int iFor = 0; iFor < arrItems.length(); iFor++) {
					if (arrItems.getJSONObject(iFor).getString("Type").equalsIgnoreCase("P")) {
						arrPictures.add(arrItems.getJSONObject(iFor).getString("URL"));
					}
				}
				for (int iFor = 0; iFor < arrPictures.size(); iFor++) {
					boolean  triple   = false;
					boolean  couple   = false;
					LinearLayout llWrapper = null;
					// Rows repeat a six-picture pattern of single, pair, triple. A pair starts at
					// index 1 mod 6 when a second picture follows, a triple at 3 mod 6 when two
					// more follow, and exactly two or three pictures fill one row. E.g. six
					// pictures give single 0, pair 1–2, triple 3–5; four give single 0, pair 1–2,
					// single 3.
					if ((iFor % 6 == 1 && iFor + 1 < arrPictures.size()) || (iFor == 0 && arrPictures.size() == 2)) {
						couple = true;
						llWrapper = (LinearLayout) objInflater.inflate(R.layout.global_picture_double, null);
					} else if ((iFor % 6 == 3 && iFor + 2 < arrPictures.size()) || (iFor == 0 && arrPictures.size() == 3)) {
						triple = true;
						llWrapper = (LinearLayout) objInflater.inflate(R.layout.global_picture_triple, null);
					} else {
						llWrapper = (LinearLayout) objInflater.inflate(R.layout.global_picture_single, null);
					}
					holder.llAttachments.addView(llWrapper);
					ImageView ivPicture1 = null;
					ImageView ivPicture2 = null;
					ImageView ivPicture3 = null;
					if (couple) {
						ivPicture1 = llWrapper.findViewById(R.id.ivPicture1);
						ivPicture2 = llWrapper.findViewById(R.id.ivPicture2);
					} else if (triple) {
						ivPicture1 = llWrapper.findViewById(R.id.ivPicture1);
						ivPicture2 = llWrapper.findViewById(R.id.ivPicture2);
						ivPicture3 = llWrapper.findViewById(R.id.ivPicture3);
					} else {
						ivPicture1 = llWrapper.findViewById(R.id.ivPicture);
					}
					// The URL is the cache signature, and a thumbnail at 0.2 of full size is
					// loaded first.
					GlideApp.with(cActivity)
						.load(arrPictures.get(iFor)).signature(new ObjectKey(arrPictures.get(iFor))).thumbnail(0.2f)
						.placeholder(R.mipmap.placeholder)
						.transition(DrawableTransitionOptions.withCrossFade())
						.into(ivPicture1);
					// onPictureClick reads the URL back from the content description to open the
					// picture.
					ivPicture1.setContentDescription(arrPictures.get(iFor));
					ivPicture1.setOnClickListener(onPictureClick);
					if (couple || triple) {
						// Advancing iFor here consumes the extra pictures of a pair or triple, so
						// the loop's own increment moves to the next row's first picture.
						iFor++;
						GlideApp.with(cActivity)
							.load(arrPictures.get(iFor)).signature(new ObjectKey(arrPictures.get(iFor))).thumbnail(0.2f)
							.placeholder(R.mipmap.placeholder)
							.transition(DrawableTransitionOptions.withCrossFade())
							.into(ivPicture2);
						ivPicture2.setContentDescription(arrPictures.get(iFor));
						ivPicture2.setOnClickListener(onPictureClick);
					}
					if (triple) {
						iFor++;
						GlideApp.with(cActivity)
							.load(arrPictures.get(iFor)).signature(new ObjectKey(arrPictures.get(iFor))).thumbnail(0.2f)
							.placeholder(R.mipmap.placeholder)
							.transition(DrawableTransitionOptions.withCrossFade())
							.into(ivPicture3);
						ivPicture3.setContentDescription(arrPictures.get(iFor));
						ivPicture3.setOnClickListener(onPictureClick);
					}
				}
				for (int iFor = 0; iFor < arrItems.length(); iFor++) {
					if (!arrItems.getJSONObject(iFor).getString("Type").equalsIgnoreCase("P")) {
						// Lowercased only for host and extension matching; the tag below keeps the
						// original JSON object, so a click uses the URL as given.
						String sLink = arrItems.getJSONObject(iFor).getString("URL").toLowerCase();
						LinearLayout llFile = (LinearLayout) objInflater.inflate(R.layout.global_file_attachment, null);
						holder.llAttachments.addView(llFile);
						// Type "V" gets the video icon, or the YouTube icon when the link names a
						// YouTube host; other types choose by extension, and type "L" gets the
						// link icon only when no extension matched. With no match the layout's own
						// icon stays.
						if (arrItems.getJSONObject(iFor).getString("Type").equalsIgnoreCase("V")) {
							((ImageView) llFile.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.video);
							if (sLink.contains("youtube.com") || sLink.contains("youtu.be") || sLink.contains(".youtube.")) {
								((ImageView) llFile.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.youtube);
							}
						} else if (sLink.endsWith(".pdf")) {
							((ImageView) llFile.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.pdf);
						} else if (sLink.endsWith(".zip") || sLink.endsWith(".rar")) {
							((ImageView) llFile.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.zip);
						} else if (sLink.endsWith(".doc") || sLink.endsWith(".docx")) {
							((ImageView) llFile.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.doc);
						} else if (sLink.endsWith(".xls") || sLink.endsWith(".xlsx")) {
							((ImageView) llFile.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.xls);
						} else if (sLink.endsWith(".ppt") || sLink.endsWith(".pptx")) {
							((ImageView) llFile.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.ppt);
						} else if (sLink.endsWith(".flv") || sLink.endsWith(".swf") || sLink.endsWith(".mpg") || sLink.endsWith(".mp4") || sLink.endsWith(".wmv") || sLink.endsWith(".3gp")) {
							((ImageView) llFile.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.video);
						} else if (sLink.endsWith(".wav") || sLink.endsWith(".mp3")) {
							((ImageView) llFile.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.audio);
						} else if (arrItems.getJSONObject(iFor).getString("Type").equalsIgnoreCase("L")) {
							((ImageView) llFile.findViewById(R.id.ivIcon)).setImageResource(R.mipmap.link);
						}
						// Both the icon and the title carry the attachment object, so either one
						// opens it.
						llFile.findViewById(R.id.ivIcon).setTag(arrItems.getJSONObject(iFor));
						llFile.findViewById(R.id.ivIcon).setOnClickListener(onFileClick);
						((TextView) llFile.findViewById(R.id.tvTitle)).setText(arrItems.getJSONObject(iFor).getString("Title"));
						llFile.findViewById(R.id.tvTitle).setTag(arrItems.getJSONObject(iFor));
						llFile.findViewById(R.id.tvTitle).setOnClickListener(onFileClick);
					}
				}
			} catch (Exception eGeneral) {

			}
		}

		//  Return the size of the list.
		@Override
		public int getItemCount() {
			return items.size();
		}

		/**
		 * Inserts at index 0 rather than appending; the loader's sort later reorders the list in
		 * any case.
		 */
		public void add(Homework objHomework) {
			items.add(0, objHomework);
			notifyItemInserted(0);
		}

		public void remove(Homework objHomework) {
			// Found with indexOf, so matching follows Homework's equals; an object not in the list
			// gives -1, and removing at -1 throws.
			int position = items.indexOf(objHomework);
			items.remove(position);
			notifyItemRemoved(position);
		}

		public void remove(int position) {
			items.remove(position);
			notifyItemRemoved(position);
		}

		public void update(Homework objHomework) {
			// Copies the new fields onto the existing object with the same id; if none matches,
			// position stays 0 and item 0 is refreshed unchanged. The loader calls this only after
			// exists() returned true.
			int position = 0;
			for (int iFor = 0; iFor < items.size(); iFor++) {
				if (items.get(iFor).iHomework == objHomework.iHomework) {
					items.get(iFor).sSubject     = objHomework.sSubject;
					items.get(iFor).sDate        = objHomework.sDate;
					items.get(iFor).sTopic       = objHomework.sTopic;
					items.get(iFor).sDetails     = objHomework.sDetails;
					items.get(iFor).sAttachments = objHomework.sAttachments;
					position = iFor;
					break;
				}
			}
			notifyItemChanged(position);
		}

		public boolean exists(Homework objHomework) {
			// A linear scan by id; the loader calls it once per entry, so merging n entries takes
			// on the order of n² comparisons.
			boolean found = false;
			for (int iFor = 0; iFor < items.size(); iFor++) {
				if (items.get(iFor).iHomework == objHomework.iHomework) {
					found = true;
					break;
				}
			}
			return found;
		}

		public void add(int position, Homework item) {
			items.add(position, item);
			notifyItemInserted(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Each position gets its own view type, and the id-zero placeholder one of its own, so
			// the placeholder's layout is never reused for a homework item.
			return items.get(position).iHomework == 0 ? -1 : position;
		}

		public View.OnClickListener onPictureClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the picture screen with the URL stored in the content description during
				// binding.
				Intent objDetail = new Intent(getActivity(), Picture.class);
				objDetail.putExtra("Picture", v.getContentDescription().toString());
				startActivity(objDetail);
			}
		};

		public View.OnClickListener onHomeworkClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Homework comes from the tag set in onBindViewHolder and is passed whole as
				// an extra to the detail screen.
				Homework objHomework = (Homework) v.getTag();
				Intent   objDetail = new Intent(getActivity(), StudentHomeworkDetail.class);
				objDetail.putExtra("Homework", objHomework);
				startActivity(objDetail);
			}
		};

		public View.OnClickListener onFileClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					JSONObject objAttachment = (JSONObject) v.getTag();
					String     sLink         = objAttachment.getString("URL");
					String     sType         = objAttachment.getString("Type");
					// "V" opens the in-app video screen, "L" hands the URL to any app that can
					// view it, and every other type is handled as a file kept in a download
					// folder.
					if (sType.equalsIgnoreCase("V")) {
						Intent objDetail = new Intent(context, Video.class);
						objDetail.putExtra("Video", sLink);
						startActivity(objDetail);
					} else if (sType.equalsIgnoreCase("L")) {
						try {
							Intent objLink = new Intent(Intent.ACTION_VIEW, Uri.parse(sLink));
							startActivity(objLink);
						} catch(Exception eGeneral) {
							Toast.makeText(cActivity, "An ERROR occurred while opening the link, please try again", Toast.LENGTH_LONG).show();
						}
					} else {
						// The file name is everything after the last slash, e.g.
						// files/week3/notes.pdf gives notes.pdf; with no slash the whole string is
						// used. Links ending in the same name map to the same local file.
						String sFile = sLink.substring(sLink.lastIndexOf("/") + 1);
						File   objDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "eSchool/homework");
						// The folder is created before the existence check, so the download helper
						// is always given a directory that exists.
						if (!objDir.exists()) objDir.mkdirs();
						File objFile  = new File(objDir, sFile);
						// A file already in the folder is opened directly; otherwise the URL and
						// folder go to Common.addToDownloads.
						if (objFile.exists())
							Common.openApp(cActivity, objFile.getAbsolutePath());
						else
							Common.addToDownloads(context, objDir, sLink);
					}
				} catch (Exception eGeneral) {

				}
			}
		};
	}
}
