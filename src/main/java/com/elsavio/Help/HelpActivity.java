/*
 * Shows the help_topics string array as a plain one-line list. onCreate wraps each topic in a
 * HelpModel kept in lstTopics and copies the same text into a string list that backs the
 * ArrayAdapter, so both lists hold the topics in the same order.
 */
package com.elsavio.Help;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elsavio.Model.HelpModel;
import com.elsavio.R;

import java.util.ArrayList;

/**
 * Lists the help topics kept in the help_topics string array, one row per topic.
 */
public class HelpActivity extends AppCompatActivity {

    ListView lstHelp;
    ArrayList<HelpModel> lstTopics = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        lstHelp = (ListView) findViewById(R.id.lstHelp);

        ArrayList<String> topics = new ArrayList<>();
        for (String topic : getResources().getStringArray(R.array.help_topics)) {
            HelpModel model = new HelpModel();
            model.MainTopic = topic;
            lstTopics.add(model);
            topics.add(model.MainTopic);
        }
        // simple_list_item_1 shows each string as a single text row.
        lstHelp.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, topics));
    }
}
