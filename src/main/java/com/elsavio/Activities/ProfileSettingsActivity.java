/*
 * Lets the user change their display name and profile photo, and shows the server's current photo
 * when the screen opens. onCreate copies the user and name values from the first row of the local
 * Database client list into fields. The three AsyncTask classes read those fields on their
 * background threads. A picture from the camera or the gallery arrives in onActivityResult, where
 * it is shrunk and JPEG-compressed into a Base64 string in ImagesSend; PostPhoto then uploads it.
 * A saved photo starts GetPhoto, and SetPhoto decodes its reply into the ImageView. PostName
 * uploads the typed name and, once the server accepts it, also stores it locally and in modStatic.
 */
package com.elsavio.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsavio.Database.Database;
import com.elsavio.Main.MainActivity;
import com.elsavio.Model.HomesModel;
import com.elsavio.R;
import com.elsavio.Static.modStatic;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileSettingsActivity extends AppCompatActivity {

    String Name;
    String newName;
    TextView txtProfileUserName;
    TextView txtProfileEmail;
    Button btnFotoCek;
    Button btnGaleri;
    ImageView imageUser;
    /**
     * Stays empty until onActivityResult encodes a picture; PostPhoto sends whatever it holds at
     * that moment.
     */
    String ImagesSend = "";
    /**
     * Rows from Database.ListClient; only the first row is read, for its "user" and "name" keys.
     */
    ArrayList<HashMap<String, String>> user;
    String userName;
    ArrayList<HomesModel> lstData = null;
    String resultData;
    /**
     * Each result field is written in a task's doInBackground and read in its onPostExecute on the
     * UI thread. If a request throws before assignment, the field keeps its value from the
     * previous run.
     */
    String resultPhoto;
    String resultName;
    String resultGetPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);
        // All view setup and every listener sit inside this check. When offline, the screen shows
        // only a toast and none of its buttons respond.
        if (modStatic.isInternetAvailable(ProfileSettingsActivity.this)) {

            imageUser= (ImageView)findViewById(R.id.imgProfile);
            Button btnName=(Button)findViewById(R.id.btnUpdateName);
            Button btnPhoto=(Button)findViewById(R.id.btnUpdatePhoto);
            txtProfileEmail=(TextView) findViewById(R.id.txtProfileEmail);
            txtProfileUserName=(TextView) findViewById(R.id.txtProfileUserName);
            txtProfileEmail.setText(modStatic.username);
            txtProfileUserName.setText(modStatic.name);
            btnFotoCek=(Button)findViewById(R.id.btnFotoCek);
            btnGaleri=(Button)findViewById(R.id.btnGaleri);
            // The camera and gallery choices stay hidden until the photo button reveals them.
            btnFotoCek.setVisibility(View.INVISIBLE);
            btnGaleri.setVisibility(View.INVISIBLE);

            btnName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final EditText txtName = new EditText(ProfileSettingsActivity.this);
                    // The stored name is reloaded on each click, so the dialog starts with the
                    // latest saved value, including one written by PostName.
                    Database db = new Database(getApplicationContext());
                    user = db.ListClient();
                    if (user.size() > 0) {
                        userName = user.get(0).get("user");
                        Name = user.get(0).get("name");
                    }
                    txtName.setText(Name);
                    AlertDialog.Builder alert=new AlertDialog.Builder(ProfileSettingsActivity.this);
                    alert.setTitle(R.string.msgUpdateName);
                    alert.setView(txtName);
                    alert.setNegativeButton(R.string.btncancel, null);
                    alert.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            newName=txtName.getText().toString();
                            if (modStatic.isInternetAvailable(ProfileSettingsActivity.this)) {
                                // An empty name is refused locally and never reaches the server;
                                // whitespace-only text is not trimmed, so it is sent.
                                if (newName.equals("")) {
                                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.errname), ProfileSettingsActivity.this);
                                } else {
                                    PostName p = new PostName();
                                    p.execute();
                                }
                            }
                            else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    alert.show();
                }
            });
            btnPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnFotoCek.setVisibility(View.VISIBLE);
                    btnGaleri.setVisibility(View.VISIBLE);
                }
            });
            btnFotoCek.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All three permissions are checked, and each missing one is requested
                    // separately under request code 1.
                    int permissionCek = ContextCompat.checkSelfPermission(ProfileSettingsActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int permissionCek2 = ContextCompat.checkSelfPermission(ProfileSettingsActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE);
                    int permissionCamera = ContextCompat.checkSelfPermission(ProfileSettingsActivity.this,
                            Manifest.permission.CAMERA);

                    if (permissionCek == PackageManager.PERMISSION_GRANTED &&
                            permissionCek2 == PackageManager.PERMISSION_GRANTED &&
                            permissionCamera == PackageManager.PERMISSION_GRANTED)
                        dispatchTakePictureIntent();
                    else {
                        if (permissionCek != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ProfileSettingsActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                        if (permissionCek2 != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ProfileSettingsActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                        }
                        // This else belongs only to the camera check. If just the storage
                        // permissions are missing, they are requested and the camera still opens.
                        if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ProfileSettingsActivity.this,
                                    new String[]{Manifest.permission.CAMERA}, 1);
                        }
                        else
                            dispatchTakePictureIntent();
                    }
                }
            });

            btnGaleri.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int permissionCek = ContextCompat.checkSelfPermission(ProfileSettingsActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int permissionCek2 = ContextCompat.checkSelfPermission(ProfileSettingsActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE);
                    int permissionCamera = ContextCompat.checkSelfPermission(ProfileSettingsActivity.this,
                            Manifest.permission.CAMERA);

                    if (permissionCek == PackageManager.PERMISSION_GRANTED &&
                            permissionCek2 == PackageManager.PERMISSION_GRANTED &&
                            permissionCamera == PackageManager.PERMISSION_GRANTED) {
                        // The gallery picker uses request code 1, the same as the camera, so
                        // onActivityResult tells the two apart by the returned data.
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                        photoPickerIntent.setType("image/*");
                        startActivityForResult(photoPickerIntent, 1);
                    }
                    else {
                        if (permissionCek != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ProfileSettingsActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                        if (permissionCek2 != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ProfileSettingsActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                        }
                        if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ProfileSettingsActivity.this,
                                    new String[]{Manifest.permission.CAMERA}, 1);
                        }

                        // The picker is started here as well, straight after any permission
                        // requests are issued.
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                        photoPickerIntent.setType("image/*");
                        startActivityForResult(photoPickerIntent, 1);
                    }
                }
            });

            // This loads userName before GetPhoto runs, because GetPhoto sends userName as the
            // Email query value.
            Database db = new Database(getApplicationContext());
            user = db.ListClient();
            if (user.size() > 0) {
                userName = user.get(0).get("user");
                Name = user.get(0).get("name");
            }

            if (modStatic.isInternetAvailable(ProfileSettingsActivity.this)) {
                GetPhoto gp=new GetPhoto();
                gp.execute();
            }
            else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 covers both sources. A gallery pick returns a content URI in
        // data.getData(), while the camera intent with no output target returns a small thumbnail
        // in the "data" extra and no URI.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // -1 means the orientation is unknown. It matches no switch case, so the bitmap is
                // used unrotated.
                int orientation = -1;
                Bundle extras = data.getExtras();
                String[] filePathColumn = {MediaStore.Images.Media.ORIENTATION};
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    // The MediaStore orientation column gives the stored rotation in degrees.
                    Cursor cursor = managedQuery(selectedImage, filePathColumn, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        orientation = cursor.getInt(cursor.getColumnIndex(filePathColumn[0]));
                    }
                    Bitmap bitmapOrg = null;
                    try {
                        bitmapOrg = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                        if (bitmapOrg == null)
                            return;
                        int width = bitmapOrg.getWidth();
                        int height = bitmapOrg.getHeight();
                        // only a rotated image uses the cropped copy
                        Bitmap bitmapCropped = Bitmap.createBitmap(bitmapOrg, 0, 0, width - 1, height - 1);
                        // Example: a 3000x4000 image tagged 90 is cropped to 2999x3999 and rotated
                        // to 3999x2999. It is then scaled to exactly 480x640 whatever its aspect
                        // ratio.
                        switch (orientation) {
                            case 0:
                                break;
                            case 90:
                                bitmapOrg = rotateImage(bitmapCropped, 90);
                                break;
                            case 180:
                                bitmapOrg = rotateImage(bitmapCropped, 180);
                                break;
                            case 270:
                                bitmapOrg = rotateImage(bitmapCropped, 270);
                                break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // The fixed 480x640 size and quality 30 bound the upload size for
                    // full-resolution gallery images.
                    bitmapOrg = Bitmap.createScaledBitmap(bitmapOrg, 480, 640, true);
                    bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 30, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    // Base64.DEFAULT inserts line breaks into the encoded text, and the string
                    // goes into the JSON body in that form.
                    ImagesSend = Base64.encodeToString(byteArray, Base64.DEFAULT);
                }
                else {
                    // The camera thumbnail is already small, so it is scaled to 152x204 and
                    // compressed harder, at quality 10.
                    Bitmap imageBitmap = (Bitmap) extras.get("data");
                    imageBitmap = Bitmap.createScaledBitmap(imageBitmap, 152, 204, true);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 10, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    ImagesSend = Base64.encodeToString(byteArray, Base64.DEFAULT);
                }
                // userName is refreshed from the database before the upload, because PostPhoto
                // reads it as the Email field.
                Database db = new Database(getApplicationContext());
                user = db.ListClient();
                if (user.size() > 0) {
                    userName = user.get(0).get("user");
                }
                if (modStatic.isInternetAvailable(ProfileSettingsActivity.this)) {
                    PostPhoto p = new PostPhoto();
                    p.execute();
                }
                else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    /**
     * Rotates the whole bitmap about its origin with filtering into a new bitmap; for 90 or 270
     * degrees, width and height swap.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        return bmp;
    }
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // resolveActivity returns null when no app handles image capture, and the button then does
        // nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, 1);
        }
    }

    /**
     * Parses the GetPhoto reply as a JSON array and applies each element's "Images" value to the
     * ImageView, so the last element decides what is shown. The literal string "null" selects the
     * default user drawable; anything else is decoded as Base64 image bytes. A null or malformed
     * reply throws into the empty catch and leaves the current image unchanged.
     */
    public void SetPhoto(String strResult) {
        // Setting JSON Array
        try {
            JSONArray json = new JSONArray(strResult);
            // lstData is recreated on every call, but the items are only used for their Images
            // value here and are never added to it.
            lstData = new ArrayList<>();
            if (json.length() > 0) {
                for (int i = 0; i < json.length(); i++) {
                    JSONObject json_data = json.getJSONObject(i);
                    HomesModel item = new HomesModel();
                    item.Images = json_data.getString("Images");

                    if (!item.Images.equals("null")) {
                        byte[] decodedString = Base64.decode(item.Images, Base64.DEFAULT);
                        // If the bytes are not an image, decodeByteArray returns null and the
                        // ImageView is cleared.
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        imageUser.setImageBitmap(decodedByte);
                    }
                    else {
                        imageUser.setImageDrawable(getResources().getDrawable(R.drawable.user));
                    }
                }
            }
        } catch (Exception e) {

        }
    }
    /**
     * Fetches the photo for userName with a bearer-token GET and keeps the raw body in
     * resultGetPhoto. onPostExecute runs on the UI thread, which is why SetPhoto can touch the
     * ImageView there.
     */
    public class GetPhoto extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // String.valueOf turns a null userName into the text "null" rather than throwing.
                URL url = new URL(modStatic.urlGetPhotoApi + "Email=" + URLEncoder.encode(String.valueOf(userName), "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);
                connection.setConnectTimeout(modStatic.timeout);
                connection.setReadTimeout(modStatic.timeout);
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    // Lines are joined without separators; a JSON reply parses the same either
                    // way.
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    bufferedReader.close();
                    resultGetPhoto = stringBuilder.toString();
                }
                finally{
                    // The disconnect sits in finally so the connection is released even when
                    // reading fails; the outer catch then only logs.
                    connection.disconnect();
                }
            }
            catch(Exception e) {
                Log.e("ERROR", e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            SetPhoto(resultGetPhoto);
        }
    }

    /**
     * Sends the Base64 image and the email through modStatic.makeRequest. A reply of "1" means
     * saved, "0" (rejected) or "" (no answer) shows a warning, and any other reply shows nothing.
     * After a save, confirming the dialog reloads the photo through GetPhoto so the view shows the
     * server's copy.
     */
    public class PostPhoto extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // The JSON body carries the Base64 text under "Image" and the stored user value under
            // "Email".
            JSONObject postRequest;
            try {
                postRequest = new JSONObject();
                postRequest.put("Image", ImagesSend);
                postRequest.put("Email", userName);
                resultPhoto = modStatic.makeRequest(modStatic.urlSetPhotoApi, postRequest.toString());
            } catch (Exception e) {

            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // The two failure replies are compared first.
            if (resultPhoto.equals("0") || resultPhoto.equals("")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.msgErrAddNewPhoto), ProfileSettingsActivity.this);
            }
            else if (resultPhoto.equals("1")) {
                AlertDialog.Builder alert = new AlertDialog.Builder(ProfileSettingsActivity.this);
                alert.setTitle(R.string.Warning);
                alert.setIcon(R.mipmap.ic_launcher);
                alert.setMessage(R.string.msgSave);
                alert.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                         GetPhoto gp=new GetPhoto();
                         gp.execute();
                    }
                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Sends the stored user value together with the new name. On the reply "1", the name is
     * applied locally before the confirmation dialog appears.
     */
    public class PostName extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            JSONObject postRequest;
            try {
                postRequest = new JSONObject();
                // newName was set from the dialog text just before execute, so it is read here
                // after it was assigned.
                postRequest.put("Email", userName);
                postRequest.put("Name", newName);
                resultName = modStatic.makeRequest(modStatic.urlSetNameApi, postRequest.toString());
            } catch (Exception e) {

            }
            return null;
        }

        protected void onPostExecute(Void result) {
            if (resultName.equals("0") || resultName.equals("")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.msgErrAddNewName), ProfileSettingsActivity.this);
            }
            else if (resultName.equals("1")) {
                // The local row, the shared modStatic.name and the label are updated only after
                // the server accepts the change, so a refused change leaves all three as they
                // were.
                Database db=new Database(getApplicationContext());
                db.editUser(newName,userName);
                modStatic.name=newName;
                txtProfileUserName.setText(newName);
                AlertDialog.Builder alert = new AlertDialog.Builder(ProfileSettingsActivity.this);
                alert.setTitle(R.string.Warning);
                alert.setIcon(R.mipmap.ic_launcher);
                alert.setMessage(R.string.msgSave);
                alert.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming opens MainActivity and finishes this screen, so Back does not
                        // return here.
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        }
    }
}
