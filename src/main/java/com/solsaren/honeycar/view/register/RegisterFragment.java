package com.solsaren.honeycar.view.register;

import com.solsaren.honeycar.view.retrieve.RetrieveFragment;

/**
 * 注册页面：与登录同一个短信验证码流程（RetrieveFragment）。
 */
public class RegisterFragment extends RetrieveFragment {
}
