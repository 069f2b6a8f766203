/*
 * Binds a list of homes to an expandable list in which each group row summarizes one home and its
 * single child row shows temperatures and two buttons. getGroupView and getChildView both read
 * mlist_parent at the group position. getChildView also reads mlist_child at that same position,
 * so the child list must be at least as long as the parent list. The details button opens
 * HomeDetails for that home. The select button runs the nested PostDevice task, which sends the
 * device choice to the server and, on a "1" reply, starts HomesActivity again.
 */
package com.elsavio.Adaptors;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsavio.Activities.HomeDetails;
import com.elsavio.Activities.HomesActivity;
import com.elsavio.Model.HomesModel;
import com.elsavio.R;
import com.elsavio.Static.modStatic;

import java.util.List;

import org.json.JSONObject;

public class HomeExpandAdaptor extends BaseExpandableListAdapter {
    /**
     * Reply text of the last PostDevice request, shared by every task this adapter starts. It
     * starts as "", which matches neither "0" nor "1", so nothing happens until a request
     * succeeds.
     */
    private String resultPost = "";
    public Context mContext;
    public List<HomesModel> mlist_parent;
    public  List<HomesModel> mlist_child;
    /**
     * Every getGroupView or getChildView call reassigns these view fields, so they always refer to
     * the row bound most recently, not to any fixed row.
     */
    public ImageView imgHomeProfile,imgHomeTemp, imgOutsideTemp,txtHomeIcon;
    public Button btnSelectedDevice, btnDeviceDetails;
    public TextView txtHomes, txtHomeLocation, txtModDegree, txtMeasureDegree, txtMeasureTempAck, txtOutsideDegree, txtOutsideDegreeAck, txt, txt_child;
    public LayoutInflater inflater;
    public static int getAgain;
    ImageView imgBorder;

    /**
     * Keeps references to the caller's lists, so both lists must be filled and aligned by group
     * position before the list is shown.
     */
    public HomeExpandAdaptor(Context mContext, List<HomesModel> lstParent, List<HomesModel> lstChild) {
        this.mContext = mContext;
        this.mlist_parent = lstParent;
        this.mlist_child = lstChild;
    }
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the child position, and that is always 0 because each group has exactly
        // one child.
        return childPosition;
    }
    @Override
    //childView 'in group views içireisinde ne kadar bulunacağını belirliyoruz
    public int getChildrenCount(int groupPosition) {
        // Each home has one parameters panel, so expanding any group adds exactly one row.
        return 1;
    }
    @Override
    public Object getGroup(int groupPosition) {
        return mlist_parent.get(groupPosition);
    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the child index itself (always 0) rather than a model, because getChildView
        // reads its data straight from the lists by group position.
        return childPosition;
    }
    @Override
    public int getGroupCount() {
        return mlist_parent.size();
    }
    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions, so an id names a place in mlist_parent rather than a particular
        // home.
        return groupPosition;
    }
    @Override
    public boolean hasStableIds() {
        return true;
    }
    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        // A recycled row is reused as is, and lst_homeparameters is inflated only when the list
        // passes no view.
        if (convertView == null) {
            inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lst_homeparameters, null);
        }
        // The lookups run on every call, even for a recycled view, so the fields point into the
        // row being bound now.
        imgHomeTemp = (ImageView) convertView.findViewById(R.id.imgHomeTemp);
        imgOutsideTemp = (ImageView) convertView.findViewById(R.id.imgOutsideTemp);
        txtMeasureDegree=(TextView) convertView.findViewById(R.id.txtMeasureDegree);
        txtMeasureTempAck=(TextView) convertView.findViewById(R.id.txtMeasureTempAck);
        txtOutsideDegree=(TextView) convertView.findViewById(R.id.txtOutsideDegree);
        txtOutsideDegreeAck=(TextView) convertView.findViewById(R.id.txtOutsideDegreeAck);
        btnSelectedDevice=(Button) convertView.findViewById(R.id.btnSelectedDevice);
        btnDeviceDetails=(Button) convertView.findViewById(R.id.btnDeviceDetails);


        imgHomeTemp.setImageDrawable(convertView.getResources().getDrawable(R.drawable.leaf));
        imgOutsideTemp.setImageDrawable(convertView.getResources().getDrawable(R.drawable.degreehome));

        // Values are joined as text with a unit suffix, e.g. an OutsideTemp of 12 shows as "12
        // °C".
        txtOutsideDegree.setText(mlist_parent.get(groupPosition).OutsideTemp +" °C");
        txtMeasureDegree.setText(mlist_parent.get(groupPosition).Temperature+ " °C");
        txtMeasureTempAck.setText(convertView.getResources().getString(R.string.txtHomeCurrent));
        txtOutsideDegreeAck.setText(convertView.getResources().getString(R.string.txtOutsideDegree));

        // Listeners are set again on every bind, so a recycled row's buttons act on the current
        // groupPosition, which the anonymous classes capture through the final parameter.
        btnDeviceDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HomeDetails.class);
                // NEW_TASK lets startActivity work when mContext is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // HomeDetails receives the DeviceID under the key "ClientName" and the ClientID
                // under the key "ClientID".
                intent.putExtra("ClientName",mlist_parent.get(groupPosition).DeviceID);
                intent.putExtra("ClientID",mlist_parent.get(groupPosition).ClientID);
                mContext.startActivity(intent);
            }
        });

        btnSelectedDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the click does nothing and shows no message.
                if (modStatic.isInternetAvailable(mContext))
                {
                    // The home's DeviceID is passed as the device code, and the second code is
                    // passed as "".
                    PostDevice mPostDevice = new PostDevice(mlist_parent.get(groupPosition).DeviceID,"");
                    mPostDevice.execute();
                }
            }
        });

        //BAŞLANGIÇTA SEÇİLEN DEVICE VAR İSE O İÇİN DETAI BUTONU ETKİN YAPILIYOR.
        if (mlist_child.get(groupPosition).DeviceState.equals("1"))
        {
            // A DeviceState of "1" means the device is already selected, so selecting it again is
            // blocked and only details are offered. Any other value reverses this, so exactly one
            // of the two buttons is enabled. This state comes from mlist_child, while the group
            // border reads DeviceState from mlist_parent.
            btnSelectedDevice.setEnabled(false);
            btnSelectedDevice.setBackground(convertView.getResources().getDrawable(R.drawable.buttonstyleoffgeneral));
            btnDeviceDetails.setEnabled(true);
            btnDeviceDetails.setBackground(convertView.getResources().getDrawable(R.drawable.buttonstylegeneral));
        }
        else
        {
            btnSelectedDevice.setEnabled(true);
            btnSelectedDevice.setBackground(convertView.getResources().getDrawable(R.drawable.buttonstylegeneral));
            btnDeviceDetails.setEnabled(false);
            btnDeviceDetails.setBackground(convertView.getResources().getDrawable(R.drawable.buttonstyleoffgeneral));
        }
        return convertView;
    }
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        try{
            // A recycled row is reused as is, and list_homes is inflated only when the list passes
            // no view.
            if (convertView == null) {
                inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_homes, null);
            }
            imgBorder = (ImageView) convertView.findViewById(R.id.imgBorder);
            imgHomeProfile=(ImageView) convertView.findViewById(R.id.imgHomeProfile);
            txtHomeIcon=(ImageView) convertView.findViewById(R.id.txtHomeIcon);
            txtHomes = (TextView) convertView.findViewById(R.id.txtHomesA); //Parent listteki textview
            txtHomeLocation=(TextView) convertView.findViewById(R.id.txtHomeLocation); //Parent listteki textview
            txtModDegree=(TextView) convertView.findViewById(R.id.txtModDegree); //Parent listteki textview
            String homeImage=mlist_parent.get(groupPosition).Images;
            String location=mlist_parent.get(groupPosition).City;
            // Only the literal text "null" counts as having no picture. Any other string is
            // Base64-decoded, and text that is not valid Base64 throws, which ends in the catch
            // below.
            if (!"null".equals(homeImage))
            {
                byte[] decodedBytes = Base64.decode(homeImage, Base64.DEFAULT);
                Bitmap b = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                // The picture is scaled to 60 wide by 90 high without filtering, whatever its
                // source size. If the bytes do not decode to an image, b is null and the default
                // background shows.
                if (b != null)
                    imgHomeProfile.setImageBitmap(Bitmap.createScaledBitmap(b, 60, 90, false));
                else
                    imgHomeProfile.setImageDrawable(convertView.getResources().getDrawable(R.drawable.profilarkaplan));
            }
            else
                imgHomeProfile.setImageDrawable(convertView.getResources().getDrawable(R.drawable.profilarkaplan));

            // The row shows the LocationName as its title, the City below it, and the mode
            // temperature with a unit, e.g. a ModeTemp of 21 shows as "21 °C".
            String txtName = mlist_parent.get(groupPosition).LocationName;
            txtHomes.setText(txtName);
            txtHomeLocation.setText(location);
            txtModDegree.setText(mlist_parent.get(groupPosition).ModeTemp+ " °C");

            // The border marks the selected device. INVISIBLE hides it but still keeps its space
            // in the layout.
            if (mlist_parent.get(groupPosition).DeviceState.equals("1"))
                imgBorder.setVisibility(View.VISIBLE);
            else
                imgBorder.setVisibility(View.INVISIBLE);

            // Maps the mode code to an icon. "K", "C" and "PK" share the off icon, and any code
            // not listed gets the home icon, the same one "E" uses.
            switch (mlist_parent.get(groupPosition).ModeName) {
                case "T":
                    txtHomeIcon.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_timer));
                    break;
                case "M":
                    txtHomeIcon.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_manuel));
                    break;
                case "E":
                    txtHomeIcon.setImageDrawable(convertView.getResources().getDrawable(R.drawable.home3));
                    break;
                case "D":
                    txtHomeIcon.setImageDrawable(convertView.getResources().getDrawable(R.drawable.outside3));
                    break;
                case "U":
                    txtHomeIcon.setImageDrawable(convertView.getResources().getDrawable(R.drawable.sleep3));
                    break;
                case "K":
                    txtHomeIcon.setImageDrawable(convertView.getResources().getDrawable(R.drawable.off3));
                    break;
                case "C":
                    txtHomeIcon.setImageDrawable(convertView.getResources().getDrawable(R.drawable.off3));
                    break;
                // "G" falls through to "GE", "GU", "GD" and "GK" until the break after "GK". Each
                // of those cases sets the same location icon, so the final icon is the location
                // icon either way.
                case "G":
                    txtHomeIcon.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_konum));
                case "GE":
                    txtHomeIcon.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_konum));
                case "GU":
                    txtHomeIcon.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_konum));
                case "GD":
                    txtHomeIcon.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_konum));
                case "GK":
                    txtHomeIcon.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_konum));
                break;
                case "P":
                    txtHomeIcon.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_program));
                    break;
                // "PE" and "PU" fall through to the break after "PD", and each sets the program
                // icon, so the result matches "P".
                case "PE":
                    txtHomeIcon.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_program));
                case "PU":
                    txtHomeIcon.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_program));
                case "PD":
                    txtHomeIcon.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_program));
                    break;
                case "PK":
                    txtHomeIcon.setImageDrawable(convertView.getResources().getDrawable(R.drawable.off3));
                    break;
                default:
                    txtHomeIcon.setImageDrawable(convertView.getResources().getDrawable(R.drawable.home3));
                    break;
            }

        }catch (Exception ex)
        {
            // Any failure while binding is logged, and the row is returned as far as it was bound.
            Log.e("Error=>", ex.getMessage(), ex);
            return convertView;
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as selectable, but the buttons inside the child row handle all the
        // actions.
        return true;
    }
    /**
     * Sends the chosen device for the current user to the server off the main thread, then handles
     * the reply on the main thread. Like any AsyncTask, an instance can be executed only once, so
     * each click creates a new one.
     */
    public class PostDevice extends AsyncTask<Void, Void, Void> {
        private final String mC_CODE;
        private final String mH_CODE;
        PostDevice(String C_CODE,String H_CODE) {
            mC_CODE = C_CODE; //Device Code
            mH_CODE = H_CODE;
        }
        @Override
        protected Void doInBackground(Void... params) {
            // The request body has two fields: "UserID" holds modStatic.user_id, and "EspID" holds
            // the device code given to the constructor.
            JSONObject jsonObjectDevice = new JSONObject();
            try {
                jsonObjectDevice.put("UserID", modStatic.user_id);
                jsonObjectDevice.put("EspID", mC_CODE);
                // An exception here leaves resultPost unchanged, so onPostExecute acts on its
                // previous value, which is "" at first.
                resultPost = modStatic.makeRequest(modStatic.urlSetMasterDeviceApi, jsonObjectDevice.toString());
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
            // A "0" reply opens a warning dialog with the msgErrPhoto text. A "1" reply confirms
            // the choice. Any other reply does nothing.
            if (resultPost.equals("0")){
                modStatic.ShowInfo(mContext.getResources().getString(R.string.Warning), mContext.getResources().getString(R.string.msgErrPhoto), mContext);
            }
            else{
                if (resultPost.equals("1"))
                {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.msgSave), Toast.LENGTH_SHORT).show();
                    // The chosen code is stored in modStatic.EspID before HomesActivity starts, so
                    // the value is already set by the time the new screen opens.
                    modStatic.EspID=mC_CODE;
                    Intent intent = new Intent(mContext, HomesActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
        }
    }
}
