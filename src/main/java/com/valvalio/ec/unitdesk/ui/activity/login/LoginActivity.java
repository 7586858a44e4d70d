/*
 * Runs a two-step SMS login: the user enters a staff id or phone number, a lookup resolves the
 * account and its areas, a verification code is sent, and a valid code starts a chain of requests
 * that ends in a desktop activity. Every network call goes through ApiClient with the shared
 * LoginHandler and one of the CODE_ constants. The handler's switch moves the chain forward:
 * lookup, send code, code login, name fetch, then style config, which picks UniDeskActivity or
 * UniDeskActivity2. Each step reads and overwrites the application object's staffId, phoneNum,
 * areaCode, userName and userAreas, while LoginPreference and SystemPreference keep what survives
 * a restart. When a staff id was saved with the auto-login flag, initData skips the code step and
 * runs a user-info check instead.
 */
package com.valvalio.ec.unitdesk.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.datastore.db.DBManager;
import com.valvalio.ec.unitdesk.models.DropBoxOption;
import com.valvalio.ec.unitdesk.models.StyleModel;
import com.valvalio.ec.unitdesk.models.desktop.AreaInfo;
import com.valvalio.ec.unitdesk.models.desktop.UserArea;
import com.valvalio.ec.unitdesk.models.http.GetAllPostsResult;
import com.valvalio.ec.unitdesk.models.http.GetPhoneNumByStaffIdResult;
import com.valvalio.ec.unitdesk.models.http.PageContent;
import com.valvalio.ec.unitdesk.models.http.StaffAreaInfo;
import com.valvalio.ec.unitdesk.models.http.Uname;
import com.valvalio.ec.unitdesk.net.ApiClient;
import com.valvalio.ec.unitdesk.ui.activity.BaseActivity;
import com.valvalio.ec.unitdesk.ui.activity.UniDeskActivity;
import com.valvalio.ec.unitdesk.ui.widget.CommDropDownBoxLayout;
import com.valvalio.ec.unitdesk.ui2.activity.UniDeskActivity2;
import com.valvalio.ec.unitdesk.utils.BitmapUtil;
import com.valvalio.ec.unitdesk.utils.CommonUtil;
import com.valvalio.ec.unitdesk.utils.LoginPreference;
import com.valvalio.ec.unitdesk.utils.StringUtils;
import com.valvalio.ec.unitdesk.utils.SystemPreference;
import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class LoginActivity extends BaseActivity {
    private CheckBox checkBoxLogin;

    private EditText editStaffId;
    private EditText editCaptcha;

    private Button buttonSendCaptcha;
    private Button buttonLoginToMain;

    private View layoutArea;
    private View layoutAreaLine;

    private CommDropDownBoxLayout areaSpinner;

    private ImageView imageTop;
    private ImageView imageViewSwitch;

    private CountDownTimer timer;
    /**
     * Set to true when sendCaptcha fires a lookup and cleared when the CODE_GET_PHONE_NO reply
     * arrives. While it is true, sendCaptcha does nothing, so a double tap sends one lookup, not
     * two.
     */
    private boolean clickFinish = false;
    /**
     * True only when initData found a saved staff id with the auto-login flag set. It is never
     * reset afterwards, so after a failed user-info check, pressing login with an empty code field
     * reruns that check instead of asking for a code.
     */
    private boolean needAutoLogin;
    /**
     * Decides whether editStaffId holds a staff id or a phone number, and so which ApiClient call
     * each step makes. modeSwitch flips it, and hideVerify restores it from the value saved for a
     * staff id.
     */
    private boolean isStaffIdMode = true;
    /**
     * Lets the pre-draw listener's body run only on its first pass; later passes just return true
     * so drawing continues.
     */
    private boolean hasMeasured;

    /**
     * These values travel as Message.what in replies posted to LoginHandler, which switches on
     * them. CODE_GET_PHONE_NO and CODE_USER_INFO_CHECK come from the same two lookup calls but are
     * handled differently: the first leads to sending a code, the second to an area check before
     * login.
     */
    public static final int CODE_GET_PHONE_NO = 10001;
    public static final int CODE_SEND_CAPTCHA = 10002;
    public static final int CODE_LOGIN_BY_CAPTCHA = 10003;
    public static final int CODE_PHONE_LOGIN_BY_CAPTCHA = 10004;
    public static final int CODE_GET_UNAME = 10005;
    public static final int CODE_USER_INFO_CHECK = 10006;
    public static final int CODE_GET_STYLE = 1004;

    @Override
    public void initView() {
        // initData reads every field assigned here, so this has to run before it.
        setContentView(R.layout.login);
        checkBoxLogin = (CheckBox) findViewById(R.id.checkBoxLogin);

        editStaffId = (EditText) findViewById(R.id.editStaffId);
        editCaptcha = (EditText) findViewById(R.id.editCaptcha);

        buttonSendCaptcha = (Button) findViewById(R.id.buttonSendCaptcha);
        buttonLoginToMain = (Button) findViewById(R.id.buttonLoginToMain);

        layoutArea = findViewById(R.id.layoutArea);
        layoutAreaLine = findViewById(R.id.layoutAreaLine);

        areaSpinner = (CommDropDownBoxLayout) findViewById(R.id.area_spinner);

        // 设置顶部图片
        imageTop = (ImageView) findViewById(R.id.imageTop);

        imageViewSwitch = (ImageView) findViewById(R.id.switchImage);
    }

    @Override
    public void initData() {
        // Created before any request is made, because every ApiClient call below posts its reply
        // to this handler and the progress dialogs are given it too.
        handler = new LoginHandler();
        ViewTreeObserver vto = buttonLoginToMain.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!hasMeasured) {
                    int[] loc = new int[2];
                    buttonLoginToMain.getLocationOnScreen(loc);
                    hasMeasured = true;
                }
                return true;
            }
        });

        // This listener also fires when hideVerify or modeSwitch call setText, not only when the
        // user types.
        editStaffId.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the id hides the area picker and clears the code. The next
                // sendCaptcha then starts again with a fresh lookup, instead of reusing an area
                // chosen for a different id.
                hideLayoutArea(View.GONE);
                editCaptcha.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        // The top image is loaded before the settings check below, so it shows whether or not
        // auto-login is attempted.
        switchImageTop();

        Intent intent = getIntent();
        // 从设置界面跳转过来时不自动登录
        Bundle extras = intent.getExtras();
        // When this screen is opened from either settings screen, the method returns here.
        // needAutoLogin stays false and the input fields stay as the layout built them.
        if (extras != null) {
            String from = extras.getString("from");
            if (from != null && (from.equals("SettingsActivity") || from.equals("SettingsActivity2"))) {
                return;
            }
        }

        // Set to true for now, then cleared below when no staff id was saved or its auto-login
        // flag is off.
        needAutoLogin = true;
        String staffId = LoginPreference.getLoginStaffId(ctx);

        // 获取自动登录标记
        if (staffId != null && !staffId.equals("")) {
            // 读取自动登录标记
            boolean isCheck = LoginPreference.getAutoLoginFlag(ctx, staffId);
            if (!isCheck) {
                needAutoLogin = false;
            } else {
                // Restores the saved login mode for this id, fills the field and hides the code
                // rows, because the code step is skipped on this path.
                hideVerify(staffId);
            }
        } else {
            needAutoLogin = false;
        }

        // 自动登录
        if (needAutoLogin) {
            // The inputs are locked while the check runs in the background. userInfoCheckFailed
            // unlocks them again if the saved area no longer matches.
            checkBoxLogin.setEnabled(false);
            editStaffId.setEnabled(false);
            imageViewSwitch.setEnabled(false);
            // These fields are filled from the values handleAutoLogin saved at the last checked
            // login. loginUserInfoCheck and the later name fetch read them, so they must be in
            // place before it is called.
            HashMap<String, String> hashMap = LoginPreference.getStaffInfo(ctx, staffId);
            application.staffId = staffId;
            application.userName = hashMap.get("userName");
            application.areaCode = LoginPreference.getAreaCode(ctx, staffId);
            // 获取地市列表
            application.userAreas = LoginPreference.getUserArea(ctx, staffId);
            application.phoneNum = LoginPreference.getPhoneNum(ctx, staffId);
            loginUserInfoCheck();
        }
    }

    @Override
    public void onBackPressed() {
        // 点击返回按钮直接关闭页面
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open dialog and stops the countdown, so the timer callbacks do not touch
        // buttonSendCaptcha after the activity is gone.
        CommonUtil.closeDialog();
        CommonUtil.closeCommonProgressDialog();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    @Override
    public void finish() {
        // onBackPressed also goes through finish, so the soft keyboard is hidden on that path too.
        // Nothing is hidden when no view has focus.
        super.finish();
        // 隐藏软键盘
        InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
        View focusView = this.getCurrentFocus();
        if (focusView != null) {
            manager.hideSoftInputFromWindow(focusView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /* ********************************************方法区********************************************* */

    /*
     * 顶部图片
     */
    private void switchImageTop() {
        // 如果没有SD卡的话，直接返回
        if (!android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            // With no mounted external storage, the method returns and the image set by the layout
            // stays in place.
            return;
        }
        // The folder is named "UnitDesk" at the root of external storage. If it is missing,
        // nothing changes.
        String imageTopPath =
                Environment.getExternalStorageDirectory() + File.separator + "UnitDesk" + File.separator;
        File file = new File(imageTopPath);
        if (file == null || !file.exists()) {
            return;
        }

        // The area code comes from the global preference that handleAutoLogin and the lookup reply
        // write. The image therefore matches the area of an earlier login, not the id being typed
        // now.
        String areaCode = SystemPreference.getString(this, "areaCode");
        File[] listFiles = file.listFiles();
        for (File f : listFiles) {
            if (f.isFile()) {
                String fileName = f.getName();
                if (!fileName.contains("_")) {
                    continue;
                }
                // File names are read as "<areaCode>_<width>-<height>.<ext>". For example,
                // "X_720-300.png" gives a prefix of "X", a width of 720 and a height of 300. Any
                // file whose name contains "_" is parsed before its area is checked, and one
                // without a numeric width-height part is skipped.
                String[] name = fileName.split("\\.");
                String[] namePart = name[0].split("_");
                int width;
                int height;
                try {
                    String[] wh = namePart[1].split("-");
                    width = Integer.parseInt(wh[0]);
                    height = Integer.parseInt(wh[1]);
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    continue;
                }
                // When no area code is saved, every file is skipped, so no custom image appears
                // before a first login.
                if (StringUtils.isEmpty(areaCode) || !areaCode.equals(namePart[0])) {
                    continue;
                }
                String filePath = f.getPath();
                // A matching file whose name contains "520" is applied and ends the scan. Other
                // matching files are applied in the order listFiles returns them, each replacing
                // the last. For example, "X_720-300.png" followed by "X_520-200.png" leaves the
                // second file shown, decoded at 520 by 200.
                if (fileName.contains("520")) {
                    setImageTop(filePath, width, height);
                    return;
                } else {
                    setImageTop(filePath, width, height);
                }
            }
        }
    }

    private void setImageTop(String imagePath, int width, int height) {
        // The width and height parsed from the file name are handed to BitmapUtil for decoding, so
        // a file whose name gives wrong sizes is still decoded at those sizes.
        Bitmap bitmap = BitmapUtil.convertToBitmap(imagePath, width, height);
        imageTop.setImageBitmap(bitmap);
    }

    /*
     * 短信验证码登录按钮监听事件
     */
    public void sendCaptcha(View view) {
        // The first tap runs a lookup, and its reply either sends the code or shows the area
        // picker for ids that exist in several areas. A second tap with the picker showing sends
        // the code for the chosen area.
        if (!clickFinish) {

            final String staffId = editStaffId.getText().toString().trim().toUpperCase();
            if (StringUtils.isEmpty(staffId)) {
                if (isStaffIdMode) {
                    CommonUtil.showMessage(ctx, "请输入用户名");
                } else {
                    CommonUtil.showMessage(ctx, "请输入手机号");
                }
                return;
            }

            // The typed value is stored as a staff id or a phone number depending on the mode. The
            // lookup reply may replace it, for example with the user id found for a phone number.
            if (isStaffIdMode) {
                application.staffId = staffId;
            } else {
                application.phoneNum = staffId;
            }

            // The picker is only visible after a lookup reported a repeated staff id. If the hint
            // text is still the placeholder, no area has been picked and the code is not sent.
            if (isViewVisible(layoutArea)) {
                if (areaSpinner.getHintText().equals("请选择地区")) {
                    CommonUtil.showMessage(ctx, "请先选择地区！");
                    return;
                }
                requestVerifyCode();
            } else {
                // No picker is visible, so a lookup runs first. Its reply arrives as
                // CODE_GET_PHONE_NO.
                this.clickFinish = true;
                if (isStaffIdMode) {
                    ApiClient.getPhoneNumByStaffId(handler, CODE_GET_PHONE_NO, staffId,
                            getString(R.string.UNIDESK_ACTION_GET_PHONE_NUM));
                } else {
                    ApiClient.getUserInfoByPhoneNum(handler, CODE_GET_PHONE_NO, staffId);
                }
            }
        }
    }

    /*
     * 登录到桌面按钮监听事件
     */
    public void loginToMain(View view) {
        String staffId = editStaffId.getText().toString().trim().toUpperCase();
        if (StringUtils.isEmpty(staffId)) {
            if (isStaffIdMode) {
                CommonUtil.showMessage(ctx, "请输入用户名");
            } else {
                CommonUtil.showMessage(ctx, "请输入手机号");
            }
            return;
        }

        // 判断验证码有效
        String verCode = editCaptcha.getText().toString().trim();
        // With an empty code field, an auto-login session reruns the user-info check; every other
        // session is asked for the code.
        if (StringUtils.isEmpty(verCode)) {
            if (needAutoLogin) {
                loginUserInfoCheck();
            } else {
                CommonUtil.showMessage(ctx, "请输入验证码！");
            }
            return;
        }
        // Only empty fields are filled here, so an id already set by the lookup is kept. In phone
        // mode, for example, application.staffId holds the user id returned for the number, not
        // the number.
        if (StringUtils.isEmpty(application.staffId) && isStaffIdMode) {
            application.staffId = staffId;
        }

        if (StringUtils.isEmpty(application.phoneNum) && !isStaffIdMode) {
            application.phoneNum = staffId;
        }

        // Staff-id mode sends the staff id and the area code with the code. Phone mode sends only
        // the number, and the staff id comes back in the reply bundle under
        // CODE_PHONE_LOGIN_BY_CAPTCHA.
        if (isStaffIdMode) {
            ApiClient.loginByVerCode(handler, CODE_LOGIN_BY_CAPTCHA, application.staffId,
                    application.areaCode, verCode, getString(R.string.UNIDESK_ACTION_SMS_LOGIN_VALID));
        } else {
            ApiClient.phoneLoginByVerCode(handler, CODE_PHONE_LOGIN_BY_CAPTCHA, application.phoneNum,
                    verCode);
        }
    }

    /*
     * 自动登录处理
     */
    private void handleAutoLogin() {
        // The staff id and the global area code are always saved. If the box is unchecked, the
        // flag is saved as false and the method returns before the profile is written. At the next
        // launch, initData then finds the flag false and shows the normal code form.
        String staffId = application.staffId;
        LoginPreference.saveLoginStaffId(ctx, staffId);
        SystemPreference.setString(this, "areaCode", application.areaCode);
        if (checkBoxLogin.isChecked()) {
            LoginPreference.saveAutoLoginFlag(ctx, staffId, true);
        } else {
            LoginPreference.saveAutoLoginFlag(ctx, staffId, false);
            return;
        }
        LoginPreference.saveStaffInfo(ctx, staffId, application.userName);
        LoginPreference.saveAreaCode(ctx, staffId, application.areaCode);
        LoginPreference.saveIsStaffIdMode(ctx, staffId, isStaffIdMode);
        LoginPreference.savePhoneNum(ctx, staffId, application.phoneNum);
    }

    /*
     * 判断View是否可见
     */
    private boolean isViewVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /*
     * 隐藏登录验证码区域
     */
    public void hideVerify(String staffId) {
        // Restores the mode stored with this staff id. In phone mode the field shows the saved
        // number rather than the id.
        isStaffIdMode = LoginPreference.getIsStaffIdMode(ctx, staffId);
        if (isStaffIdMode) {
            editStaffId.setText(staffId);
            editStaffId.setHint("请输入用户名");
            imageViewSwitch.setImageBitmap(BitmapFactoryInstrumentation.decodeResource(CommonApplication.getInstance()
                    .getResources(), R.drawable.number));
        } else {
            String phoneNum = LoginPreference.getPhoneNum(ctx, staffId);
            editStaffId.setText(phoneNum);
            editStaffId.setHint("请输入手机号");
            imageViewSwitch.setImageBitmap(BitmapFactoryInstrumentation.decodeResource(CommonApplication.getInstance()
                    .getResources(), R.drawable.phone));
        }
        // 隐藏验证码
        findViewById(R.id.layoutCaptchaLine).setVisibility(View.GONE);
        findViewById(R.id.layoutCaptcha).setVisibility(View.GONE);
    }

    /*
     * 隐藏选择地区区域
     */
    private void hideLayoutArea(int type) {
        // The argument is a visibility constant. Callers pass View.GONE when the id changes and
        // View.VISIBLE when a lookup reports a repeated staff id.
        layoutArea.setVisibility(type);
        layoutAreaLine.setVisibility(type);
    }

    /*
     * 发送验证码
     */
    private void requestVerifyCode() {
        // The countdown starts before the request is sent, so the button stays locked for the full
        // period even if sending fails. The CODE_SEND_CAPTCHA reply does not stop it.
        startVerifyCodeTimer();
        if (isStaffIdMode) {
            ApiClient.sendLoginVeriCode(handler, CODE_SEND_CAPTCHA, application.staffId,
                    application.areaCode, getString(R.string.UNIDESK_ACTION_SEND_LOGIN_VERI_CODE));
        } else {
            ApiClient.sendLoginVeriCodeByPhoneNum(handler, CODE_SEND_CAPTCHA, application.phoneNum);
        }
    }

    // 登录请求
    private void loginRequest() {
        // The dialog is closed at the start of handleMessage, when the CODE_GET_UNAME reply
        // arrives.
        CommonUtil.showCommonProgressDialog(this, handler, "登录中...", true);
        // The name fetch uses all four application fields, so it is called only after staffId and
        // areaCode have been set by a lookup, a login reply or the saved preferences.
        ApiClient.getUname(handler, CODE_GET_UNAME, application.staffId, application.userName,
                application.areaCode, application.phoneNum);
    }

    /*
     * 倒计时
     */
    private void startVerifyCodeTimer() {
        buttonSendCaptcha.setClickable(false);
        buttonSendCaptcha.setTextColor(Color.parseColor("#C1C1C1"));
        buttonSendCaptcha.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.captcha_shape_false));
        if (timer == null) {
            // The timer runs for 30 seconds with 1-second ticks. It is created on first use and
            // reused for every later send.
            timer = new CountDownTimer(30 * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // The remaining seconds are whole numbers rounded down. For example, 12,400 ms
                    // left shows "已发送(12)".
                    buttonSendCaptcha.setText("已发送(" + millisUntilFinished / 1000 + ")");
                }

                @Override
                public void onFinish() {
                    buttonSendCaptcha.setClickable(true);
                    buttonSendCaptcha.setText("发送验证码");
                    buttonSendCaptcha.setTextColor(Color.parseColor("#ffffff"));
                    buttonSendCaptcha.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.captcha_shape_true));
                }
            };
        }
        // Cancelling before starting makes each send restart the count from 30 seconds, even if a
        // count is already running.
        timer.cancel();
        timer.start();
    }

    /**
     * 登录方式切换
     * 
     * @param view
     */
    public void modeSwitch(View view) {
        // The mode flips each time, but the stored id and phone number are left alone. The next
        // sendCaptcha or loginToMain sets whichever one the new mode uses.
        isStaffIdMode = !isStaffIdMode;

        if (isStaffIdMode) {
            editStaffId.setHint("请输入用户名");
            imageViewSwitch.setImageBitmap(BitmapFactoryInstrumentation.decodeResource(CommonApplication.getInstance()
                    .getResources(), R.drawable.number));
        } else {
            editStaffId.setHint("请输入手机号");
            imageViewSwitch.setImageBitmap(BitmapFactoryInstrumentation.decodeResource(CommonApplication.getInstance()
                    .getResources(), R.drawable.phone));
        }
        // Clearing the field triggers the text watcher, which also hides the area picker and
        // clears the code.
        editStaffId.setText("");
        cancleVerifyCodeTimer();
    }

    /*
     * 取消倒计时
     */
    private void cancleVerifyCodeTimer() {
        // The button is restored only if a timer was ever created. Before the first send it still
        // shows its layout state.
        if (timer != null) {
            timer.cancel();
            buttonSendCaptcha.setClickable(true);
            buttonSendCaptcha.setText("发送验证码");
            buttonSendCaptcha.setTextColor(Color.parseColor("#ffffff"));
            buttonSendCaptcha.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.captcha_shape_true));
        }
    }

    /**
     * 验证用户地区是否发生变化
     */
    private void loginUserInfoCheck() {
        // Both modes ask the server for the user's current areas. The CODE_USER_INFO_CHECK reply
        // then checks whether the saved areaCode is still among them.
        CommonUtil.showCommonProgressDialog(this, handler, "用户信息验证", true);
        if (isStaffIdMode) {
            ApiClient.getPhoneNumByStaffId(handler, CODE_USER_INFO_CHECK, application.staffId,
                    getString(R.string.UNIDESK_ACTION_GET_PHONE_NUM));
        } else {
            ApiClient.getUserInfoByPhoneNum(handler, CODE_USER_INFO_CHECK, application.phoneNum);
        }
    }

    /**
     * Used when the saved area is no longer valid. The user falls back to the code form, with the
     * id field and the mode switch enabled again.
     */
    private void userInfoCheckFailed() {
        // 显示验证码
        findViewById(R.id.layoutCaptchaLine).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutCaptcha).setVisibility(View.VISIBLE);
        checkBoxLogin.setEnabled(true);
        editStaffId.setEnabled(true);
        imageViewSwitch.setEnabled(true);
    }

    private class LoginHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply closes the progress dialog first, so a failed step never leaves it on
            // screen. Steps that go on open a new one.
            CommonUtil.closeCommonProgressDialog();
            Bundle data;

            switch (msg.what) {
                case CODE_GET_PHONE_NO:
                    // Cleared before the result is checked, so sendCaptcha works again after a
                    // failure as well as after a success.
                    clickFinish = false;
                    // For this code, arg1 equal to 1 means obj carries the error text rather than
                    // a result object.
                    if (msg.arg1 == 1) {
                        CommonUtil.showMessage(ctx, msg.obj.toString());
                    } else {
                        GetPhoneNumByStaffIdResult result = (GetPhoneNumByStaffIdResult) msg.obj;
                        if (result == null) {
                            CommonUtil.showMessage(ctx, "用户信息查询失败");
                        } else {
                            // A repeated staff id exists in several areas. The code is not sent
                            // yet: the picker is filled and the user must choose an area and tap
                            // send again.
                            if (result.isRepeatStaff) {
                                // 显示地区列表
                                hideLayoutArea(View.VISIBLE);

                                ArrayList<DropBoxOption> options = new ArrayList<DropBoxOption>();

                                if (result.user != null && result.user.areaList != null) {
                                    // This number is only provisional; picking an area replaces it
                                    // with the phone number stored in that option.
                                    application.phoneNum = result.user.phoneNum;
                                    // 遍历地市列表
                                    for (StaffAreaInfo areaInfo : result.user.areaList) {
                                        options.add(new DropBoxOption(areaInfo.areaId, areaInfo.name,
                                                areaInfo.phoneNum, areaInfo.userName));

                                    }

                                    application.userName = result.user.userName;
                                    // 初始化地区下拉列表
                                    areaSpinner.initDatas(options, new CommDropDownBoxLayout.ItemCallBack() {

                                        @Override
                                        public void onItemSelected(DropBoxOption option) {
                                            // Selections that leave the placeholder hint in place
                                            // are ignored, so areaCode stays unset until a real
                                            // area is picked.
                                            if (!areaSpinner.getHintText().equals("请选择地区")) {
                                                application.areaCode = option.optionVal;
                                                ArrayList<AreaInfo> areas = new ArrayList<AreaInfo>();
                                                AreaInfo area =
                                                        new AreaInfo(option.optionText, option.optionVal,
                                                                true);
                                                areas.add(area);
                                                application.userAreas = areas;
                                                application.userName = option.object2;
                                                application.phoneNum = (String) option.object;
                                                // 保存地区信息
                                                LoginPreference.saveUserArea(ctx, application.staffId,
                                                        areas);
                                            }
                                        }
                                    }, "请选择地区");
                                } else {
                                    CommonUtil.showMessage(ctx, "用户信息查询失败");
                                }
                            } else {
                                // The user id from the reply becomes the staff id even in phone
                                // mode, and loginToMain then keeps it.
                                if (result.user != null) {
                                    application.staffId = result.user.userId;
                                    if (result.user.areaList != null && result.user.areaList.size() > 0) {
                                        // 获取上次登陆的地区
                                        application.areaCode =
                                                LoginPreference.getAreaCode(ctx, application.staffId);
                                        boolean isSavedAreaListed = false;
                                        for (StaffAreaInfo staffArea : result.user.areaList) {
                                            if (application.areaCode.equals(staffArea.areaId)) {
                                                isSavedAreaListed = true;
                                                break;
                                            }
                                        }
                                        // The last area used by this staff id wins while it is
                                        // still in the list. The first listed area is used when
                                        // none was saved or the saved one left the list, and it
                                        // is also written as the global areaCode.
                                        if (!isSavedAreaListed) {
                                            // 获取默认第一个的地区ID
                                            application.areaCode = result.user.areaList.get(0).areaId;
                                            SystemPreference.setString(LoginActivity.this, "areaCode",
                                                    application.areaCode);
                                        }

                                        // Each listed area becomes an AreaInfo, and only the one
                                        // matching the chosen code is marked. With areas A and B
                                        // listed and B saved, B is marked and A is not; with C
                                        // saved, A is marked instead.
                                        int size = result.user.areaList.size();
                                        ArrayList<AreaInfo> areas = new ArrayList<AreaInfo>();
                                        for (int i = 0; i < size; i++) {
                                            AreaInfo area = new AreaInfo();
                                            StaffAreaInfo staffArea = result.user.areaList.get(i);
                                            area.areaName = staffArea.name;
                                            area.areaCode = staffArea.areaId;

                                            if (application.areaCode.equals(area.areaCode)) {
                                                area.isChoose = true;
                                            } else {
                                                area.isChoose = false;
                                            }
                                            areas.add(area);
                                        }
                                        // 保存手机号
                                        application.phoneNum = result.user.phoneNum;
                                        // 保存地区信息
                                        application.userAreas = areas;
                                        // 保存
                                        LoginPreference.saveUserArea(ctx, application.staffId, areas);
                                    }
                                    // The code is sent even when the area list is empty. In that
                                    // case areaCode and userAreas keep their earlier values.
                                    application.userName = result.user.userName;
                                    requestVerifyCode();
                                } else {
                                    CommonUtil.showMessage(ctx, "用户信息查询失败");
                                }
                            }
                        }
                    }
                    break;
                case CODE_SEND_CAPTCHA:
                    // The reply text is shown whatever the outcome, and any code typed earlier is
                    // cleared. The countdown keeps running either way.
                    CommonUtil.showMessage(ctx, msg.obj.toString());
                    editCaptcha.setText("");
                    break;
                case CODE_LOGIN_BY_CAPTCHA:
                    if (msg.arg1 == 1) {
                        CommonUtil.showMessage(ctx, msg.obj.toString());
                    } else {
                        // 获取用户名
                        loginRequest();
                    }
                    break;
                case CODE_PHONE_LOGIN_BY_CAPTCHA:
                    if (msg.arg1 == 1) {
                        CommonUtil.showMessage(ctx, msg.obj.toString());
                    } else {
                        // 获取用户名
                        data = msg.getData();
                        // A phone login has no staff id of its own, so the one returned in the
                        // reply bundle is used for the name fetch and everything after it.
                        application.staffId = data.getString("staffId");
                        loginRequest();

                    }
                    break;
                case CODE_GET_UNAME:
                    // This code marks failure with arg1 equal to -1, unlike the others, which use
                    // 1.
                    if (msg.arg1 == -1) {
                        CommonUtil.showMessage(LoginActivity.this, msg.obj.toString());
                        break;
                    }
                    Uname uname = (Uname) msg.obj;
                    if (uname != null && !StringUtils.isEmpty(uname.Uname)) {
                        application.Uname = uname.Uname;
                        // The staff id and area pair is stored in the database before the style
                        // request. The first dialog is swapped for a second one while the style
                        // config loads.
                        DBManager.getInstance().saveUserArea(
                                new UserArea(application.staffId, application.areaCode));
                        application.isChangedArea = false;
                        CommonUtil.closeCommonProgressDialog();
                        CommonUtil.showCommonProgressDialog(LoginActivity.this, handler, "加载风格配置",
                                true);
                        ApiClient.getAllPosts(handler, CODE_GET_STYLE, application.staffId,
                                application.areaCode, "android",
                                getString(R.string.DESKCFG_ACTION_QUERY_PAGE_CONFIG));
                    } else {
                        CommonUtil.showMessage(ctx, "获取鉴权信息失败");
                    }
                    break;
                case CODE_USER_INFO_CHECK:
                    CommonUtil.closeCommonProgressDialog();
                    String msgContent = "";
                    boolean isUserExits = false;
                    // isUserExits becomes true only when the saved areaCode appears in the
                    // returned list. Repeated and single staff ids are checked the same way.
                    if (msg.arg1 == 1) {
                        msgContent = msg.obj.toString();
                    } else {
                        GetPhoneNumByStaffIdResult result = (GetPhoneNumByStaffIdResult) msg.obj;
                        if (result == null) {
                            msgContent = "用户信息查询失败";
                        } else {
                            if (result.isRepeatStaff) {
                                if (result.user != null && result.user.areaList != null) {
                                    for (StaffAreaInfo areaInfo : result.user.areaList) {
                                        if (application.areaCode.equals(areaInfo.areaId)) {
                                            isUserExits = true;
                                            break;
                                        }
                                    }
                                } else {
                                    msgContent = "用户信息查询失败";
                                }

                            } else {
                                if (result.user != null && result.user.areaList != null) {
                                    for (StaffAreaInfo staffArea : result.user.areaList) {
                                        if (application.areaCode.equals(staffArea.areaId)) {
                                            isUserExits = true;
                                            break;
                                        }
                                    }
                                } else {
                                    msgContent = "用户信息查询失败";
                                }
                            }

                        }
                    }

                    // A match continues straight to the name fetch with no code. Otherwise the
                    // error text is shown, or "用户地区发生变化" when the list came back without the saved
                    // area, and the code form opens.
                    if (isUserExits) {
                        // 验证通过，可以登录请求
                        loginRequest();
                    } else {
                        // 验证不通过，显示错误信息
                        if (StringUtils.isEmpty(msgContent)) {
                            msgContent = "用户地区发生变化";
                        }
                        CommonUtil.showMessage(ctx, msgContent);
                        userInfoCheckFailed();
                    }

                    break;
                case CODE_GET_STYLE:
                    CommonUtil.closeCommonProgressDialog();
                    GetAllPostsResult allPosts = (GetAllPostsResult) msg.obj;

                    // 门户配置信息
                    this.handleSuccessForGetAllPosts(allPosts);
                    break;
            }
        }

        /**
         * 查询页面门户配置信息的消息处理
         * 
         * @param obj
         */
        private void handleSuccessForGetAllPosts(GetAllPostsResult obj) {
            // A null or unsuccessful result returns with the dialog already closed, so the user
            // stays on this screen with no message.
            if (obj == null || (!obj.sucess)) {
                return;
            }
            // With no page config, style 2 is saved and UniDeskActivity2 opens without calling
            // handleAutoLogin. On this path the login id, flag and profile are not written.
            if (obj.resultObj == null || obj.resultObj.size() < 1) {
                application.styleCode = 2;
                // 保存风格信息
                DBManager.getInstance().saveUserStyle(
                        new StyleModel(application.staffId, "", application.styleCode, false));
                jumpToPage(UniDeskActivity2.class, null, true);
                return;
            }

            // Only the first entry is read: a styleType of "1" gives style 1, and any other value
            // or an empty one gives style 2.
            PageContent pContent = obj.resultObj.get(0);
            if (!StringUtils.isEmpty(pContent.styleType)) {
                if ("1".equals(pContent.styleType)) {
                    application.styleCode = 1;
                } else {
                    application.styleCode = 2;
                }
            } else {
                application.styleCode = 2;
            }

            // 保存风格信息
            DBManager.getInstance().saveUserStyle(
                    new StyleModel(application.staffId, "", application.styleCode, false));
            // The login preferences are written before the jump, so the next launch can auto-login
            // if the box was checked.
            handleAutoLogin();

            switch (application.styleCode) {
                case 1:
                    // 跳转原来的风格
                    jumpToPage(UniDeskActivity.class, null, true);
                    break;
                case 2:
                    // 跳转新风格首页
                    jumpToPage(UniDeskActivity2.class, null, true);
                    break;
                default:
                    jumpToPage(UniDeskActivity2.class, null, true);
            }
        }
    }
}
