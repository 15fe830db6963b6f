package com.evtemex.model;

import java.io.Serializable;

import lombok.Data;

/**
 * 서버 점검 관련 데이터 모델
 */
@Data
public class InspectionInfoData implements Serializable {

    private static final long serialVersionUID = 6836754135582898290L;

    private String title;        // 서버 점검 Title
    private String msg;          // 서버 점검 Msg
    private String start_date;   // 서버 점검 시작 일자
    private String end_date;     // 서버 점검 종료 일자
    private String inp_yn;       // 서버 점검 여부 ( Y : 점검 중, N : 평시 )
    private String link_url;     // 점검 중 일 때 보여지는 링크 URL
    private String intro_url;   // splash

    /**
     * This is the only constructor. All seven arguments are Strings, so a swapped order still
     * compiles. Dates stay as text and are neither parsed nor checked here.
     */
    public InspectionInfoData(String title, String msg, String start_date, String end_date, String inp_yn, String link_url, String intro_url) {
        this.title = title;
        this.msg = msg;
        this.start_date = start_date;
        this.end_date = end_date;
        this.inp_yn = inp_yn;
        this.link_url = link_url;
        this.intro_url = intro_url;
    }

}
