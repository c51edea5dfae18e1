/*
 * Shows a dialog listing a test's comments with its title, rating and comment count, loading the
 * comments from the server one page at a time. onCreate fills the header from values the
 * constructor copied out of the BookRecord, then asks for page 1. Scrolling to the end of the list
 * asks for the next page while pages remain. loadComments sets the fetching flag around each
 * ServiceCallTask, and onResult clears it, appends the parsed comments to the adapter and stores
 * the paging state.
 */
package com.TalviMex.android.examprep.customviews;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.adapters.CommentAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.model.BookRecord;
import com.TalviMex.android.examprep.model.LabelEntry;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentDialog extends AlertDialog implements AbsListView.OnScrollListener, View.OnClickListener, ResultCallback {

	ListView commentList;
	LinearLayout noCommentLayout;
	ProgressBar loadingComments;
	CustomTextviews crossIcon;
	TextView titleView, totalCountView, ratingView,noCommentText,reviewInput;
	LinearLayout closeCommentBox;

	String userId;
	String title, testId;
	/**
	 * Static, so one value is shared by every CommentDialog; each constructor and each comment
	 * page response overwrites it.
	 */
	static String totalComments;
	String ratingValue;
	CommentAdapter adapter;
	/**
	 * Both start at 0 and are set only from a GET_COMMENTS response, so scrolling cannot ask for
	 * another page until the first page has arrived.
	 */
	int currentPage, totalPages;
	View loadingFooter;
	Context context;
	String catId;
	/**
	 * Set by loadComments while a request is in flight; onResult clears it for any response type.
	 */
	boolean fetching = false;

	boolean attempted = false;

	ServiceCallTask fetchTask;

	public CommentDialog(Context context, int theme, String userId, BookRecord db, int absListViewThemeId) {
		// The dialog theme comes from absListViewThemeId. The BookRecord values are copied here
		// because onCreate shows them before any response arrives.
		super(context, absListViewThemeId);
		testId = db.getUrl();
		this.userId = userId;
		ratingValue = db.getSummary();
		this.context = context;
		title = db.getTitle();
		totalComments = db.getCode();
		AppUtils.init(context);

	}

	/**
	 * Sends the page number as the pg form field together with the user and test ids. A call made
	 * while fetching is true is dropped, not queued, so repeated onScroll calls at the end of the
	 * list send one request.
	 */
	private void loadComments(int page, String testId) {

		if (!fetching) {
			FormBody.Builder params = new FormBody.Builder();
			params.add("action", "comment_list");
			params.add("uId", userId);
			params.add("testId", testId);
			params.add("pg", page + "");

			fetching = true;

			fetchTask = new ServiceCallTask(context, AppUtils.getBaseUrl(context) + "/app/utils/mobapp_search.php", params,
					AppUtils.ApiRequestType.GET_COMMENTS, CommentDialog.this);

			fetchTask.execute();

		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.close_cmnt_box:
			CommentDialog.this.dismiss();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_dialog);
		commentList = (ListView) findViewById(R.id.commentList);
		noCommentLayout = (LinearLayout) findViewById(R.id.no_comment_layout);// no comment layout
		loadingComments = (ProgressBar) findViewById(R.id.loading_comments);// loading comments progressbar
		loadingComments.setVisibility(View.GONE);// set gone before loading comment initialy
		// The footer is this same progress bar, so onScroll and onResult show and hide the bar
		// that was hidden above.
		loadingFooter = loadingComments;
		titleView = (TextView) findViewById(R.id.cmnt_box_title);// title of comment box
		totalCountView = (TextView) findViewById(R.id.total_cmnt_count);// total number of comment
		ratingView = (TextView) findViewById(R.id.rating_of_test);// rating of the test
		closeCommentBox = (LinearLayout) findViewById(R.id.close_cmnt_box);// layout with close button
		noCommentText=(TextView) findViewById(R.id.noCommentFound);// text shown when there are no comments

		crossIcon = (CustomTextviews) findViewById(R.id.cross_icon);
		crossIcon.setTypeface(AppUtils.getTypeface(context, AppUtils.FontType.ICON_FONT), 0);

		AppUtils.showProgress(context, "", false);

		titleView.setText(title);
		totalCountView.setText(totalComments);
		ratingView.setText(ratingValue);

		adapter = new CommentAdapter(context);
		commentList.setAdapter(adapter);
		closeCommentBox.setOnClickListener(this);
		commentList.setOnScrollListener(this);
		loadComments(1, testId);
	}

	/**
	 * Called repeatedly while scrolling. When the last item is visible, for example first 10 plus
	 * 5 visible equals 15 total, and currentPage 1 is below totalPages 3, the footer is shown and
	 * page 2 is requested.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			if (currentPage < totalPages) {
				loadingFooter.setVisibility(View.VISIBLE);
				loadComments(currentPage + 1, testId);
			}
		} else {
			loadingFooter.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);

	}

	@Override
	public void onResult(String result, AppUtils.ApiRequestType type) {

		fetching = false;
		switch (type) {

			case CHECK_LANG_MODE:

				try {
					JSONObject obj = new JSONObject(result);

					int status = obj.getInt("status");

					if (status==1) {
						boolean hindiFlag = obj.getBoolean("hindi");

						if (hindiFlag) {

						} else {

							Bundle b = new Bundle();
							b.putString("test_id", testId);
							b.putString("cat_id", catId);

						}
					} else {
						AppUtils.showAlert(context, "", "Error Occured! Please try again.");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case GET_COMMENTS:

				try {

					AppUtils.dismissProgress();
					loadingFooter.setVisibility(View.GONE);
					JSONObject obj = new JSONObject(result);
					// A response with a message adds no comments; only a message containing no
					// comments yet, compared after AppUtils.toLowerCaseEn, shows the no-comment
					// text.
					if(obj.has("message")){
						String msg=obj.getString("message");
						if(AppUtils.toLowerCaseEn(msg).contains("no comments yet")){
							noCommentText.setVisibility(View.VISIBLE);
						}
					}else {

						obj.getString("testId");
						// Paging values are replaced on each page, so the totalPages from the
						// latest response decides whether onScroll asks for more.
						currentPage = obj.getInt("current_page");
						totalPages = obj.getInt("total_pages");
						totalComments = obj.getString("total_comments");
						if(obj.has("attempted")){
							attempted = obj.getBoolean("attempted");
						}
						if(obj.has("rated")){
							obj.getBoolean("rated");
						}


						totalCountView.setText(totalComments);


						// Comments are appended, so pages build up in the adapter. JSON keys go
						// into differently named LabelEntry fields, for example uid into icon and
						// postedon into title. A missing key throws, and the catch below skips the
						// remaining entries and the visibility updates.
						JSONArray comments = obj.getJSONArray("comments");
						for (int i = 0; i < comments.length(); i++) {
							JSONObject object = comments.getJSONObject(i);
							LabelEntry entry = new LabelEntry();
							entry.setIcon(object.getString("uid"));
							entry.setCode(object.getString("image"));
							entry.setLabel(object.getString("uname"));
							entry.setTitle(object.getString("postedon"));
							entry.setSummary(object.getString("comment"));
							adapter.addComment(entry);
						}
					}
					commentList.setVisibility(View.VISIBLE);// allways visible
					// Checked after every response, so the no-comment layout replaces the list
					// only while the adapter holds no comments.
					if (adapter.getCount() > 0) {// check adapter is empty or not

					} else {
						commentList.setVisibility(View.GONE);
						noCommentLayout.setVisibility(View.VISIBLE);
					}
					if (attempted) {
						reviewInput.setHint("Type your review here");

						reviewInput.setEnabled(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
		}
		AppUtils.dismissProgress();

	}
}
