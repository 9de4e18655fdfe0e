/*
 * Lets the user rename a face album, showing its thumbnail above an editable name field. The album
 * comes in as a parcelable intent extra, and its generated "face_album_" name is kept out of the
 * field. Each edit is passed through EditTextUtil's filter, and the complete button checks the
 * trimmed name is non-blank and changed before RenameAsyncTask calls renameAlbum off the UI
 * thread. On success the new name goes back to the caller under "album_name_rename" with
 * RESULT_OK; on failure a toast is shown and the screen stays open.
 */
package com.velvara.nas_phone.photo.album.album_face;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.bean.AlbumList;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.photo.GlidePhotoImageUrl;
import com.velvara.nas_phone.util.EditTextUtil;

public class AlbumFaceRenameActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mPic;
    private EditText mName;

    private AlbumList mAlbumList;
    private String mLastName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_face_rename);
        // initData must run first because initView reads mAlbumList and mLastName to choose the
        // thumbnail and prefill the field.
        initData();
        initView();
    }

    private void initData() {
        Intent intent=getIntent();
        if (intent!=null){
            // The album is read from the extra stored under the key "AlbumList".
            mAlbumList=intent.getExtras().getParcelable("AlbumList");
            if(mAlbumList!=null) {
                // A generated name stays out of mLastName, so the field starts empty and the
                // unchanged-name shortcut in onClick never matches it.
                if(!(mAlbumList.getCustomName().startsWith("face_album_"))) {
                    mLastName = mAlbumList.getCustomName();
                }
            }
        }
    }

    private void initView() {
        findViewById(R.id.activity_album_face_rename_cancel).setOnClickListener(this);
        findViewById(R.id.activity_album_face_rename_complete).setOnClickListener(this);

        mPic = (ImageView) findViewById(R.id.activity_photo_album_rename_pic);
        mName = (EditText) findViewById(R.id.activity_photo_album_rename_name);
        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the filter removes characters, setText fires this watcher again, but the
                // filtered text then passes unchanged and the recursion stops; the cursor goes
                // back to where the edit began.
                String strValue = mName.getText().toString();
                String filteredText = EditTextUtil.StringFilterPhotoAlbumProhibit(strValue);
                if (!strValue.equals(filteredText)) {
                    mName.setText(filteredText);
                    mName.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if(mAlbumList!=null&& LoginManager.getInstance().getP2PPort()>0){
            String imageUrl = "http://" + LoginManager.getInstance().baseIp + ":" + LoginManager.getInstance().getP2PPort() +"/"+ mAlbumList.thumb ;
            // Uri.encode leaves the listed URL characters as they are and escapes the rest, so a
            // space in the thumb path becomes %20 while "/", ":" and existing "%" escapes are
            // kept.
            Glide.with(this).load(new GlidePhotoImageUrl(Uri.encode(imageUrl,"-![.:/,%?&=]")))
                    .centerCrop()
                    .placeholder(R.drawable.photo_body_people_bg)
                    .into(mPic);
        }else {
            // Without an album or a usable port, a local background image is shown and no remote
            // request is made.
            Glide.with(this).load(R.drawable.photo_body_bg)
                    .centerCrop()
                    .into(mPic);
        }
        // Prefills the current custom name and puts the cursor at its end so typing appends to it.
        if (mLastName != null && !mLastName.isEmpty()) {
            mName.setText(mLastName);
            mName.setSelection(mLastName.length());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_album_face_rename_cancel:
                finish();
                break;
            case R.id.activity_album_face_rename_complete:
                // Input made only of spaces trims to length zero and is rejected with a toast
                // before any request is made.
                if(mName.getText().toString().trim() == null || mName.getText().toString().trim().length() == 0){
                    Toast.makeText(AlbumFaceRenameActivity.this, getResources().getString(R.string.please_enter_album_name), Toast.LENGTH_LONG).show();
                    return;
                }
                // The comparison uses the trimmed input, so " Trip " matches a stored name "Trip".
                if(mLastName != null && mLastName.equals(mName.getText().toString().trim())){
                    //重命名名称相同直接finish
                    finish();
                    return;
                }
                new RenameAsyncTask().execute();
                break;
        }
    }

    class RenameAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Without an album nothing is sent and the result is false, which leads to the failure
            // toast.
            return mAlbumList == null ? false : GetDataManager.getInstance().renameAlbum(mAlbumList.getPath(),mName.getText().toString().trim());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The progress dialog is hidden before either outcome, so it closes on success and on
            // failure alike.
            hideProgressDialog();
            if (result) {
                Intent intent = new Intent();
                // The caller receives the trimmed name, the same string sent in the rename
                // request.
                intent.putExtra("album_name_rename", mName.getText().toString().trim());
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(AlbumFaceRenameActivity.this, getResources().getString(R.string.file_rename_fail), Toast.LENGTH_LONG).show();
            }
        }
    }
}
