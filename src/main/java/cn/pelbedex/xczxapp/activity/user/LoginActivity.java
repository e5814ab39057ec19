/*
 * Signs the user in, either with a username and password posted to the login API or through WeChat
 * or QQ authorization by the Umeng SDK that is handed on to a web page. initViews binds the views,
 * sends clicks to onViewClick and checks to one shared listener, and turns the intro text into two
 * clickable agreement links. The agreed flag, set by the checkbox, gates all three login paths.
 * After a successful password login, submitLogin sets the push alias and merges the response into
 * a UserInfo. It then stores that with a sign cookie, posts a UserChangeEvent, reports a login
 * event and finishes with RESULT_OK.
 */
package cn.pelbedex.xczxapp.activity.user;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import app.util.ColorUtils;
import app.util.DrawableUtils;
import app.util.StringUtils;

import cn.pelbedex.lhl.base.BaseActivity;
import cn.pelbedex.lhl.http.HttpUtils;
import cn.pelbedex.lhl.http.LoadCallBack;
import cn.pelbedex.lhl.widget.MyTextView;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.detail.WebDetailActivity;
import cn.pelbedex.xczxapp.entity.BaseData;
import cn.pelbedex.xczxapp.entity.RectModel;
import cn.pelbedex.xczxapp.entity.User;
import cn.pelbedex.xczxapp.entity.UserInfo;
import cn.pelbedex.xczxapp.entity.XNote;
import cn.pelbedex.xczxapp.entity.XPan;
import cn.pelbedex.xczxapp.utils.PreferenceStore;
import cn.pelbedex.xczxapp.utils.CacheUtils;
import cn.pelbedex.xczxapp.utils.DeviceUtils;
import cn.pelbedex.xczxapp.utils.LaxUtils;
import cn.pelbedex.xczxapp.utils.PasswordUtils;
import cn.pelbedex.xczxapp.view.CustomToast;
import cn.jpush.android.api.JPushInterface;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import cn.pelbedex.xczxapp.event.UserChangeEvent;

/**
 * description ：登录
 */

public class LoginActivity extends BaseActivity {
    public EditText usernameInput;
    public EditText passwordInput;
    public ToggleButton showPwdToggle;
    public MyTextView loginButton, registerButton, forgetButton, introText;
    public AppCompatCheckBox agreeCheckBox;
    public LinearLayout checkboxLayout, wechatLayout, qqLayout;
    public StateListDrawable buttonBackground;
    public int themeColor;
    /**
     * Read from the inputs at the start of submitLogin; initViews also reads password once to set
     * the toggle's first visibility.
     */
    public String username, password;
    /**
     * Registration id from DeviceUtils, sent as key in the password login and as pushkey in the
     * third-party URL, and used as the push alias after success.
     */
    public String pushKey;
    /**
     * Mirrors the agreement checkbox; it starts false, so every login path refuses until the box
     * is checked.
     */
    public boolean agreed;
    public Animation shakeAnimation;
    /**
     * Fetched on the first third-party login and reused afterwards.
     */
    public UMShareAPI shareApi;

    /**
     * One listener serves both the agreement checkbox and the show-password toggle, told apart by
     * view id; other ids have no effect.
     */
    public CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            switch (button.getId()) {
                case R.id.login_checkbox:
                    agreed = isChecked;
                    break;
                case R.id.login_show_pwd:
                    if (isChecked) {
                        // 显示密码
                        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // After the transformation changes, the cursor is put back at the end of the
                    // password.
                    passwordInput.setSelection(passwordInput.getText().toString().length());
                    break;
            }
        }
    };

    public TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String input = editable.toString();
            if (!StringUtils.isEmpty(input)) {
                showPwdToggle.setVisibility(View.VISIBLE);
            } else {
                showPwdToggle.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the Umeng SDK so a pending getPlatformInfo call can deliver its
        // callbacks after the platform's screen returns.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Loaded once and replayed on whichever input fails validation in submitLogin.
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        initToolbar();
        toolbarTitle.setText("登录");
        toolbarRight.setVisibility(View.INVISIBLE);
        usernameInput = (EditText) findViewById(R.id.login_name);
        passwordInput = (EditText) findViewById(R.id.login_pwd);
        showPwdToggle = (ToggleButton) findViewById(R.id.login_show_pwd);
        loginButton = (MyTextView) findViewById(R.id.login_btn);
        registerButton = (MyTextView) findViewById(R.id.login_register);
        forgetButton = (MyTextView) findViewById(R.id.login_forget);
        agreeCheckBox = (AppCompatCheckBox) findViewById(R.id.login_checkbox);
        introText = (MyTextView) findViewById(R.id.login_intro);
        passwordInput.addTextChangedListener(passwordWatcher);
        checkboxLayout = (LinearLayout) findViewById(R.id.login_checkbox_layout);
        wechatLayout = (LinearLayout) findViewById(R.id.login_wechat);
        qqLayout = (LinearLayout) findViewById(R.id.login_qq);
        showPwdToggle.setOnCheckedChangeListener(checkedListener);

        themeColor = ColorUtils.getColor(this, R.color.main);
        // The login button gets a selector built from the main theme color and a 10dp value
        // converted to pixels.
        buttonBackground = DrawableUtils.createSelectorWithColor(StringUtils.dpToPx(this, 10), themeColor);
        loginButton.setBackground(buttonBackground);

        // The watcher reacts only to later edits, so visibility is set once here for any text
        // already in the field.
        password = passwordInput.getText().toString();
        if (!StringUtils.isEmpty(password)) {
            showPwdToggle.setVisibility(View.VISIBLE);
        } else {
            showPwdToggle.setVisibility(View.GONE);
        }

        // Every click target uses this activity as its listener, and onViewClick switches on their
        // ids; the show-password toggle uses checkedListener instead.
        toolbarLeft.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgetButton.setOnClickListener(this);
        agreeCheckBox.setOnCheckedChangeListener(checkedListener);
        wechatLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        // The intro text comes from the layout. LinkMovementMethod is needed for the
        // ClickableSpans from buildAgreementText to receive taps, and the transparent color
        // removes the press highlight.
        String introString = introText.getText().toString();
        introText.setText(buildAgreementText(introString));
        introText.setMovementMethod(LinkMovementMethod.getInstance());
        introText.setHighlightColor(ContextCompat.getColor(this, R.color.transparent));
        pushKey = DeviceUtils.getRegistrationId(this);
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()) {
            case R.id.common_toolbar_left:
                finish();
                break;
            // Register and forgot-password are web pages opened in WebDetailActivity; the bundle
            // keys are options read by that activity.
            case R.id.login_register:
                Bundle bundle1 = new Bundle();
                bundle1.putString("url", "https://u.portal.example/xctt/register.php");
                bundle1.putString("title", "注册");
                bundle1.putInt("shareFlag", 1);
                bundle1.putBoolean("blank", true);
                bundle1.putBoolean("saveHistory", false);
                bundle1.putBoolean("screenshots", true);
                openActivity(WebDetailActivity.class, bundle1);
                break;
            // Both third-party buttons require the agreement first, and otherwise show the same
            // toast as submitLogin.
            case R.id.login_wechat:
                if (agreed) {
                    thirdPartyLogin(SHARE_MEDIA.WEIXIN);
                } else {
                    CustomToast.INSTANCE.show("需要先同意《用户协议》和《隐私政策》");
                }
                break;
            case R.id.login_qq:
                if (agreed) {
                    thirdPartyLogin(SHARE_MEDIA.QQ);
                } else {
                    CustomToast.INSTANCE.show("需要先同意《用户协议》和《隐私政策》");
                }
                break;
            case R.id.login_forget:
                Bundle bundle2 = new Bundle();
                bundle2.putString("url", "https://u.portal.example/xctt/modifyPsw.php?action=wj&sign=");
                bundle2.putString("title", "忘记密码");
                bundle2.putInt("shareFlag", 1);
                bundle2.putBoolean("saveHistory", false);
                bundle2.putBoolean("screenshots", true);
                openActivity(WebDetailActivity.class, bundle2);
                break;
            case R.id.login_btn:
                submitLogin();
                break;
        }
    }

    /**
     * Requests the user's profile from the chosen platform through Umeng. onStart shows the
     * loading view, and each of onComplete, onError and onCancel hides it. On completion the
     * openid, unionid and name values go into the union-login URL, which WebDetailActivity opens
     * with authorized set, so this path ends in that web page rather than in submitLogin.
     */
    public final void thirdPartyLogin(SHARE_MEDIA platform) {
        if (shareApi == null) {
            shareApi = UMShareAPI.get(this);
        }
        shareApi.getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                showLoading();
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                hideLoading();
                // A null map ends the flow with no message once the loading view is hidden.
                if (map != null) {
                    String platformId = map.get("openid");
                    String unionId = map.get("unionid");
                    String nickName = map.get("name");
                    // type defaults to "wx" and only QQ switches it to "qq"; a platform other than
                    // these two keeps "wx" and gets an empty title.
                    String type = "wx";
                    String title;
                    if (share_media == SHARE_MEDIA.WEIXIN) {
                        title = "微信登录";
                    } else if (share_media == SHARE_MEDIA.QQ) {
                        type = "qq";
                        title = "QQ登录";
                    } else {
                        title = "";
                    }
                    // For example, QQ with openid A and unionid B yields
                    // ...&key=A&unionid=B&type=qq&nickname=<encoded name>&pushkey=<pushKey>.
                    String url = "https://u.portal.example/OcApi/login.php?action=synUnionLogin&key="
                            + platformId + "&unionid=" + unionId + "&type=" + type
                            + "&nickname=" + URLEncoder.encode(nickName) + "&pushkey=" + pushKey;
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("title", title);
                    bundle.putBoolean("showProgress", true);
                    bundle.putBoolean("showAnimation", false);
                    bundle.putBoolean("authorized", true);
                    bundle.putBoolean("saveHistory", false);
                    openActivity(WebDetailActivity.class, bundle);
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                hideLoading();
                CustomToast.INSTANCE.show("登录失败！");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                hideLoading();
            }
        });
    }

    /**
     * Validates the username, then the password, then the agreement, and stops at the first
     * failure. An empty field gets a toast, focus and a shake, while a missing agreement gets only
     * the toast. When all pass, the password is encrypted with PasswordUtils and posted with the
     * username, push key and fixed siteid and issafe values of 1.
     */
    public final void submitLogin() {
        username = usernameInput.getText().toString();
        password = passwordInput.getText().toString();
        if (StringUtils.isEmpty(username)) {
            CustomToast.INSTANCE.show("请输入用户名");
            usernameInput.requestFocus();
            usernameInput.startAnimation(shakeAnimation);
        } else if (StringUtils.isEmpty(password)) {
            CustomToast.INSTANCE.show("请输入密码");
            passwordInput.requestFocus();
            passwordInput.startAnimation(shakeAnimation);
        } else if (!agreed) {
            CustomToast.INSTANCE.show("需要先同意《用户协议》和《隐私政策》");
        } else {
            String pwd = PasswordUtils.encrypt(password);
            Map<String, Object> params = new HashMap<>();
            params.put("username", username);
            params.put("userpass", pwd);
            params.put("key", pushKey);
            params.put("siteid", 1);
            params.put("issafe", 1);
            HttpUtils.getInstance().post("https://u.portal.example/OcApi/login.php?action=synLoginApi", params, new LoadCallBack<BaseData<RectModel>>(this, true) {
                @Override
                public void onSuccess(Call call, Response response, BaseData<RectModel> data) {
                    // A null body, a code other than "yes", and onFailure all end in a toast, with
                    // the server's msg preferred when it is present.
                    if (data != null) {
                        String code = data.getCode();
                        String msg = data.getMsg();
                        String sign = data.getSign();
                        boolean success = "yes".equals(code);
                        if (success) {
                            RectModel rectModel = data.getT();
                            // If the code is "yes" but the model is null, nothing further happens:
                            // there is no toast and the screen stays open.
                            if (rectModel != null) {
                                // parseData() runs before any getter below reads from rectModel.
                                rectModel.parseData();
                                // The push alias follows pushKey: an empty key deletes the alias
                                // and any other value sets it, both with sequence 1.
                                String alias = pushKey;
								/*
								设置推送别名
								 */
                                if (StringUtils.isEmpty(alias)) {
                                    // 删除
                                    JPushInterface.deleteAlias(LoginActivity.this, 1);
                                } else {
                                    JPushInterface.setAlias(LoginActivity.this, 1, alias);
                                }
                                UserInfo info = rectModel.getUserInfo();
                                User user = rectModel.getUser();
                                // UserInfo is filled in only when both info and user exist. The
                                // note fields also need a non-null XNote and the pan token a
                                // non-null XPan, so any missing part leaves those fields as
                                // parsed.
                                if (info != null && user != null) {
                                    info.setUserSign(sign);
                                    info.setUserName(user.getUserName());
                                    info.setUserPhone(user.getPhone());
                                    XNote note = rectModel.getxNote();
                                    if (note != null) {
                                        info.setNoteToken(note.getToken());
                                        info.setNoteUserId(note.getUserId());
                                        info.setNoteUserName(note.getUserName());

                                        XPan pan = note.getxPan();
                                        if (pan != null) {
                                            info.setxPanToken(pan.getxPanToken());
                                        }
                                    }
                                }
                                // The response's sign is stored as a sign=<value> cookie, and the
                                // same sign is put on info above.
                                String cookie = "sign=" + sign;
                                CacheUtils.syncCookie(null, cookie);
                                // The user is saved before UserChangeEvent is posted to EventBus
                                // subscribers, and the login event is reported after both.
                                PreferenceStore.getInstance().saveUserInfo(info);
                                EventBus.getDefault().post(new UserChangeEvent(info));
                                // 上报登录统计事件
                                Map<String, Object> params = new HashMap<>();
                                params.put("Url", "#");
                                params.put("Event", "login");
                                LaxUtils.getInstance(LoginActivity.this).reportEvent(params);
                                CustomToast.INSTANCE.show("登录成功！");
                                // A G1 page that opened the login (30014) reloads on RESULT_OK.
                                setResult(RESULT_OK);
                                LoginActivity.this.finish();
                            }
                        } else {
                            if (!StringUtils.isEmpty(msg)) {
                                CustomToast.INSTANCE.show(msg);
                            } else {
                                CustomToast.INSTANCE.show("登录失败");
                            }
                        }
                    } else {
                        CustomToast.INSTANCE.show("登录失败");
                    }
                }

                @Override
                public void onFailure(Call call, String msg) {
                    CustomToast.INSTANCE.show("登录失败");
                }
            });
        }
    }

    /**
     * Makes the first 《…》 range open the user agreement and the last one the privacy terms. For a
     * text such as 同意《用户协议》和《隐私政策》, indexOf gives 2 and 7, so the first range is 2 to 8.
     * lastIndexOf gives 9 and 14, so the second range is 9 to 15. Each end is one past the closing
     * bracket because setSpan ends are exclusive.
     */
    public final SpannableStringBuilder buildAgreementText(String text) {
        int black = ContextCompat.getColor(this, R.color.black);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);
        // These UnderlineSpan subclasses draw their range in black with underlining turned off,
        // and are laid over the same ranges as the clickable spans.
        UnderlineSpan ufcs = new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(black);
                ds.setUnderlineText(false);
            }
        };
        UnderlineSpan upcs = new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(black);
                ds.setUnderlineText(false);
            }
        };
        int ufcsStart = text.indexOf("《");
        int ufcsEnd = text.indexOf("》") + 1;
        int upcsStart = text.lastIndexOf("《");
        int upcsEnd = text.lastIndexOf("》") + 1;
        ClickableSpan ufcsClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Each link opens only when canClick() allows it, with shareFlag 1 and saveHistory
                // false like the other web pages here.
                if (canClick()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "用户协议");
                    bundle.putString("url", "https://u.portal.example/zhaixing/xieyi/yh.html");
                    bundle.putInt("shareFlag", 1);
                    bundle.putBoolean("saveHistory", false);
                    openActivity(WebDetailActivity.class, bundle);
                }
            }
        };
        ClickableSpan upcsClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (canClick()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "隐私条款");
                    bundle.putString("url", "https://u.portal.example/zhaixing/xieyi/ys.html");
                    bundle.putInt("shareFlag", 1);
                    bundle.putBoolean("saveHistory", false);
                    openActivity(WebDetailActivity.class, bundle);
                }
            }
        };
        builder.setSpan(upcsClickableSpan, upcsStart, upcsEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(ufcsClickableSpan, ufcsStart, ufcsEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(upcs, upcsStart, upcsEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(ufcs, ufcsStart, ufcsEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }
}
