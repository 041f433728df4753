/*
 * Shows the startup guide screen, gets runtime permissions and then decides whether to send the
 * user to login, coach selection or level selection. onCreate starts a permission chain: phone
 * state, then location, then storage, each step run after the previous result. On API 23 and up
 * only a fully granted chain reaches handleHome; below API 23 handleHome runs at once. From there
 * checkVersion and the delayed router pick the next screen or reveal the start and login buttons.
 * The receiver and the EventBus subscription let other screens close the guide, and
 * onActivityResult records which flow the user last returned from.
 */
package com.ml.yx.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.ml.yx.R;
import com.ml.yx.activity.base.LoginActivity;
import com.ml.yx.activity.base.SelectCoachActivity;
import com.ml.yx.activity.work.LevelSelectActivity;
import com.ml.yx.comm.APPUtil;
import com.ml.yx.comm.AppInfoUtils;
import com.ml.yx.comm.SharedPreferencesUtil;
import com.ml.yx.event.CloseActivityEvent;
import com.ml.yx.location.WenbaLocationClient;
import com.ml.yx.model.UpdateVersionRespBean;
import com.ml.yx.useraction.ActionWebService;
import com.ml.yx.utils.UpdateUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 引导页
 */

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private final int START_REQUEST_CODE = 10001;
    private final int LOGIN_REQUEST_CODE = 20001;
    private String from;
    /**
     * Finishes the guide when a "start_work" broadcast arrives. Before that it passes v99_str to
     * addActionEvent, so the value set in onActivityResult ("2" after the start flow, "3" after
     * the login flow) goes out with the event.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("start_work")) {
                GuideActivity.this.addActionEvent("v99", v99_str);
                GuideActivity.this.finish();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, together with mReceiver, so neither
        // outlives the activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_guide);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("start_work");
        registerReceiver(mReceiver, intentFilter);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.btn_start).setOnClickListener(this);
        initLogo();
        from = getIntent().getStringExtra("from");
        // Must run after the views and from are set, because on pre-M devices it calls handleHome
        // synchronously and that reads from.
        checkNeedRuntimePermission();
    }

    /**
     * Shows a channel-specific logo for two known channel values and hides the logo view for every
     * other channel, including a null one.
     */
    private void initLogo() {
        String channelStr = AppInfoUtils.getChannelByMeta(getApplicationContext());
        ImageView iv = findViewById(R.id.logo_layout);
        iv.setVisibility(View.VISIBLE);
        if ("baidu".equals(channelStr)) {
            iv.setImageResource(R.mipmap.logo_baidu);
        } else if ("yingyongbao".equals(channelStr)) {
            iv.setImageResource(R.mipmap.logo_yingyongbao);
        } else {
            iv.setVisibility(View.GONE);
        }
    }

    /**
     * Coming back to the guide from a started screen swaps the logo for the start and login
     * buttons, so the user can pick again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        findViewById(R.id.logo_layout).setVisibility(View.GONE);
        findViewById(R.id.buttons_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Both branches tag the child with from = "GuideActivity" and use distinct request codes so
     * onActivityResult can tell the two flows apart.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_start:
                addActionEvent("v1", "1");
                intent = new Intent(this, SelectCoachActivity.class);
                intent.putExtra("from", GuideActivity.class.getSimpleName());
                startActivityForResult(intent, START_REQUEST_CODE);
                break;
            case R.id.tv_login:
                addActionEvent("v2", "1");
                intent = new Intent(this, LoginActivity.class);
                intent.putExtra("from", GuideActivity.class.getSimpleName());
                startActivityForResult(intent, LOGIN_REQUEST_CODE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fixed page code this screen reports to the base class.
     */
    @Override
    protected String getPageCode() {
        return "100000";
    }

    /**
     * 用户点击“开始”或“登录”后返回到这
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored, so even a cancelled return sets v99_str. For example, opening
        // login and pressing back gives "3", and a later start attempt overwrites it with "2".
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 开始
            case START_REQUEST_CODE:
                v99_str = "2";
                break;
            // 登录
            case LOGIN_REQUEST_CODE:
                v99_str = "3";
                break;
            default:
                break;
        }
    }


    /**
     * 更新版本
     */
    private void checkVersion() {
        // 检查升级
        UpdateUtils.updateVersion(this, UpdateUtils.UpdateType.UPDATE_FORCE, new UpdateUtils.UpdateListener() {
            // When the response says the update is forced, nothing happens here, so startup stops
            // on the guide and the update handling decides what follows.
            @Override
            public void needUpdate(UpdateVersionRespBean response, UpdateUtils.UpdateType respUpdateType) {
                // 非强制升级
                if (respUpdateType != UpdateUtils.UpdateType.UPDATE_FORCE) {
                    // 没更新也进
                    handlerInitActivity();
                }
            }

            @Override
            public void noNeedUpdate(UpdateVersionRespBean response) {
                handlerInitActivity();
            }

        });

    }


    // 不需强制更新
    private void handlerInitActivity() {
        // Waits 2000 ms before routing, unless the guide has closed by then. With a null or empty
        // token the buttons are shown and the guide stays open. Otherwise it routes on the
        // completed flag and finishes.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (isActivityDestroyed())
                    return;
                String token = SharedPreferencesUtil.getUserToken();
                if (token == null || "".equals(token)) {
                    // 未登录，显示按钮
                    findViewById(R.id.logo_layout).setVisibility(View.GONE);
                    findViewById(R.id.buttons_layout).setVisibility(View.VISIBLE);
                } else {
                    if (SharedPreferencesUtil.getUserCompleted()) { // 已经进入教练培训怎进
                        Intent intent = new Intent(GuideActivity.this, LevelSelectActivity.class);
                        intent.putExtra("from", GuideActivity.class.getSimpleName());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(GuideActivity.this, SelectCoachActivity.class);
                        intent.putExtra("from", GuideActivity.class.getSimpleName());
                        startActivity(intent);
                    }
                    finish();
                }
            }
        }, 2000);
    }

    /**
     * 需要重启进入登录页且不是从其他页面进入时打开登录页，否则检查版本
     */
    public void handleHome() {
        if (SharedPreferencesUtil.getRestartIntoLogin() && (from == null || "".equals(from))) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            checkVersion();
        }
    }


    /**
     * All three start as true, so on pre-M devices, where no request is made, they never block
     * anything.
     */
    private boolean isLocationPermission = true;
    private boolean isPhoneStatusPermission = true;
    private boolean isStoragePermission = true;

    // Permission request codes
    private final int LOCATION_CODE = 101;
    private final int PHONE_STATUS_CODE = 102;
    private final int STORAGE_CODE = 103;

    /**
     * Runtime Permission check
     */
    private void checkNeedRuntimePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android answers one request at a time, so each permission is asked for after the
            // previous result: phone state, then location, then storage. Only permissionStorage
            // continues startup, so on API 23 and up startup waits for the storage result.
            myPermissionHandler(Manifest.permission.READ_PHONE_STATE, PHONE_STATUS_CODE);

        } else {
            // 请求打开时间
            ActionWebService.requestAction(getApplicationContext(), "http://stats.app.example/boot", null);
            WenbaLocationClient mLocationClient = new WenbaLocationClient(getApplicationContext());
            mLocationClient.requestLocation(null);
            // The API 23+ path goes through handleHome too, once storage is granted.
            handleHome();
        }
    }

    /**
     * handler the permission
     *
     * @param permissionName permission string
     * @param permissionCode request permission code
     */
    private void myPermissionHandler(String permissionName, int permissionCode) {
        // When the permission is already held, the next handler runs synchronously in place of a
        // dialog. A device that granted everything earlier therefore walks phone, location and
        // storage in one call stack and reaches handleHome.
        if (ContextCompat.checkSelfPermission(GuideActivity.this, permissionName) != PackageManager.PERMISSION_GRANTED) {
            // The toast only explains the request. The request is sent either way, and its answer
            // comes back through onRequestPermissionsResult.
            if (ActivityCompat.shouldShowRequestPermissionRationale(GuideActivity.this, permissionName)) {
                APPUtil.showToast(GuideActivity.this, "您需要授予权限,否则可能会影响您的正常使用");
            }
            ActivityCompat.requestPermissions(GuideActivity.this, new String[]{permissionName}, permissionCode);
        } else {
            switch (permissionCode) {
                case LOCATION_CODE:
                    permissionLocation(PackageManager.PERMISSION_GRANTED);
                    break;
                case PHONE_STATUS_CODE:
                    permissionPhoneStatus(PackageManager.PERMISSION_GRANTED);
                    break;
                case STORAGE_CODE:
                    permissionStorage(PackageManager.PERMISSION_GRANTED);
                    break;
            }
        }
    }

    /**
     * 动态权限回调方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int result = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
        switch (requestCode) {
            case LOCATION_CODE:
                // Each request holds exactly one permission, so index 0 is its result; an
                // interrupted request comes back empty and counts as refused.
                permissionLocation(result);
                break;
            case PHONE_STATUS_CODE:
                permissionPhoneStatus(result);
                break;
            case STORAGE_CODE:
                permissionStorage(result);
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Whatever the result, the chain moves on to storage. A denial is only remembered in the flag
     * for permissionStorage to check.
     */
    private void permissionLocation(int result) {
        if (result == PackageManager.PERMISSION_GRANTED) {
            isLocationPermission = true;
        } else {
            isLocationPermission = false;
        }
        myPermissionHandler(Manifest.permission.READ_EXTERNAL_STORAGE, STORAGE_CODE);
    }

    /**
     * Moves the chain from phone state to location whether or not phone state was granted.
     */
    private void permissionPhoneStatus(int result) {
        if (result == PackageManager.PERMISSION_GRANTED) {
            isPhoneStatusPermission = true;
        } else {
            isPhoneStatusPermission = false;
        }
        myPermissionHandler(Manifest.permission.ACCESS_COARSE_LOCATION, LOCATION_CODE);
    }

    /**
     * Last link of the chain and the only place that continues startup on API 23 and up.
     */
    private void permissionStorage(int result) {
        if (result == PackageManager.PERMISSION_GRANTED) {
            isStoragePermission = true;
        } else {
            isStoragePermission = false;
        }
        // 各项权限的判断 用户可能永久拒绝了权限
        if (isLocationPermission && isPhoneStatusPermission && isStoragePermission) {
            // 请求打开时间
            ActionWebService.requestAction(getApplicationContext(), "http://stats.app.example/boot", null);
            WenbaLocationClient mLocationClient = new WenbaLocationClient(getApplicationContext());
            mLocationClient.requestLocation(null);
            handleHome();
        } else {
            APPUtil.showToast(GuideActivity.this, "您木有全部授权哦");
        }

    }

    /**
     * Lets any screen close the guide by posting a CloseActivityEvent of type CLOSE_ACTIVITY;
     * other types are ignored.
     */
    @Subscribe
    public void onEvent(CloseActivityEvent event) {
        if (event != null && event.getType() == CloseActivityEvent.CloseEventEnum.CLOSE_ACTIVITY) {
            finish();
        }
    }

}
