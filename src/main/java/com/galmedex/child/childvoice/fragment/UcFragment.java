/*
 * Builds the user-centre screen: login state, VIP status, the profile head image, and shortcuts to
 * downloads, history, favourites, cache clearing, recommendations, payment and about. Work done
 * off the main thread reports back through myHandler: the user-info fetch, the head upload and
 * cache clearing. handleMessage then switches on msg.what, with 10 for user info, 2 for the head
 * upload and 11 for cache cleared. A head change runs as a chain of activity results: a gallery
 * pick (request 1) or a camera capture (request 2) leads to a crop (request 3), and UserThread
 * uploads the cropped bitmap. Logged-in state is judged everywhere by whether the application
 * user's userid is empty.
 */
package com.galmedex.child.childvoice.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmedex.child.childvoice.AboutActivity;
import com.galmedex.child.childvoice.DownLoadActivity;
import com.galmedex.child.childvoice.R;
import com.galmedex.child.childvoice.RecommandActivity;
import com.galmedex.child.childvoice.VoicePayActivity;
import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.common.Login;
import com.galmedex.child.childvoice.reciver.PointReciver;
import com.galmedex.child.childvoice.thread.UserThread;
import com.galmedex.child.childvoice.util.BitmapUtils;
import com.galmedex.child.childvoice.util.FileUtil;
import com.galmedex.child.childvoice.util.JsonUtil;
import com.galmedex.child.childvoice.util.OpenVoiceUtil;
import com.galmedex.child.childvoice.util.WebTools;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * The fragment is its own Handler.Callback, so replies from background threads land in
 * handleMessage below.
 */
public class UcFragment extends Fragment implements Handler.Callback {
    private Handler myHandler;
    private View view;
    private LinearLayout localvoice;
    private LinearLayout hisvoice;
    private LinearLayout favvoice;
    private LinearLayout clearcachell;
    private LinearLayout recommandll;
    private LinearLayout aboutll;
    private Button btn_login;
    private Button btn_loginout;
    private TextView txtusername;
    private PointReciver pointReciver;
    private Login login;
    private AlertDialog userheadDialog;
    private ImageView img_myyouku_vip;
    private ImageView portrait;
    private TextView pay_vip;
    private TextView txtvipinfo;
    private SharedPreferences sharedPreferences;

    public UcFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_uc, container, false);
        // Created in onCreateView on the main thread, so the handler is bound to the main looper.
        // Worker threads can post here, and handleMessage may then touch views directly.
        myHandler = new Handler(this);
        // Preferences file MyApplication.TAG+"sb", shared with InitActivity and Login, holds the
        // saved userid and the last known head path.
        sharedPreferences = view.getContext().getSharedPreferences(MyApplication.TAG + "sb", Context.MODE_PRIVATE);
        login = new Login(getActivity());
        // initview must run before initlistener, because the listeners attach to views found there
        // and the portrait listener uses the userheadDialog that initview builds.
        initview();
        initlistener();
        return view;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(pointReciver);
        super.onDestroyView();
    }

    private void initview() {
        localvoice = (LinearLayout) view.findViewById(R.id.localvoice);
        hisvoice = (LinearLayout) view.findViewById(R.id.hisvoice);
        favvoice = (LinearLayout) view.findViewById(R.id.favvoice);
        clearcachell = (LinearLayout) view.findViewById(R.id.clearcachell);
        recommandll = (LinearLayout) view.findViewById(R.id.recommandll);
        aboutll = (LinearLayout) view.findViewById(R.id.aboutll);
        btn_login = (Button) view.findViewById(R.id.btn_login);
        btn_loginout = (Button) view.findViewById(R.id.btn_loginout);
        txtusername = (TextView) view.findViewById(R.id.txtusername);
        // The receiver is registered here for PAY_CHANGE broadcasts, so the screen can refresh
        // after a payment made elsewhere; onDestroyView unregisters it.
        pointReciver = new PointReciver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.childvoice.action.PAY_CHANGE");
        getActivity().registerReceiver(pointReciver, filter);
        txtvipinfo = (TextView) view.findViewById(R.id.txtvipinfo);
        pay_vip = (TextView) view.findViewById(R.id.pay_vip);
        portrait=(ImageView)view.findViewById(R.id.portrait);
        img_myyouku_vip=(ImageView)view.findViewById(R.id.img_myyouku_vip);

        // For a logged-in user only a background getuserinfo request starts here. Username,
        // buttons and VIP views are filled in later, by reloaduc, when the what 10 reply arrives.
        if (!MyApplication.getInstance().getUser().getUserid().equals(""))
        {
            new UserThread(myHandler, MyApplication.getInstance().getUser(), "getuserinfo").start();
        }
        else
        {
            portrait.setImageResource(R.drawable.avatar_default);
            txtvipinfo.setVisibility(View.GONE);
            img_myyouku_vip.setVisibility(View.GONE);
        }
        // The head dialog is built once per view and reused on every portrait tap.
        initUserheadDialog();
    }

    private void initlistener() {
        pay_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paying requires a logged-in user; otherwise the shared login dialog is shown
                // instead.
                if (MyApplication.getInstance().getUser().getUserid().equals("")) {
                    login.getLoginDialog().show();
                } else {
                    Intent intent = new Intent(v.getContext(), VoicePayActivity.class);
                    startActivity(intent);
                }
            }
        });
        localvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), DownLoadActivity.class);
                intent.putExtra("current", 0);
                startActivity(intent);
            }
        });

        hisvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // History and favourites are opened through the application's frameUtil, passing
                // its getL6 or getL5 result together with its manager.
                OpenVoiceUtil.openHisList(MyApplication.getInstance().frameUtil.getL6(), MyApplication.getInstance().frameUtil.getManager());
            }
        });

        favvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenVoiceUtil.openFavList(MyApplication.getInstance().frameUtil.getL5(), MyApplication.getInstance().frameUtil.getManager());
            }
        });

        clearcachell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cache deletion runs on a new thread to keep file work off the UI thread. It
                // posts what 11 so the completion toast is shown from the main thread. If
                // clearCache throws, no message is sent and no toast appears.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FileUtil.clearCache();
                            Message msg = new Message();
                            msg.what = 11;
                            myHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        recommandll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), RecommandActivity.class);
                startActivity(intent);
            }
        });

        aboutll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AboutActivity.class);
                startActivity(intent);
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login.getLoginDialog().show();
            }
        });

        btn_loginout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout clears the in-memory user and the stored userid and userhead, so the next
                // launch also starts logged out and the next account does not get this one's head.
                MyApplication.getInstance().getUser().setUserid("");
                // State and finishtime are cleared too, so a later reloaduc does not show the VIP
                // badge or the expiry date for a logged-out user.
                MyApplication.getInstance().getUser().setState("");
                MyApplication.getInstance().getUser().setFinishtime("");

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("userid", "");
                editor.putString("userhead", "");
                editor.commit();

                // Views are reset here directly rather than through reloaduc, because reloaduc's
                // logged-out branch only resets the portrait and leaves buttons, name and VIP
                // views as they were.
                txtusername.setText("未注册用户");
                btn_login.setVisibility(View.VISIBLE);
                btn_loginout.setVisibility(View.GONE);

                portrait.setImageResource(R.drawable.avatar_default);
                txtvipinfo.setVisibility(View.GONE);
                img_myyouku_vip.setVisibility(View.GONE);
            }
        });

        portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the head is offered only to a logged-in user, since the upload is tied
                // to the user's id.
                if (!MyApplication.getInstance().getUser().getUserid().equals("")) {
                    userheadDialog.show();
                } else {
                    login.getLoginDialog().show();
                }
            }
        });
    }

    private void initUserheadDialog() {
        View userheadview = getActivity().getLayoutInflater().inflate(R.layout.dialog_userhead, null);
        userheadDialog = new AlertDialog.Builder(getActivity()).create();
        // Setting the view with zero spacing lets the custom layout fill the dialog without the
        // default padding.
        userheadDialog.setView(userheadview, 0, 0, 0, 0);

        TextView negtive_btn = (TextView) userheadview.findViewById(R.id.negtive_btn);
        negtive_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    userheadDialog.dismiss();
                    // negtive_btn picks from the gallery with request code 1. The chosen image's
                    // Uri comes back in onActivityResult case 1 and goes to the crop step.
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, 1);
                } catch (Exception ex) {

                }
            }
        });

        TextView positive_btn = (TextView) userheadview.findViewById(R.id.positive_btn);
        positive_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    userheadDialog.dismiss();
                    //启动MediaStore
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    //创建头像存放目录
                    File folder = new File(Environment.getExternalStorageDirectory(), "voice" + File.separator + "userhead");
                    // The directory is created before capture because the camera app writes the
                    // photo straight into it through EXTRA_OUTPUT.
                    if (!folder.exists() || !folder.isDirectory()) {
                        folder.mkdirs();
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "voice" + File.separator + "userhead" + File.separator + "temphead.jpg")));
                    startActivityForResult(intent, 2);
                } catch (Exception ex) {
                    // Any failure here, for example no activity able to handle the capture intent,
                    // ends in this toast instead of a crash.
                    Toast.makeText(getActivity(), "无法打开相机！", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Redraws the logged-in view from the in-memory user and the stored head path. It is called
     * after the user-info reply has updated state and finishtime.
     */
    public void reloaduc() {
        if (!MyApplication.getInstance().getUser().getUserid().equals("")) {
            btn_login.setVisibility(View.GONE);
            btn_loginout.setVisibility(View.VISIBLE);
            txtusername.setText(MyApplication.getInstance().getUser().getUserid());

            // The head path is the one stored under userhead by handleMessage. It is empty when
            // none has been saved, and then the current portrait stays.
            String h=sharedPreferences.getString("userhead", "");
            if(!h.equals(""))
            {
                BitmapUtils.loadImage(portrait,h);
            }

            // A state of exactly "1" shows the VIP badge. The expiry text is shown only when
            // finishtime is non-empty; otherwise txtvipinfo keeps whatever visibility it already
            // had.
            if (MyApplication.getInstance().getUser().getState().equals("1")) {
                img_myyouku_vip.setVisibility(View.VISIBLE);
                if (!MyApplication.getInstance().getUser().getFinishtime().equals("")) {
                    txtvipinfo.setVisibility(View.VISIBLE);
                    txtvipinfo.setText("会员到期日期：" + MyApplication.getInstance().getUser().getFinishtime());
                }
            } else {
                txtvipinfo.setVisibility(View.GONE);
                img_myyouku_vip.setVisibility(View.GONE);
            }
        } else {
            portrait.setImageResource(R.drawable.avatar_default);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        //获取用户信息
        if (msg.what == 10) {
            // The server reply arrives as a string under the bundle key json. An empty result is
            // ignored silently here, unlike the what 2 branch, which shows an error toast.
            String json = WebTools.show(msg.getData().getString("json"));
            if (!json.equals("")) {
                String status = WebTools.show(JsonUtil.getJsonValue(json, "status"));
                // Only status 200 updates anything. With any other status the screen keeps the
                // state from onCreateView, where a logged-in user still sees the layout's initial
                // buttons and name.
                if (status.equals("200")) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    String userhead = WebTools.show(JsonUtil.getJsonValue(json, "userhead"));
                    // An empty userhead keeps the previously stored path rather than blanking it.
                    if(!userhead.equals("")) {
                        BitmapUtils.loadImageHttpUrl(portrait,userhead);
                        // commit writes synchronously, so the reloaduc call below reads this new
                        // path from the same preferences.
                        editor.putString("userhead", userhead);
                        editor.commit();
                    }
                    String state = WebTools.show(JsonUtil.getJsonValue(json, "state"));
                    String finishtime = WebTools.show(JsonUtil.getJsonValue(json, "finishtime"));
                    // State and finishtime must be stored before reloaduc, which reads them to
                    // decide the VIP badge and expiry text.
                    MyApplication.getInstance().getUser().setState(state);
                    MyApplication.getInstance().getUser().setFinishtime(finishtime);
                    reloaduc();
                }
            }
        }

        //设置头像结果
        if (msg.what == 2) {
            String json = WebTools.show(msg.getData().getString("json"));
            if (!json.equals("")) {
                String status = WebTools.show(JsonUtil.getJsonValue(json, "status"));
                // On 200 the server's returned head path replaces the stored one. The portrait was
                // already set from the local bitmap in setPicToView.
                if (status.equals("200")) {
                    String userhead = WebTools.show(JsonUtil.getJsonValue(json, "userhead"));
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("userhead", userhead);
                    editor.commit();
                    Toast.makeText(getActivity().getApplicationContext(), "设置头像成功！", Toast.LENGTH_LONG).show();
                }
                // Status 300 gets its own failure toast. Any status other than 200 or 300 gives
                // the user no feedback.
                if (status.equals("300")) {
                    Toast.makeText(getActivity().getApplicationContext(), "设置头像失败，服务端未找到用户信息！", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), "获取服务器数据出现错误！", Toast.LENGTH_LONG).show();
            }
        }
        if (msg.what == 11) {
            Toast.makeText(getActivity(), "清除缓存完成！", Toast.LENGTH_LONG).show();
        }
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request codes match the startActivityForResult calls in this class: 1 gallery, 2
        // camera, 3 crop.
        switch (requestCode) {
            case 1:
                // For a pick, resultCode is not checked. A cancelled pick usually returns null
                // data, and then nothing happens.
                if (data != null) {
                    Uri uri = data.getData();
                    startPhotoZoom(uri);
                }
                break;
            case 2:
                // The camera returns no data when EXTRA_OUTPUT is set, so the photo is read back
                // from the same temphead.jpg path used when launching the capture. The path must
                // stay identical in both places. A cancelled capture leaves no photo to crop.
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                File temp = new File(Environment.getExternalStorageDirectory(), "voice" + File.separator + "userhead" + File.separator + "temphead.jpg");
                startPhotoZoom(Uri.fromFile(temp));
                break;
            case 3:
                // The crop result carries the bitmap in its extras because startPhotoZoom asks for
                // return-data. A cancelled crop with null data does nothing.
                if (data != null) {
                    setPicToView(data);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Launches the crop activity for the picked or captured image, asking for a 1:1 selection
     * scaled to 100x100 and returned inside the result intent. For example, a 4000x3000 photo is
     * cropped to a square region and comes back as a 100x100 bitmap under the extra data, routed
     * to case 3.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            // The bitmap is shown at once, before the upload finishes, so the new head appears
            // even if the server later rejects it.
            Bitmap photo = extras.getParcelable("data");
            portrait.setImageBitmap(photo);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG at quality 60 keeps the upload small. A 100x100 crop compresses to only a few
            // kilobytes.
            photo.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            byte[] b = stream.toByteArray();

            // The bytes are sent with the setuserhead action. Its reply is handled as what 2 in
            // handleMessage, which stores the server's head path.
            new UserThread(myHandler, MyApplication.getInstance().getUser(), "setuserhead", b).start();
        }
    }
}
