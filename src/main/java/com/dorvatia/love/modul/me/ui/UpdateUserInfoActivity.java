/*
 * Shows the signed-in user's profile rows with a completion bar, and saves each edit to the server
 * one field at a time. Text fields such as declaration, nickname and WeChat account open editor
 * screens, and their results come back through onActivityResult by request code. Birthday, hobbies
 * and the choice lists open dialogs; the shared PickerDialog reports back through onSelected and
 * onLocationSelected using a numeric type. Each change goes out as a NickNameRequest, and the row
 * text changes only when the server call succeeds. After that, UserInfoManager.refreshExtInfo is
 * called. The row TextViews must be bound before bindUserInfo or any callback writes to them.
 */
package com.dorvatia.love.modul.me.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseDialog;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.core.stats.EventReporter;
import com.dorvatia.love.im.IMManager;
import com.dorvatia.love.modul.me.picker.PickerDialog;
import com.dorvatia.love.modul.me.widget.AgePickerDialog;
import com.dorvatia.love.modul.me.widget.HobbyDialog;
import com.dorvatia.love.modul.user.UserInfo;
import com.dorvatia.love.modul.user.UserSession;
import com.dorvatia.love.modul.user.auth.UserInfoManager;
import com.dorvatia.love.modul.user.entity.CodeEntity;
import com.dorvatia.love.modul.user.session.NickNameRequest;

import java.util.List;

/**
 * 更新个人基本资料Activity
 */
public class UpdateUserInfoActivity extends BaseUIActivity implements View.OnClickListener,
        PickerDialog.OnPickListener {
    /**
     * Copy of UserSession.getCurrentUser(), taken in onCreate and again in onUnreadCountChanged.
     * It can be null, and then bindUserInfo fills every row with defaults.
     */
    private UserInfo userInfo;
    private TextView hobbyText;
    private TextView educationText;
    private TextView incomeText;
    private TextView marriageText;
    private TextView nickNameText;
    private TextView heightText;
    private TextView locationText;
    private TextView hometownText;
    private TextView jobText;
    private TextView declarationText;
    private TextView birthdayText;
    private TextView progressText;
    private TextView weixinText;
    /**
     * Holds the full account as loaded from the user info or returned by the editor. The row text may be cut to 15
     * characters, so this field, not the row text, is what the editor receives.
     */
    private String weixinAccount;
    private ProgressBar progressBar;
    /**
     * A single picker serves every list-type row. The type number passed to it on open comes back
     * in onSelected or onLocationSelected, and that is how the result is matched to its row.
     */
    private PickerDialog presenter;
    /**
     * Created on first use in showBirthdayPicker and then reused, so its cancel listener is
     * attached only once.
     */
    private AgePickerDialog birthdayDialog;
    /**
     * Created lazily in showHobbyPicker, just like birthdayDialog.
     */
    private HobbyDialog hobbyDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A logged-out user leaves before any view is bound. The null checks in onDestroy cover
        // this path, because no dialog exists yet.
        if (!UserSession.isLoggedIn()) {
            finish();
            return;
        }
        setContentView(R.layout.cp_update_user_info_activity);
        setTopBarTitle("完善个人基本资料");
        userInfo = UserSession.getCurrentUser();
        // Must run before bindUserInfo, which writes to the TextView fields assigned here.
        showError();
        bindUserInfo();
        EventReporter.onEvent("qs_personal_information_page_show");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes every dialog when the activity is destroyed, so no dialog window outlives it.
        if (presenter != null) {
            presenter.dismiss();
        }
        if (birthdayDialog != null) {
            birthdayDialog.dismissIfShowing();
        }
        if (hobbyDialog != null) {
            hobbyDialog.dismissIfShowing();
        }
    }

    /**
     * Every row reuses the same child ids for its title and value, so each lookup runs inside its
     * own row container. The title text is set here, and the value TextView is kept in a field.
     * Every row sends its clicks to onClick.
     */
    private void showError() {
        View progressView = findView(R.id.cp_update_user_info_progress_layout);
        progressBar = (ProgressBar) progressView
                .findViewById(R.id.cp_update_user_info_progress_pb);
        progressText = (TextView) progressView
                .findViewById(R.id.cp_update_user_info_progress_tv);
        View declarationView = findViewWithClick(
                R.id.cp_update_user_info_declaration_layout, this);
        declarationText = (TextView) declarationView
                .findViewById(R.id.cp_update_user_info_declaration_tv);
        View nickNameView = findViewWithClick(R.id.cp_update_user_info_nickname_layout,
                this);
        TextView nickNameTitleText = (TextView) nickNameView
                .findViewById(R.id.cp_update_user_info_item_title_tv);
        nickNameTitleText.setText("昵称");
        nickNameText = (TextView) nickNameView
                .findViewById(R.id.cp_update_user_info_item_into_tv);
        View birthdayView = findViewWithClick(R.id.cp_update_user_info_birthday_layout,
                this);
        TextView birthdayTitleText = (TextView) birthdayView
                .findViewById(R.id.cp_update_user_info_item_title_tv);
        birthdayTitleText.setText("生日");
        birthdayText = (TextView) birthdayView
                .findViewById(R.id.cp_update_user_info_item_into_tv);
        View locationView = findViewWithClick(R.id.cp_update_user_info_location_layout,
                this);
        TextView locationTitleText = (TextView) locationView
                .findViewById(R.id.cp_update_user_info_item_title_tv);
        locationTitleText.setText("所在地");
        locationText = (TextView) locationView
                .findViewById(R.id.cp_update_user_info_item_into_tv);
        View heightView = findViewWithClick(R.id.cp_update_user_info_height_layout,
                this);
        TextView heightTitleText = (TextView) heightView
                .findViewById(R.id.cp_update_user_info_item_title_tv);
        heightTitleText.setText("身高");
        heightText = (TextView) heightView
                .findViewById(R.id.cp_update_user_info_item_into_tv);
        View hometownView = findViewWithClick(R.id.cp_update_user_info_hometown_layout,
                this);
        TextView hometownTitleText = (TextView) hometownView
                .findViewById(R.id.cp_update_user_info_item_title_tv);
        hometownTitleText.setText("家乡");
        hometownText = (TextView) hometownView
                .findViewById(R.id.cp_update_user_info_item_into_tv);
        View jobView = findViewWithClick(R.id.cp_update_user_info_job_layout,
                this);
        TextView jobTitleText = (TextView) jobView
                .findViewById(R.id.cp_update_user_info_item_title_tv);
        jobTitleText.setText("职业");
        jobText = (TextView) jobView
                .findViewById(R.id.cp_update_user_info_item_into_tv);
        View educationView = findViewWithClick(
                R.id.cp_update_user_info_education_layout, this);
        TextView educationTitleText = (TextView) educationView
                .findViewById(R.id.cp_update_user_info_item_title_tv);
        educationTitleText.setText("学历");
        educationText = (TextView) educationView
                .findViewById(R.id.cp_update_user_info_item_into_tv);
        View incomeView = findViewWithClick(R.id.cp_update_user_info_income_layout,
                this);
        TextView incomeTitleText = (TextView) incomeView
                .findViewById(R.id.cp_update_user_info_item_title_tv);
        incomeTitleText.setText("月收入");
        incomeText = (TextView) incomeView
                .findViewById(R.id.cp_update_user_info_item_into_tv);
        View marriageView = findViewWithClick(
                R.id.cp_update_user_info_marriage_layout, this);
        TextView marriageTitleText = (TextView) marriageView
                .findViewById(R.id.cp_update_user_info_item_title_tv);
        marriageTitleText.setText("情感状况");
        marriageText = (TextView) marriageView
                .findViewById(R.id.cp_update_user_info_item_into_tv);
        View hobbyView = findViewWithClick(R.id.cp_update_user_info_hobby_layout,
                this);
        TextView hobbyTitleText = (TextView) hobbyView
                .findViewById(R.id.cp_update_user_info_item_title_tv);
        hobbyTitleText.setText("个人标签");
        hobbyText = (TextView) hobbyView
                .findViewById(R.id.cp_update_user_info_item_into_tv);
        // The WeChat row is bound and shown only for matchmakers, and otherwise weixinText stays
        // null. bindUserInfo checks the same condition before using it. The request-3 result only
        // follows a tap on this row, so weixinText is set by then.
        if (UserSession.getCurrentUser() != null && UserSession.getCurrentUser().isMatchmaker()) {
            View weixinView = findViewWithClick(R.id.cp_update_user_info_weixin_account_layout,
                    this);
            TextView weixinTitleText = (TextView) weixinView
                    .findViewById(R.id.cp_update_user_info_item_title_tv);
            weixinTitleText.setText("微信号");
            weixinText = (TextView) weixinView.findViewById(R.id.cp_update_user_info_item_into_tv);
            weixinView.setVisibility(View.VISIBLE);
        }
        // Created last so it exists before the first click can reach onClick.
        presenter = new PickerDialog(this);
        presenter.setListener(this);
    }

    /**
     * Empty declaration and nickname show as blank, while other empty fields show the shared
     * default tip. A null userInfo resets every row except WeChat, which is left as it was.
     */
    private void bindUserInfo() {
        if (isDestroyedOrFinishing()) {
            return;
        }
        if (userInfo != null) {
            // The completion rate is used directly as the bar value and as the label. For example,
            // 60 gives a bar at 60 and the text "60%".
            progressBar.setProgress(userInfo.getInfoCompleteRate());
            progressText.setText(userInfo.getInfoCompleteRate() + "%");
            if (TextUtils.isEmpty(userInfo.getDeclaration())) {
                declarationText.setText("");
            } else {
                declarationText.setText(userInfo.getDeclaration());
            }
            if (TextUtils.isEmpty(userInfo.getNickName())) {
                nickNameText.setText("");
            } else {
                nickNameText.setText(userInfo.getNickName());
            }
            if (!TextUtils.isEmpty(userInfo.getBirthDay())) {
                birthdayText.setText(userInfo.getBirthDay());
            } else {
                birthdayText.setText(getString(R.string.cp_update_user_info_item_default_tips));
            }
            if (TextUtils.isEmpty(userInfo.getCityName())) {
                locationText.setText(getString(R.string.cp_update_user_info_item_default_tips));
            } else {
                locationText.setText(userInfo.getCityName());
            }
            // A height of 0 or below counts as unset. A height of 172 shows as "172cm", and the
            // height click strips "cm" again to seed the picker.
            if (userInfo.getHeight() > 0) {
                heightText.setText(userInfo.getHeight() + "cm");
            } else {
                heightText.setText(getString(R.string.cp_update_user_info_item_default_tips));
            }
            if (TextUtils.isEmpty(userInfo.getHomeTown())) {
                hometownText.setText(getString(R.string.cp_update_user_info_item_default_tips));
            } else {
                hometownText.setText(userInfo.getHomeTown());
            }
            if (TextUtils.isEmpty(userInfo.getJob())) {
                jobText.setText(getString(R.string.cp_update_user_info_item_default_tips));
            } else {
                jobText.setText(userInfo.getJob());
            }
            if (TextUtils.isEmpty(userInfo.getIncome())) {
                incomeText.setText(getString(R.string.cp_update_user_info_item_default_tips));
            } else {
                incomeText.setText(userInfo.getIncome());
            }
            if (TextUtils.isEmpty(userInfo.getMarriage())) {
                marriageText.setText(getString(R.string.cp_update_user_info_item_default_tips));
            } else {
                marriageText.setText(userInfo.getMarriage());
            }
            if (TextUtils.isEmpty(userInfo.getEducation())) {
                educationText.setText(getString(R.string.cp_update_user_info_item_default_tips));
            } else {
                educationText.setText(userInfo.getEducation());
            }
            if (TextUtils.isEmpty(userInfo.getHobby())) {
                hobbyText.setText(getString(R.string.cp_update_user_info_item_default_tips));
            } else {
                hobbyText.setText(userInfo.getHobby());
            }
            if (UserSession.getCurrentUser() != null && UserSession.getCurrentUser().isMatchmaker()) {
                // An empty account shows "请输入" and leaves weixinAccount unchanged. A 20-character
                // account shows its first 15 characters plus "...", while weixinAccount keeps all
                // 20.
                if (TextUtils.isEmpty(userInfo.getWeixinAccount())) {
                    weixinText.setText("请输入");
                } else {
                    weixinAccount = userInfo.getWeixinAccount();
                    if (weixinAccount.length() > 15) {
                        weixinText.setText(weixinAccount.substring(0, 15) + "...");
                    } else {
                        weixinText.setText(weixinAccount);
                    }
                }
            }
        } else {
            progressBar.setProgress(0);
            progressText.setText("0%");
            declarationText.setText("");
            nickNameText.setText("");
            birthdayText.setText(getString(R.string.cp_update_user_info_item_default_tips));
            locationText.setText(getString(R.string.cp_update_user_info_item_default_tips));
            heightText.setText(getString(R.string.cp_update_user_info_item_default_tips));
            hometownText.setText(getString(R.string.cp_update_user_info_item_default_tips));
            jobText.setText(getString(R.string.cp_update_user_info_item_default_tips));
            educationText.setText(getString(R.string.cp_update_user_info_item_default_tips));
            incomeText.setText(getString(R.string.cp_update_user_info_item_default_tips));
            marriageText.setText(getString(R.string.cp_update_user_info_item_default_tips));
            hobbyText.setText(getString(R.string.cp_update_user_info_item_default_tips));
        }
    }

    @Override
    public void onClick(View view) {
        // Request codes 1, 2 and 3 (declaration, nickname, WeChat) are the values onActivityResult
        // checks. Location and hometown seed the picker with stored codes. Job, education, income
        // and marriage seed it with the trimmed row text, which may be the default tip.
        switch (view.getId()) {
            case R.id.cp_update_user_info_declaration_layout:
                Intent declarationIntent = new Intent(asActivity(),
                        UpdateDeclarationActivity.class);
                // The current row text, trimmed, is passed as the starting value for the editor.
                declarationIntent.putExtra("declaration", declarationText.getText().toString()
                        .trim());
                startActivityForResult(declarationIntent, 1);
                break;
            case R.id.cp_update_user_info_nickname_layout:
                Intent nickNameIntent = new Intent(asActivity(), UpdateNickNameActivity.class);
                nickNameIntent.putExtra("nick_name", nickNameText.getText().toString().trim());
                startActivityForResult(nickNameIntent, 2);
                break;
            case R.id.cp_update_user_info_birthday_layout:
                showBirthdayPicker();
                break;
            case R.id.cp_update_user_info_location_layout:
                String locationCode = userInfo != null ? userInfo.getCode() : "";
                presenter.showLocationPicker(1, locationCode);
                break;
            case R.id.cp_update_user_info_height_layout:
                if (heightText != null) {
                    // "172cm" becomes "172", which parses to 172. When the remaining text is not
                    // all digits, 160 is used as the starting value.
                    String height = heightText.getText().toString().replace("cm", "");
                    int value = TextUtils.isDigitsOnly(height) ? Integer.parseInt(height) : 160;
                    presenter.showWithValue(5, value);
                }
                break;
            case R.id.cp_update_user_info_hometown_layout:
                String hometownCode = userInfo != null ? userInfo.getHomeTownCode() : "";
                presenter.showLocationPicker(2, hometownCode);
                break;
            case R.id.cp_update_user_info_job_layout:
                String jobString = jobText != null ? jobText.getText().toString().trim() : "";
                presenter.showLocationPicker(3, jobString);
                break;
            case R.id.cp_update_user_info_education_layout:
                String educationString = educationText != null ? educationText.getText()
                        .toString().trim() : "";
                presenter.showPicker(7, educationString);
                break;
            case R.id.cp_update_user_info_income_layout:
                String incomeString = incomeText != null ? incomeText.getText().toString().trim()
                        : "";
                presenter.showPicker(4, incomeString);
                break;
            case R.id.cp_update_user_info_marriage_layout:
                String marriageString = marriageText != null ? marriageText.getText().toString()
                        .trim() : "";
                presenter.showPicker(8, marriageString);
                break;
            case R.id.cp_update_user_info_hobby_layout:
                showHobbyPicker();
                break;
            case R.id.cp_update_user_info_weixin_account_layout:
                Intent intent = new Intent(asActivity(), UpdateWeixinAccountActivity.class);
                // When the account was never loaded, weixinAccount is null or empty, so no extra
                // is added and the editor starts empty. The "请输入" check matches the placeholder
                // text shown by bindUserInfo.
                if (!TextUtils.isEmpty(weixinAccount) && !weixinAccount.trim().equals("请输入")) {
                    intent.putExtra("weixin_account", weixinAccount.trim());
                }
                startActivityForResult(intent, 3);
                break;
        }
    }

    @Override
    public void onUnreadCountChanged(int count) {
        super.onUnreadCountChanged(count);
        // Reloads the session user and redraws every row each time the unread count changes.
        userInfo = UserSession.getCurrentUser();
        bindUserInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results can arrive while the activity is closing, and then no row is touched.
        if (isDestroyedOrFinishing()) {
            return;
        }
        // A missing extra or an empty string leaves the row unchanged. A non-empty value updates
        // the row, then refreshExtInfo is called.
        if (requestCode == 1 && data != null && data.hasExtra("declaration")) {
            String declarationStr = data.getStringExtra("declaration");
            if (!TextUtils.isEmpty(declarationStr)) {
                declarationText.setText(declarationStr);
                UserInfoManager.getInstance().refreshExtInfo();
            }
        }
        if (requestCode == 2 && data != null && data.hasExtra("nick_name")) {
            String nickNameStr = data.getStringExtra("nick_name");
            if (!TextUtils.isEmpty(nickNameStr)) {
                nickNameText.setText(nickNameStr);
                UserInfoManager.getInstance().refreshExtInfo();
            }
        }
        // The value is stored in full in weixinAccount, and the row text is cut the same way as in
        // bindUserInfo.
        if (requestCode == 3 && data != null && data.hasExtra("weixin_account")) {
            String weixinStr = data.getStringExtra("weixin_account");
            if (!TextUtils.isEmpty(weixinStr)) {
                weixinAccount = weixinStr;
                if (weixinStr.length() > 15) {
                    weixinText.setText(weixinStr.substring(0, 15) + "...");
                } else {
                    weixinText.setText(weixinStr);
                }
                UserInfoManager.getInstance().refreshExtInfo();
            }
        }
    }

    /**
     * The save runs in the dialog's cancel listener, so it fires when the dialog closes. An empty
     * date from getDate() sends nothing.
     */
    private void showBirthdayPicker() {
        if (birthdayDialog == null) {
            birthdayDialog = new AgePickerDialog(this, R.style.Dorvatia_Custom_Dialog);
            birthdayDialog.setCancelListener(new BaseDialog.DialogCancelListener() {

                @Override
                public void onCancel() {
                    final String birthday = birthdayDialog.getDate();
                    if (!TextUtils.isEmpty(birthday)) {
                        // Only a three-part dash date is sent, joined without separators. For
                        // example, "1990-05-12" is sent as birthDay "19900512". The row and
                        // IMManager get the dashed form.
                        String[] items = birthday.split("-");
                        if (items.length == 3) {
                            NickNameRequest.buildRequest()
                                    .addParam("birthDay", items[0] + items[1] + items[2])
                                    .execute(new NickNameRequest.NickNameRequestCallback() {
                                        @Override
                                        public void onBindSucceeded() {
                                            // Runs only when the server call succeeds. On failure
                                            // the row keeps its old date.
                                            birthdayText.setText(birthday);
                                            UserInfoManager.getInstance().refreshExtInfo();
                                            IMManager.getInstance().updateBirthDay(birthday);
                                        }

                                        @Override
                                        public void onBindFailed() {

                                        }
                                    });
                        }
                    }
                }
            });
        }

        // The current row text, even the default tip, is handed to setDate whenever it is
        // non-empty.
        String date = birthdayText != null ? birthdayText.getText().toString() : "";
        if (!TextUtils.isEmpty(date)) {
            birthdayDialog.setDate(date);
        }
        birthdayDialog.show();
    }

    /**
     * Works like the birthday picker, with the save running when the dialog closes. A null
     * selection sends nothing. A non-null list, even an empty one, is turned into code and name
     * strings by UserInfo.
     */
    private void showHobbyPicker() {
        if (hobbyDialog == null) {
            hobbyDialog = new HobbyDialog(this, R.style.Dorvatia_Custom_Dialog);
            hobbyDialog.setCancelListener(new BaseDialog.DialogCancelListener() {
                @Override
                public void onCancel() {
                    final List<CodeEntity> list = hobbyDialog
                            .getSelectedCodes();
                    if (list != null) {
                        final String hobbyCodeStr = UserInfo
                                .getHobbyCodeStr(list);
                        final String hobbyNames = UserInfo
                                .getHobbyNameStr(list);
                        NickNameRequest.buildRequest()
                                .addParam("hobbyCodes", hobbyCodeStr)
                                .execute(new NickNameRequest.NickNameRequestCallback() {
                                    @Override
                                    public void onBindSucceeded() {
                                        // An empty name string after a successful save puts the
                                        // default tip back.
                                        if (TextUtils.isEmpty(hobbyNames)) {
                                            hobbyText
                                                    .setText(getString(R.string.cp_update_user_info_item_default_tips));
                                        } else {
                                            hobbyText.setText(hobbyNames);
                                        }
                                        UserInfoManager.getInstance()
                                                .refreshExtInfo();
                                    }

                                    @Override
                                    public void onBindFailed() {

                                    }
                                });
                    }
                }
            });
        }
        // Preselects tags by matching the names shown in the row, which may be the default tip.
        String hobby = hobbyText != null ? hobbyText.getText().toString() : "";
        if (!TextUtils.isEmpty(hobby)) {
            hobbyDialog.setSelectedNames(hobby);
        }
        hobbyDialog.show();
    }

    // type: 4 income, 5 height, 7 education, 8 marriage
    @Override
    public void onSelected(int type, final int code, final String name) {
        // Each case sends the picker's numeric code under its own parameter, and on success shows
        // the picker's name. Any other type is ignored.
        switch (type) {
            case 5:
                if (heightText != null) {
                    NickNameRequest.buildRequest().addParam("height", code).execute(new NickNameRequest.NickNameRequestCallback() {
                        @Override
                        public void onBindSucceeded() {
                            // The "cm" suffix matches the format from bindUserInfo, so the height
                            // click can parse this text again.
                            heightText.setText(name + "cm");
                            UserInfoManager.getInstance().refreshExtInfo();
                        }

                        @Override
                        public void onBindFailed() {

                        }
                    });
                }
                break;
            case 7:
                if (educationText != null) {
                    NickNameRequest.buildRequest().addParam("educationCode", code).execute(new NickNameRequest.NickNameRequestCallback() {
                        @Override
                        public void onBindSucceeded() {
                            educationText.setText(name);
                            UserInfoManager.getInstance().refreshExtInfo();
                        }

                        @Override
                        public void onBindFailed() {

                        }
                    });
                }
                break;
            case 4:
                if (incomeText != null) {
                    NickNameRequest.buildRequest().addParam("incomeCode", code).execute(new NickNameRequest.NickNameRequestCallback() {
                        @Override
                        public void onBindSucceeded() {
                            incomeText.setText(name);
                            UserInfoManager.getInstance().refreshExtInfo();
                        }

                        @Override
                        public void onBindFailed() {

                        }
                    });
                }
                break;
            case 8:
                if (marriageText != null) {
                    NickNameRequest.buildRequest().addParam("marriageCode", code).execute(new NickNameRequest.NickNameRequestCallback() {
                        @Override
                        public void onBindSucceeded() {
                            marriageText.setText(name);
                            UserInfoManager.getInstance().refreshExtInfo();
                        }

                        @Override
                        public void onBindFailed() {

                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    // type: 1 location, 2 hometown, 3 job
    @Override
    public void onLocationSelected(int type, final int code, final String name) {
        // Locations, hometowns and jobs send their codes the same way. Unlike onSelected, these
        // requests come from NickNameRequest.getInstance() instead of buildRequest(). Other type
        // values do nothing.
        switch (type) {
            case 1:
                if (locationText != null) {
                    NickNameRequest
                            .getInstance()
                            .addParam("locationCode", code)
                            .execute(new NickNameRequest.NickNameRequestCallback() {
                                @Override
                                public void onBindSucceeded() {
                                    locationText.setText(name);
                                    UserInfoManager.getInstance().refreshExtInfo();
                                    // Only the location case also passes the new name to
                                    // IMManager, just as the birthday save passes its date.
                                    IMManager.getInstance().updateLocation(name);
                                }

                                @Override
                                public void onBindFailed() {

                                }
                            });
                }
                break;
            case 2:
                if (hometownText != null) {
                    NickNameRequest
                            .getInstance()
                            .addParam("hometownCode", code)
                            .execute(new NickNameRequest.NickNameRequestCallback() {
                                @Override
                                public void onBindSucceeded() {
                                    hometownText.setText(name);
                                    UserInfoManager.getInstance().refreshExtInfo();
                                }

                                @Override
                                public void onBindFailed() {

                                }
                            });
                }
                break;
            case 3:
                if (jobText != null) {
                    NickNameRequest
                            .getInstance()
                            .addParam("jobCode", code)
                            .execute(new NickNameRequest.NickNameRequestCallback() {
                                @Override
                                public void onBindSucceeded() {
                                    jobText.setText(name);
                                    UserInfoManager.getInstance().refreshExtInfo();
                                }

                                @Override
                                public void onBindFailed() {

                                }
                            });
                }
                break;
        }
    }
}
