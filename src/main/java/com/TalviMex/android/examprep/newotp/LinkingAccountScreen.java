/*
 * Shows the accounts passed in the launching intent in a RecyclerView so the user can pick one
 * whose password to change. When the device is offline at start, it shows a network error layer
 * instead, and its Try Again text loads the list once a connection is available. Picking an item
 * opens ChangePasswordOTP with the item's position and both lists, then closes this screen.
 */
package com.TalviMex.android.examprep.newotp;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.util.AppUtils;

import java.io.Serializable;
import java.util.List;

public class LinkingAccountScreen extends AppCompatActivity implements View.OnClickListener,AccountAdapter.OnItemClickListener {
    TextView chooseAccountText, changePasswordText, tryAgainText, titleText, messageText;
    RecyclerView recyclerView;
    AccountAdapter adapter;
    List<AccountItem> accounts;
    List logos;
    View networkLayer;
    ImageView networkImage;
    View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linking_account_screen);

        // The value extra is read and its result discarded. The two lists are set only when value
        // is present.
        if (getIntent().hasExtra("value")) {
            getIntent().getExtras().getString("value");
            accounts=(List) getIntent().getSerializableExtra("list");
            logos=(List) getIntent().getSerializableExtra("listLogo");
        }

        loadingView = findViewById(R.id.custom_loading);
        // Hidden at start, and nothing in this screen shows it again.
        loadingView.setVisibility(View.GONE);

        CustomTextviews nofriendbar = findViewById(R.id.noitemfound);

        networkLayer = findViewById(R.id.network_layer);
        networkImage = networkLayer.findViewById(R.id.image);

        tryAgainText = networkLayer.findViewById(R.id.try_again);
        AppUtils.setTypefaceForView(this, tryAgainText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.BOLD);

        titleText = networkLayer.findViewById(R.id.title);
        messageText = networkLayer.findViewById(R.id.message);
        tryAgainText.setOnClickListener(this);

        recyclerView = findViewById(R.id.linked_recyclerView);
        chooseAccountText = findViewById(R.id.choose_account_text);
        changePasswordText = findViewById(R.id.change_password_text);

        // Checked once at creation. The accounts come from the intent, yet the adapter is only
        // built when a connection is available.
        if (!ConnectivityChecker.getInstance(this).isNetworkAvailable()){
            recyclerView.setVisibility(View.GONE);
            networkLayer.setVisibility(View.VISIBLE);
            networkImage.setImageResource(R.drawable.nonetwork_img);
            titleText.setText("Oops!");
            messageText.setText("Please check your internet connection.");
            tryAgainText.setText("Try Again");
        } else
        {
          loadAccounts();
        }

        AppUtils.setTypefaceForView(this, chooseAccountText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.OSWALD, Typeface.BOLD);
        AppUtils.setTypefaceForView(this, changePasswordText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.OSWALD, Typeface.NORMAL);
    }

    private void loadAccounts(){
        // Switches back to the list, so a successful retry from the offline state also hides the
        // error layer.
        recyclerView.setVisibility(View.VISIBLE);
        networkLayer.setVisibility(View.GONE);
        adapter = new AccountAdapter(LinkingAccountScreen.this, accounts);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(LinkingAccountScreen.this);
    }

    @Override
    public void onItemClick(View view, int position) {
        AppUtils.logMessage(AppUtils.LogLevel.e,"LinkingAccountScreen ", "ItemClicked position= "+ position);

        // The lists go into the intent as Serializable, so their runtime types must be
        // serializable for the extras to be written. finish() then removes this screen from the
        // back stack.
        startActivity(new Intent(LinkingAccountScreen.this, ChangePasswordOTP.class)
                .putExtra("position", position).putExtra("list", (Serializable) accounts)
                .putExtra("listLogo",(Serializable) logos));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.try_again:
                // When still offline, the tap does nothing and the error layer stays.
                if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
                    loadAccounts();
                }
                break;
        }
    }
}
