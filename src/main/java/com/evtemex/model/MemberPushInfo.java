/*
 * Mutable record of one device's push registration, all eleven fields held as Strings. The
 * constructor takes every field in declaration order, and each field has a hand-written getter and
 * setter. Nothing is validated, converted or defaulted, so any argument, null included, is stored
 * and returned exactly as given.
 */
package com.evtemex.model;

public class MemberPushInfo {


    private String reg_key;             // TOKEN
    private String push_yn;             // 푸시 상태
    private String device_type;         // 접속 기기
    private String member_id;           // 접속 회원아이디, 비로그인 시 - 비로그인 으로 들어옴.
    private String device_version;      // 기기 버전
    private String app_version;         // 앱 버전
    private String deleted;             // 1 - 삭제 된 기록
    private String push_recv_agree_yn;  // 광고성 정보 수신 동의함 2:미동의, 3:동의 ( 마케팅 동의 )
    private String push_recv_agree_mod_id;  // 정보수신동의변경자
    private String push_yn_mod_id;       // 푸시여부변경자, 광고성 정보 수신 동의했다가 동의 안했을 경우
    /**
     * Kept as plain text with no parsing here, so its format is whatever the caller passed in.
     */
    private String mod_date;             // 푸시여부 변경일

    /**
     * All eleven parameters are Strings in field order, so swapping two arguments still compiles;
     * callers must match positions exactly or values land in the wrong fields.
     */
    public MemberPushInfo(String reg_key, String push_yn, String device_type, String member_id, String device_version, String app_version, String deleted, String push_recv_agree_yn, String push_recv_agree_mod_id, String push_yn_mod_id, String mod_date) {
        this.reg_key = reg_key;
        this.push_yn = push_yn;
        this.device_type = device_type;
        this.member_id = member_id;
        this.device_version = device_version;
        this.app_version = app_version;
        this.deleted = deleted;
        this.push_recv_agree_yn = push_recv_agree_yn;
        this.push_recv_agree_mod_id = push_recv_agree_mod_id;
        this.push_yn_mod_id = push_yn_mod_id;
        this.mod_date = mod_date;
    }

    /**
     * Getter names keep the underscored field names, such as getApp_version, so bean-style
     * property mapping sees the property as app_version.
     */
    public String getApp_version() {
        return app_version;
    }

    public String getDeleted() {
        return deleted;
    }

    public String getDevice_type() {
        return device_type;
    }

    public String getDevice_version() {
        return device_version;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getMod_date() {
        return mod_date;
    }

    public String getPush_recv_agree_mod_id() {
        return push_recv_agree_mod_id;
    }

    public String getPush_recv_agree_yn() {
        return push_recv_agree_yn;
    }

    public String getPush_yn() {
        return push_yn;
    }

    public String getPush_yn_mod_id() {
        return push_yn_mod_id;
    }

    public String getReg_key() {
        return reg_key;
    }

    /**
     * Setters assign directly with no checks, so a record can be changed field by field after
     * construction.
     */
    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setDevice_version(String device_version) {
        this.device_version = device_version;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setMod_date(String mod_date) {
        this.mod_date = mod_date;
    }

    public void setPush_recv_agree_mod_id(String push_recv_agree_mod_id) {
        this.push_recv_agree_mod_id = push_recv_agree_mod_id;
    }

    public void setPush_recv_agree_yn(String push_recv_agree_yn) {
        this.push_recv_agree_yn = push_recv_agree_yn;
    }

    public void setPush_yn(String push_yn) {
        this.push_yn = push_yn;
    }

    public void setPush_yn_mod_id(String push_yn_mod_id) {
        this.push_yn_mod_id = push_yn_mod_id;
    }

    public void setReg_key(String reg_key) {
        this.reg_key = reg_key;
    }
}
