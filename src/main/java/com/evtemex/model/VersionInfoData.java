package com.evtemex.model;

import java.io.Serializable;

import lombok.Data;

/**
 * 버전 정보 데이터타입
 */
@Data
public class VersionInfoData implements Serializable {

    private static final long serialVersionUID = 3127993167115276232L;

    private String title = "";      // 버전관련 팝업 타이틀명
    private String mkt_url = "";    // 마켓url
    /**
     * Versions are ints, so they compare numerically: 10 is above 9, although "10" sorts before
     * "9" as text.
     */
    private int ver = 1;            // 안드로이드 버전
    private int min_ver = 1;        // 안드로이드 최소요구버전
    private String msg = "";        // 팝업 메시지

    /**
     * The argument order is title, msg, ver, min_ver, mkt_url, which differs from the field order.
     */
    public VersionInfoData(String title, String msg, int ver, int min_ver, String mkt_url) {
        this.title = title;
        this.msg = msg;
        this.ver = ver;
        this.min_ver = min_ver;
        this.mkt_url = mkt_url;
    }
}
