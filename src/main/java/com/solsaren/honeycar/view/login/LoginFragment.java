package com.solsaren.honeycar.view.login;

import com.solsaren.honeycar.view.retrieve.RetrieveFragment;

/**
 * 登录页面：短信验证码登录（account.request_sms_auth_v31 / account.login_by_auth_code），
 * 即RetrieveFragment；登录成功后经RetrieveActivity进入主页面。
 */
public class LoginFragment extends RetrieveFragment {
}
