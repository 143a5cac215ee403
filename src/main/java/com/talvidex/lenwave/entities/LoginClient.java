package com.talvidex.lenwave.entities;

import java.io.Serializable;

/**
 * 扫码登录的客户端（User/LoginByScancode 的结果）；调用方不读取任何字段。
 */
public class LoginClient implements Serializable {
}
