package com.obvalia.account;

/**
 * What a login-or-register by verify code sends: area code, account category, account type, phone,
 * verify code and its type, and the optional password, refer code, register source, gender and
 * birthday (-1: not given).
 */
public class UserRegisterFieldsV2 {
    public String area;
    public int category;
    public int accountType;
    public String phone;
    public String code;
    public String verifyType;
    public String password;
    public String referCode;
    public String registerSource;
    public int gender;
    public long birthday = -1;
}
