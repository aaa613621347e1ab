package com.obvalia.account;

/**
 * What a phone registration sends: the phone with its area code and verify code, and the optional
 * password, name, version, gender and birthday (-1: not given).
 */
public class UserRegisterFields {
    public String phone;
    public String area;
    public String code;
    public String password;
    public String name;
    public int version;
    public int gender;
    public long birthday = -1;
}
