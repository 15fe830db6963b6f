package com.evtemex.model;

import java.io.Serializable;

import lombok.Data;

/**
 * Lombok generates accessors from the field names as written, e.g. getVersion_android().
 */
@Data
public class ConfiguationInfo implements Serializable{

    private static final long serialVersionUID = 8643224432727332760L;

    LandingInfo landing;
    VersionInfoData version_android;
    PushDestUrl push;
    InspectionInfoData inspection;  // 서버 점검 정보
    ExceptDomain subwindow_except_domain;  // 예외 처리될 도메인 목록 포함된 url


}
