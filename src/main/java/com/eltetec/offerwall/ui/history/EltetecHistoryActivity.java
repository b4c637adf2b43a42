/*
 * Requests the point or charge history of the user in the "userInfo" config and lists each entry
 * as one text line. The ApiRequester listener routes a body to showHistory, which parses it and
 * fills the ListView, while every failure ends in showError's toast with a code resolved by
 * ErrorMessageResolver.
 */
package com.eltetec.offerwall.ui.history;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.eltetec.offerwall.common.error.ErrorMessageResolver;
import com.eltetec.offerwall.model.config.ChargeConfig;
import com.eltetec.offerwall.utils.loader.ApiRequester;
import com.eltetec.offerwall.utils.loader.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Point history ("isPoint" true) or charge history, one line per entry:
 * {"code":0,"list":[{"date","title","point"}]}; errors as {"code","msg"}.
 */
public class EltetecHistoryActivity extends FragmentActivity {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        ChargeConfig config = (ChargeConfig) getIntent().getSerializableExtra("userInfo");
        ApiRequester requester = new ApiRequester(this, new ResponseListener() {
            @Override
            public void onResponse(String body) {
                showHistory(body);
            }

            @Override
            public void onError(int code, String text) {
                // Every transport failure is shown as 1001, whatever code and text the requester
                // passed.
                showError(1001, null);
            }
        });
        // A missing "isPoint" extra defaults to the point history.
        requester.setEndpoint(getIntent().getBooleanExtra("isPoint", true) ? "api/point_history" : "api/charge_history");
        requester.setParams(config.getParams(this));
        requester.send();
    }

    private void showHistory(String body) {
        try {
            JSONObject json = new JSONObject(body);
            // A body without "code", "list" or any entry field throws JSONException and ends in
            // error 1007.
            int code = json.getInt("code");
            if (code != 0) {
                showError(code, json.optString("msg"));
                return;
            }
            JSONArray list = json.getJSONArray("list");
            ArrayList<String> lines = new ArrayList<>();
            // One malformed entry aborts the whole list, so no partial history is shown.
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                // An entry with title "Quiz" and point 50 becomes "<date>  Quiz  50", the fields
                // joined by two spaces.
                lines.add(item.getString("date") + "  " + item.getString("title") + "  " + item.getInt("point"));
            }
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        } catch (JSONException e) {
            showError(1007, null);
        }
    }

    private void showError(int code, String msg) {
        Toast.makeText(this, new ErrorMessageResolver(this).getMessage(code, msg), Toast.LENGTH_SHORT).show();
    }
}
