/*
 * Runs the phone-and-password login screen. loginAction validates the fields with check, shows a
 * loading dialog and passes the credentials and the handler to IntefaceManager.sendUserLogin.
 * Replies come back to the handler: message 1 calls goHomeView, 2 asks for the user's devices, and
 * 3 only closes the dialog. goHomeView rebuilds the shared StaticDatas.userDevices list from the
 * local database and the per-user cache file, and picks StaticDatas.deviceData. It then closes the
 * registered activities and opens MainActivity. Storage permission is requested at start, and
 * again when a login is attempted without it.
 */
package com.brirodex.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brirodex.application.SysApplication;
import com.brirodex.common.IntefaceManager;
import com.brirodex.common.StaticDatas;
import com.brirodex.db.AutoDeviceDB;
import com.brirodex.db.DevicesDB;
import com.brirodex.model.DeviceData;
import com.brirodex.toole.AnalyticalTooles;
import com.brirodex.toole.Tooles;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class LoginActivity extends BaseActivity {
    private Dialog dialog;
    private EditText phoneInputBoxView, passwordInputBox;

    /**
     * Receives the login replies on the looper of the thread that created the activity, so it can
     * close the dialog and start activities.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (dialog != null)
                        dialog.dismiss();
                    goHomeView();
                    break;

                case 2:
                    // Passes this same handler, so the device-list reply comes back into this
                    // switch.
                    IntefaceManager.sendUserDevices(this, LoginActivity.this);
                    break;
                case 3:
                    if (dialog != null)
                        dialog.dismiss();
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Tooles.setWindowStatusBarColor(this, R.color.act_login);
        setContentView(R.layout.userlogin);
        // Runtime permissions apply only from API 23; read and write are requested together
        // whenever write is not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }

        phoneInputBoxView = (EditText) findViewById(R.id.userlogin_ph);
        passwordInputBox = (EditText) findViewById(R.id.userlogin_pwd);

        // Registers with SysApplication so that the exit() call in goHomeView can close this
        // screen; onDestroy removes it again.
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void backAction(View view) {
        finish();
    }

    public void forgetAction(View view) {
        Intent intent = new Intent(this, VerCodeActivity.class);
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    /**
     * Only a view whose tag ends in "3" starts a login, so the tag must be a non-null String.
     */
    public void loginAction(View view) {
        String tag = (String) view.getTag();
        if (Tooles.setPermission(this)) {

            if (tag.endsWith("3")) {
                if (check()) {
                    dialog = Tooles.createLoadingDialog(this, "登录中...");
                    dialog.show();
                    // The credentials go as a two-element array, phone first and password second;
                    // the reply arrives on handler.
                    IntefaceManager.sendUserLogin(new String[]{
                            phoneInputBoxView.getText().toString(),
                            passwordInputBox.getText().toString()},
                            handler, this);

                }
            }

        } else {

            // Without storage permission the login is not sent; the user is told, and on API 23+
            // is asked again.
            Toast.makeText(this, "请打开存储权限", Toast.LENGTH_SHORT).show();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }

        }
    }


    /**
     * Runs its checks in the order phone, password, network; the first failure shows its own toast
     * and returns false. A network state of 0 counts as offline.
     */
    private boolean check() {
        String phone = phoneInputBoxView.getText().toString();
        String pwd = passwordInputBox.getText().toString();
        int netState = Tooles.checkNetState(this);
        if (phone.length() == 0) {
            Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (pwd.length() == 0) {
            Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (netState == 0) {
            Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void goHomeView() {
        // A null or empty user id after the login reply is treated as a failed login, and the
        // screen stays open.
        if (StaticDatas.userId==null||StaticDatas.userId.length() == 0) {
            Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Rebuilds the shared list from scratch so that devices from an earlier login do not
        // remain.
        StaticDatas.userDevices.clear();
        String cacheUrl = StaticDatas.baseSaveUrl + "/Cache/userdevices_" + StaticDatas.userId;
        File file = new File(cacheUrl);
        if (file.exists()) {
            List<DeviceData> datas = null;
            try {
                // Cache read errors are only logged, which leaves the list holding just the
                // database devices.
                datas = AnalyticalTooles.analyticalUserDevices(Tooles.readCacheFile(cacheUrl), this);
                if (datas != null)
                    StaticDatas.userDevices.addAll(datas);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        DevicesDB db = new DevicesDB(this);
        db.open();
        List<DeviceData> data = db.getDevices();
        db.close();

        // Inserting at index 0 puts the database devices ahead of the cached ones. For example,
        // database [A] and cache [B, C] give [A, B, C], so A becomes the fallback choice below.
        StaticDatas.userDevices.addAll(0, data);

        if (StaticDatas.userDevices.size() > 0) {
            AutoDeviceDB ddb = new AutoDeviceDB(this);
            ddb.open();
            DeviceData dd = ddb.getData();
            if (dd != null) {
                boolean isHas = false;
                // Finds the stored auto device in the list by login id, ignoring case. On a match,
                // the stored record takes the list entry's password, name and city.
                for (DeviceData d : StaticDatas.userDevices) {
                    String loginId = d.getLoginId();
                    String loginId1 = dd.getLoginId();
                    if (loginId != null && loginId.length() > 0 && loginId1 != null
                            && loginId.toUpperCase().equals(loginId1.toUpperCase())) {
                        isHas = true;
                        dd.setPasswork(d.getPasswork());
                        dd.setName(d.getName());
                        dd.setCity(d.getCity());
                        break;
                    }
                }
                // When the stored device is not in the list, or no device is stored, the first
                // list entry is saved to AutoDeviceDB and becomes the current device.
                if (!isHas) {
                    DeviceData d = StaticDatas.userDevices.get(0);
                    ddb.insert(d);
                    StaticDatas.deviceData = d;
                } else {
                    StaticDatas.deviceData = dd;
                }
            } else {
                DeviceData d = StaticDatas.userDevices.get(0);
                ddb.insert(d);
                StaticDatas.deviceData = d;
            }
            ddb.close();
            // deviceData is non-null here because every branch above assigns it.
            StaticDatas.deviceData.setLogin(true);
        } else {

            // With no devices, no current device is chosen, and Tooles.registerXGPush is called
            // with an empty string and 1.
            Tooles.registerXGPush("", 1);
        }

        // The logged-out screens close, so that Back from MainActivity returns to neither.
        SysApplication.getInstance().exit();
        startActivity(new Intent(this, MainActivity.class));

        finish();

    }
}
