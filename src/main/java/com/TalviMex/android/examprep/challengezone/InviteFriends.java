/*
 * Lists the phone's contact numbers, lets the user tick some, and sends them as a challenge
 * invitation for the test named in the test_id extra. onCreate copies every phone row from the
 * contacts provider into the contacts list, then closes the cursor. The search box narrows the
 * shown rows into filteredContacts, while ticks are stored as flags on the items in contacts. On
 * submit the flagged numbers are posted through ServiceCallTask, and onResult shows the server's
 * message or an error. searchQuery tells onItemClick whether a row position refers to
 * filteredContacts or to contacts.
 */
package com.TalviMex.android.examprep.challengezone;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.adapters.ContactListAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.model.FileItem;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;
import com.google.android.material.snackbar.Snackbar;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriends extends AppCompatActivity	implements View.OnClickListener,ResultCallback,SearchView.OnQueryTextListener,ContactListAdapter.OnItemClickListener {
	
	TextView noContactsView;
	Button submitButton;
	String selectedName, selectedPhone;
	Cursor cursor;
	int lookupColumnIndex, idColumnIndex, nameColumnIndex, photoColumnIndex; 
	int phoneColumnIndex;
	String[] projection;
	RelativeLayout parentLayout;
	RecyclerView recyclerView;
	ProgressDialog progressDialog;
	public ContactListAdapter contactAdapter;
	Toolbar toolbar;
	Uri contactUri;
	/**
	 * Every phone row from the provider, in sort order. The flag on each item is its selection
	 * state and is what submit reads.
	 */
	List<FileItem> contacts;
	/**
	 * The rows matching the current search; these positions mean something only while searchQuery
	 * is non-empty.
	 */
	List<FileItem> filteredContacts;

	/**
	 * Empty means no search is active.
	 */
	String searchQuery="";
	/**
	 * Stays empty when the intent has no test_id extra; sent as test_id with the invitation.
	 */
	String testId="";

	/**
	 * Helper function to filter list based on search query
	 */
	private List<FileItem> filterContacts( List<FileItem> list, String query) {


		// Both the query and each name are lowercased, so this is a case-insensitive substring
		// match that returns a new list and leaves the input as it is. For example, "an" keeps
		// "Anita" and "Jordan". An empty query keeps every item, because every string contains the
		// empty string.
		query = query.toLowerCase();

		final List<FileItem> filteredPathList = new ArrayList<>();

		for (FileItem path  : list) {

			final String text = path.getName().toLowerCase();

			if (text.contains(query)) {

				filteredPathList.add(path);
			}
		}
		return filteredPathList;
	}

	/**
	 * typeFlag 1 is a tap on the row, so the row's checkbox is toggled here. typeFlag 2 is a tap
	 * on the checkbox itself, which has already changed state, so its state is only read.
	 */
	@Override
	public void onItemClick(View v, int position, int typeFlag) {

			String curName = "";
			boolean checked = true;
			// While a search is active, position indexes filteredContacts, so the tick is copied
			// to every item in contacts with the same number, compared without case. For example,
			// a number stored under two names is ticked under both.
			if(!searchQuery.equalsIgnoreCase(""))
			{
			if (typeFlag==1) {
				CheckBox checkBox = (CheckBox) (v
						.findViewById(R.id.contactSelect));
				if (checkBox.isChecked()) {
					checkBox.setChecked(false);
				} else {
					checkBox.setChecked(true);
				}
				checked = checkBox.isChecked();
				curName=filteredContacts.get(position).getPath();
			}else if (typeFlag==2) {
				checked = ((CheckBox) v).isChecked();
				curName=filteredContacts.get(position).getPath();
			}
			for(int i=0;i<contacts.size();i++)
			{
				if(contacts.get(i).getPath().equalsIgnoreCase(curName))
				{
					contacts.get(i).setFlagged(checked);

				}
			}


			}
			else{
		// With no search, the adapter shows contacts itself and position indexes it directly; any
		// other typeFlag returns without refreshing.
		if (typeFlag==1) {
			CheckBox checkBox = (CheckBox) (v
					.findViewById(R.id.contactSelect));
			if (checkBox.isChecked()) {
				checkBox.setChecked(false);
				contacts.get(position).setFlagged(false);
			} else {
				checkBox.setChecked(true);
				contacts.get(position).setFlagged(true);
			}
		}else if (typeFlag==2) {
			CheckBox checkBox = (CheckBox) v;
			if (!checkBox.isChecked()) {
				contacts.get(position).setFlagged(false);
			} else {
				contacts.get(position).setFlagged(true);
			}
		}else {
			return;
		}}
         // Refreshes the adapter so every visible checkbox follows the flags.
         contactAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_submit:
			String userId = PrefsHelper.getString(this, "user_id");
			ContactListAdapter contactListAdapter = (ContactListAdapter) recyclerView
					.getAdapter();
			// The flagged contacts' numbers, comma-separated
			String numbers = "";
			// Reads the full contacts list, not the filtered one, so numbers ticked before a
			// search narrowed the list are still sent. For example, ticked numbers A and B give
			// "A,B".
			for (FileItem contact : contacts)
				if (contact.isFlagged()) numbers += (numbers.isEmpty() ? "" : ",") + contact.getPath();
			// With nothing ticked, no request is made and a snackbar asks for a selection.
			if (numbers.isEmpty()) {
				Snackbar.make(parentLayout,"Please select a friend to invite.", Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				}).show();
			} else {
				FormBody.Builder requestParams = new FormBody.Builder();
				requestParams.add("user_id", userId);
				requestParams.add("test_id", testId);
				requestParams.add("mobile_numbers", numbers);
				// The progress dialog stays up until onResult dismisses it.
				progressDialog.show();
				// The reply arrives in onResult tagged SEND_CHALLENGE_INVITATION.
				new ServiceCallTask(this, AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/exam_prep.php/send_challenge_invitation",
						requestParams, AppUtils.ApiRequestType.SEND_CHALLENGE_INVITATION, this).execute();
			}
			break;
		case R.id.action_home:
			finish();
			Intent i = new Intent(InviteFriends.this, NewDashboard.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list_fragment);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		AppUtils.getDatabase(InviteFriends.this);
		setTitle("Invite Friends");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
		parentLayout = (RelativeLayout) findViewById(R.id.parent);
		noContactsView = (TextView) findViewById(R.id.no_contact_found);
		AppUtils.setTypefaceForView(this, noContactsView,
				AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
		recyclerView = (RecyclerView) findViewById(R.id.contact_list);
		submitButton = (Button) findViewById(R.id.contact_submit);
		AppUtils.setTypefaceForView(this, submitButton,
				AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, 0);
		// Rows come from the phone numbers table, so a contact with several numbers gives one row,
		// and one list item, per number.
		contactUri = Phone.CONTENT_URI;
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Please wait...");
		if (getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();

			if (bundle.containsKey("test_id")) //fetching test_id
			{
				testId = bundle.getString("test_id");//fetching test id

			}
		}
		// On older platforms _ID and DISPLAY_NAME take the place of the thumbnail and sort key
		// columns, so the array keeps six entries in the same order.
		projection = new String[] { Phone._ID,
				AppUtils.isHoneycombOrNewer() ? Phone.PHOTO_THUMBNAIL_URI
						: Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER,
				Phone.LOOKUP_KEY,
				AppUtils.isHoneycombOrNewer() ? Phone.SORT_KEY_PRIMARY
						: Phone.DISPLAY_NAME };

		// Sorted by SORT_KEY_PRIMARY where available, otherwise by display name, so contacts are
		// already in display order.
		cursor = getContentResolver().query(contactUri, projection, null, null,
				AppUtils.isHoneycombOrNewer() ? Phone.SORT_KEY_PRIMARY
						: Phone.DISPLAY_NAME);
		// Column 2 of the projection is DISPLAY_NAME, the column the indexer groups by letter.
		AlphabetIndexer indexer = new AlphabetIndexer(null, 2,
				getString(R.string.alphabet));
		indexer.setCursor(cursor);
		idColumnIndex = cursor.getColumnIndex(Phone._ID);
		nameColumnIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
		phoneColumnIndex = cursor.getColumnIndex(Phone.NUMBER);
		lookupColumnIndex = cursor.getColumnIndex(Phone.LOOKUP_KEY);
		photoColumnIndex = cursor.getColumnIndex(AppUtils
				.isHoneycombOrNewer() ? Phone.PHOTO_THUMBNAIL_URI
				: Phone._ID);
		cursor.getColumnIndex(AppUtils
				.isHoneycombOrNewer() ? Phone.SORT_KEY_PRIMARY
				: Phone.DISPLAY_NAME);
		// The no-contacts message stays visible unless the query returned at least one row.
		if (cursor.getCount() > 0 && cursor != null) {
			noContactsView.setVisibility(View.GONE);
		}
		// position before the first row so the loop below reads every contact
		cursor.moveToPosition(-1);
		contacts = new ArrayList<FileItem>();
		filteredContacts = new ArrayList<FileItem>();

		while (cursor.moveToNext()) {
			FileItem contact = new FileItem();
			selectedName = cursor.getString(nameColumnIndex);
			selectedPhone = cursor.getString(phoneColumnIndex);
			String lookupKey = cursor.getString(lookupColumnIndex);

			long contactId = cursor.getLong(idColumnIndex);
			Uri uri = Contacts.getLookupUri(contactId, lookupKey);
			// Holds the thumbnail URI string, or the row id on older platforms, as the projection
			// dictates.
			String mediaMime = cursor.getString(photoColumnIndex);
			contact.setName(selectedName);
			// The phone number is kept as the path; onItemClick matches on this value and submit
			// sends it.
			contact.setPath(selectedPhone);
			contact.setFlagged(false);
			contact.setUri(uri);
			contact.setMime(mediaMime);
			contacts.add(contact);

		}
		// Closed once every row is copied; the adapter works only from contacts.
		cursor.close();
		// The adapter starts on the full list, and onQueryTextChange later swaps in filtered
		// lists.
		contactAdapter = new ContactListAdapter(this, contacts, true);
		contactAdapter.setOnItemClickListener(this);
		recyclerView.setAdapter(contactAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		submitButton.setVisibility(View.VISIBLE);

		submitButton.setOnClickListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_with_search_and_home, menu);


		MenuItem item = menu.findItem(R.id.action_search);
		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
		// A large max width lets the expanded search view fill the toolbar.
		searchView.setMaxWidth(10000);
		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose () {
				searchView.setBackgroundResource(R.drawable.cell_border_blank);
				return false;
			}
		});

		searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				searchView.setBackgroundResource(R.drawable.cell_border_bottom);



			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		Intent intent;

		switch (id) {
		case android.R.id.home: {

			onBackPressed();
			break;
		}

		case R.id.action_home: {

			intent = new Intent(this, NewDashboard.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);

			break;
		}

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onQueryTextChange( String query) {
		// Filters the full list on every change, so deleting characters widens the result again;
		// clearing the box gives every contact and an empty searchQuery.
		final List<FileItem> filteredList = filterContacts(contacts, query);

		searchQuery=query;
		contactAdapter.update(filteredList);
		recyclerView.scrollToPosition(0);
		// Stored so onItemClick can map positions in the shown list back to items in contacts.
		filteredContacts=filteredList;

		return true;
	}

	@Override
	public boolean onQueryTextSubmit( String query) {
		// false leaves submit to the SearchView's default handling; filtering already happens
		// while typing.
		return false;
	}

	@Override
	public void onResult(String objectJson, AppUtils.ApiRequestType apiCallMode) {
		// An empty reply dismisses the progress dialog and shows a toast instead of parsing.
		if (!objectJson.toString().isEmpty()) {
			switch (apiCallMode) {
				case SEND_CHALLENGE_INVITATION:
					try {
						progressDialog.dismiss();
						// The reply must be a JSON object with a message field. A non-empty
						// message is shown as it is, and an empty one gets the generic error.
						JSONObject jsonObj = new JSONObject(objectJson);
						String message = jsonObj.getString("message");
						if (!message.equals("")) {
							AppUtils.showDialogWithFlags(InviteFriends.this,"", message, 1, 0);
						} else {
							AppUtils.showDialogWithFlags(InviteFriends.this,"", "Error occurred. Please try again.", 1, 0);
						}
						// Leaves the switch, so the fallback error dialog below is reached only
						// after an exception.
						break;
					} catch (JSONException e) {
						e.printStackTrace();
						// JSON failures are also reported along with the request type and the raw
						// reply.
						AppUtils.reportCrashWithParams(this, apiCallMode, null, objectJson, e);
					} catch (Exception e) {
						e.printStackTrace();
					}
					AppUtils.showDialogWithFlags(InviteFriends.this,"", "Error occurred. Please try again.", 1, 0);
					break;
				default:
					break;
			}

		} else {
			progressDialog.dismiss();
			AppUtils.showToast(this,"An error occurred! Please try again.");
		}
	}
}
