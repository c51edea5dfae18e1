/*
 * Fetches the user's pending orders from the server, lists them, and sends a tapped order either
 * to a wallet purchase screen or to a payment web page. loadPendingOrders runs when the view is
 * created and on each "Try Again" tap. Its reply arrives in onResult, which shows one of three
 * panels: a subscribe prompt, the order list, or an error layer. A broadcast receiver, registered
 * in onResume and unregistered in onPause, swaps in the error layer or a snackbar when
 * connectivity is lost. orderList is shared by loading, the adapter and the click handler.
 */
package com.TalviMex.android.examprep.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.PendingOrdersAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.classes.BuyPacksWalletWork;
import com.TalviMex.android.examprep.classes.MyProducts;
import com.TalviMex.android.examprep.classes.PacksActivity;
import com.TalviMex.android.examprep.classes.PaymentWebView;
import com.TalviMex.android.examprep.model.OrderItem;
import com.TalviMex.android.examprep.model.PendingOrder;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the network callback, the adapter's item-click listener and the click listener for the
 * "Try Again" text.
 */
public class PendingOrderFragment extends Fragment implements ResultCallback, PendingOrdersAdapter.OnItemClickListener, View.OnClickListener {


	/**
	 * Refilled on each successful response. Adapter positions index into it, and its size decides
	 * between a snackbar and the full error layer when offline.
	 */
	List<PendingOrder> orderList = new ArrayList<PendingOrder>();


	View rootView;
	RecyclerView recyclerView;
	TextView noItemText, noItemTextNew;
	RelativeLayout subscribedLayout;
	RelativeLayout commonListLayout;
	ImageView noNetworkImage;
	ServiceCallTask serverTask;
	FormBody.Builder requestParams;
	Context context;
	TextView subscribeMessageText;
	Button subscribeButton;
	View networkLayout;
	ImageView networkImage;
	TextView tryAgainText, titleText, messageText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				   Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.common_list, container, false);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.common_list);
		noItemText = (TextView) rootView.findViewById(R.id.no_item_text);
		noItemTextNew = (TextView) rootView.findViewById(R.id.no_item_text_new);
		subscribedLayout = (RelativeLayout) rootView.findViewById(R.id.subscribed);
		commonListLayout = (RelativeLayout) rootView.findViewById(R.id.common_list_class);
		noNetworkImage = (ImageView) rootView.findViewById(R.id.no_network);
		subscribeMessageText = (TextView) rootView.findViewById(R.id.text_msg);
		subscribeButton = (Button) rootView.findViewById(R.id.subscribe_btn);

		networkLayout = (View) rootView.findViewById(R.id.network_layer);
		networkImage = (ImageView) networkLayout.findViewById(R.id.image);
		tryAgainText = (TextView) networkLayout.findViewById(R.id.try_again);
		titleText = (TextView) networkLayout.findViewById(R.id.title);
		messageText = (TextView) networkLayout.findViewById(R.id.message);
		// context is set in onAttach, which runs before onCreateView, so it is already non-null
		// here.
		AppUtils.setTypefaceForView(
				context,
				tryAgainText,
				AppUtils.ViewType.TEXTVIEW,
				AppUtils.FontType.CALLIBRI, 1);

		tryAgainText.setOnClickListener(this);
		// The request starts before packList exists. packList is only read in onItemClick, which
		// cannot run before this method returns.
		loadPendingOrders();
		packList = new ArrayList<>();
		return rootView;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		this.context = activity;
	}
	@Override
	public void onPause() {
		super.onPause();
		// Unregistering a receiver that is not registered throws, so the exception is caught and
		// only printed.
		try{
			context.unregisterReceiver(networkReceiver);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The filter's action is the same string that onReceive compares, so only broadcasts with
		// that action reach the receiver.
		context.registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection."));
		TCY.getInstance().logSelectItem("Pending Order Fragment");
	}

	public void loadPendingOrders() {
		Context me = this.context;
		// Returns early when the fragment is not attached, because every later step needs a
		// Context.
		if (me == null)
			return;
		if (ConnectivityChecker.getInstance(me).isNetworkAvailable()) {
			// Fetches only while the products pager shows index 1. On any other page the call
			// returns without changing the views.
			if(MyProducts.viewPager.getCurrentItem() != 1)
				return;
			requestParams = new FormBody.Builder();
			requestParams.add("user_id", PrefsHelper.getString(context, "user_id"));
			requestParams.add("category_id", PrefsHelper.getString(context, "main_cat_id"));
			serverTask = new ServiceCallTask(context,AppUtils.getServicesDomain(getActivity())
					+ "/app/exam_prep_app_upgraded/exam_prep.php/my_pending_order", requestParams,
					AppUtils.ApiRequestType.MY_PRODUCTS, this);
			// The loading dialog is tied to this task, and onResult dismisses it when the reply
			// arrives.
			AppUtils.showLoadingWithTask(getActivity(), "", serverTask, false);
			serverTask.execute();
			// All panels are hidden while the request runs, and onResult makes the list container
			// visible again.
			commonListLayout.setVisibility(View.GONE);
			noItemTextNew.setVisibility(View.GONE);
			subscribedLayout.setVisibility(View.GONE);
			noNetworkImage.setVisibility(View.GONE);
			networkLayout.setVisibility(View.GONE);
		}
		else {
			// When orders are already on screen they stay put and only a snackbar appears.
			// Otherwise the error layer replaces everything.
			if(orderList.size()>0)
			{
				AppUtils.showNoInternetSnackbar(commonListLayout);
			}
			else {
				noNetworkImage.setVisibility(View.GONE);
				commonListLayout.setVisibility(View.GONE);
				noItemText.setVisibility(View.GONE);
				noItemTextNew.setVisibility(View.GONE);
				subscribedLayout.setVisibility(View.GONE);
				networkLayout.setVisibility(View.VISIBLE);
				networkImage.setImageResource(R.drawable.nonetwork_img);
				titleText.setText("Oops!");
				messageText.setText("Please check your internet connection.");
				tryAgainText.setText("Try Again");
			}

		}
	}

	@Override
	public void onResult(String result, AppUtils.ApiRequestType handler) {
		commonListLayout.setVisibility(View.VISIBLE);
		AppUtils.dismissProgress();
		// An empty reply skips parsing and falls through to the error layer at the end.
		if (!result.toString().isEmpty()) {
			try {
				JSONObject jObj = new JSONObject(result);
				int error = jObj.getInt("success");
				// A "success" value of 0 shows the server's message as HTML with a Buy button that
				// opens PacksActivity for the saved category. Any other value is read as an order
				// list.
				if (error == 0) {
					commonListLayout.setVisibility(View.GONE);
					subscribedLayout.setVisibility(View.VISIBLE);
					// The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists from API 24 (N).
					// Older devices use the one-argument form.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						subscribeMessageText.setText(Html.fromHtml(jObj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
					} else {
						subscribeMessageText.setText(Html.fromHtml(jObj.getString("message")));
					}
					subscribeButton.setText("Buy");
					subscribeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(getActivity(), PacksActivity.class);
							intent.putExtra("category_id", PrefsHelper.getString(getActivity(), "main_cat_id"));
							intent.putExtra("category_name", PrefsHelper.getString(getActivity(), "main_cat_name"));
							getActivity().startActivity(intent);
						}
					});
				}
				else {
					// Clearing first keeps a repeated load from appending duplicate orders.
					orderList.clear();
					noItemText.setVisibility(View.GONE);
					recyclerView.setVisibility(View.VISIBLE);
					JSONArray jsonArray = jObj.getJSONArray("orderdetail");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject orderObj = jsonArray.getJSONObject(i);
						PendingOrder order = new PendingOrder();
						order.setOrderId(orderObj.getString("orderid"));
						order.setName(orderObj.getString("name"));
						order.setAmount(orderObj.getString("amount"));
						order.setPaymentMode(orderObj.getString("payment_mode"));
						order.setOrderDate(orderObj.getString("order_date"));
						// Each order's products are kept as raw JSON text and parsed again only
						// when the order is tapped.
						order.setProducts(orderObj.getJSONArray("products").toString());
						orderList.add(order);
					}
					PendingOrdersAdapter adapter = new PendingOrdersAdapter(context, orderList);
					adapter.setOnItemClickListener(this);
					recyclerView.setAdapter(adapter);
					recyclerView.setLayoutManager(new LinearLayoutManager(context));
				}
				// Reached only when parsing finishes. A missing key throws JSONException, which is
				// reported with the request data and then falls through to the error layer.
				return;
			} catch (JSONException e) {
				e.printStackTrace();
				AppUtils.reportCrashWithParams(context, handler, requestParams, result,e);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		// empty or unparsable response
		commonListLayout.setVisibility(View.GONE);
		networkLayout.setVisibility(View.VISIBLE);
		networkImage.setImageResource(R.drawable.nonetwork_img);
		titleText.setText("Oops!");
		messageText.setText("Please check your internet connection.");
		tryAgainText.setText("Try Again");
	}

	/**
	 * Handles only the custom action registered in onResume. It also dismisses any loading dialog
	 * when there are no orders to keep on screen.
	 */
	BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(
					"Please check your internet connection.")) {
				if(orderList.size()>0)
				{
					AppUtils.showNoInternetSnackbar(commonListLayout);
				}
				else {
					commonListLayout.setVisibility(View.GONE);
					AppUtils.dismissProgress();
					noNetworkImage.setVisibility(View.GONE);
					subscribedLayout.setVisibility(View.GONE);
					networkLayout.setVisibility(View.VISIBLE);
					networkImage.setImageResource(R.drawable.nonetwork_img);
					titleText.setText("Oops!");
					messageText.setText("Please check your internet connection.");
					tryAgainText.setText("Try Again");
				}
			}
		}
	};
	List<OrderItem> packList;
	@Override
	public void onItemClick(View view, int position) {
		// When offline, a snackbar shows the connection message and no screen opens.
		if (ConnectivityChecker.getInstance(context).isNetworkAvailable()) {
			String dataArray = orderList.get(position).getProducts();
			try {
				JSONArray jsonArray = new JSONArray(dataArray);
				Intent intent;
				// A non-empty products array leads to the wallet purchase screen. An empty array
				// builds a payment URL from the user id, order id and amount, for example
				// user_id=42, orderid=7, amount=100 gives
				// "...action=activate_order&user_id=42&orderid=7&amount=100".
				if (jsonArray.length()>0) {
					// packList is reused across taps, so it is cleared before the tapped order's
					// items are added.
					packList.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject packObj = jsonArray.getJSONObject(i);
						OrderItem packItem = new OrderItem();
						packItem.setProductName(packObj.getString("product_name"));
						packItem.setPackDate(packObj.getString("pack_date"));
						// A non-numeric product_amount throws NumberFormatException. The outer
						// catch swallows it, so no screen opens.
						packItem.setProductAmount(Integer.parseInt(packObj.getString("product_amount")));
						packItem.setProductId(packObj.getString("product_id"));
						packItem.setProductGroupId(packObj.getString("product_group_id"));
						packItem.setProductMonth(packObj.getString("product_month"));
						packList.add(packItem);
					}
					// The parsed items are stored as Gson JSON under "PendingOrderPack", while the
					// raw server array goes along as the PRODUCTARRAY extra.
					String product_list = new com.google.gson.Gson().toJson(packList);
					PrefsHelper.putString(context, "PendingOrderPack", product_list);
					intent = new Intent(context, BuyPacksWalletWork.class);
					intent.putExtra("PRODUCTARRAY", dataArray);
				}
				else {
					String url = AppUtils.getWwwDomain(context)
							+ "/app/exam_prep_app_upgraded/connection/pay.php?action=activate_order&user_id=" + PrefsHelper.getString(context, "user_id") + "&orderid=" + orderList.get(position).getOrderId()+"&amount=" + orderList.get(position).getAmount();
					intent = new Intent(context, PaymentWebView.class);
					intent.putExtra("url", url);
				}
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			// no network
			AppUtils.showSuccessSnackbar(rootView, "Please check your internet connection.");
		}
	}

	@Override
	public void onClick(View view) {
		// Only tryAgainText registers this listener, and the ids are compared so a tap on it
		// triggers a fresh load.
		if(view.getId() == tryAgainText.getId())
			loadPendingOrders();
	}
}
