/*
 * Fetches a user list from a web service and shows it in a swipeable expandable list, with user
 * names as group rows and roles as child rows. onCreate starts GetData only when modStatic reports
 * a connection. GetData downloads the response body on a background thread into resultData, and
 * its onPostExecute passes that body to SetData on the UI thread. SetData rebuilds lstUser,
 * list_parent and list_child, then attaches a swipe menu creator and a new AppAdapter, which
 * answers every count and row query from those two collections.
 */
package com.elsavio.Activities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsavio.Activities.Swipe.BaseSwipeMenuExpandableListAdapter;
import com.elsavio.Activities.Swipe.ContentViewWrapper;
import com.elsavio.Activities.Swipe.SwipeMenu;
import com.elsavio.Activities.Swipe.SwipeMenuExpandableCreator;
import com.elsavio.Activities.Swipe.SwipeMenuExpandableListView;
import com.elsavio.Activities.Swipe.SwipeMenuItem;
import com.elsavio.Model.UserModel;
import com.elsavio.R;
import com.elsavio.Static.modStatic;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserActivity extends AppCompatActivity {

    /**
     * Holds one UserModel per JSON entry; each SetData call clears and refills it.
     */
    ArrayList<UserModel> lstUser = new ArrayList<>();


    AppAdapter mAppAdapter;
    /**
     * Keyed by NameSurname, so two users with the same name share one entry and the later role
     * replaces the earlier one, while list_parent still lists that name twice.
     */
    public HashMap<String, List<String>> list_child;
    public List<String> list_parent;
    public LayoutInflater inflater;
    TextView txt_Child;
    SwipeMenuExpandableListView expandlist_view;
    private List<ApplicationInfo> mAppList;
    /**
     * GetData writes this on the background thread and onPostExecute reads it. If the request
     * fails, it keeps its previous value (empty on the first run), and parsing that in SetData
     * throws into its catch.
     */
    private String resultData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        getActionBar();

        // With no connection, no request is made and the list view never gets an adapter.
        if (modStatic.isInternetAvailable(UserActivity.this)) {
            new GetData("", "").execute();
        }


    }

    /**
     * Expects a JSON array of objects that each have "Name" and "RoleName"; getString throws on a
     * missing key, which abandons the whole build in the catch. Example:
     * [{"Name":"A","RoleName":"Admin"}] gives one group "A" with the single child "Admin".
     */
    public void SetData(String value) {

        try {
            lstUser.clear();
            list_parent = new ArrayList<>();
            list_child = new HashMap<>();
            UserModel vUserModel;
            JSONArray m_jArry = new JSONArray(value);

            // An empty array leaves the collections empty and sets no creator or adapter.
            if (m_jArry.length() > 0) {
                for (int i = 0; i < m_jArry.length(); i++) {

                    JSONObject jo_inside = m_jArry.getJSONObject(i);

                    vUserModel = new UserModel();
                    vUserModel.NameSurname = jo_inside.getString("Name");
                    vUserModel.UserRoles = jo_inside.getString("RoleName");

                    lstUser.add(vUserModel);
                    // a group per user, its role as the one child
                    list_parent.add(vUserModel.NameSurname);
                    list_child.put(vUserModel.NameSurname, Collections.singletonList(vUserModel.UserRoles));
                }


                // createGroup adds no items, so group rows have no swipe actions; every child row
                // gets the edit and delete pair built by createMenu.
                SwipeMenuExpandableCreator creator = new SwipeMenuExpandableCreator() {

                    @Override
                    public void createGroup(SwipeMenu menu) {

                    }

                    @Override
                    public void createChild(SwipeMenu menu) {
                        createMenu(menu);

                    }

                    // Items are added in order, so the edit item sits at index 0 and the delete
                    // item at index 1; both get a width of 150.
                    private void createMenu(SwipeMenu menu) {
                        // create "open" item
                        SwipeMenuItem openItem = new SwipeMenuItem(
                                getApplicationContext());
                        // set item background
                        openItem.setBackground(new ColorDrawable(Color.GREEN));
                        // set item width
                        openItem.setWidth(150);
                        openItem.setIcon(R.drawable.listedit);
                        // add to menu
                        menu.addMenuItem(openItem);

                        // create "delete" item
                        SwipeMenuItem deleteItem = new SwipeMenuItem(
                                getApplicationContext());
                        // set item background
                        deleteItem.setBackground(new ColorDrawable(Color.RED));
                        // set item width
                        deleteItem.setWidth(150);
                        // set a icon
                        deleteItem.setIcon(R.drawable.listdelete);
                        menu.addMenuItem(deleteItem);
                    }

                };

                expandlist_view = (SwipeMenuExpandableListView) findViewById(R.id.userExpandlist);
                expandlist_view.setMenuCreator(creator);
                // Only an intent extra "stick_mode" set to true passes 1 to setmMenuStickTo;
                // without it the list view keeps its own setting.
                if (getIntent().getBooleanExtra("stick_mode", false)) {
                    expandlist_view.setmMenuStickTo(1);
                }
                // A new adapter is created on each call so the view reads the freshly rebuilt
                // collections.
                mAppAdapter = new AppAdapter();
                expandlist_view.setAdapter(mAppAdapter);
                expandlist_view.setClickable(true);
                // Passing null removes the default expand/collapse arrow from group rows.
                expandlist_view.setGroupIndicator(null);

            }
        } catch (Exception error) {
            Log.e("Error", error.getMessage());

        }

    }


    /**
     * Serves list_parent and list_child from the enclosing activity, so the activity must build
     * them before this adapter is set; positions map straight to list indexes.
     */
    class AppAdapter extends BaseSwipeMenuExpandableListAdapter {

        /**
         * Returned as-is by getCurrentEditTextContent; nothing in this adapter adds to it.
         */
        public ArrayList<Integer> days = new ArrayList<Integer>();

        /**
         * View types cycle 0, 1, 2 by position to stay within the 3 reported by getChildTypeCount;
         * for example, child 4 gets type 1.
         */
        public int getChildType(int groupPosition, int childPosition) {
            return childPosition % 3;
        }

        public int getGroupType(int groupPosition) {
            return groupPosition % 3;
        }


        public int getGroupCount() {
            return list_parent.size();
        }


        /**
         * Looks up the group's name, then its child list; since every list holds one role, this
         * returns 1.
         */
        public int getChildrenCount(int groupPosition) {
            return list_child.get(list_parent.get(groupPosition)).size();
        }


        public Object getGroup(int groupPosition) {
            return list_parent.get(groupPosition);
        }


        public Object getChild(int groupPosition, int childPosition) {
            return list_child.get(list_parent.get(groupPosition)).get(childPosition);
        }


        /**
         * IDs are plain positions, which matches hasStableIds returning false.
         */
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }


        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;

        }


        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getChildTypeCount() {
            return 3;
        }

        @Override
        public int getGroupTypeCount() {
            return 3;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;

        }

        @Override
        public boolean isChildSwipable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean isGroupSwipable(int groupPosition) {
            return true;
        }


        /**
         * Inflates lst_usersparent only when no recycled view is given, then writes the user name
         * into txtuser. The flag handed to ContentViewWrapper is false for a freshly inflated view
         * and true for a recycled one.
         */
        @Override
        public ContentViewWrapper getGroupViewAndReUsable(int groupPosition,
                                                          boolean isExpanded, View convertView, ViewGroup parent)
        {


            boolean r = true;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(),
                        R.layout.lst_usersparent, null);
                // The ViewHolder constructor already tags the view with itself, so the next line
                // stores the same holder again.
                ViewHolder viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
                r = false;
            }
            String name = (String) getGroup(groupPosition);

            if (convertView == null) {
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_child, null);
            }

            // Get value from listview/gridview at index position
            TextView txt_user = (TextView) convertView.findViewById(R.id.txtuser);

            // Set the results into TextViews
            txt_user.setText(name);

            return new ContentViewWrapper(convertView, r);
        }

        /**
         * Child rows are inflated from listview_child and show the user's role.
         */
        @Override
        public ContentViewWrapper getChildViewAndReUsable(int groupPosition,
                                                          int childPosition, boolean isLastChild, View convertView,
                                                          ViewGroup parent) {

            // As for groups, r is false when the row is inflated here and true when convertView is
            // recycled.
            boolean r = true;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(),
                        R.layout.listview_child, null);
                r = false;
            }
            String name = (String) getChild(groupPosition, childPosition);


            if (convertView == null) {
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_child, null);
            }

            // The field is overwritten on every bind, so it only ever refers to the most recently
            // bound child row.
            txt_Child = (TextView) convertView.findViewById(R.id.txt_items);
            txt_Child.setText(name);

            return new ContentViewWrapper(convertView, r);

        }


        @Override
        public ArrayList<Integer> getCurrentEditTextContent() {

            return days;
        }

        class ViewHolder {
            ImageView iv_icon;
            TextView tv_name;

            public ViewHolder(View view) {


                view.setTag(this);
            }
        }

    }


    /**
     * Issues a GET to modStatic.urlGetUserList with "ClientName=" and modStatic.EspID appended,
     * with no separator of its own, and sends modStatic.access_token as a bearer token. Connect
     * and read timeouts both use modStatic.timeout.
     */
    public class GetData extends AsyncTask<Void, Void, Void> {

        private final String mC_CODE;
        private final String mH_CODE;

        GetData(String c_code, String h_code) {
            mC_CODE = c_code;
            mH_CODE = h_code;

        }

        protected Void doInBackground(Void... params) {
            try {
                URL url = new URL(modStatic.urlGetUserList+
                        "ClientName="+ modStatic.EspID
                );
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);
                urlConnection.setConnectTimeout(modStatic.timeout);
                urlConnection.setReadTimeout(modStatic.timeout);


                try {
                    // Lines are joined without separators, so line breaks in the body are dropped;
                    // the JSON parsed later does not depend on them.
                    BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder total = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) {
                        total.append(line);
                    }
                    r.close();
                    resultData = total.toString();
                } finally {
                    // Runs whether reading succeeded or threw, so the connection is released in
                    // both cases.
                    urlConnection.disconnect();
                }


            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
            }
            return null;

        }

        /**
         * Runs on the UI thread, which is why SetData can touch views here.
         */
        protected void onPostExecute(Void v) {

            //parse JSON data
            SetData(resultData);


        }


    }

}
