/*
 * Turns the caller's JSON option strings into AttributeOption objects, shows them in a grid
 * through AttributeOptionGridAdapter, and ends with the tapped option's index as the result.
 * Backing out finishes without setting a result, so the caller gets RESULT_CANCELED.
 */
package com.belrinia.buyer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.privaza.common.widgets.vGridView;
import com.belrinia.buyer.R;
import com.belrinia.buyer.adapters.AttributeOptionGridAdapter;
import com.belrinia.buyer.model.AttributeOption;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen icon grid for picking one attribute option. AddorEditCartItemActivity passes the
 * attribute's name in "attributeName" and its options as JSON strings in
 * "attribute_options_jsons"; the picked option's index goes back as "position" with RESULT_OK.
 */
public class IconGridAttributeOptionsActivity extends BuyerBaseActivity {

    vGridView optionsGrid;
    AttributeOptionGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icongrid_attribute_options);

        getAnalyticsTracker().sendScreen("Attribute Options");

        String attributeName = getIntent().getStringExtra("attributeName");
        // With no name the title is just "Select " followed by nothing.
        setTitleText("Select " + (attributeName != null ? attributeName : ""));

        // The options keep the caller's order, so an index here is an index in the caller's list.
        List<AttributeOption> attributeOptions = new ArrayList<>();
        ArrayList<String> attributeOptionsJsons = getIntent().getStringArrayListExtra("attribute_options_jsons");
        if(attributeOptionsJsons != null) {
            for(int i=0;i<attributeOptionsJsons.size();i++) {
                // A missing extra skips this loop, leaving the list and the grid empty.
                attributeOptions.add(new Gson().fromJson(attributeOptionsJsons.get(i), AttributeOption.class));
            }
        }

        optionsGrid = (vGridView) findViewById(R.id.optionsHolder);
        // The position the adapter reports is the index into attributeOptions, so it maps straight
        // back to the caller's list.
        adapter = new AttributeOptionGridAdapter(context, R.layout.view_attribute_option_icongrid, attributeOptions, new AttributeOptionGridAdapter.OptionSelectListener() {
            @Override
            public void onOptionSelected(int position, AttributeOption option) {
                Intent data = new Intent();
                data.putExtra("position", position);
                // Only the index goes back, not the option; the caller looks the option up by
                // position.
                setResult(RESULT_OK, data);
                finish();
            }
        });
        optionsGrid.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
