/*
 * Collects a newly registered user's nickname, sex, birthday and province, then submits them and
 * moves on to the avatar upload page. Fields are pre-filled from shared preferences, the logged-in
 * session or the location helper. The nickname goes through local character checks and a server
 * check, and the result is stored in nickNameState. Each input listener ends in updateSubmitState,
 * which enables the submit button only when all four fields are usable. Touches outside the input
 * and keyboard-hide layout changes clear the input's focus, and losing focus triggers the nickname
 * check.
 */
package com.dorvatia.love.modul.user.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseDialog;
import com.dorvatia.love.common.base.BaseNoNotificationActivity;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.core.network.api.LiveApiRequests;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.modul.me.entity.CountHolder;
import com.dorvatia.love.modul.me.picker.PickerDialog;
import com.dorvatia.love.modul.me.widget.AgePickerDialog;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.auth.UserInfoManager;
import com.dorvatia.love.modul.user.session.NickNameRequest;
import com.dorvatia.love.modul.user.entity.CheckNickNameEntity;
import com.dorvatia.love.modul.utils.LocationHelper;
import com.zaltatro.common.AppHelper;
import com.zaltatro.dorvatia.allinone.base.net.core.HttpResponse;
import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;
import com.zaltatro.dorvatia.core.common.http.BaseResponseEntity;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 完善个人信息页.
 */
public class CompleteInfoActivity extends BaseNoNotificationActivity
        implements View.OnClickListener, View.OnFocusChangeListener,
        RadioGroup.OnCheckedChangeListener, PickerDialog.OnPickListener {
    private EditText nicknameInput;
    private TextView areaTv;
    private TextView birthdayTv;
    private Button submitBtn;
    private ImageView cleanBtn;
    private RadioGroup sexGroup;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private TextView nicknameError;
    /**
     * Created on the first birthday click and reused afterwards, so the chosen date stays in the
     * dialog between openings.
     */
    private AgePickerDialog birthdayDialog;
    private PickerDialog areaSelector;

    /**
     * Holds the trimmed input text, and is sent on submit and compared against async check
     * replies.
     */
    private String nickName;
    /**
     * Kept in yyyy-MM-dd form; because of this default the birthday never blocks the submit button
     * unless the dialog returns an empty date.
     */
    private String birthDay = "1990-01-01";
    /**
     * 0 means no choice yet, 1 male, 2 female, matching the radio buttons and the session user
     * type.
     */
    private int sex = 0;
    private String provinceName;
    /**
     * Sent as locationCode on submit and passed to the province picker as its current selection.
     */
    private int provinceCode = 0;

    private int nickNameState = 0; // 0 待校验; 1 可用; 2 不可用;
    /**
     * Stays false until the text has been six characters or fewer once, and afterwards makes
     * over-long input be cut to six instead of flagged.
     */
    public boolean nickNameLengthOk = false;
    //内存缓存parentId
    private int parentId = 0;

    //登录类型
    private String loginType = "1";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_info);
        setTopBarTitle("请填写基本资料");
        setSlidingEnabled(false);

        // Must run before loadUserInfo, which writes into the views and listeners that this binds.
        showError();
        loadUserInfo();

        // The stored login type is only used as the extra value of the two reported events.
        loginType = (String) SharedPrefs.readSharedData(getApplicationContext(), "login_type", "1");
        EventReporter.reportEvent("qb_personinformation_inputpage_show", loginType);
        //布局变高（键盘收起）时，输入框失去焦点
        findViewById(R.id.parent_layout)
                .addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int
                            bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Treats a layout that grew by more than a third of the real screen height
                        // as the keyboard closing, e.g. on a 1920 px screen, growing from 1100 to
                        // 1800 (700 > 640) clears focus.
                        if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) >
                                (SystemUtils.getRealScreenHeight(asActivity()) / 3)) {
                            nicknameInput.clearFocus();
                            nicknameInput.setCursorVisible(false);
                        }
                    }
                });
    }

    /**
     * Binds the views and wires the listeners; submit starts disabled and is turned on only by
     * updateSubmitState.
     */
    public void showError() {
        nicknameInput = (EditText) findViewById(R.id.nickname_et);
        nicknameError = (TextView) findViewById(R.id.nickname_error);
        nicknameError.setVisibility(View.GONE);
        birthdayTv = (TextView) findViewById(R.id.birthday_tv);
        areaTv = (TextView) findViewById(R.id.area_tv);
        submitBtn = (Button) findViewById(R.id.submit_btn);
        sexGroup = (RadioGroup) findViewById(R.id.sex_rgp);
        maleRadio = (RadioButton) findViewById(R.id.cp_sex_male);
        femaleRadio = (RadioButton) findViewById(R.id.cp_sex_female);

        cleanBtn = (ImageView) findViewById(R.id.clean_btn);
        //先让输入框失去焦点.
        nicknameInput.clearFocus();
        // The cursor is shown again only when the input is clicked.
        nicknameInput.setCursorVisible(false);
        nicknameInput.setOnFocusChangeListener(this);
        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit resets the state to 0, so an earlier server approval no longer counts
                // until the name is checked again.
                nickName = nicknameInput.getText().toString().trim();
                nickNameState = 0;
                if (TextUtils.isEmpty(nickName)) {
                    submitBtn.setEnabled(false);
                    cleanBtn.setVisibility(View.GONE);
                } else {
                    cleanBtn.setVisibility(View.VISIBLE);
                    if (nickName.length() > 6) {
                        // Before the first valid length, for example with a long third-party
                        // nickname, the text is kept and marked in red; once a valid length has
                        // been seen, extra characters are dropped.
                        if (nickNameLengthOk) {
                            // setText fires afterTextChanged again with six characters, which
                            // takes the else branch, clears the error and rechecks the submit
                            // state.
                            nicknameInput.setText(s.toString().substring(0, 6));
                            nicknameInput.setSelection(6);
                        } else {
                            showNickNameError("昵称不能超过6个字");
                        }
                    } else {
                        nickNameLengthOk = true;
                        nicknameInput.setTextColor(getResources().getColor(R.color
                                .fa_main_text_black));
                        nicknameError.setVisibility(View.GONE);
                        // State is 0 here, so this call disables submit until the server check
                        // passes.
                        updateSubmitState();
                    }
                }
            }
        });
        nicknameInput.setFocusableInTouchMode(true);
        nicknameInput.setOnClickListener(this);
        birthdayTv.setOnClickListener(this);
        areaTv.setOnClickListener(this);
        cleanBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        submitBtn.setEnabled(false);

        sexGroup.setOnCheckedChangeListener(this);
        areaSelector = new PickerDialog(this);
        areaSelector.setListener(this);
    }

    /**
     * Fills the fields in priority order: a third-party nickname from preferences, then the
     * session values, then location for the province. Any non-empty nickname is validated at once.
     */
    public void loadUserInfo() {
        //第三方登录传递过来的昵称
        parentId = (Integer) SharedPrefs
                .readSharedData(getApplicationContext(), "key_parenter_id", 0);
        // Only parent ids 1 and 36 have a stored third-party nickname, and any other id leaves
        // nickName as it was.
        if (parentId == 1) {
            nickName = (String) SharedPrefs
                    .readSharedData(getApplicationContext(), "KEY_QQ_NICKNAME", null);
        } else if (parentId == 36) {
            nickName = (String) SharedPrefs
                    .readSharedData(getApplicationContext(), "KEY_WEIXIN_NICKNAME", null);
        }
        //昵称取自本地
        if (UserSession.isLoggedIn() && UserSession.getCurrentUser() != null) {
            // A session nickname overrides the third-party one only when getBasicInfoSource
            // returns 1.
            if (!TextUtils.isEmpty(UserSession.getCurrentNickName()) && UserSession
                    .getBasicInfoSource() == 1) {
                nickName = UserSession.getCurrentNickName();
            }
            if (UserSession.getUserType() > 0) {
                sex = UserSession.getUserType();
                if (sex == 1) {
                    // Checking a radio fires onCheckedChanged, which sets sex again and refreshes
                    // the submit state.
                    maleRadio.setChecked(true);
                } else if (sex == 2) {
                    femaleRadio.setChecked(true);
                }
            }
            if (!TextUtils.isEmpty(UserSession.getCurrentUser()
                    .getBirthDay())) {
                birthDay = UserSession.getCurrentUser()
                        .getBirthDay();
                // For example "1990-05-08" shows as 1990年5月8日, since parseInt drops the leading
                // zeros.
                String[] birthdayArr = birthDay.split("-");
                if (birthdayArr != null && birthdayArr.length == 3) {
                    birthdayTv.setText(birthdayArr[0] + "年" + Integer.parseInt(birthdayArr[1]) +
                            "月" + Integer.parseInt(birthdayArr[2]) +
                            "日");
                }
            }
            if (!TextUtils.isEmpty(UserSession.getCurrentUser()
                    .getProvinceName())) {
                provinceName = UserSession.getCurrentUser()
                        .getProvinceName();
                areaTv.setText(provinceName);
                provinceCode = UserSession.getCurrentUser().getProvinceCode();
            } else {
                //从定位中获取
                LocationHelper locationHelper = LocationHelper.getInstance(getApplicationContext());
                String strCode = locationHelper.getProvinceCode();
                provinceName = locationHelper.getProvinceName();
                if (!TextUtils.isEmpty(provinceName)) {
                    areaTv.setText(provinceName);
                    if (!TextUtils.isEmpty(strCode) && strCode.length() > 2) {
                        try {
                            // Keeps the first two digits and pads with four zeros, e.g. "440305"
                            // becomes 440000. A code that does not parse leaves provinceCode at 0
                            // while the name is still shown.
                            int code = Integer.parseInt(strCode.substring(0, 2) + "0000");
                            provinceCode = code;
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
        // setText runs the text watcher first, so the length and error handling there apply before
        // the check below.
        if (!TextUtils.isEmpty(nickName)) {
            nicknameInput.setText(nickName);
            if (nickName.length() > 6) {
                showNickNameError("昵称不能超过6个字");
            } else {
                checkNickName();
            }
        }
    }


    /**
     * Leaving this page logs the user out and returns to login instead of going back.
     */
    @Override
    public void onBackPressed() {
        AppHelper.logoutUser(getApplicationContext());
        AppHelper.showLogin(getApplicationContext());
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nickname_et) {
            nicknameInput.requestFocus();
            nicknameInput.setCursorVisible(true);
            nicknameInput.setTextColor(getResources().getColor(R.color.fa_main_text_black));
            nicknameError.setVisibility(View.GONE);
        } else if (v.getId() == R.id.clean_btn) {
            // Clearing the text runs the watcher, which disables submit and hides the clear
            // button.
            nickName = null;
            nicknameInput.setText(null);
            nicknameError.setVisibility(View.GONE);
        } else if (v.getId() == R.id.birthday_tv) {
            showBirthdayDialog();
        } else if (v.getId() == R.id.area_tv) {
            // The picker opens at the current provinceCode, which is 0 when none is known.
            areaSelector.showPicker(9,
                    provinceCode + "");
        } else if (v.getId() == R.id.submit_btn) {
            // acceptClick1s drops repeated taps inside its window, so only one submit request and
            // loading indicator are started.
            if (!ClickThrottle.acceptClick1s()) {
                return;
            }
            showLoading();
            EventReporter.reportEvent("qb_makefriends_personinformation_inputpage_click",
                    loginType);
            submitInfo();
        }
    }

    /**
     * The nickname is checked only when focus leaves the input, and only if it has not been
     * checked since the last edit.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            nickName = nicknameInput.getText().toString().trim();
            if (!TextUtils.isEmpty(nickName) && nickNameState == 0) {
                checkNickName();
            } else {
                // A rejected name that was cleared from view by a click is shown in red again when
                // focus leaves.
                if (nickNameState == 2) {
                    nicknameError.setVisibility(View.VISIBLE);
                    nicknameInput.setTextColor(getResources().getColor(R.color
                            .fa_c_FF3333));
                }
            }
        }
    }

    /**
     * Local rules run first: at least one Chinese character and none of the listed punctuation.
     * These apply only while the state is 0, so a call after a rejection goes straight to the
     * server. A server code of 0 sets the state to 1, and any other code shows the server message
     * and sets it to 2.
     */
    public void checkNickName() {
        if (!TextUtils.isEmpty(nickName) && !containsChinese(nickName) && nickNameState == 0) {
            showNickNameError("昵称需包括中文哦");
            return;
        }
        if (!TextUtils.isEmpty(nickName) && containsIllegalChars(nickName) && nickNameState == 0) {
            showNickNameError("昵称仅支持：中文、英文、数字");
            return;
        }
        // Captured so that a reply for a name the user has since edited is ignored.
        final String checkedName = nickName;
        LiveApiRequests.checkNickName(nickName, new ResponseCallback<BaseResponseEntity<CheckNickNameEntity>>() {
            @Override
            public void onSuccess(HttpResponse<BaseResponseEntity<CheckNickNameEntity>> httpResponse2) {
                if (!TextUtils.equals(checkedName, nickName)) {
                    return;
                }
                if (httpResponse2.body.code != 0) {
                    showNickNameError(httpResponse2.body.msg);
                } else {
                    nickNameState = 1;
                    updateSubmitState();
                }
            }

            // On failure the state stays 0, so the next focus loss asks the server again.
            @Override
            public void onFailure(HttpResponse<BaseResponseEntity<CheckNickNameEntity>> httpResponse2) {

            }
        });
    }

    /**
     * Sets the state to 2, shows the message and turns the input red, and an edit resets the state
     * to 0.
     */
    public void showNickNameError(String error) {
        nickNameState = 2;
        nicknameError.setVisibility(View.VISIBLE);
        nicknameError.setText(error);
        nicknameInput.setTextColor(getResources().getColor(R.color
                .fa_c_FF3333));
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.cp_sex_male) {
            sex = 1;
        } else if (checkedId == R.id.cp_sex_female) {
            sex = 2;
        }
        updateSubmitState();
    }

    /**
     * All four conditions are needed: a server-approved nickname, a chosen sex, a birthday and a
     * province name.
     */
    public void updateSubmitState() {
        if (nickNameState == 1 && sex > 0 && !TextUtils.isEmpty(birthDay) && !TextUtils
                .isEmpty(provinceName)) {
            submitBtn.setEnabled(true);
        } else {
            submitBtn.setEnabled(false);
        }
    }

    /**
     * The date is read back only in the dialog's cancel listener, and the stored birthday is
     * passed in so the dialog opens on the current value.
     */
    private void showBirthdayDialog() {
        if (birthdayDialog == null) {
            birthdayDialog = new AgePickerDialog(this, R.style.Dorvatia_Custom_Dialog);
            birthdayDialog.setTitle("出生日期");
            birthdayDialog.setCancelListener(new BaseDialog.DialogCancelListener() {

                @Override
                public void onCancel() {
                    // Reformats the date for display as in loadUserInfo and refreshes the submit
                    // state.
                    birthDay = birthdayDialog.getDate();
                    String[] birthdayArr = birthDay.split("-");
                    if (birthdayArr != null && birthdayArr.length == 3) {
                        birthdayTv.setText(birthdayArr[0] + "年" + Integer.parseInt(birthdayArr[1]) +
                                "月" + Integer.parseInt(birthdayArr[2]) +
                                "日");
                    }
                    updateSubmitState();
                }
            });
        }
        if (!TextUtils.isEmpty(birthDay)) {
            birthdayDialog.setDate(birthDay);
        }
        birthdayDialog.show();
    }

    //回调选中的结果
    @Override
    public void onSelected(int form, int pCode, String pName) {
        // Both picker callbacks store the code and name, show the name and refresh the submit
        // state.
        provinceCode = pCode;
        provinceName = pName;
        areaTv.setText(provinceName);
        updateSubmitState();
    }

    @Override
    public void onLocationSelected(int orientation, int provinceCode, String provinceName) {
        this.provinceCode = provinceCode;
        this.provinceName = provinceName;
        areaTv.setText(provinceName);
        updateSubmitState();
    }


    /**
     * Releases the picker and closes an open birthday dialog so neither outlives the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (areaSelector != null) {
            areaSelector.release();
        }
        if (birthdayDialog != null) {
            birthdayDialog.dismissIfShowing();
        }
    }

    /**
     * The birthday is sent without dashes, e.g. 1990-01-01 becomes 19900101. The loading indicator
     * shown in onClick is hidden in both callbacks.
     */
    public void submitInfo() {
        //注册完善信息
        NickNameRequest.buildRequest()
                .addParam("nickName", nickName)
                .addParam("sex", sex)
                .addParam("birthDay", birthDay.replace("-", ""))
                .addParam("locationCode", provinceCode)
                .execute(new NickNameRequest.NickNameRequestCallback() {
                    @Override
                    public void onBindSucceeded() {
                        hideLoading();
                        // Posts the event before the session update and navigation that follow.
                        EventBus.getDefault().post(new CountHolder(11));
                        saveUserInfo();
                        // After the avatar page is launched, the IM profile gets the same values
                        // and this page finishes, so back does not return here.
                        UploadUserLogoActivity.launch(asActivity());
                        IMManager.getInstance().updateProfile(nickName, sex, birthDay, provinceName);
                        finish();
                    }

                    @Override
                    public void onBindFailed() {
                        hideLoading();
                    }
                });
    }

    /**
     * Writes the chosen sex into the session and refreshes login info only while a user is logged
     * in.
     */
    public void saveUserInfo() {
        UserSession.setUserType(sex);
        if (UserSession.isLoggedIn()) {
            UserInfoManager.getInstance().refreshLoginInfo();
        }
    }

    /**
     * 判断字符串中是否包含中文
     *
     * @param str 待校验字符串
     * @return 是否包含中文
     * @warn 不能校验是否为中文标点符号
     */
    public boolean containsChinese(String str) {
        // Matches one character in the common CJK ideograph range; find() succeeds on the first
        // hit anywhere in the string.
        String regex = "[\u4e00-\u9fa5]";
        Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher(str);
        if (matcher.find()) return true;
        else return false;
    }

    /**
     * Compiles the pattern on each call and reports whether the current nickName contains any
     * listed ASCII or full-width punctuation character.
     */
    public boolean containsIllegalChars(String strName) {
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern pCarrer = Pattern.compile(regEx);
        Matcher m = pCarrer.matcher(nickName);
        if (m.find()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * On ACTION_DOWN outside the focused EditText, hides the keyboard and clears focus before
     * normal dispatch. Other actions go to the window first, then to onTouchEvent when nothing
     * consumed them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //获得当前得到焦点的View
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                //隐藏输入法，并取消掉对editText的焦点
                hideKeyboard();
                if (nicknameInput != null) {
                    nicknameInput.clearFocus();
                    nicknameInput.setCursorVisible(false);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Returns true as soon as the window's views consume the event, so onTouchEvent only sees
        // unconsumed ones.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns false when nothing or a non-EditText has focus, and true only when the touch falls
     * outside the focused EditText's on-screen bounds.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            // Stores the focused EditText into nicknameInput, so dispatchTouchEvent clears focus
            // on that view.
            nicknameInput = (EditText) v;
            int[] l = {0, 0};
            //获取当前焦点View的位置
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            // Edges count as outside because the test below is strict, e.g. left 40 and width 600
            // give right 640, so x = 640 or x = 700 counts as outside.
            int bottom = top
                    + v.getHeight();
            int right = left
                    + v.getWidth();
            //通过判断当前位置,确定是外部点击,还是内部点击
            return !(ev.getX() > left && ev.getX() < right && ev.getY() > top
                    && ev.getY() < bottom);
        }
        return false;
    }

}
